/*
 * Manages one user's chat session. login resets the connection flags and clears that user's
 * caches. It then starts an async channel fetch that brings the app-notice chat categories in line
 * with the channels, and records the current user. After an optional delay it starts the socket
 * service. The static flags are shared by all instances and by the static dealSocket* callbacks,
 * which pass events to CallbackHelper.sSocketCallback on the main thread. logout, onDestroy and
 * reset tear the session down. registerPushServer reads JytUserHelper.curJytId, so it should
 * follow login.
 */
package com.selmelia.jyt.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.asynctask.ChannelListTask;
import com.selmelia.jyt.sdk.common.Constants;
import com.selmelia.jyt.sdk.common.PreferenceConstants;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.sdk.enums.CategoryTypeEnum;
import com.selmelia.jyt.sdk.service.KeepAliveJobService;
import com.selmelia.jyt.sdk.service.MsgClientService;
import com.selmelia.jyt.sdk.service.UserStateTimerService;
import com.selmelia.jyt.sdk.service.chat.ChatUnreadTimerService;
import com.selmelia.jyt.sdk.socket.MsgClient;
import com.selmelia.jyt.sdk.utils.BadgeUtils;
import com.selmelia.jyt.sdk.utils.NotificationUtils;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.CacheUtils;
import com.velvotro.landing.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocketHelper {
    private static final String TAG = "SocketHelper";

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread,
     * whatever thread the static dealSocket* methods were called from.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Application mApplication;

    /**
     * Stays null if the constructor got a null reference or a cleared one; the service, badge and
     * push methods check it before use.
     */
    private Activity mActivity;
    /**
     * unbindPushServer does nothing but report failure while this is empty.
     */
    public static volatile String pushToken;
    private ServiceConnection serviceConnection;
    public static volatile boolean isSocketConnected = false;
    public static volatile boolean isSocketKickOut = false;
    /**
     * Reset to 0 by login, logout, onDestroy and each successful dealSocketConnect.
     */
    public static volatile long connectTimes = 0;
    public static boolean isAppInBackground = false;
    public static int DELAY = 500; // 登录时需要延迟加载，UI异步请求,socket连接,子线程请求组成员等等，需要时间。

    /**
     * Holds the choice made by the most recent dealConnect. It gates service teardown and whether
     * socket events reach sSocketCallback, so it must stay set until teardown has read it.
     */
    public static volatile boolean needConnectSocket = false;
    /**
     * Set by registerPushServer; logout reads it to decide whether to unbind push, then clears it.
     */
    public static volatile boolean needBindPush = false;
    public static volatile boolean needPushToken = false;

    /**
     * On a null reference it returns before assigning anything, so mApplication stays null too and
     * registerPushServer would pass null to PushHelper.registerPush.
     */
    public SocketHelper(final WeakReference<Activity> activityWrf, Application application) {
        if(activityWrf == null) { return ;}

        mActivity = activityWrf.get();
        mApplication = application;
    }

    private void initServiceConnection() {
        if (serviceConnection != null) { return; }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
    }

    /**
     * Changes only the cached name and avatar; the current id set by login is kept.
     */
    public static void updateUser(String jytName, String jytAvatar) {
        JytUserHelper.curJytName = jytName;
        JytUserHelper.curJytAvatar = jytAvatar;
    }

    /**
     * The needConnectSocket and needPushToken parameters hide the static fields of the same names.
     * Below, SocketHelper.needConnectSocket still means the previous session's choice, and
     * dealConnect later overwrites it with the new one.
     */
    public void login(final boolean needConnectSocket, final boolean needPushToken, final String jytId, final String jytName, String jytAvatar, boolean createGroup) {
        LogUtils.error(TAG, "login--needConnectSocket：" + needConnectSocket+ "，needPushToken："+ needPushToken+"，createGroup："+createGroup);

        JytEnvConfigs.getInstance().setCreateGroup(createGroup);

        // Stays 0 unless a previous session had connected the socket; then teardown runs first and
        // connecting waits DELAY ms.
        int delayTime = 0;
        isSocketConnected = false;
        isSocketKickOut = false;
        connectTimes = 0;

        // Runs before the channel fetch so cached group, member, top-time and role data from an
        // earlier login of this id is not read during the sync.
        clearCacheData(jytId);
        // Asynchronous, and login does not wait for it. Both outcomes end in dealLoginBusiness, so
        // top-time and forbidden status updates happen even when the fetch fails, only without the
        // category sync.
        ChannelListTask.getChannelList(mActivity, false, jytId, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                dealLoginBusiness(jytId);
            }

            @Override
            public void onSuccess(Results results) {
                Map<String, ContentChannel> contentChannels = DBManager.getChannelDao().getChannelExcludeMsgChannel(jytId);
                // With no channels, every app-notice category of this user is deleted.
                if (contentChannels == null || contentChannels.isEmpty()) {
                    DBManager.getChatCategoryDao().deleteAppNoticeCategoryList(jytId);
                } else {
                    // The three set operations below depend on their order. categoryIdSet must
                    // still hold every local id when channelIdSet subtracts it, and
                    // contentChannelIds must still hold every channel id when categoryIdSet
                    // subtracts it. appNoticeCategoryIds keeps an untouched copy of the local ids
                    // for the final retainAll. Example: channels {a,b,c} and local {b,c,d} give
                    // insert {a}, delete {d} and update {b,c}.
                    Set<String> channelIdSet = new HashSet<>(contentChannels.keySet());
                    Set<String> contentChannelIds = new HashSet<>(channelIdSet);
                    Map<String, ChatCategory> appNoticeCategoryMap = DBManager.getChatCategoryDao().getAppNoticeCategoryMap(jytId);
                    Set<String> categoryIdSet = appNoticeCategoryMap != null ? new HashSet<>(appNoticeCategoryMap.keySet()) : new HashSet<>();
                    Set<String> appNoticeCategoryIds = new HashSet<>(categoryIdSet);

                    List<Object[]> updateList = new ArrayList<>();
                    List<ContentValues> insertList = new ArrayList<>();
                    List<String[]> deleteList = new ArrayList<>();

                    //对新增的做处理
                    channelIdSet.removeAll(categoryIdSet);
                    Set<String> insertIds = new HashSet<>(channelIdSet);
                    //对删除的做处理
                    categoryIdSet.removeAll(contentChannelIds);
                    Set<String> deleteIds = new HashSet<>(categoryIdSet);
                    //对更新的做处理
                    contentChannelIds.retainAll(appNoticeCategoryIds);
                    Set<String> updateIds = new HashSet<>(contentChannelIds);

                    // Builds an insert row for each new channel id and update arguments for each
                    // id present on both sides. The update array order is name, icon, jytId,
                    // channel id, category type, and it must match what
                    // updateAppNoticeCategoryList expects.
                    for (Map.Entry<String, ContentChannel> contentChannelEntry : contentChannels.entrySet()) {
                        String channelId = contentChannelEntry.getKey();
                        ContentChannel contentChannel = contentChannelEntry.getValue();
                        if (insertIds.contains(channelId)) {
                            // A new category starts empty: no content, time 0, no unread count,
                            // not pinned, not deleted. Only the id, channel fields, icon and title
                            // come from the channel.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("jyt_id", jytId);
                            contentValues.put("id", channelId);
                            contentValues.put("category_type", CategoryTypeEnum.APP_NOTICE.getValue());
                            contentValues.put("channel_id", contentChannel.getChannelId());
                            contentValues.put("channel_code", contentChannel.getChannelCode());
                            contentValues.put("tag_code", "");
                            contentValues.put("avatar", contentChannel.getChannelIcon());
                            contentValues.put("title", contentChannel.getChannelName());
                            contentValues.put("content", "");
                            contentValues.put("creation_time", 0);
                            contentValues.put("send_status", 0);
                            contentValues.put("unread_num", 0);
                            contentValues.put("unread_state", 0);
                            contentValues.put("top_time", 0);
                            contentValues.put("at_msg_ids", "");
                            contentValues.put("is_delete", 0);
                            insertList.add(contentValues);
                        }

                        if (updateIds.contains(channelId)) {
                            updateList.add(new Object[]{contentChannel.getChannelName(), contentChannel.getChannelIcon(), jytId, contentChannel.getChannelId(),CategoryTypeEnum.APP_NOTICE.getValue()});
                        }

                    }

                    // Walks the local categories and queues a delete, keyed by jytId, id and
                    // app-notice type, for each id no longer in the channel list.
                    if(appNoticeCategoryMap != null && !appNoticeCategoryMap.isEmpty()) {
                        for (Map.Entry<String, ChatCategory> categoryEntry : appNoticeCategoryMap.entrySet()) { // 遍历本地DB列表，
                            String categoryId = categoryEntry.getKey();
                            if (deleteIds.contains(categoryId)) { //不在新的列表则删除
                                deleteList.add(new String[]{jytId, categoryId, String.valueOf(CategoryTypeEnum.APP_NOTICE
                                        .getValue())});
                            }

                        }
                    }

                    // Each DAO call is skipped when its list is empty, so a sync with no changes
                    // writes nothing.
                    if (!Validators.isEmpty(insertList)) {
                        DBManager.getChatCategoryDao().insertAppNoticeCategoryList(jytId, insertList);
                    }
                    if (!Validators.isEmpty(updateList)) {
                        DBManager.getChatCategoryDao().updateAppNoticeCategoryList(jytId, updateList);
                    }
                    if (!Validators.isEmpty(deleteList)) {
                        DBManager.getChatCategoryDao().deleteAppNoticeCategoryList(jytId, deleteList);
                    }
                }

                dealLoginBusiness(jytId);
            }
        });

        // Reads the previous session's flag. onDestroy stops the old service and both timer
        // services. This must come before the unread timer is restarted on the next line, or
        // onDestroy would stop the new timer.
        if (SocketHelper.needConnectSocket) {
            onDestroy();
            delayTime = SocketHelper.DELAY;
        }

        ChatHelper.startChatUnreadTimerService(mActivity);

        // Set at once, while the channel callback may still be pending; the later broadcast and
        // dealConnect see the new user.
        JytUserHelper.curJytId = jytId;
        JytUserHelper.curJytName = jytName;
        JytUserHelper.curJytAvatar = jytAvatar;

        if(mActivity != null) {
            Intent intent = new Intent(Constants.COMMON_CHAT_CATEGORY_REFRESH);
            intent.putExtra("commandCode", 19);
            mActivity.sendBroadcast(intent);
        }

        LogUtils.info("info", "JytUserHelper设置用户id：" + System.currentTimeMillis());

        // The delay lets the stop requested by onDestroy take effect before startService schedules
        // the job again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dealConnect(needConnectSocket, needPushToken);
            }
        }, delayTime);
    }

    /**
     * Called from both fetch outcomes. The unread-count notice is posted to the main thread.
     * requestGroupData returns true as written, so the chat category notice is always posted.
     */
    private void dealLoginBusiness(final String jytId) {
        MsgClient.updateTopTimeStatus(mActivity, jytId, "1", false);
        MsgClient.updateForbiddenStatus(mActivity, jytId, "1", false, false);

        handler.post(new Runnable() {
            @Override
            public void run() {
                MsgClient.notifyOutAppChatUnReadNums(mActivity,jytId, 0,"");
            }
        });

        boolean syncGroupMemberFinish = requestGroupData(jytId);  // 获取群组数据
        if (syncGroupMemberFinish) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MsgClient.noticeChatCategory(mActivity, "", "", 0, false);
                }
            });
        }
    }

    // 在切换用户时清除相关缓存数据避免读取错误
    public static void clearCacheData(String jytId) {
        if(Validators.isEmpty(jytId)) { return ; }

        CacheUtils.clearObjectMemoryCache(PreferenceConstants.GROUP_CHAT_AUTHOR_MAP + jytId);
        CacheUtils.clearObjectMemoryCache(PreferenceConstants.GROUP_MEMBER_LIST + jytId);
        CacheUtils.clearObjectMemoryCache(PreferenceConstants.GROUP_INFO + jytId);
        CacheUtils.clearObjectMemoryCache(PreferenceConstants.ROLE_INFO_LIST);
        CacheUtils.clearObjectMemoryCache(PreferenceConstants.TOP_TIME_LIST + jytId);
    }

    /**
     * Stores the flags that logout and onDestroy later read. Notifications and the badge are
     * cleared even when no socket is needed.
     */
    private void dealConnect(boolean needConnectSocket, boolean needPushToken) {
        SocketHelper.needConnectSocket = needConnectSocket;
        SocketHelper.needPushToken = needPushToken;

        NotificationUtils.cancelAllNotification();
        if (mActivity != null) {
            BadgeUtils.resetBadgeCount(mActivity);
        }

        if (needConnectSocket) {
            LogUtils.debug(TAG, "需要连接socket");
            startService();
            bindService();
        } else {
            LogUtils.debug(TAG, "不需要连接socket");
        }
    }

    // 更新群会话分类状态
    private void updateCategoryGroupType(String jytId) {
        List<String> groupIds = DBManager.getChatCategoryDao().getGroupCategoryIds(jytId);
        if (Validators.isEmpty(groupIds)) { return; }

        Map<String, Integer> newGroupIdAndTypeMap = DBManager.getMyGroupInfoDao().getGroupTypeByIds(jytId, groupIds);
        if (newGroupIdAndTypeMap == null || newGroupIdAndTypeMap.isEmpty()) { return; }

        DBManager.getChatCategoryDao().updateGroupTypeBatch(jytId, newGroupIdAndTypeMap);
    }

    /**
     * Tears down in the order set by the flags. The service is stopped and sSocketCallback is told
     * to unbind only if this session connected. Push is unbound only if it was bound. The flags
     * are cleared only after these checks have used them.
     */
    public void logout() {
        isSocketConnected = false;
        isSocketKickOut = false;
        connectTimes = 0;

        NotificationUtils.cancelAllNotification();

        if (mActivity != null) {
            BadgeUtils.resetBadgeCount(mActivity);
        }

        if (needConnectSocket) {
            stopService();
            unbindService();
            // The null check runs now, but unbind runs later on the main thread.
            if (CallbackHelper.sSocketCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CallbackHelper.sSocketCallback.unbind();
                    }
                });
            }
        }

        if (needBindPush) {
            unbindPushServer(false);
        }

        needConnectSocket = false;
        needBindPush = false;

        JytUserHelper.clearCurUserData();
    }

    /**
     * From Lollipop on, it marks KeepAliveJobService as needing a start, then schedules it with a
     * zero deadline so it runs at once. Older systems start MsgClientService directly. Failures
     * are only printed. A successful dealSocketConnect clears the need-start mark.
     */
    private void startService() {
        if (mActivity == null) {
            LogUtils.debug(TAG, "mActivity is null");
            return ;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                KeepAliveJobService.setNeedStart(true);
                JobScheduler jobScheduler = (JobScheduler) mActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo.Builder builder = new JobInfo.Builder(KeepAliveJobService.JOB_ID, new ComponentName(mActivity, KeepAliveJobService.class));
                builder.setOverrideDeadline(0); // 强制立即执行
                jobScheduler.schedule(builder.build());
                LogUtils.debug(TAG, "启动KeepAliveJobService成功");
            } else {
                try {
                    Intent intent = new Intent(mActivity, MsgClientService.class);
                    mActivity.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the keep-alive job on Lollipop and later, and stops MsgClientService on every
     * version, since either path may have started it.
     */
    private void stopService() {
        if (mActivity == null) {
            LogUtils.debug(TAG, "mActivity is null");
            return ;
        }

        LogUtils.debug(TAG, "stopping Service");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) mActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(KeepAliveJobService.JOB_ID); // 停止job
            }

            Intent intent = new Intent(mActivity, MsgClientService.class);
            mActivity.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, e);
        }
    }

    private void bindService() {
    }

    private void unbindService() {
    }

    private boolean requestGroupData(String jytId){
        return true;
    }

    /**
     * The flag is stored before any check, so logout later knows whether to unbind. Without an
     * activity it reports failure to PushHelper both for the bind or unbind and for the token.
     * Otherwise it unbinds, or registers with the current user id.
     */
    public void registerPushServer(boolean needBindPush) {
        SocketHelper.needBindPush = needBindPush;

        if (mActivity == null) {
            if (needBindPush) {
                PushHelper.dealBind(false, "mActivity == null");
            } else {
                PushHelper.dealUnbind(false, "mActivity == null");
            }

            PushHelper.dealToken(false, 0, "", "mActivity == null");
            return ;
        }

        if (!needBindPush) {
            unbindPushServer(false);
            return ;
        }

        LogUtils.debug(TAG, "开始注册第三方推送服务");
        PushHelper.registerPush(mApplication, mActivity, JytUserHelper.curJytId);
    }

    /**
     * needDeleteToken is passed to unBindPush inverted. The outcome goes back through
     * PushHelper.dealUnbind: the failure message, or an empty string when results is null.
     */
    public void unbindPushServer(boolean needDeleteToken) {
        if (mActivity == null) {
            PushHelper.dealUnbind(false, "mActivity == null");
            return ;
        }

        if (Validators.isEmpty(SocketHelper.pushToken)) {
            LogUtils.error(TAG, "解绑第三方推送，但是token为空，不做处理");
            PushHelper.dealUnbind(false, "token为空");
            return ;
        }

        LogUtils.debug(TAG, "解绑第三方推送");
        PushHelper.unBindPush(mActivity, JytUserHelper.curJytId, !needDeleteToken, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                PushHelper.dealUnbind(false, results != null ? results.getMessage() : "");
            }

            @Override
            public void onSuccess(Results results) {
                PushHelper.dealUnbind(true, "");
            }
        });
    }

    /**
     * Static, so the socket layer can call it without an instance. A connect clears the kicked-out
     * flag. Listeners hear of it only while the session asked for a socket, and they are called on
     * the main thread.
     */
    public static void dealSocketConnect(final boolean success, final String errMsg) {
        isSocketConnected = success;
        isSocketKickOut = false;

        if (success) {
            // After a success the retry count starts over and KeepAliveJobService is told it no
            // longer needs to start.
            connectTimes = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                KeepAliveJobService.setNeedStart(false);
            }
        }

        LogUtils.debug(TAG, "socket连接" + (success ? "成功" : "失败") + ",错误信息：" + errMsg);
        if (needConnectSocket && CallbackHelper.sSocketCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CallbackHelper.sSocketCallback.connected(success, errMsg);
                }
            });
        }
    }

    /**
     * Clears only the connected flag; connectTimes and the kicked-out flag stay as they are.
     */
    public static void dealSocketDisconnect() {
        isSocketConnected = false;

        LogUtils.debug(TAG, "socket断开连接");
        if (needConnectSocket && CallbackHelper.sSocketCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CallbackHelper.sSocketCallback.disconnect();
                }
            });
        }
    }

    /**
     * Forwards the event only. The static flags are left to the caller.
     */
    public static void dealKickedOut() {
        LogUtils.debug(TAG, "socket账号被踢");
        if (needConnectSocket && CallbackHelper.sSocketCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CallbackHelper.sSocketCallback.kickedOut();
                }
            });
        }
    }

    /**
     * Unlike logout, keeps needConnectSocket, the push binding and the current user data, but also
     * stops both timer services and resets their pause and busy flags. login relies on it to clear
     * a previous connected session.
     */
    public void onDestroy() {
        isSocketConnected = false;
        isSocketKickOut = false;
        connectTimes = 0;

        NotificationUtils.cancelAllNotification();

        if (mActivity != null) {
            BadgeUtils.resetBadgeCount(mActivity);
        }

        if (needConnectSocket) {
            stopService();
            unbindService();
        }

        ChatHelper.stopChatUnreadTimerService(mActivity);
        ChatHelper.stopUserStateTimerService(mActivity);
        UserStateTimerService.forcePause = false;
        ChatUnreadTimerService.isBusy = false;
    }

    /**
     * A full logout, followed by the timer teardown that logout alone leaves running.
     */
    public void reset() {
        logout();

        ChatHelper.stopChatUnreadTimerService(mActivity);
        ChatHelper.stopUserStateTimerService(mActivity);
        UserStateTimerService.forcePause = false;
        ChatUnreadTimerService.isBusy = false;
    }

}
