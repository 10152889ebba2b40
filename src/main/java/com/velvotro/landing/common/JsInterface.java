/*
 * Lets web pages in a WebView call native actions. Each @JavascriptInterface method checks its
 * string arguments, then starts an activity, sends a broadcast, hands off to the host's
 * JSCallBack, or answers the page by running script through doJs. The host builds it with an
 * activity and a context, then sets the WebView, logged-in user, callback and current page URL
 * before the page calls in. onReceiveValue is a second entry point: it takes a JSON array of
 * requests and dispatches each by its actionType, in order. Bridge calls arrive off the main
 * thread, so UI work and script replies are posted to the main looper or to the WebView's own
 * queue.
 */
package com.velvotro.landing.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.activity.ActivityHelper;
import com.velvotro.landing.activity.LaunchGroupChatActivity;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.activity.jyt.AddMeetMemberActivity;
import com.velvotro.landing.activity.jyt.AddressUserDetailActivity;
import com.velvotro.landing.activity.jyt.SelectTransportActivity;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.model.ActivityManager;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DeviceUtils;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.Rom;
import com.velvotro.landing.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.sdk.entity.MsgDetail;
import com.selmelia.jyt.sdk.enums.MsgType;
import com.selmelia.jyt.sdk.helper.ChatHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.PermissionManager;
import com.selmelia.jyt.tool.utils.ProgressBarDialogUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zbar.lib.CaptureActivity;

/**
 * 教育通本地方法提供js调用类
 *
 */
public class JsInterface {

    /**
     * Log tag shared by the instance methods and by the static helpers tryOpenFile and doJs.
     */
    private final static String TAG = "JsInterface";

    /**
     * 广播参数--唯一标志
     */
    public static final String PARAM_UNIQUE_ID = "param.unique.id";

    /**
     * 广播参数--需要选择的数量
     */
    public static final String PARAM_PHOTO_NUM = "param.photo.num";

    /**
     * 广播参数--音频格式
     */
    public static final String PARAM_AUDIO_FORMAT = "param.audio.format";

    /**
     * 广播参数--评论框类型，1显示，0隐藏
     */
    public static final String PARAM_COMMENT_TYPE = "param.comment.type";

    /**
     * Supplies the jyt user id for chats and meeting invites, the token and app user id for
     * getUserInfo, and mpUrl for isOwnPage. singleChat, groupChat and meetingAddMember read it
     * directly, so it must be set before pages call them.
     */
    private LoginedUser loginedUser;

    /**
     * Host of the WebView. It is finished by windowClose, starts the user-detail and browser
     * activities, gives the keyboard height and owns the download dialogs in tryOpenFile.
     */
    private Activity activity;

    /**
     * Used for the activities started from the bridge and for every broadcast. The constructor
     * takes it apart from the activity, so the two need not be the same object.
     */
    private Context context;

    /**
     * Target for script replies through doJs and for the loadUrl reply in isSoftInstalled. doJs
     * does nothing while it is null.
     */
    private WebView webView;

    /**
     * Bound to the main looper, so runnables posted from the bridge thread (keyboard height, user
     * detail, install check reply) run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Passed on as is by navigateTo, so pages opened from this one get the same right-button
     * setting. It defaults to true.
     */
    private boolean hideRightBtn = true;

    /**
     * Receives the actions the bridge cannot do alone. Most callers check it for null and do
     * nothing when it is missing.
     */
    private JSCallBack jsCallBack;

    /**
     * 当前加载的页面地址
     */
    private volatile String pageUrl;

