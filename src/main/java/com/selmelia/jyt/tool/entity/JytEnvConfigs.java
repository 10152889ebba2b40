/*
 * Holds one process-wide configuration object for the app: the chosen environment, the base API
 * URL, server addresses returned by the backend, and a set of UI and feature flags. Call
 * init(Application) first; it stores the context, creates the instance and restores a persisted
 * subset of fields from one JSON preference. setConfigs then applies an EnvParam and starts two
 * HTTP requests built on openApi. getSystemConfigInfo fills in server addresses and scenes, and
 * getAppInfo builds an UploadConfig on the main thread. The private setters rewrite the whole
 * persisted subset on each call. Other flags live only in memory, and the sound, shake and
 * notification toggles read and write their own preference keys.
 */
package com.selmelia.jyt.tool.entity;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jyt.tool.common.PreferenceConstants;
import com.selmelia.jyt.tool.asynctask.BaseHttpTask;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskFailCallback;
import com.selmelia.jyt.tool.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.model.JytFileUploadManager;
import com.selmelia.jyt.tool.utils.JsonUtils;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.okHttp.OkHttpClientManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 应用环境配置
 */
public class JytEnvConfigs {

    /**
     * Log tag used by every debug message in this class.
     */
    private static final String TAG = JytEnvConfigs.class.getSimpleName();

    // 当前app的环境
    public static final int DEV_ENV = 1;
    /**
     * setConfigs maps DEV_ENV and TEST_ENV to the fixed URLs below; any other env value,
     * CUSTOM_ENV included, takes openApi from the EnvParam.
     */
    public static final int TEST_ENV = 2;
    public static final int CUSTOM_ENV = 3;

    // 开发环境
    public static final String DEV_OPEN_API = "http://192.168.30.235:8083";

    // 测试环境
    public static final String TEST_OPEN_API = "http://192.168.20.240:8013";
    public static final int LEFT = 1; // 图标左边
    public static final int RIGHT = 2; // 图标右边
    /**
     * 内部通讯录(用于内部app打包时)
     */
    public static final int INNER_TYPE = 0;
    /**
     * 外部联系人(用于外部app打包时)
     */
    public static final int OUT_TYPE = 1;
    // ImageView.ScaleType
    public final static int NONE = 0; // 全显示
    public final static int VERTICAL = 1; // 缩放避免拉伸纵向
    public final static int HORIZONTAL = 2; // 缩放避免拉伸横向
    /**
     * The single shared instance, created lazily by getInstance or eagerly by init.
     */
    private static JytEnvConfigs sJytEnvConfigs;
    /**
     * Set only by init. While it is null, saveConfig skips writing, loadConfig reads nothing, and
     * the preference-backed toggles and HTTP tasks receive a null context.
     */
    private static Application sApplication;
    /**
     * 是否显示log
     */
    private boolean showLog;
    /**
     * 环境变量 1开发环境，2 测试环境，3 自定义环境
     */
    private int env = DEV_ENV;
    /**
     * 服务器IP地址,使用域名
     */
    private String entryServer;
    /**
     * 服务器IP端口,使用该端口
     */
    private int entryServerPort;
    /**
     * 请求接口地址前缀
     */
    private String openApi = DEV_OPEN_API;
    /**
     * 网页点击后的地址
     */
    private String open;
    /**
     * 地图类型
     */
    private String mapType;
    /**
     * 聊天内链接跳转前缀地址
     */
    private String mp;
    /**
     * 在线课堂h5访问地址
     */
    private String classH5Domain;
    /**
     * 云文件的域名
     */
    private String fileDomain;
    /**
     * 开启云存的场景
     */
    private List<String> scenes;

    /**
     * 上传地址前缀
     */
    private String upDomain;

    /**
     * 通知icon id
     */
    private int notificationIcon;
    /**
     * Like appName, pushVersion and the other fields written by saveConfig, it is restored by
     * loadConfig on the next start.
     */
    private String appVer; // app的版本号
    private String appName; // app的名称，默认sdk
    private String appRegionName; // app的地区名称
    private String appPkgName;// app包名
    private String pushVersion; // push 平台版本号

