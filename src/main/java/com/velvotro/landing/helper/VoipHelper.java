/*
 * Starts Jitsi Meet voice or video calls from a fastjson parameter object. showChooseVoipDialog
 * offers a two-item popup whose handlers check the API level and then go through startVoiceCall or
 * startVideoCall into startVoip. startVoip reads the caller, callee, room id and incoming flag,
 * and adds the name and avatar of each user found in the local user database. It then takes the
 * server URL from the website config stored for the selected region and launches
 * JitsiMeetActivity. The two private lookups check a user id against the same user table and
 * report through a CommonCallback on the calling thread.
 */
package com.velvotro.landing.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.EtohUser;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.popupwindow.PopupWindowUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

public class VoipHelper {

    private static final String TAG = VoipHelper.class.getSimpleName();

    public static final String VOICE_DISABLE_TIP = "当前系统版本过低，不支持语音通话功能，请升级系统版本到6.0及以上或换部手机";
    public static final String VIDEO_DISABLE_TIP = "当前系统版本过低，不支持视频通话功能，请升级系统版本到6.0及以上或换部手机";

    /**
     * 音视频通话是否可用
     */
    public static boolean voipEnable(){
        // VERSION_CODES.M is API 23 (Android 6.0), the version the two tip strings name; anything
        // older disables both call types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 显示选择音视频通话的弹窗
     * @param context
     * @param params {
     *     userId: "", 当前用户id
     *     calleeUserId: "", 被叫方id
     *     callId: "",
     *     isIncomingCall: false,
     * }
     */
    public static void showChooseVoipDialog(final Context context, final JSONObject params){

        if(context == null){
            return;
        }
        // No popup is built for an Activity that is already finishing; the same guard is repeated
        // in startVoiceCall and startVideoCall.
        if(context instanceof Activity && ((Activity) context).isFinishing()){
            return;
        }

        String [] items = new String[]{"语音通话", "视频通话"};

        // The handlers run parallel to items: index 0 is voice and index 1 is video, so reordering
        // one list without the other swaps the actions.
        List<PopupWindowUtils.OnPopupItemClick> onPopupItemClicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                // The version check runs at click time, so both options are always listed and an
                // old device gets a long toast instead of a call.
                if (!voipEnable()) {
                    ToastUtils.displayTextLong(1, VOICE_DISABLE_TIP);
                    return;
                }
                startVoiceCall(context, params);
            }
        });
        onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                if (!voipEnable()) {
                    ToastUtils.displayTextLong(1, VIDEO_DISABLE_TIP);
                    return;
                }
                startVideoCall(context, params);
            }
        });

        // PopupWindowUtils.show may return null, in which case nothing is shown and the method
        // ends quietly.
        Dialog dialog = PopupWindowUtils.show(context, items, onPopupItemClicks,
                true, null, true);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 发起语音通话
     * @param context
     * @param params
     */
    public static void startVoiceCall(Context context, JSONObject params){
        if(context == null){
            return;
        }

        if(context instanceof Activity && ((Activity) context).isFinishing()){
            return;
        }

        LogUtils.debug(TAG,"---startVoiceCall---");

        // true marks the call as audio only; startVideoCall passes false for the same parameters.
        startVoip(context, true, params);
    }

    /**
     * 发起视频通话
     * @param context
     * @param params
     */
    public static void startVideoCall(Context context, JSONObject params){
        if(context == null){
            return;
        }

        if(context instanceof Activity && ((Activity) context).isFinishing()){
            return;
        }

        LogUtils.debug(TAG,"---startVideoCall---");

        startVoip(context, false, params);
    }

    /**
     * 启动音视频
     * @param context
     * @param audioOnly 是否仅语音
     * @param params 参数对象
     *               userId: "", 当前用户id
     *               calleeUserId: "", 被叫方id
     *               callId: "",
     *               isIncomingCall: boolean,
     */
    public static void startVoip(Context context, boolean audioOnly, JSONObject params){

        // Only params is checked here; a direct caller skips the null and finishing-context checks
        // that the two wrappers do.
        if(params == null){
            LogUtils.error(TAG,"启动音视频时，参数对象为空");
            return;
        }
        String userId = JsonEntityUtils.getNotNullString(params, "userId");
        String calleeUserId = JsonEntityUtils.getNotNullString(params, "calleeUserId");
        // fastjson's getBooleanValue yields false when the key is absent, so a missing flag starts
        // an outgoing call.
        boolean isIncomingCall = params.getBooleanValue("isIncomingCall");
        String callId = JsonEntityUtils.getNotNullString(params, "callId");

        //用户头像要用自己的和被叫方的
        EtohUser currentEtohUser = DBManager.getEtohUserDao().getEtohUser(userId);
        EtohUser calleeUser = DBManager.getEtohUserDao().getEtohUser(calleeUserId);

        // callId becomes the Jitsi room name, so caller and callee must share the same callId to
        // end up in one room.
        JitsiMeetConferenceOptions.Builder builder = new JitsiMeetConferenceOptions.Builder()
                .setAudioOnly(audioOnly)
                .setIsIncomingCall(isIncomingCall)
                .setRoom(callId);

        if(currentEtohUser != null){
            JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
            userInfo.setUserId(userId);
            userInfo.setDisplayName(currentEtohUser.getName());

            URL avatar = null;
            try {
                // A null or malformed head icon throws here; the broad catch keeps the call going
                // with a null avatar and the user info still set.
                avatar = new URL(currentEtohUser.getHeadIcon());
            }catch (Exception e){
                e.printStackTrace();
            }

            userInfo.setAvatar(avatar);
            builder.setUserInfo(userInfo);
        }

        if(calleeUser != null){
            JitsiMeetUserInfo calleeUserInfo = new JitsiMeetUserInfo();
            // The callee's info carries calleeUserId from params, not an id read from the database
            // row.
            calleeUserInfo.setUserId(calleeUserId);
            calleeUserInfo.setDisplayName(calleeUser.getName());


            URL avatar = null;
            try {
                avatar = new URL(calleeUser.getHeadIcon());
            }catch (Exception e){
                e.printStackTrace();
            }
            calleeUserInfo.setAvatar(avatar);
            builder.setCalleeUserInfo(calleeUserInfo);
        }

        //音视频需要根据不同的地区选择不同的服务器地址
        String selectRegion = (String) PreferenceModel.instance(context).getSystemProperties("landing.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);

        // The region comes from the stored preference, falling back to the package's default
        // region, and the config is keyed by area type plus region, so switching region changes
        // the call server.
        WebsiteConfig websiteConfig = com.velvotro.landing.db.DBManager.getWebsiteConfigDaoAdapter ().getWebSiteConfig(AreaPackageConfig.getAreaType(), selectRegion);

        // With no config the URL stays empty. new URL then rejects it and the method shows a
        // failure toast instead of launching.
        String serverUrl = "";

        if(websiteConfig != null) {
            serverUrl = websiteConfig.getVoipUrl();
        }

        URL serverURL;
        try {
            serverURL = new URL(serverUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Reported here, so no exception goes up to the dialog click handlers.
            ToastUtils.displayTextShort(0, "音视频服务器地址无效");
            return;
        }

        LogUtils.debug(TAG,"音视频serverUrl："+serverURL);
        // The welcome page is turned off so the conference opens straight into the room rather
        // than a room picker.
        builder.setServerURL(serverURL).setWelcomePageEnabled(false)
        .setExternalAppId("YOUR_EXTERNAL_APP_ID");
        JitsiMeetActivity.launch(context, builder.build());


        // Logged only after launch returns, so the line is missing whenever an earlier step
        // returned.
        LogUtils.debug(TAG,"---startVoip---");
    }

    /**
     * 校验用户是否有效
     * @param context
     * @param userId 用户id
     * @param callback 成功回调的参数是：{success: true, message: "", object：缓存中的用户对象}
     */
    private static void getUserInfo(Context context, String userId, CommonCallback callback){

        // An empty id fails before any database access; a null callback is allowed and turns every
        // outcome into a no-op.
        if(Validators.isEmpty(userId)){
            if(callback != null){
                callback.onFailed(new Results(false,"用户id为空"));
            }
            return;
        }

        EtohUser etohUser = DBManager.getEtohUserDao().getEtohUser(userId);
        if(etohUser == null){
            if(callback != null){
                callback.onFailed(new Results(false,"用户对象为空"));
            }
            return;
        }
        if(callback != null){
            // On success the cached user row is the object of the Results.
            callback.onSuccess(new Results(true,"", etohUser));
        }
    }

    /**
     * 校验被叫方用户是否有效
     * @param context
     * @param userId 用户id
     * @param callback 成功回调的参数是：{success: true, message: "", object：缓存中的被叫方用户对象}
     */
    private static void getCalleeUserInfo(Context context, String userId, CommonCallback callback){
        // Same steps and messages as getUserInfo, applied to the callee's id.
        if(Validators.isEmpty(userId)){
            if(callback != null){
                callback.onFailed(new Results(false,"用户id为空"));
            }
            return;
        }

        EtohUser etohUser = DBManager.getEtohUserDao().getEtohUser(userId);
        if(etohUser == null){
            if(callback != null){
                callback.onFailed(new Results(false,"用户对象为空"));
            }
            return;
        }
        if(callback != null){
            callback.onSuccess(new Results(true,"", etohUser));
        }
    }

}
