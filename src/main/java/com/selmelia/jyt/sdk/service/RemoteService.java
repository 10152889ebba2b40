package com.selmelia.jyt.sdk.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.selmelia.jyt.sdk.IMyAidlInterface;
import com.velvotro.landing.utils.LogUtils;

/**
 * 保活的 service
 */
public class RemoteService extends Service {

    private static final String TAG = "RemoteService";

    private MyBinder myBinder;
    private ServiceConnection serviceConnection;


    /**
     * Empty stub: binding only lets MsgClientService see this process die through
     * onServiceDisconnected.
     */
    static class MyBinder extends IMyAidlInterface.Stub {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, "onBind");
        // Set in onCreate, which always runs before onBind.
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.myBinder = new MyBinder();
        this.setForeground();
    }

    @Override
    public void onDestroy() {
        if (this.serviceConnection != null) {
            this.unbindService(this.serviceConnection);
        }
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy");
    }

    private void setForeground() {
        // Uses the same ID and notification as MsgClientService, so both services show through one
        // slot.
        startForeground(MsgClientService.NOTICE_ID, MsgClientService.getNotification(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(this, InnerService.class);
            startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug(TAG, "onStartCommand");
        if (this.serviceConnection == null) {
             this.serviceConnection = new MyServiceConnection();
        }
        // Binds back to MsgClientService, so each service watches the other's process.
        this.bindService(new Intent(this, MsgClientService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A separate class from MsgClientService.InnerService; each must be declared on its own to be
     * startable.
     */
    public static class InnerService extends Service {
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(MsgClientService.NOTICE_ID, MsgClientService.getNotification(this));
            stopSelf(); // 谁执行了 onCreate 谁就的 stop 自己
        }

    }

    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // MsgClientService 被杀死了，即刻重新启动一个
            LogUtils.error(TAG, "MsgClientService 可能被杀死了，拉活");
            Intent msgService = new Intent(RemoteService.this, MsgClientService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(msgService);
            } else {
                startService(msgService);
            }
            // serviceConnection is already set here, since this callback only runs on that
            // connection.
            RemoteService.this.bindService(msgService, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
}
