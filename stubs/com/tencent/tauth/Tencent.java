// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (instance handed on to the share window only).
package com.tencent.tauth;

import android.content.Context;

public class Tencent {

    /**
     * appId and context are ignored; the QQ SDK keeps the app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }
}