    /**
     * Only the activity and context come in here; the other collaborators arrive through the
     * setters below.
     */
    public JsInterface(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    public void setJsCallBack(JSCallBack jsCallBack) {
        this.jsCallBack = jsCallBack;
    }

    public void setHideRightBtn(boolean hideRightBtn) {
        this.hideRightBtn = hideRightBtn;
    }

    /**
     * isOwnPage compares against the latest value stored here, so a stale URL makes the gate judge
     * the wrong page. The field is volatile because the bridge thread reads it.
     */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /**
     * 跳转页面
     *
     * @param url               地址
     * @param hideNavigationBar 是否隐藏导航栏，1隐藏
     */
    @JavascriptInterface
    public void navigateTo(String url, String hideNavigationBar) {
        LogUtils.debug(TAG, "navigateTo--url：" + url + "，hideNavigationBar：" + hideNavigationBar);

        if (Validators.isEmpty(url)) {
            LogUtils.debug(TAG, "跳转地址为空");
            return;
        }

        // Any value that does not parse (null, empty, "yes") leaves hideBar at 0. So only a string
        // that parses to 1, such as "1", hides the navigation bar; "0" or "true" leave it shown.
        int hideBar = 0;
        try {
            hideBar = Integer.parseInt(hideNavigationBar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The new page gets this bridge's hideRightBtn, not a value from the calling page.
        CommonWebViewActivity.showWebViewPageByUrl(context, url, hideRightBtn, hideBar == 1);
    }

    @JavascriptInterface
    public void gotoScanBarCodeActivity() {
        // Scanning is left to the host, the same path as the startQrcodeScan action; without a
        // callback the call does nothing.
        LogUtils.debug(TAG, "gotoScanBarCodeActivity");
        if (jsCallBack != null) {
            jsCallBack.scanQr();
        }
    }

    @JavascriptInterface
    public void windowClose() {
        LogUtils.debug(TAG, "windowClose");
        if (activity != null) {
            // On the main screen, closing goes through MainActivity.onBackPress instead of finish;
            // any other host activity is finished directly.
            if (isMainActivity(activity)) {
                ((MainActivity) activity).onBackPress();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * 查看图片
     *
     * @param json 数据
     *             index里面存放0~urls.size()的值，用于表示图片的位置
     *             url列表存放图片地址集合
     */
    @JavascriptInterface
    public void viewImages(String json) {
        // Expects an object like {"urls":[...],"index":n}. Empty input, bad JSON or missing urls
        // each log and stop before any screen opens.
        LogUtils.debug(TAG, "viewImages：" + json);
        if (Validators.isEmpty(json)) {
            LogUtils.debug(TAG, "json串为空");
            return;
        }

        JSONObject jsonObject;

        try {
            jsonObject = JSON.parseObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "json转换出错");
            return;
        }

        if (jsonObject == null) {
            LogUtils.debug(TAG, "json对象为空");
            return;
        }

        JSONArray jsonArray = jsonObject.getJSONArray("urls");
        if (Validators.isEmpty(jsonArray)) {
            LogUtils.debug(TAG, "图片urls为空");
            return;
        }

        // Serialising and parsing the array again with String.class gives a plain List<String> for
        // the viewer.
        List<String> imageUrls = JSONArray.parseArray(jsonArray.toJSONString(), String.class);

        if (Validators.isEmpty(imageUrls)) {
            LogUtils.debug(TAG, "图片urls为空");
            return;
        }

        // getIntValue gives 0 when index is missing, and out-of-range values are clamped. With 3
        // urls, index -2 becomes 0 and index 7 becomes 2.
        int index = jsonObject.getIntValue("index");
        if (index < 0) {
            index = 0;
        } else if (index > (imageUrls.size() - 1)) {
            index = imageUrls.size() - 1;
        }

        ActivityHelper.gotoViewImageActivity(context, 3, index, imageUrls.toArray(new String[0]));
    }

    @JavascriptInterface
    public void outerShare(String title, String content, String icon, String targetUrl) {
        LogUtils.debug(TAG, "outerShare：title:" + title + ",content:" + content + ",icon:" + icon + ",targetUrl:" + targetUrl);

        // Sharing is done entirely by the host; this method only logs and forwards the four
        // strings.
        if (jsCallBack != null) {
            jsCallBack.outerShare(title, content, icon, targetUrl);
        }
    }

    /**
     * 添加快捷方式
     *
     * @param quickName 快捷方式名称
     * @param iconUrl   快捷方式图标地址
     * @param callBack  回调js名称
     */
    @JavascriptInterface
    public void addQuickButton(String quickName, String iconUrl, String callBack) {
        LogUtils.debug(TAG, "addQuickButton：quickName：" + quickName + "，iconUrl：" + iconUrl + "，callBack：" + callBack);

        if (jsCallBack != null) {
            // The order changes here: the page passes quickName first, but
            // JSCallBack.addQuickButton takes iconUrl first.
            jsCallBack.addQuickButton(iconUrl, quickName, callBack);
        }
    }

    /**
     * 隐藏或者显示右按钮
     *
     * @param isHide 是否隐藏
     */
    @JavascriptInterface
    public void hideRightButton(int isHide) {
        LogUtils.debug(TAG, "hideRightButton：isHide：" + isHide);

        if (jsCallBack != null) {
            // isHide is forwarded unchanged; how its values are read is up to the host.
            jsCallBack.hideRightButton(isHide);
        }
    }

    /**
     * 打开单聊
     *
     * @param appUserId 用户id
     * @param userName  用户名字
     * @param userAvatar  用户头像
     * @param mapType     映射类型
     */
    @JavascriptInterface
    public void singleChat(String appUserId, String userName, String userAvatar, String mapType) {
        LogUtils.debug(TAG, "singleChat：appUserId：" + appUserId + "，userName：" + userName + "，userAvatar：" + userAvatar + "，mapType：" + mapType);
        LogUtils.info(TAG, "当前线程id：" + Thread.currentThread().getId() + "，当前线程名：" + Thread.currentThread().getName());

        if (Validators.isEmpty(appUserId)) {
            LogUtils.debug(TAG, "跳转单聊失败，原因：appUserId为空");
            return;
        }

        // mapType must parse to a positive integer. "2" passes, while "0", "-1", null or "abc" all
        // stop at the check below. The original string, not the parsed number, is what gets
        // forwarded.
        int mapTypeValue = 0;
        try {
            mapTypeValue = Integer.parseInt(mapType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mapTypeValue <= 0) {
            LogUtils.debug(TAG, "跳转单聊失败，原因：mapType必须大于0");
            return;
        }

        // Opens the chat as the logged-in jyt user; the parsed mapType value was used only for the
        // check above.
        ChatHelper.jumpSingleChatByAppUserId(context, loginedUser.getJytUserId(), appUserId, userName, userAvatar, mapType, null);
    }

    /**
     * 打开群聊
     *
     * @param apGroupType     群组类型
     * @param apGroupId       群组id
     * @param groupType       群类型
     * @param groupName       群名称
     * @param groupAvatar     群头像
     * @param mapType         映射类型
     */
    @JavascriptInterface
    public void groupChat(String apGroupType, String apGroupId, String groupType, String groupName, String groupAvatar, String mapType) {
        LogUtils.debug(TAG, "groupChat：apGroupType：" + apGroupType + "，apGroupId：" + apGroupId + "，groupType：" + groupType + "，groupName：" + groupName + "，groupAvatar：" + groupAvatar + "，mapType：" + mapType);
        LogUtils.info(TAG, "当前线程id：" + Thread.currentThread().getId() + "，当前线程名：" + Thread.currentThread().getName());

        if (Validators.isEmpty(apGroupId)) {
            LogUtils.debug(TAG, "跳转群聊失败，原因：apGroupId为空");
            return;
        }

        // Same positive-integer rule for mapType as singleChat.
        int mapTypeValue = 0;
        try {
            mapTypeValue = Integer.parseInt(mapType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mapTypeValue <= 0) {
            LogUtils.debug(TAG, "跳转群聊失败，原因：mapType必须大于0");
            return;
        }

        // Unlike mapType, an apGroupType or groupType that does not parse silently becomes 0 and
        // is still passed on.
        int apGroupTypeValue = 0;
        try {
            apGroupTypeValue = Integer.parseInt(apGroupType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int groupTypeValue = 0;
        try {
            groupTypeValue = Integer.parseInt(groupType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Argument order matters: groupType goes before apGroupType, then the group id, and
        // mapType goes as its original string.
        ChatHelper.jumpGroupChatByAppGroupId(context, loginedUser.getJytUserId(), groupTypeValue, apGroupTypeValue, apGroupId, groupName, groupAvatar, mapType, null);
    }

    /**
     * 打开文件
     *
     * @param fileName 文件名称
     * @param fileUrl  文件链接
     */
    @JavascriptInterface
    public void openFile(String fileName, String fileUrl) {
        LogUtils.debug(TAG, "openFile--" + "fileName：" + fileName + "，fileUrl：" + fileUrl);

        // The save path joins the page-supplied name onto the app's file directory, so the name
        // alone decides where the download lands.
        String fileDir = FileUtils.getFileDir(context);
        final String savePath = fileDir + fileName;

        // Names that resolve outside fileDir once made canonical, such as ones with ".." segments,
        // are rejected before anything is downloaded.
        if (!isInsideDir(fileDir, savePath)) {
            LogUtils.debug(TAG, "文件名称无效：" + fileName);
            ToastUtils.displayTextShort(1, "文件名称无效");
            return;
        }

        // The first try uses the raw URL. On success the file at savePath is opened with the
        // platform's handler; on failure the message from tryOpenFile is shown as a toast.
        tryOpenFile(activity, fileName, fileUrl, savePath, true, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                ToastUtils.displayTextLong(1, results.getMessage());
            }

            @Override
            public void onSuccess(Results results) {
                com.selmelia.jyt.tool.utils.FileUtils.openLocalFile(context, savePath);
            }
        });
    }

    /**
     * Resolves both paths to canonical form, which removes "." and ".." and follows symbolic
     * links, so the comparison below sees real locations rather than the strings as written.
     */
    public static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The target must start with base plus a separator. So the base directory itself, and
            // siblings that merely share a prefix, fail: with base /data/files, /data/files/a.pdf
            // passes while /data/files2/a.pdf and /data/files fail. An IOException while resolving
            // counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads fileUrl to savePath under a progress dialog and reports through callback. If the
     * first download fails, the method calls itself once with the URL passed through
     * encodeDocumentUrl and first=false. So there are at most two tries, and only the second
     * failure reaches onFailed.
     */
    public static void tryOpenFile(final Activity activity, final String fileName, String fileUrl, final String savePath, final boolean first, final CommonCallback callback) {
        LogUtils.debug(TAG, "第" + (first ? "一" : "二") + "次尝试预览--" + "fileName：" + fileName + "，fileUrl：" + fileUrl);
        if (activity == null) {
            return;
        }
        // No dialog can be shown on a missing or finishing activity, so the try is dropped here
        // without calling the callback.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // An empty URL or a missing read permission ends with a toast only. No callback is made
        // and no permission is requested here.
        if (Validators.isEmpty(fileUrl)) {
            ToastUtils.displayTextShort(1, "文件地址为空");
            return;
        }

        if (!PermissionManager.checkReadExternalPermission(activity)) {
            ToastUtils.displayTextShort(1, "没有文件读写权限，无法打开文件");
            return;
        }

        // Any earlier file at savePath is deleted first, so an old copy is not opened in its
        // place; the retry deletes again before downloading.
        com.selmelia.jyt.tool.utils.FileUtils.deleteFile(savePath);

        ProgressBarDialogUtils.show(activity, fileUrl, savePath, new ProgressBarDialogUtils.DownloadCallback() {
            @Override
            public void onFailed() {
                if (first) {
                    // 首次下载失败后，编码地址再试一次
                    String encodedUrl = com.selmelia.jyt.tool.utils.FileUtils.encodeDocumentUrl(fileUrl);
                    tryOpenFile(activity, fileName, encodedUrl, savePath, false, callback);
                } else {
                    if (callback != null) {
                        callback.onFailed(new Results(false, "文件下载失败"));
                    }
                }

            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    // Success carries an empty message; openFile only uses it as a signal.
                    callback.onSuccess(new Results(true, ""));
                }
            }
        });
    }


    /**
     * 添加参会人
     *
     * @param groupId        组id，为空时跳转邀请参会人
     * @param roomName       会议名称
     * @param conferencingId 会议号
     * @param roomNo         房间号
     * @param hostId         主持id
     * @param hostName       主持名称
     * @param meetGroupId    会议组id
     */
    @JavascriptInterface
    public void meetingAddMember(String groupId, String roomName, String conferencingId, String roomNo, String hostId,
                                 String hostName, String meetGroupId) {
        // All meeting fields go into a HashMap sent as a Serializable extra. Null values from the
        // page are kept as null entries.
        Map<String, String> meeting = new HashMap<>();
        meeting.put("roomName", roomName);
        meeting.put("conferencingId", conferencingId);
        meeting.put("roomNo", roomNo);
        meeting.put("hostId", hostId);
        meeting.put("hostName", hostName);
        meeting.put("meetGroupId", meetGroupId);

        // A non-empty groupId adds members to that existing group. An empty one opens group
        // creation in invite mode instead.
        if (!Validators.isEmpty(groupId)) {
            Intent intent = new Intent(context, AddMeetMemberActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("meeting", (Serializable) meeting);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LaunchGroupChatActivity.class);
            intent.putExtra("type", 6);// 邀请参会人
            intent.putExtra("title", "邀请参会人");
            intent.putExtra("meeting", (Serializable) meeting);
            List<String> initMemberIdList = new ArrayList<>();
            // The selection starts with the logged-in user's jyt id, so loginedUser must be set
            // before this call.
            initMemberIdList.add(loginedUser.getJytUserId());
            // The cast holds because the list was created as an ArrayList just above.
            intent.putStringArrayListExtra("initMemberIdList", (ArrayList<String>) initMemberIdList);
            context.startActivity(intent);
        }
    }

    /**
     * 转发视频会议
     *
     * @param roomName       会议名称
     * @param conferencingId 会议id
     * @param roomNo         房间号
     * @param hostId         主持用户id
     * @param hostName       主持名称
     * @param meetGroupId    会议组id
     */
    @JavascriptInterface
    public void meetingForward(String roomName, String conferencingId, String roomNo, String hostId,
                               String hostName, String meetGroupId) {

        LogUtils.debug(TAG, "meetingForward--roomName：" + roomName + "，conferencingId：" + conferencingId + "，roomNo：" +
                roomNo + "，hostId：" + "，hostName：" + "，meetGroupId：" + meetGroupId);

        // Builds a single meeting message for the forward picker, using the current time as its
        // timestamp.
        List<MsgDetail> msgDetailList = new ArrayList<>();

        // The same generated id fills both of the first two MsgDetail arguments.
        String msgId = UUIDUtils.createId();

        msgDetailList.add(
                new MsgDetail(msgId,
                        msgId, MsgType.MEET.getValue(), roomName, System.currentTimeMillis(), 1, conferencingId,
                        hostId, hostName, meetGroupId, roomNo));

        LogUtils.debug(TAG, "跳转视频会议转发");
        Intent intent = new Intent(context, SelectTransportActivity.class);
        intent.putExtra(SelectTransportActivity.MSG_DETAIL_LIST, (Serializable) msgDetailList);
        // Set together with the message list so SelectTransportActivity receives the forward as a
        // meeting.
        intent.putExtra(SelectTransportActivity.TRANS_MEET, true);
        context.startActivity(intent);
    }

    /**
     * 手机定位
     */
    @JavascriptInterface
    public void requestMobileLocation() {
        LogUtils.debug(TAG, "定位桥接调用");
        // Nothing is returned to the page here; any answer has to come from the host's
        // requestLocalInfo.
        jsCallBack.requestLocalInfo();
    }

    /**
     * 关闭扫一扫页面
     */
    @JavascriptInterface
    public void closeQrCodeScan() {
        LogUtils.debug(TAG, "关闭扫一扫页面");
        // Finds the scanner screen by CaptureActivity's simple class name, so this page needs no
        // reference to it.
        ActivityManager.closeOneTopActivity(CaptureActivity.class.getSimpleName());
    }

    /**
     * webview获取键盘高度
     */
    @JavascriptInterface
    public void getKeyboardHeight() {
        LogUtils.debug(TAG, "webview获取软键盘高度");
        // The read is posted to the main looper because bridge calls run on a background thread.
        // The reply goes back as returnKeyboardHeight(n), e.g. returnKeyboardHeight(720). Hosts
        // that are not a BaseActivity get no reply.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity instanceof BaseActivity) {
                    int keyboardHeight = ((BaseActivity) activity).getKeyboardHeight();
                    LogUtils.debug(TAG, "软键盘高度：" + keyboardHeight);
                    doJs(webView, "returnKeyboardHeight(" + keyboardHeight + ")");
                }
            }
        });
    }

    /**
     * 查看用户资料
     *
     * @param jsonParam 携带用户信息
     */
    private void showUserInfo(JSONObject jsonParam) {
        // Reached from the showUserInfo action. Both branches turn the app user id into a jyt user
        // id through JytUserHelper before opening the profile.
        String appUserId = JsonEntityUtils.getNotNullString(jsonParam, "appUserId");
        // Whether the key is present, not its value, picks the branch. A mapType key whose value
        // does not parse ends the call silently instead of falling back to the plain lookup.
        boolean hasMapType = jsonParam.containsKey("mapType");
        String mapType = JsonEntityUtils.getNotNullString(jsonParam, "mapType");

        if (Validators.isEmpty(appUserId)) {
            ToastUtils.displayTextLong(0, "用户id为空");
            return;
        }

        if (!hasMapType) {
            JytUserHelper.getJytUserId(activity, false, appUserId, new CommonCallback() {
                @Override
                public void onFailed(Results results) {
                    if (!Validators.isEmpty(results.getMessage())) {
                        ToastUtils.displayTextLong(0, results.getMessage());
                    }
                }

                @Override
                public void onSuccess(Results results) {
                    // The resolved id may be empty; goToUserInfo handles that case.
                    goToUserInfo((String) results.getObject());
                }
            });

        } else {
            // -1 marks a parse failure so the check below rejects it; 0 and above are accepted and
            // passed on as the original string.
            int mapTypeValue = -1;

            try {
                mapTypeValue = Integer.parseInt(mapType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!(mapTypeValue >= 0)) {
                LogUtils.error(TAG, "查看个人资料失败，原因：mapType必须大于0");
                return;
            }

            JytUserHelper.getJytUserId(activity, false, mapType, appUserId, new CommonCallback() {
                @Override
                public void onFailed(Results results) {
                    if (!Validators.isEmpty(results.getMessage())) {
                        ToastUtils.displayTextLong(0, results.getMessage());
                    }

                }

                @Override
                public void onSuccess(Results results) {
                    goToUserInfo((String) results.getObject());
                }
            });
        }
    }

    /**
     * 跳转用户资料页面
     *
     * @param toUserId 用户id
     */
    private void goToUserInfo(final String toUserId) {
        // An empty id after the lookup means no matching user, and a toast says so.
        if (Validators.isEmpty(toUserId)) {
            LogUtils.error(TAG, "跳转用户资料页失败，用户id为空");
            ToastUtils.displayTextLong(1, "用户不存在");
            return;
        }

        // Starting the activity is posted to the main looper, so it runs on the UI thread
        // whichever thread delivered the id.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, AddressUserDetailActivity.class);
                intent.putExtra("toUserId", toUserId);
                activity.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void onReceiveValue(final String etmobileAppRequest) {
        LogUtils.debug(TAG, "onReceiveValue--：" + etmobileAppRequest);
        try {
            JSONArray jsonArray = JSON.parseArray(etmobileAppRequest);
            // The continue statements below move on to the next request instead of ending the
            // whole array.
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LogUtils.info(TAG, "webView页面请求数据====" + jsonObject.toJSONString());
                String actionType = jsonObject.getString("actionType");
                String name = jsonObject.getString("name");
                JSONArray urlJsonArray = jsonObject.getJSONArray("urls");
                // urls stays null when missing or empty, and index defaults to 0. Both are read
                // for every entry, though only viewImage uses them.
                String[] urls = null;
                if (urlJsonArray != null && urlJsonArray.size() > 0) {
                    urls = new String[urlJsonArray.size()];
                    urlJsonArray.toArray(urls);
                }
                int index = jsonObject.getIntValue("index");
                if ("viewImage".equals(actionType)) { //预览图片
                    // urls and index are passed as read, without the clamping and empty checks
                    // done in viewImages.
                    ActivityHelper.gotoViewImageActivity(context, 2, index, urls);
                } else if ("windowClose".equals(actionType)) { //关闭当前页面
                    if (activity != null) {
                        // Finishes the activity directly, without windowClose's special case for
                        // MainActivity.
                        activity.finish();
                    }
                } else if ("quickBtn".equals(actionType)) { //添加快捷方式
                    String iconUrl = jsonObject.getString("iconUrl"); //图标地址
                    String quickName = jsonObject.getString("quickName"); //快捷方式名称
                    String fn = jsonObject.getString("fn"); //回调函数名
                    if (jsCallBack != null) {
                        // Goes to setQuickBtn, a different callback from the one addQuickButton
                        // uses, and here with the arguments in iconUrl, quickName, fn order.
                        jsCallBack.setQuickBtn(iconUrl, quickName, fn);
                    }
                } else if ("showVoiceBox".equals(actionType)) { //显示语音框
                    showVoiceBox(JsonEntityUtils.getNotNullString(jsonObject, "uniqueId"),
                            JsonEntityUtils.getNotNullString(jsonObject, "format"));
                } else if ("startVideoRecord".equals(actionType)) {
                    startVideoRecord(JsonEntityUtils.getNotNullString(jsonObject, "uniqueId"));
                } else if ("showPhotoBox".equals(actionType)) {
                    showPhotoBox(JsonEntityUtils.getNotNullString(jsonObject, "uniqueId"),
                            jsonObject.getIntValue("maxSize"));
                } else if ("showCommentBox".equals(actionType)) {
                    showHideCommentBox(JsonEntityUtils.getNotNullString(jsonObject, "uniqueId"), 1);
                } else if ("hideCommentBox".equals(actionType)) {
                    // Hiding needs no id, so an empty one is sent; showHideCommentBox requires an
                    // id only when showing.
                    showHideCommentBox("", 0);
                } else if ("isSoftInstalled".equals(actionType)) {
                    //检测该软件是否安装
                    PackageInfo packageInfo = ContextUtils.getPackageInfo(context, name);
                    // name holds the package to check. The page always gets an answer: {} when the
                    // lookup returns null, otherwise vCode and vName, e.g.
                    // doAfterCheckInstalled('{"vCode":12,"vName":"1.2"}').
                    final JSONObject json = new JSONObject();
                    if (packageInfo != null) {
                        json.put("vCode", packageInfo.versionCode);
                        json.put("vName", packageInfo.versionName);
                    }
                    // loadUrl is called on the UI thread through the handler. The JSON goes inside
                    // single quotes, so the page receives a string.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:doAfterCheckInstalled('" + json.toString() + "');");
                        }
                    });
                } else if ("startOuterApp".equals(actionType)) {
                    //第三方应用跳转
                    try {
                        String action = jsonObject.getString("action");
                        // An empty action, or a page outside the configured site, is refused by
                        // moving on to the next request without any message.
                        if (Validators.isEmpty(action) || !isOwnPage()) {
                            continue;
                        }

                        String category = jsonObject.getString("category");
                        // Implicit intent: only the action, an optional category and string extras
                        // are set, so the system picks the target.
                        Intent intent = new Intent();
                        intent.setAction(action);
                        if (!Validators.isEmpty(category)) {
                            intent.addCategory(category);
                        }

                        JSONArray urlParamsJson = jsonObject.getJSONArray("urlParams");
                        if (!Validators.isEmpty(urlParamsJson)) {
                            for (int j = 0; j < urlParamsJson.size(); j++) {
                                JSONObject param = urlParamsJson.getJSONObject(j);
                                if (param != null) {
                                    String key = param.getString("key");
                                    String value = param.getString("value");
                                    // Extras with an empty key or value are skipped; every value
                                    // is put as a String.
                                    if (Validators.isEmpty(key) || Validators.isEmpty(value)) {
                                        continue;
                                    }
                                    intent.putExtra(key, value);
                                }
                            }
                        }
                        // If no app handles the intent, startActivity throws. The local catch then
                        // shows a toast and processing goes on with the next request.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("error---" + TAG + "---", e.getMessage());
                        ToastUtils.displayTextShort(1, "启动失败");
                    }
                } else if ("showUserInfo".equals(actionType)) {
                    //查看用户信息
                    showUserInfo(jsonObject);
                } else if ("startQrcodeScan".equals(actionType)) {
                    if (jsCallBack != null) {
                        jsCallBack.scanQr();
                    }
                } else if ("getUserInfo".equals(actionType)) {
                    LoginedUser loginedUser = this.loginedUser;
                    // Same isOwnPage gate as startOuterApp: the token is written only into pages
                    // whose scheme and authority match mpUrl.
                    if (loginedUser == null || !isOwnPage()) {
                        continue;
                    }
                    // szxyUserId falls back to an empty string, so the key is always present in
                    // the reply.
                    String szxyUserId = "";
                    if (!Validators.isEmpty(loginedUser.getAppUserId())) {
                        szxyUserId = loginedUser.getAppUserId();
                    }
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put("token", loginedUser.getToken());
                    jsonResult.put("szxyUserId", szxyUserId);

                    // Passed as an object literal rather than a quoted string, so the page
                    // receives a parsed object, unlike returnMobileInfo.
                    String js = "doAfterGetInfo(" + jsonResult.toJSONString() + ");";
                    doJs(webView, js);
                } else if ("openBrowser".equals(actionType)) {
                    // 打开外部浏览器
                    String url = JsonEntityUtils.getNotNullString(jsonObject, "url");
                    String packageName = JsonEntityUtils.getNotNullString(jsonObject, "packageName");
                    String downLoadUrl = JsonEntityUtils.getNotNullString(jsonObject, "downLoadUrl");

                    // With no package name the url opens directly. With one, the url opens if that
                    // app is installed; otherwise downLoadUrl is opened instead.
                    if (Validators.isEmpty(packageName)) {
                        LogUtils.debug(TAG, "包名为空，直接打开url地址");
                        openOuterWeb(url);
                        continue;
                    }

                    if (isPkgInstalled(context, packageName)) {
                        LogUtils.debug(TAG, "应用已安装，直接打开url地址");
                        openOuterWeb(url);
                        continue;
                    }

                    LogUtils.debug(TAG, "应用未安装，打开应用下载地址");
                    openOuterWeb(downLoadUrl);
                } else if ("requestMobileInfo".equals(actionType)) {
                    String model = Build.MODEL;
                    String os = Rom.getName();
                    JSONObject jsonResult = new JSONObject();
                    jsonResult.put("model", model);
                    jsonResult.put("os", os);
                    jsonResult.put("deviceId", DeviceUtils.getDeviceId(context));

                    // The JSON with model, ROM name and device id goes inside single quotes, so
                    // the page gets it as a string.
                    String js = "returnMobileInfo('" + jsonResult.toString() + "');";

                    doJs(webView, js);
                } else if ("editAndUploadFile".equals(actionType)) {
                    // 编辑并且上传文件
                    String fileName = JsonEntityUtils.getNotNullString(jsonObject, "fileName");
                    String fileUrl = JsonEntityUtils.getNotNullString(jsonObject, "fileUrl");
                    if (jsCallBack != null) {
                        // The host does both the editing and the upload; nothing comes back to the
                        // page from here.
                        jsCallBack.editAndUploadFile(fileName, fileUrl);
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures from any entry; entries already handled keep their effects.
            e.printStackTrace();
            LogUtils.error("error---" + TAG + "---", e.getMessage());
        }
    }


    /**
     * 当前页面是否是本应用服务（mpUrl）的页面，只有它能拿用户信息、启动第三方应用
     */
    private boolean isOwnPage() {
        // Reads the volatile field once, so the empty check and the parse both see the same value.
        String pageUrl = this.pageUrl;
        if (loginedUser == null || loginedUser.getWebsiteConfig() == null
                || Validators.isEmpty(loginedUser.getWebsiteConfig().getMpUrl()) || Validators.isEmpty(pageUrl)) {
            return false;
        }
        Uri own = Uri.parse(loginedUser.getWebsiteConfig().getMpUrl());
        Uri page = Uri.parse(pageUrl);
        // Only scheme and authority (host plus any port) are compared, ignoring case; paths are
        // not. A page on the same host with another path matches, but the same host over another
        // scheme or port does not.
        return own.getAuthority() != null && own.getAuthority().equalsIgnoreCase(page.getAuthority())
                && own.getScheme() != null && own.getScheme().equalsIgnoreCase(page.getScheme());
    }

    /**
     * Asks PackageManager directly; NameNotFoundException means not installed and is only logged.
     */
    private static boolean isPkgInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Opens any URI with ACTION_VIEW in a new task. Parse or launch failures, such as no app
     * handling the URI, are logged and ignored.
     */
    private void openOuterWeb(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "打开外部浏览器失败：" + url);
        }
    }

    /**
     * 显示/隐藏评论框
     *
     * @param uniqueId    唯一标识
     * @param commentType 评论框类型，0隐藏，1显示
     */
    private void showHideCommentBox(String uniqueId, int commentType) {
        // Only showing requires an id. The broadcast carries the id plus 1 or 0, and only
        // receivers registered for Constants.ACTION_TEAM_COMMENT_BOX react.
        if (commentType == 1 && Validators.isEmpty(uniqueId)) {
            //如果是显示评论框并且唯一Id为空直接结束
            return;
        }
        Intent intent = new Intent(Constants.ACTION_TEAM_COMMENT_BOX);
        intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
        intent.putExtra(PARAM_COMMENT_TYPE, commentType);
        context.sendBroadcast(intent);
    }

    /**
     * 开始视频录制
     *
     * @param uniqueId 唯一Id
     */
    private void startVideoRecord(String uniqueId) {

    }


    /**
     * 调起拍照
     *
     * @param uniqueId 唯一Id
     * @param photoNum 照片数量
     */
    @JavascriptInterface
    public void showPhotoBox(String uniqueId, int photoNum) {
        // Like the other box methods, this sends a broadcast rather than opening a screen, and
        // photoNum is passed without any range check.
        if (Validators.isEmpty(uniqueId)) {
            return;
        }

        Intent intent = new Intent(Constants.ACTION_TEAM_PHOTO_BOX);
        intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
        intent.putExtra(PARAM_PHOTO_NUM, photoNum);
        context.sendBroadcast(intent);
    }

    /**
     * 调起选择图片
     *
     * @param uniqueId 唯一Id
     * @param photoNum 照片数量
     */
    @JavascriptInterface
    public void showPhotoSelector(String uniqueId, int photoNum) {
        if (Validators.isEmpty(uniqueId)) {
            return;
        }

        // Same extras as showPhotoBox; only the broadcast action differs, which lets receivers
        // tell the two requests apart.
        Intent intent = new Intent(Constants.ACTION_CHOSE_PHOTO_BOX);
        intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
        intent.putExtra(PARAM_PHOTO_NUM, photoNum);
        context.sendBroadcast(intent);
    }

    /**
     * 调起拍照
     *
     * @param unique 唯一标志
     */
    @JavascriptInterface
    public void showSnapshot(String unique) {
        if (Validators.isEmpty(unique)) {
            return;
        }

        // Carries only the unique id, with no count.
        Intent intent = new Intent(Constants.ACTION_TAKE_PHOTO);
        intent.putExtra(PARAM_UNIQUE_ID, unique);
        context.sendBroadcast(intent);
    }

    /**
     * 调起语音录制
     *
     * @param uniqueId 唯一Id
     * @param format   音频格式
     */
    @JavascriptInterface
    public void showVoiceBox(String uniqueId, String format) {
        if (Validators.isEmpty(uniqueId)) {
            return;
        }

        // format is passed through unchecked and may be empty; the showVoiceBox action in
        // onReceiveValue also comes here.
        Intent intent = new Intent(Constants.ACTION_RECORD_VOICE);
        intent.putExtra(PARAM_UNIQUE_ID, uniqueId);
        intent.putExtra(PARAM_AUDIO_FORMAT, format);
        context.sendBroadcast(intent);
    }

    /**
     * 是否是主界面
     *
     * @param activity activity
     * @return 是否是主界面
     */
    public static boolean isMainActivity(Activity activity) {
        // Used by windowClose to choose MainActivity's back handling over finish.
        return activity != null && activity instanceof MainActivity;
    }

    /**
     * 调用js
     *
     * @param webView webview
     * @param jsStr   js语句
     */
    public static void doJs(final WebView webView, String jsStr) {
        // Adds the javascript: prefix and runs the script through evaluateJavascript, ignoring its
        // result. An empty script or null WebView is skipped.
        if (Validators.isEmpty(jsStr)) {
            return;
        }
        if (webView == null) {
            return;
        }
        final String newJsStr = "javascript:" + jsStr;
        LogUtils.debug(TAG, "调用js：" + newJsStr);
        // Posting to the WebView's queue lets callers on the bridge thread use this safely from
        // any thread, since evaluateJavascript must run on the UI thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(newJsStr, null);
            }
        });
    }


    /**
     * 执行自定义H5的返回事件
     *
     * @param webView webview
     */
    public static void customBack(WebView webView) {
        if (webView == null) {
            return;
        }

        // Both back functions are called, each posted and run on its own, so a page that defines
        // only one still has it run.
        doJs(webView, "LDGoBack();");
        doJs(webView, "wkGoBack();");
    }

    /**
     * Implemented by the host screen for actions the bridge hands off. Bridge methods call it on
     * the thread JavaScript used, so implementations that touch views must switch to the UI thread
     * themselves.
     */
    public interface JSCallBack {
        void scanQr();

        void addQuickButton(String iconUrl, String quickName, String callBack);

        void hideRightButton(int isHide);

        void setQuickBtn(String iconUrl, String quickName, String fn);

        void outerShare(String title, String content, String icon, String targetUrl);

        void requestLocalInfo();

        void editAndUploadFile(String fileName, String fileUrl);
    }

}
