/*
 * Sets up process-wide state when the app starts. attachBaseContext stores the base context and
 * applies the saved developer-mode flag before anything else runs. onCreate then swaps in the
 * application context and runs preInit, which fixes the locale, opens the database, installs the
 * crash handler, starts and configures the messaging SDK, prepares image loading and caches
 * version, network and screen data in static AppConstants fields. getContext() exposes the stored
 * context to code that has none, and returns null before attachBaseContext runs. initMsgSdkEnv and
 * setNotificationConfig are static so other code can rebuild the messaging settings for a given
 * LoginedUser.
 */
package com.velvotro.landing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import androidx.multidex.MultiDexApplication;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.taobao.weex.common.WXException;
import com.velvotro.landing.common.AppConstants;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.WebsiteConfig;
import com.velvotro.landing.enums.AreaTypeEnum;
import com.velvotro.landing.helper.AlbumHelper;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.helper.CrashHandler;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.NetWorkUtils;
import com.velvotro.landing.utils.StatusBarUtil;
import com.velvotro.landing.utils.bitmaploader.LocalImageLoaderFace;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.entity.EnvParam;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.interfaces.LifecycleCallbacks;

import java.util.Locale;

public class AppApplication extends MultiDexApplication {
    private static final String TAG = "AppApplication";

    /**
     * Holds the context for the whole process: first the base context from attachBaseContext, then
     * the application context from onCreate, so callers between those two points get the base
     * context.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        context = base;
        // The developer-mode flag is applied here, before onCreate, so ApplicationConfigHelper is
        // already set when initResource reads isAllowD.
        initDevMode(base);
        LogUtils.debug(TAG, "attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "onCreate");
        // Set before preInit because initAppConstants reads the status bar height through
        // getContext().
        context = getApplicationContext();
        preInit();
    }

    /**
     * Order matters: initResource initialises DBHelper before initMsgSdkEnv reads the website
     * config through DBManager, and JytApplication is started before its JytEnvConfigs singleton
     * is configured.
     */
    private void preInit() {
        initResource();
        new CrashHandler(this).init();
        JytApplication.getInstance(this).onCreate();
        initAppConstants();
        initMsgSdkEnv(this, null);
        initImage();
        initLifecycleCallback();
    }

    /**
     * 初始化 Weex 和 BindingX
     */
    public static void initialize(Application application) {
        // initWeexSdk has an empty body, so this call registers only BindingX.
        initWeexSdk(application);
        initBindingx();
    }

    private void initResource() {
        // DAO debug output follows the flag derived from the developer-mode setting applied in
        // initDevMode.
        BasicDao2.DEBUG = ApplicationConfigHelper.isAllowD();

        // 使用旧的归并排序，避免 TimSort 在比较器不一致时抛出异常
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // Forces simplified Chinese through the deprecated locale field, so resources looked up
        // afterwards use zh-CN strings whatever the device language is.
        conf.locale = Locale.SIMPLIFIED_CHINESE;
        res.updateConfiguration(conf, res.getDisplayMetrics());
        // The database version comes from a string resource; Integer.valueOf throws
        // NumberFormatException if it is not a plain integer, which would stop startup here.
        DBHelper.init(Integer.valueOf(getString(R.string.database_version)), AreaPackageConfig.getAreaType(), this);
        LogUtils.debug(TAG, "数据库初始化完成");

        final PreferenceModel preferenceModel = PreferenceModel.instance(context);
        // The id is generated only when none is stored, so it stays the same across later starts
        // until the preferences are cleared.
        if (Validators.isEmpty(preferenceModel.getString("unique_key", ""))) {
            preferenceModel.putString("unique_key", UUIDUtils.createId());
        }
    }