    /**
     * Memory-only: saveConfig does not write it, so it is lost on restart until setConfigs
     * supplies it again.
     */
    private Map<String, String> webHeaderMap; // webview的header

    // 若webview的默认agent不为空，那修改之
    private String webViewUserAgent;

    // 默认为内部通讯录
    private int agentJoinType = INNER_TYPE;

    /**
     * The OUT_TYPE default holds only until setConfigs or loadConfig overwrites it; unlike the
     * memory-only flags, this value and iconShowType are persisted.
     */
    private int channelShowType = OUT_TYPE;
    private int iconShowType = 0;

    /**
     * emptyIcon and emptyTip are memory-only and come from EnvParam through setConfigs.
     */
    private int emptyIcon;
    private String emptyTip;
    // 是否允许创建群
    private boolean createGroup;
    // 群成员页面操作按钮类型
    private int groupActionType = 1;

    /**
     * Not set by setConfigs or loadConfig; only setDeviceId assigns it.
     */
    private String deviceId; // 设备唯一id

    // 是否支持聊天
    private boolean enableChat = true;

    // 是否需要强提醒功能
    private boolean needStrongReminder;

    private final Handler handler = new Handler(Looper.myLooper());

    //是否支持语音通话
    private boolean enableVoip;

    //是否支持会议
    private boolean enableMeet;

    // 是否支持外网访问
    private boolean enableVisitExtraNet = true;

    // 是否显示群组应用
    private boolean showGroupManage = true;

    // 是否支持聊天消息撤回和删除
    private boolean enableChatMultiOpr = true;
    // 是否显示群组简介信息
    private boolean showGroupBrief = true;

    // 是否需要校验通知权限
    private boolean notificationCheck;
    // 是否需要重新调用获取群成员信息接口
    private boolean needRequestGroupMember;

    /**
     * Holds the View instance passed in EnvParam, kept in memory next to its height.
     */
    private View homeSearchView;
    private int homeSearchViewHeight;

    // 第三方接入时 需要上送登录token（必填）
    private String loginToken;
    // 第三方接入时 需要上送音视频会议场地名称（必填）
    private String conferenceDomain;

    /**
     * Copies every EnvParam value into this object, then starts the two network requests. A null
     * envParam is replaced by a fresh EnvParam, so its defaults apply. openApi is resolved first
     * because both requests build their URLs from it. Only the system-config request reports to
     * callback; the app-info request runs with a null callback.
     */
    public void setConfigs(EnvParam envParam, CommonCallback callback) {
        if (envParam == null) {
            envParam = new EnvParam();
        }

        // setEnv and each other private setter call saveConfig, so one setConfigs call rewrites
        // the ENV_CONFIG preference once per persisted field.
        int env = envParam.getEnv();
        setEnv(env);

        if (env == DEV_ENV) {
            setOpenApi(DEV_OPEN_API);
        }
        else if (env == TEST_ENV) {
            // With env 2 the fixed test URL is used, and envParam.getOpenApi() is ignored.
            setOpenApi(TEST_OPEN_API);
        }
        else {
            // If this value is empty, both requests started at the end fail straight away with the
            // "openApi not set" message and send nothing.
            setOpenApi(envParam.getOpenApi());
        }

        setShowLog(envParam.isShowLog());
        // Passes the log flag on to the landing helper before any request runs.
        ApplicationConfigHelper.setProperties(isShowLog());

        setMapType(envParam.getMapType());
        setNotificationIcon(envParam.getNotificationIcon());

        setAppVer(envParam.getAppVer());
        setAppName(envParam.getAppName());
        setAppRegionName(envParam.getAppRegionName());
        setAppPkgName(envParam.getAppPkgName());
        setPushVersion(envParam.getPushVersion());

        // 修改默认的webview的agent
        setWebViewUserAgent(envParam.getWebViewUserAgent());

        // 渠道显示设置
        setChannelShowType(envParam.getChannelShowType());
        setIconShowType(envParam.getIconShowType());

        // 如果有webview需要加特殊头信息，在此处统一设置
        setWebHeaderMap(envParam.getWebHeaderMap());

        // 通讯录后续扩展模式(如，内部通讯录，同学录等)
        setAgentJoinType(envParam.getAgentJoinType());

        // 通讯录群组成员为空时需要的入参（图标和提示语）
        setEmptyIcon(envParam.getEmptyIcon());
        setEmptyTip(envParam.getEmptyTip());

        // 群聊类项目，群主和群管理才拥有的权限要单独处理
        setGroupActionType(envParam.getGroupActionType());

        // These three go straight to their own preference keys rather than the ENV_CONFIG JSON, so
        // they survive restarts on their own.
        setSoundEnable(envParam.isSoundEnable());
        setShakeEnable(envParam.isShakeEnable());

        setNotificationEnable(envParam.isNotificationEnable());

        setHomeSearchView(envParam.getHomeSearchView());
        setHomeSearchViewHeight(envParam.getHomeSearchViewHeight());

        // 支持语音通话
        setEnableVoip(envParam.isEnableVoip());

        //支持会议
        setEnableMeet(envParam.isEnableMeet());

        // 是否支持外网访问
        setEnableVisitExtraNet(envParam.isEnableVisitExtraNet());

        // 是否支持群应用
        setShowGroupManage(envParam.isShowGroupManage());

        // 是否支持聊天消息撤回和删除
        setEnableChatMultiOpr(envParam.isEnableChatMultiOpr());

        // 是否支持群简介
        setShowGroupBrief(envParam.isShowGroupBrief());

        // 是否需要校验通知权限
        setNotificationCheck(envParam.isNotificationCheck());

        // 是否需要重新调用获取群成员信息接口
        setNeedRequestGroupMember(envParam.isNeedRequestGroupMember());

        // 第三方接入需补充登录token参数
        setLoginToken(envParam.getLoginToken());

        // 第三方接入需补充会议场地参数
        setConferenceDomain(envParam.getConferenceDomain());

        // The fields are all set before the requests are started, so the mapType and openApi the
        // requests read are the values just applied.
        setNeedStrongReminder(envParam.isNeedStrongReminder());

        // 获取服务配置信息
        getServerConfigs(callback);
        // 获取应用信息及云存配置
        getServerAppUpdate(null);

    }

