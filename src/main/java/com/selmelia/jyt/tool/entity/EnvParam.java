/*
 * Plain settings holder that a host app fills in and hands to JytEnvConfigs.setConfigs. The
 * no-argument constructor gives the defaults written in the field initializers, and the
 * nine-argument constructor overrides only the log, environment and app identity fields. Options
 * with setters can be changed afterwards. Fields with only a getter keep whatever value
 * construction left them.
 */
package com.selmelia.jyt.tool.entity;

import android.view.View;

import java.util.Map;

/**
 * 宿主应用传给 JytEnvConfigs.setConfigs 的设置；无参构造的值即默认值
 */
public class EnvParam {

    /**
     * 是否显示log
     */
    private boolean showLog;

    /**
     * 环境：1开发，2测试，3自定义
     */
    private int env = JytEnvConfigs.CUSTOM_ENV;

    /**
     * 自定义环境的接口地址前缀
     */
    private String openApi = "";

    /**
     * 地图类型
     */
    private String mapType;

    /**
     * 通知icon id
     */
    private int notificationIcon;

    /**
     * app的名称
     */
    private String appName;

    /**
     * app的版本号
     */
    private String appVer;

    /**
     * app的地区名称
     */
    private String appRegionName;

    /**
     * app包名
     */
    private String appPkgName;

    /**
     * push 平台版本号
     */
    private String pushVersion;

    /**
     * webview的agent
     */
    private String webViewUserAgent;

    /**
     * 渠道显示类型
     */
    private int channelShowType = JytEnvConfigs.OUT_TYPE;

    /**
     * 头像显示类型
     */
    private int iconShowType;

    /**
     * webview的header
     */
    private Map<String, String> webHeaderMap;

    /**
     * 通讯录模式
     */
    private int agentJoinType = JytEnvConfigs.INNER_TYPE;

    /**
     * 列表为空时的图标
     */
    private int emptyIcon;

    /**
     * 列表为空时的提示语
     */
    private String emptyTip;

    /**
     * 群成员页面操作按钮类型
     */
    private int groupActionType = 1;

    /**
     * 新消息声音
     */
    private boolean soundEnable = true;

    /**
     * 新消息震动
     */
    private boolean shakeEnable = true;

    /**
     * 新消息通知
     */
    private boolean notificationEnable = true;

    /**
     * 首页搜索栏
     */
    private View homeSearchView;

    /**
     * 首页搜索栏高度
     */
    private int homeSearchViewHeight;

    /**
     * 是否支持语音通话
     */
    private boolean enableVoip;

    /**
     * 是否支持会议
     */
    private boolean enableMeet;

    /**
     * 是否支持外网访问
     */
    private boolean enableVisitExtraNet = true;

    /**
     * 是否显示群组应用
     */
    private boolean showGroupManage = true;

    /**
     * 是否支持聊天消息撤回和删除
     */
    private boolean enableChatMultiOpr = true;

    /**
     * 是否显示群组简介信息
     */
    private boolean showGroupBrief = true;

    /**
     * 是否需要校验通知权限
     */
    private boolean notificationCheck;

    /**
     * 是否需要重新调用获取群成员信息接口
     */
    private boolean needRequestGroupMember;

    /**
     * 是否需要强提醒功能
     */
    private boolean needStrongReminder;

    /**
     * 第三方接入时的登录token
     */
    private String loginToken;

    /**
     * 音视频会议场地名称
     */
    private String conferenceDomain;

    /**
     * Every field keeps its initializer: env is CUSTOM_ENV, channelShowType OUT_TYPE,
     * agentJoinType INNER_TYPE and groupActionType 1. soundEnable, shakeEnable,
     * notificationEnable, enableVisitExtraNet, showGroupManage, enableChatMultiOpr and
     * showGroupBrief are true. The other flags are false, the other ints 0, and the other objects
     * null except openApi.
     */
    public EnvParam() {
    }

