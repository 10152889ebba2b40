package com.selmelia.jyt.sdk.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.IMyAidlInterface;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.receiver.NetworkBroadcastReceiver;
import com.selmelia.jyt.sdk.socket.MsgClient;
import com.selmelia.jyt.sdk.utils.NotificationUtils;
import com.velvotro.landing.common.AppConstants;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.enums.NetTypeEnums;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.NetWorkUtils;
import com.velvotro.landing.utils.SecurityUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 主service
 */

public class MsgClientService extends Service {

    private static final String TAG = MsgClientService.class.getSimpleName();

    public static final int NOTICE_ID = 100;

    private NetworkBroadcastReceiver networkReceiver;
    private BroadcastReceiver timeReceiver;
    private BroadcastReceiver screenLock;
    private MyBinder myBinder;
    private ServiceConnection serviceConnection;
    private ServiceConnection assistServiceConnection;
    public MsgClient msgClient;
    private String curJytId;
    // 是否初次运行 , 收网络广播
    private boolean isFirst = true;
    // The last connecting thread; the next one waits for it.
    private Thread initThread;

    /**
     * Created when the service is constructed on the main thread, so it posts to the main looper
     * even though msgClient.init runs on a worker thread.
     */
    private final Handler handler = new Handler();

    /**
     * MsgClientService, RemoteService and both InnerService classes all post this under NOTICE_ID
     * 100, so they share one notification slot.
     */
    public static Notification getNotification(Context context) {
        // 使用notification给Task所在进程设为前台进程；
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtils.MSG_CLIENT_SERVICE_CHANNEL_ID);
        builder.setSmallIcon(JytEnvConfigs.getInstance().getNotificationIcon());
        builder.setContentTitle(JytEnvConfigs.getInstance().getAppName());
        builder.setContentText("");
        builder.setAutoCancel(true);
        return builder.build();
    }


    /**
     * Runs first in onCreate so startForeground happens on every start path, including
     * startForegroundService on O and above.
     */
    private void setForeground() {
        startForeground(NOTICE_ID, getNotification(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(this, InnerService.class);
            startService(intent);
        }
    }

    /**
     * Registers all three receivers that onDestroy unregisters; it must run exactly once per
     * instance, since unregistering a receiver twice or one never registered throws.
     */
    private void initAndRegister() {
        screenLock = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, intent.getAction());
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕亮屏");
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕锁屏");
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    LogUtils.debug(TAG, "屏幕解锁");
                    if (msgClient != null) {
                        LogUtils.debug(TAG, "解锁 msgClient不为空");
                        // 判断网络状态
                        boolean hasNetWork = ContextUtils.isNetworkAvailable(MsgClientService.this);
                        LogUtils.debug(TAG, "解锁后，hasNetWork = " + hasNetWork);
                        // Reconnects only if not kicked out and not logged in; a kicked-out
                        // session stays closed after unlock.
                        if (!msgClient.isKickedOut() && !msgClient.isLogined()) {
                            LogUtils.error(TAG, "解锁后，msgClient isKickedOut = false , isLogin = false");
                            MsgClient.saveRespLog("解锁后，msgClient isKickedOut = false , isLogin = false");
                            if (hasNetWork) {
                                msgClient.reconnect();
                            }
                        }
                    }

                }
            }
        };

        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {
            @Override
            public void callback(final boolean isConnected) {
                LogUtils.debug(TAG, "Receiver:消息页面--网络连接通知:网络状态：" + isConnected + "；isFirst:" + isFirst);
                String currentNetType = NetWorkUtils.getNetType(MsgClientService.this);
                // Both net types are stored as numeric strings; a non-numeric value throws
                // NumberFormatException here.
                String currentNetName = NetTypeEnums.valueOf(Integer.parseInt(currentNetType)).getNetName();
                String lastNetName = NetTypeEnums.valueOf(Integer.parseInt(AppConstants.netType)).getNetName();
                LogUtils.debug(TAG, "之前网络类型：" + lastNetName + "，当前网络类型：" + currentNetName);
                // Updated before the msgClient check, so the stored type follows the network even
                // while no client exists.
                AppConstants.netType = currentNetType;
                // CONNECTIVITY_ACTION is sticky, so registering delivers the current state right
                // away; this skips that first delivery, whether or not msgClient exists yet.
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                if (msgClient != null) {
                    LogUtils.debug(TAG, "msgClient不为空");
                    if (isConnected) {
                        // 是否被踢
                        if (msgClient.isKickedOut()) {
                            LogUtils.debug(TAG, "msgClient isKickedOut = true");
                            // 被踢时，网络状态发生变化，不重连
                        } else {
                            LogUtils.debug(TAG, "msgClient重连连接");
                            initMsgClient();
                        }
                    } else {
                        LogUtils.debug(TAG, "msgClient断开连接");
                        // isConnected is always false in this branch.
                        msgClient.notifyNetworkEnabled(isConnected);
                    }
                }
            }
        });

        // ACTION_TIME_TICK fires once a minute and reaches only receivers registered in code,
        // giving a reconnect check every minute.
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent == null || !Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    return;
                }
                if (isAlive(context)) {
                    LogUtils.debug(TAG, "MsgClientService存活中");
                    if (msgClient != null) {
                        if (msgClient.isLogined()) {
                            LogUtils.debug(TAG, "socket登录中");
                        } else if (msgClient.isKickedOut()) {
                            LogUtils.debug(TAG, "socket被踢");
                        } else {
                            LogUtils.debug(TAG, "socket已断开");
                            //连接中或断开，如果网络可用，则执行重连
                            if (ContextUtils.isNetworkAvailable(MsgClientService.this)) {
                                msgClient.reconnect();
                            }
                        }
                    }
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // 其他的receiver
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction(Intent.ACTION_SCREEN_ON);
        receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        receiverFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenLock, receiverFilter);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        myBinder = new MyBinder();
        setForeground(); // 主service 放在主前台
        initAndRegister();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtils.debug(TAG, "onStartCommand");
        // The same connection object is reused, so repeated start commands bind with one
        // ServiceConnection.
        if (serviceConnection == null) {
            serviceConnection = new MyServiceConnection();
        }
        bindService(new Intent(this, RemoteService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // First start takes the current user id. The same id returns early without reinitializing,
        // while a different id closes the old client and reuses the object in initMsgClient.
        if (Validators.isEmpty(curJytId)) {
            curJytId = JytUserHelper.curJytId;
        } else {
            if (curJytId.equals(JytUserHelper.curJytId)) {
                // 同一个用户
                return START_STICKY;
            } else {
                // 不是同一个用户了
                LogUtils.debug(TAG, "不是同一个用户，即将socket退出重连");
                curJytId = JytUserHelper.curJytId;
                if (msgClient != null) {
                    msgClient.close();
                }
            }
        }
        LogUtils.error(TAG, msgClient == null ? "msgClient == null" : msgClient.toString());
        this.initMsgClient();
        // START_STICKY lets the system recreate the service after a kill, possibly with a null
        // intent; the intent is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                stopForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (msgClient != null) {
            msgClient.destroy();
            msgClient = null;
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        unregisterReceiver(networkReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(screenLock);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, "onBind");
        // Any bind while not logged in starts a new login attempt.
        if (msgClient == null || !msgClient.isLogined()) {
            LogUtils.debug(TAG, "onBind---msgClient为空或socket未登录，初始化msgClient");
            initMsgClient();
        }
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug(TAG, "onUnBind");
        // true makes the system call onRebind, not onBind, for later clients.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtils.debug(TAG, "onReBind");
        super.onRebind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    public MsgClient getMsgClient() {
        return msgClient;
    }

    /**
     * Matches by class name among running services. On O and above getRunningServices returns only
     * this app's own services.
     */
    public static boolean isAlive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (!Validators.isEmpty(services)) {
            Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo serviceInfo = iterator.next();
                if (serviceInfo.service.getClassName().equals(MsgClientService.class.getCanonicalName())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The client object is created once and reused. With no user id it is prepared but never
     * connected.
     */
    private void initMsgClient() {
        if (msgClient == null) {
            msgClient = new MsgClient();
        }
        msgClient.setContext(this);
        if (Validators.isEmpty(curJytId)) {
            curJytId = JytUserHelper.curJytId;
        }
        LogUtils.debug(TAG, "initMsgClient--userId：" + curJytId);
        if (Validators.isEmpty(curJytId)) {
            return;
        }
        // Connecting runs off the main thread; every call starts a new thread, which first waits for
        // the previous one, so the same client never logs in twice at once.
        final Thread previous = initThread;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (previous != null) {
                        previous.join();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                // onDestroy clears msgClient, possibly before this thread runs.
                MsgClient client = msgClient;
                if (client == null) {
                    return;
                }
                String host = JytEnvConfigs.getInstance().getEntryServer();
                int port = JytEnvConfigs.getInstance().getEntryServerPort();
                // The server receives the MD5 of the user id, never the raw id.
                String idMd5 = SecurityUtils.encodeByMD5(curJytId);
                client.init(host, port, idMd5, handler);
            }
        });
        thread.setName("msgClientInit");
        initThread = thread;
        thread.start();
    }


    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // RemoteService 被杀死了，即刻重新启动一个
            LogUtils.error(TAG, "RemoteService 可能被杀死了，拉活");
            Intent remoteService = new Intent(MsgClientService.this, RemoteService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(remoteService);
            } else {
                startService(remoteService);
            }
            if (serviceConnection == null) {
                serviceConnection = new MyServiceConnection();
            }
            // Binds again so this callback fires the next time that process dies.
            MsgClientService.this.bindService(remoteService, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * getService is not part of the AIDL interface, so only callers in the same process can reach
     * it by casting.
     */
    public class MyBinder extends IMyAidlInterface.Stub {
        public MsgClientService getService() {
            return MsgClientService.this;
        }
    }

    /**
     * 给 MsgClientService 提权(提权到前台进程)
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
            // Uses the same NOTICE_ID and notification as the outer service; stopSelf then ends
            // this helper at once.
            startForeground(NOTICE_ID, getNotification(this));
            stopSelf(); // 谁执行了 onCreate 谁就的 stop 自己
        }

    }
}