    /**
     * Returns the context given to init, or null before init.
     */
    public static Application getApplication() {
        return sApplication;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public int getEnv() {
        return env;
    }

    /**
     * Persists right away through saveConfig, as all the private setters here do.
     */
    private void setEnv(int env) {
        this.env = env;
        saveConfig();
    }

    public String getEntryServer() {
        return entryServer;
    }

    /**
     * Assigned only from the getSystemConfigInfo response or from the restored JSON, never from
     * EnvParam.
     */
    private void setEntryServer(String entryServer) {
        this.entryServer = entryServer;
        saveConfig();
    }

    public int getEntryServerPort() {
        return entryServerPort;
    }

    private void setEntryServerPort(int entryServerPort) {
        this.entryServerPort = entryServerPort;
        saveConfig();
    }

    public String getOpenApi() {
        return openApi;
    }

    /**
     * The value read by getServerConfigs and getServerAppUpdate to build request URLs.
     */
    private void setOpenApi(String openApi) {
        this.openApi = openApi;
        saveConfig();
    }

    public String getOpen() {
        return open;
    }

    private void setOpen(String open) {
        this.open = open;
        saveConfig();
    }

    public String getMapType() {
        return mapType;
    }

    private void setMapType(String mapType) {
        this.mapType = mapType;
        saveConfig();
    }

    public String getMp() {
        return mp;
    }

    private void setMp(String mp) {
        this.mp = mp;
        saveConfig();
    }

    public String getClassH5Domain() {
        return classH5Domain;
    }

    private void setClassH5Domain(String classH5Domain) {
        this.classH5Domain = classH5Domain;
        saveConfig();
    }

    public String getFileDomain() {
        return fileDomain;
    }

    private void setFileDomain(String fileDomain) {
        this.fileDomain = fileDomain;
        saveConfig();
    }

    public List<String> getScenes() {
        return scenes;
    }

    /**
     * Stores the given list reference as is; saveConfig writes it out as a JSON array.
     */
    private void setScenes(List<String> scenes) {
        this.scenes = scenes;
        saveConfig();
    }

    public String getUpDomain() {
        return upDomain;
    }

    private void setUpDomain(String upDomain) {
        this.upDomain = upDomain;
        saveConfig();
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    private void setNotificationIcon(int notificationIcon) {
        this.notificationIcon = notificationIcon;
        saveConfig();
    }

    public String getAppVer() {
        // Falls back to "1.0" when the stored value is empty by Validators.isEmpty; the raw field,
        // which may be null, is what gets persisted.
        return Validators.isEmpty(appVer) ? "1.0" : appVer;
    }

    private void setAppVer(String appVer) {
        this.appVer = appVer;
        saveConfig();
    }

    public String getAppName() {
        // Falls back to "sdk" when empty, matching the field's note.
        return Validators.isEmpty(appName) ? "sdk" : appName;
    }

    private void setAppName(String appName) {
        this.appName = appName;
        saveConfig();
    }

    public String getAppRegionName() {
        return appRegionName;
    }

    /**
     * Public, unlike most persisted setters, so callers outside setConfigs can change it, and it
     * is saved at once.
     */
    public void setAppRegionName(String appRegionName) {
        this.appRegionName = appRegionName;
        saveConfig();
    }

    public Map<String, String> getWebHeaderMap() {
        return webHeaderMap;
    }

    /**
     * Unlike the private setters above, this one does not call saveConfig.
     */
    public void setWebHeaderMap(Map<String, String> webHeaderMap) {
        this.webHeaderMap = webHeaderMap;
    }

    public String getWebViewUserAgent() {
        // Never returns null; an empty or null agent comes back as "".
        return Validators.isEmpty(webViewUserAgent) ? "" : webViewUserAgent;
    }

    public void setWebViewUserAgent(String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
    }

    public int getAgentJoinType() {
        return agentJoinType;
    }

    public void setAgentJoinType(int agentJoinType) {
        this.agentJoinType = agentJoinType;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    private void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
        saveConfig();
    }

    public String getPushVersion() {
        return pushVersion;
    }

    private void setPushVersion(String pushVersion) {
        this.pushVersion = pushVersion;
        saveConfig();
    }

    public int getChannelShowType() {
        return channelShowType;
    }

    private void setChannelShowType(int channelShowType) {
        this.channelShowType = channelShowType;
        saveConfig();
    }

    public int getIconShowType() {
        return iconShowType;
    }

    private void setIconShowType(int iconShowType) {
        this.iconShowType = iconShowType;
        saveConfig();
    }

    public int getEmptyIcon() {
        return emptyIcon;
    }

    public void setEmptyIcon(int emptyIcon) {
        this.emptyIcon = emptyIcon;
    }

    public String getEmptyTip() {
        return emptyTip;
    }

    public void setEmptyTip(String emptyTip) {
        this.emptyTip = emptyTip;
    }

    public boolean isCreateGroup() {
        return createGroup;
    }

    public void setCreateGroup(boolean createGroup) {
        this.createGroup = createGroup;
    }

    public int getGroupActionType() {
        return groupActionType;
    }

    public void setGroupActionType(int groupActionType) {
        this.groupActionType = groupActionType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isEnableChat() {
        return enableChat;
    }

    public void setEnableChat(boolean enableChat) {
        this.enableChat = enableChat;
    }

    /**
     * Written to its own preference key; isNotificationEnable reads it back with a default of
     * true.
     */
    public void setNotificationEnable(boolean notificationEnable) {
        PreferenceModel.instance(sApplication).putBoolean(PreferenceConstants.NOTIFICATION_ENABLE, notificationEnable);
    }

    /**
     * Stores any string under a key the caller picks, in the same preference store;
     * deleteStartWith can clear these entries by prefix.
     */
    public void setOImage2LocalUrl(String key, String value) {
        PreferenceModel.instance(sApplication).putString(key, value);
    }

    /**
     * Returns "" when nothing is stored under key.
     */
    public String getOImage2LocalUrl(String key) {
        return PreferenceModel.instance(sApplication).getString(key, "");
    }

    /**
     * Scans every key in the preference store and removes each one that starts with any of the
     * given prefixes. For example, with prefixes "img_" and "thumb_", key "img_42" is removed and
     * "thumb" is kept, since it lacks the underscore. With no prefixes, nothing matches and
     * nothing is removed.
     */
    public void deleteStartWith(String... prefixes) {
        PreferenceModel preferenceModel = PreferenceModel.instance(sApplication);
        Map<String, ?> map = preferenceModel.getAllSystemProperties();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String urlDBkey = iterator.next();
            LogUtils.debug(TAG, "图片urlDBkey=" + urlDBkey);
            boolean matched = false;
            // 遍历得到的图片key满足要求
            for (String prefix : prefixes) {
                // The first matching prefix settles the key; the rest are not checked.
                if (urlDBkey.startsWith(prefix)) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                preferenceModel.removeSystemProperties(urlDBkey);
            }
        }
    }

    public boolean isNotificationEnable() {
        // Defaults to true when the key has never been written.
        return PreferenceModel.instance(sApplication).getBoolean(PreferenceConstants.NOTIFICATION_ENABLE, true);
    }

    public void setSoundEnable(boolean soundEnable) {
        PreferenceModel.instance(sApplication).putBoolean(PreferenceConstants.SOUND_ENABLE, soundEnable);
    }

    public boolean isSoundEnable() {
        return PreferenceModel.instance(sApplication).getBoolean(PreferenceConstants.SOUND_ENABLE, true);
    }

    public void setShakeEnable(boolean shakeEnable) {
        PreferenceModel.instance(sApplication).putBoolean(PreferenceConstants.SHAKE_ENABLE, shakeEnable);
    }

    public boolean isShakeEnable() {
        return PreferenceModel.instance(sApplication).getBoolean(PreferenceConstants.SHAKE_ENABLE, true);
    }

    public View getHomeSearchView() {
        return homeSearchView;
    }

    public void setHomeSearchView(View homeSearchView) {
        this.homeSearchView = homeSearchView;
    }

    public int getHomeSearchViewHeight() {
        return homeSearchViewHeight;
    }

    public void setHomeSearchViewHeight(int homeSearchViewHeight) {
        this.homeSearchViewHeight = homeSearchViewHeight;
    }

    public boolean isEnableVoip() {
        return enableVoip;
    }

    public void setEnableVoip(boolean enableVoip) {
        this.enableVoip = enableVoip;
    }

    public boolean isEnableMeet() {
        return enableMeet;
    }

    public void setEnableMeet(boolean enableMeet) {
        this.enableMeet = enableMeet;
    }

    public boolean isEnableVisitExtraNet() {
        return enableVisitExtraNet;
    }

    public void setEnableVisitExtraNet(boolean enableVisitExtraNet) {
        this.enableVisitExtraNet = enableVisitExtraNet;
    }

    public boolean isShowGroupManage() {
        return showGroupManage;
    }

    public void setShowGroupManage(boolean showGroupManage) {
        this.showGroupManage = showGroupManage;
    }

    public boolean isEnableChatMultiOpr() {
        return enableChatMultiOpr;
    }

    public void setEnableChatMultiOpr(boolean enableChatMultiOpr) {
        this.enableChatMultiOpr = enableChatMultiOpr;
    }

    public boolean isShowGroupBrief() {
        return showGroupBrief;
    }

    public void setShowGroupBrief(boolean showGroupBrief) {
        this.showGroupBrief = showGroupBrief;
    }

    public boolean isNotificationCheck() {
        return notificationCheck;
    }

    public void setNotificationCheck(boolean notificationCheck) {
        this.notificationCheck = notificationCheck;
    }

    public boolean isNeedRequestGroupMember() {
        return needRequestGroupMember;
    }

    public void setNeedRequestGroupMember(boolean needRequestGroupMember) {
        this.needRequestGroupMember = needRequestGroupMember;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getConferenceDomain() {
        return conferenceDomain;
    }

    public void setConferenceDomain(String conferenceDomain) {
        this.conferenceDomain = conferenceDomain;
    }

    public boolean isNeedStrongReminder() {
        return needStrongReminder;
    }

    public void setNeedStrongReminder(boolean needStrongReminder) {
        this.needStrongReminder = needStrongReminder;
    }

    /**
     * Lazy creation with a check inside a lock, so two threads that both see null still build only
     * one instance.
     */
    public static JytEnvConfigs getInstance() {
        if (sJytEnvConfigs == null) {
            synchronized (JytEnvConfigs.class) {
                if (sJytEnvConfigs == null) {
                    sJytEnvConfigs = new JytEnvConfigs();
                }
            }
        }
        return sJytEnvConfigs;
    }

    /**
     * Sets the context before loadConfig because loadConfig and saveConfig only touch preferences
     * when sApplication is non-null. UploadConfig is initialised afterwards with the same
     * application.
     */
    public static void init(Application application) {
        sApplication = application;
        // An existing instance is reused, so values already set on it stay unless the restored
        // JSON overwrites them.
        if (sJytEnvConfigs == null) {
            sJytEnvConfigs = new JytEnvConfigs();
        }

        loadConfig();
        UploadConfig.init(application);
    }

    /**
     * Rebuilds the persisted fields from the ENV_CONFIG JSON string. Each setter call also runs
     * saveConfig again, so the preference is rewritten while loading. Keys missing from the JSON
     * become 0 for ints through getIntValue; string keys go through JsonUtils.getNotNullString.
     */
    private static void loadConfig() {
        JytEnvConfigs configs = getInstance();
        String envConfigsJson = "";
        if (sApplication != null) {
            envConfigsJson = PreferenceModel.instance(sApplication).getString(PreferenceConstants.ENV_CONFIG, "");
        }
        // An empty or missing preference leaves every field at its declared default.
        if (!Validators.isEmpty(envConfigsJson)) {
            try {
                JSONObject jsonObject = JSON.parseObject(envConfigsJson);

                configs.setShowLog(jsonObject.getBooleanValue("showLog"));
                configs.setEnv(jsonObject.getIntValue("env"));
                configs.setEntryServer(JsonUtils.getNotNullString(jsonObject, "entryServer"));
                configs.setEntryServerPort(jsonObject.getIntValue("entryServerPort"));
                configs.setOpenApi(JsonUtils.getNotNullString(jsonObject, "openApi"));
                configs.setOpen(JsonUtils.getNotNullString(jsonObject, "open"));
                configs.setMapType(JsonUtils.getNotNullString(jsonObject, "mapType"));
                configs.setMp(JsonUtils.getNotNullString(jsonObject, "mp"));
                configs.setClassH5Domain(JsonUtils.getNotNullString(jsonObject, "classH5Domain"));
                // The array is re-parsed into a List of String. A missing array sets scenes to
                // null.
                JSONArray scenes = jsonObject.getJSONArray("scenes");
                if (scenes == null) {
                    configs.setScenes(null);
                }
                else {
                    configs.setScenes(JSON.parseArray(scenes.toJSONString(), String.class));
                }
                configs.setFileDomain(JsonUtils.getNotNullString(jsonObject, "fileDomain"));
                configs.setUpDomain(JsonUtils.getNotNullString(jsonObject, "upDomain"));
                configs.setNotificationIcon(jsonObject.getIntValue("notificationIcon"));
                configs.setAppVer(JsonUtils.getNotNullString(jsonObject, "appVer"));
                configs.setAppName(JsonUtils.getNotNullString(jsonObject, "appName"));
                configs.setAppRegionName(JsonUtils.getNotNullString(jsonObject, "appRegionName"));
                configs.setAppPkgName(JsonUtils.getNotNullString(jsonObject, "appPkgName"));
                configs.setPushVersion(JsonUtils.getNotNullString(jsonObject, "pushVersion"));
                configs.setChannelShowType(jsonObject.getIntValue("channelShowType"));
                configs.setIconShowType(jsonObject.getIntValue("iconShowType"));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Serialises the persisted subset and writes it under ENV_CONFIG. Fields not listed here, such
     * as the feature flags, tokens and header map, are never saved. Nothing is written before init
     * has set sApplication.
     */
    private void saveConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("env", env);
            jsonObject.put("entryServer", entryServer);
            jsonObject.put("entryServerPort", entryServerPort);
            jsonObject.put("openApi", openApi);
            jsonObject.put("open", open);
            jsonObject.put("mapType", mapType);
            jsonObject.put("mp", mp);
            jsonObject.put("classH5Domain", classH5Domain);
            jsonObject.put("scenes", scenes);
            jsonObject.put("fileDomain", fileDomain);
            jsonObject.put("upDomain", upDomain);
            jsonObject.put("notificationIcon", notificationIcon);
            jsonObject.put("appVer", appVer);
            jsonObject.put("appName", appName);
            jsonObject.put("appRegionName", appRegionName);
            jsonObject.put("appPkgName", appPkgName);
            jsonObject.put("pushVersion", pushVersion);
            jsonObject.put("channelShowType", channelShowType);
            jsonObject.put("iconShowType", iconShowType);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (sApplication != null) {
            PreferenceModel.instance(sApplication).putString(PreferenceConstants.ENV_CONFIG, jsonObject.toJSONString());
        }
    }

    /**
     * Requests getSystemConfigInfo from openApi and copies the returned server addresses into this
     * instance. callback, which may be null, gets onSuccess with the raw results only if every
     * field was read without an exception; every other outcome goes to onFailed.
     */
    private static void getServerConfigs(final CommonCallback callback) {
        JytEnvConfigs configs = JytEnvConfigs.getInstance();
        // Without a base URL no request is built; the caller is told at once.
        if (Validators.isEmpty(configs.getOpenApi())) {
            LogUtils.debug(TAG, "获取其他业务地址失败，原因：未设置openApi");
            if (callback != null) {
                callback.onFailed(new Results(false, "获取其他业务地址失败，原因：未设置openApi"));
            }
            return;
        }
        // 通过openApi获取其他服务地址。
        BaseHttpTask getSystemConfigInfo = new BaseHttpTask(sApplication, false, 2);
        // results.getObject() is the JSONObject that the data callback below returns unchanged.
        getSystemConfigInfo.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                LogUtils.debug(TAG, "配置信息获取成功");
                JSONObject resultObj = (JSONObject) results.getObject();
                // A null body is reported to the callback as a failure.
                if (resultObj == null) {
                    if (callback != null) {
                        callback.onFailed(new Results(false, "获取其他业务地址失败，原因：返回数据为空"));
                    }
                    return;
                }
                // Chooses between onSuccess and the "json parse error" failure once parsing has
                // finished.
                boolean analyzed = true;
                try {
                    JytEnvConfigs configs = JytEnvConfigs.getInstance();
                    // The server keys are mapped to differently named fields: jytOpenUrl to open,
                    // mpUrl to mp, entryPort to entryServerPort and upyunFileDomain to fileDomain.
                    // Each setter persists at once.
                    configs.setOpen(JsonUtils.getNotNullString(resultObj, "jytOpenUrl"));
                    configs.setMp(JsonUtils.getNotNullString(resultObj, "mpUrl"));
                    configs.setEntryServer(JsonUtils.getNotNullString(resultObj, "entryServer"));
                    configs.setEntryServerPort(resultObj.getIntValue("entryPort"));
                    JSONArray scenes = resultObj.getJSONArray("scenes");
                    if (scenes == null) {
                        configs.setScenes(null);
                    }
                    else {
                        configs.setScenes(JSON.parseArray(scenes.toJSONString(), String.class));
                    }
                    configs.setFileDomain(JsonUtils.getNotNullString(resultObj, "upyunFileDomain"));
                    configs.setClassH5Domain(JsonUtils.getNotNullString(resultObj, "classH5Domain"));
                    // Copies the new file domain into the shared UploadConfig as well, so upload
                    // code sees it without reading this class.
                    UploadConfig.getInstance().setFileDomain(configs.getFileDomain());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    analyzed = false;
                }

                if (analyzed) {
                    if (callback != null) {
                        callback.onSuccess(results);
                    }
                }
                else {
                    if (callback != null) {
                        callback.onFailed(new Results(false, "获取其他业务地址失败，原因：json解析出错"));
                    }
                }
            }
        });
        // Transport or server failures pass the task's own Results to the caller without change.
        getSystemConfigInfo.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "配置信息获取失败");
                if (callback != null) {
                    callback.onFailed(results);
                }
            }
        });
        // Passes the parsed response through as is, so the success callback can cast it to
        // JSONObject.
        getSystemConfigInfo.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObject) throws JSONException {
                return resultObject;
            }
        });
        // Sends the request data as a JSON body.
        getSystemConfigInfo.setRequestType(OkHttpClientManager.REQUEST_TYPE_JSON);
        // The endpoint path is added to openApi; a trailing slash in openApi would double the
        // slash.
        String url = JytEnvConfigs.getInstance().getOpenApi() + "/sys/getSystemConfigInfo.htm";
        Params params = new Params(url);
        Map<String, Object> requestData = new HashMap<String, Object>();
        // mapType is the only request field; it comes from EnvParam through setConfigs or from
        // restored config.
        requestData.put("mapType", JytEnvConfigs.getInstance().getMapType());
        getSystemConfigInfo.execute(params, new Params(requestData));

    }

    /**
     * Requests getAppInfo from openApi and uses its upYunOption block to replace the upload
     * configuration. Success and failure reach callback, which may be null, with fixed messages
     * rather than the response itself.
     */
    public static void getServerAppUpdate(final CommonCallback callback) {
        // Reset before every attempt, so upload code sees false until dealYunConfig confirms a
        // usable upYunOption.
        JytFileUploadManager.configRequestSuccess = false; // 每次获取更新置为false
        // Tied to the main looper, so the upload config is applied on the main thread whatever
        // thread runs the data callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (Validators.isEmpty(getInstance().getOpenApi())) {
            LogUtils.debug(TAG, "获取版本更新失败，原因：未设置openApi");
            if (callback != null) {
                callback.onFailed(new Results(false, "获取版本更新失败，原因：未设置openApi"));
            }
            return;
        }

        BaseHttpTask getAppInfo = new BaseHttpTask(sApplication, false, 0);

        getAppInfo.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                LogUtils.debug(TAG, "getAppInfo.htm成功");
                if (callback != null) {
                    // Reports success with an empty message whether or not upYunOption was
                    // present; configRequestSuccess is what tells the two apart.
                    callback.onSuccess(new Results(true, ""));
                }
            }
        });
        getAppInfo.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "getAppInfo.htm失败");
                if (callback != null) {
                    // The task's own failure details are replaced with a fixed message.
                    callback.onFailed(new Results(false, "getAppInfo.htm失败"));
                }
            }
        });
        getAppInfo.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObject) throws JSONException {
                // Only posts the work, so the upload config is applied later on the main thread,
                // not inside this callback.
                dealYunConfig(resultObject, handler);
                return resultObject;
            }
        });

        String url = getInstance().getOpenApi() + "/sys/getAppInfo.htm";
        Params params = new Params(url);
        // The request carries an empty data map.
        Map<String, Object> requestData = new HashMap<String, Object>();
        getAppInfo.execute(params, new Params(requestData));
    }

    /**
     * 更新云存配置
     */
    private static void dealYunConfig(final JSONObject jsonObject, Handler handler) {
        // Runs on the handler's thread. A null response or a missing upYunOption object leaves
        // configRequestSuccess false and the current UploadConfig unchanged.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (jsonObject == null) {
                    JytFileUploadManager.configRequestSuccess = false;
                    return;
                }
                JSONObject jsonUpYunOption = jsonObject.getJSONObject("upYunOption");
                if (jsonUpYunOption == null) {
                    JytFileUploadManager.configRequestSuccess = false;
                    return;
                }

                // A fresh object is filled and then handed to UploadConfig.setConfigs. A missing
                // yunMode reads as 0, and the JSON key "bucket" supplies bucketName.
                UploadConfig uploadConfig = new UploadConfig();

                uploadConfig.setYunMode(jsonUpYunOption.getIntValue("yunMode"));
                uploadConfig.setFileDomain(JsonUtils.getNotNullString(jsonUpYunOption, "fileDomain"));
                uploadConfig.setRegion(JsonUtils.getNotNullString(jsonUpYunOption, "region"));
                uploadConfig.setEndPoint(JsonUtils.getNotNullString(jsonUpYunOption, "endPoint"));
                uploadConfig.setBucketName(JsonUtils.getNotNullString(jsonUpYunOption, "bucket"));

                // Set before the new config is installed, and only on this path; the early returns
                // above leave it false.
                JytFileUploadManager.configRequestSuccess = true;
                UploadConfig.setConfigs(uploadConfig);
            }
        });
    }
}