    /**
     * 初始化msgsdk配置
     */
    public static void initMsgSdkEnv(final Context context, final LoginedUser loginedUser) {
        // With no context nothing is configured and the SDK keeps whatever settings it had before.
        if (context == null) {
            return;
        }

        PreferenceModel pm = PreferenceModel.instance(context.getApplicationContext());
        boolean isDebugOpen = pm.getBoolean("isDebugOpen", false);
        // The region comes from the system properties store, falling back to the area package's
        // default region.
        String region = (String) pm.getSystemProperties("landing.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
        WebsiteConfig websiteConfig = DBManager.getWebsiteConfigDaoAdapter().getWebSiteConfig(AreaPackageConfig.getAreaType(), region);
        // A missing website config for the area and region gives an empty open API URL rather than
        // null.
        String openApi = websiteConfig != null ? websiteConfig.getOpenApiUrl() : "";

        String mapType = String.valueOf(AreaPackageConfig.getMapType());
        EnvParam envParam = new EnvParam(isDebugOpen, JytEnvConfigs.CUSTOM_ENV, openApi, mapType, AreaPackageConfig.getLogo(context),
                AreaPackageConfig.getAppShortName(), BuildConfig.VERSION_NAME, AreaPackageConfig.getCurrentEnum().getCode(), BuildConfig.APPLICATION_ID);
        LayoutInflater.from(context).inflate(R.layout.home_search_layout, null);
        envParam.setNeedStrongReminder(AreaPackageConfig.needStrongReminder());
        envParam.setIconShowType(1);
        envParam.setWebViewUserAgent(AreaPackageConfig.webViewUserAgent());
        envParam.setAgentJoinType(2);
        envParam.setPushVersion(AreaPackageConfig.getAppGetuiPversion());
        envParam.setWebHeaderMap(BaseActivityUtils.getWebViewHeader(loginedUser));
        envParam.setChannelShowType(2);
        envParam.setEnableVoip(AreaPackageConfig.enableVoip());
        envParam.setEnableMeet(AreaPackageConfig.enableMeet());
        envParam.setNotificationCheck(true);
        envParam.setNeedRequestGroupMember(true);
        envParam.setConferenceDomain(AreaPackageConfig.getConferenceDomain());

        // With no logged-in user, sound, shake and login token stay at the EnvParam defaults.
        if (loginedUser != null) {
            NoticeDB noticeDb = new NoticeDB(context, loginedUser.getJytUserId());
            // Both options default to true when the user's notice store has no saved value.
            envParam.setSoundEnable(noticeDb.getBooleanValue("new_msg_sound", true));
            envParam.setShakeEnable(noticeDb.getBooleanValue("new_msg_shake", true));
            envParam.setLoginToken(loginedUser.getToken());
        }

        // Captured as final so the anonymous callback below can read it.
        final AreaTypeEnum areaTypeEnum = AreaPackageConfig.getCurrentEnum();

        // Success and failure set the same enableChat value, so chat availability follows the area
        // type whatever the outcome of the setup call.
        JytEnvConfigs.getInstance().setConfigs(envParam, new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                LogUtils.debug(TAG, "消息sdk初始化成功");
                JytEnvConfigs.getInstance().setEnableChat(areaTypeEnum.enableChat());
            }

            @Override
            public void onFailed(Results results) {
                LogUtils.debug(TAG, "消息sdk初始化失败");
                JytEnvConfigs.getInstance().setEnableChat(areaTypeEnum.enableChat());
            }
        });
    }

    /**
     * 设置通知铃声和震动配置
     */
    public static void setNotificationConfig(final Context context, final LoginedUser loginedUser) {
        // Both a context and a user are needed, because the notice settings are stored per user
        // id.
        if (context == null || loginedUser == null) {
            return;
        }

        // Unlike initMsgSdkEnv, this writes the saved sound and shake settings straight onto the
        // configured singleton without building a new EnvParam.
        NoticeDB noticeDb = new NoticeDB(context, loginedUser.getJytUserId());
        JytEnvConfigs.getInstance().setSoundEnable(noticeDb.getBooleanValue("new_msg_sound", true));
        JytEnvConfigs.getInstance().setShakeEnable(noticeDb.getBooleanValue("new_msg_shake", true));
    }

    private void initImage() {
        // Runs only on API 24 (N) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        AlbumHelper.getHelper().init(this);
        LocalImageLoaderFace.init(this);
    }

    private void initAppConstants() {
        // The version name comes from the appVerName resource, not BuildConfig, and is also saved
        // under app.version in the system properties store.
        AppConstants.appVersion = getResources().getString(R.string.appVerName);
        PreferenceModel pm = PreferenceModel.instance(getApplicationContext());
        pm.saveSystemProperties("app.version", AppConstants.appVersion, Types.STRING);
        // Captured once at startup; nothing in this class refreshes it when the network changes.
        AppConstants.netType = NetWorkUtils.getNetType(getApplicationContext());
        // 确定屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixel sizes for the orientation the app starts in.
        AppConstants.screenWidth = dm.widthPixels;
        AppConstants.screenHeight = dm.heightPixels;
        // 字体缩放因子
        AppConstants.scaledDensity = dm.scaledDensity;
        // getContext() is already the application context at this point because onCreate set it
        // before preInit.
        AppConstants.StatusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
    }

    private static void initWeexSdk(Application application) {

    }
    /**
     * A WXException from registration is printed and swallowed, so startup goes on without
     * BindingX.
     */
    private static void initBindingx() {
        try {
            BindingX.register();
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    private void initLifecycleCallback() {
        registerActivityLifecycleCallbacks(new LifecycleCallbacks() {
            @Override
            protected void activityResumed(Activity activity) {

            }

            @Override
            protected void activityPaused(Activity activity) {

            }

            @Override
            protected void activityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            protected void activityStarted(Activity activity) {

            }

            @Override
            protected void activityStopped(Activity activity) {

            }

            @Override
            protected void activitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            protected void activityDestroyed(Activity activity) {

            }
        });
    }


    /**
     * 初始化开发者模式
     */
    private void initDevMode(Context base) {
        // Uses the base context passed in, because this runs inside attachBaseContext, before
        // onCreate.
        PreferenceModel pm = PreferenceModel.instance(base);
        boolean isDebugOpen = pm.getBoolean("isDebugOpen", false);
        ApplicationConfigHelper.setProperties(isDebugOpen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        LogUtils.warn(TAG, "注意蓝叮app被结束！！！");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
        // The warning is logged after the superclass has handled the low-memory callback.
        LogUtils.warn(TAG, "注意低内存状态！！！");
    }

}