    /**
     * Sets only the log, environment and app identity fields. Everything reached through the
     * setters below keeps the no-argument defaults, so a host using this constructor still gets
     * sound and shake on and channelShowType OUT_TYPE.
     */
    public EnvParam(boolean showLog, int env, String openApi, String mapType, int notificationIcon, String appName, String appVer, String appRegionName, String appPkgName) {
        this.showLog = showLog;
        // Any int is stored as given; nothing in this class checks it against the three
        // environment values.
        this.env = env;
        // A null argument replaces the non-null initializer value of openApi.
        this.openApi = openApi;
        this.mapType = mapType;
        this.notificationIcon = notificationIcon;
        this.appName = appName;
        this.appVer = appVer;
        this.appRegionName = appRegionName;
        this.appPkgName = appPkgName;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public int getEnv() {
        return env;
    }

    public String getOpenApi() {
        return openApi;
    }

    /**
     * mapType and the other constructor-only fields have no setters, so after construction they
     * can only be read.
     */
    public String getMapType() {
        return mapType;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getAppRegionName() {
        return appRegionName;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public String getPushVersion() {
        return pushVersion;
    }

    public void setPushVersion(String pushVersion) {
        this.pushVersion = pushVersion;
    }

    public String getWebViewUserAgent() {
        return webViewUserAgent;
    }

    public void setWebViewUserAgent(String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
    }

    public int getChannelShowType() {
        return channelShowType;
    }

    public void setChannelShowType(int channelShowType) {
        this.channelShowType = channelShowType;
    }

    public int getIconShowType() {
        return iconShowType;
    }

    public void setIconShowType(int iconShowType) {
        this.iconShowType = iconShowType;
    }

    /**
     * Returns the stored map itself rather than a copy, so changes made through it show up in
     * later reads.
     */
    public Map<String, String> getWebHeaderMap() {
        return webHeaderMap;
    }

    /**
     * Keeps the caller's map by reference, and null is stored as is.
     */
    public void setWebHeaderMap(Map<String, String> webHeaderMap) {
        this.webHeaderMap = webHeaderMap;
    }

    public int getAgentJoinType() {
        return agentJoinType;
    }

    public void setAgentJoinType(int agentJoinType) {
        this.agentJoinType = agentJoinType;
    }

    /**
     * emptyIcon and emptyTip have no setter or constructor argument, so in this class they stay at
     * 0 and null.
     */
    public int getEmptyIcon() {
        return emptyIcon;
    }

    public String getEmptyTip() {
        return emptyTip;
    }

    /**
     * Has no setter, so instances built by these constructors always report 1.
     */
    public int getGroupActionType() {
        return groupActionType;
    }

    public boolean isSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(boolean soundEnable) {
        this.soundEnable = soundEnable;
    }

    public boolean isShakeEnable() {
        return shakeEnable;
    }

    public void setShakeEnable(boolean shakeEnable) {
        this.shakeEnable = shakeEnable;
    }

    /**
     * Unlike soundEnable and shakeEnable, this flag has no setter, so it keeps its true
     * initializer.
     */
    public boolean isNotificationEnable() {
        return notificationEnable;
    }

    /**
     * homeSearchView and its height have no setter, so here they read as null and 0.
     */
    public View getHomeSearchView() {
        return homeSearchView;
    }

    public int getHomeSearchViewHeight() {
        return homeSearchViewHeight;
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

    /**
     * This flag and the three after it have no setters and keep their true initializers.
     */
    public boolean isEnableVisitExtraNet() {
        return enableVisitExtraNet;
    }

    public boolean isShowGroupManage() {
        return showGroupManage;
    }

    public boolean isEnableChatMultiOpr() {
        return enableChatMultiOpr;
    }

    public boolean isShowGroupBrief() {
        return showGroupBrief;
    }

    /**
     * Starts false, like the group member and strong reminder flags below, until its setter is
     * called.
     */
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

    public boolean isNeedStrongReminder() {
        return needStrongReminder;
    }

    public void setNeedStrongReminder(boolean needStrongReminder) {
        this.needStrongReminder = needStrongReminder;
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
}
