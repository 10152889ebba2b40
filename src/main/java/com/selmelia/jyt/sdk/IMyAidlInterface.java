/*
 * Binder interface with no methods, shaped like aidl output; Stub is an abstract Binder that
 * registers itself under DESCRIPTOR.
 */
package com.selmelia.jyt.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 服务间绑定用的接口（无方法），写法与aidl生成的相同
 */
public interface IMyAidlInterface extends IInterface {

    abstract class Stub extends Binder implements IMyAidlInterface {

        private static final String DESCRIPTOR = "com.selmelia.jyt.sdk.IMyAidlInterface";

        public Stub() {
            // attachInterface makes queryLocalInterface with this descriptor return this same
            // object within the process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
