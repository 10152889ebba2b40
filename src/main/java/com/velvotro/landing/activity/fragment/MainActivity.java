package com.velvotro.landing.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.TabProperty;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;

/**
 * 主界面：消息Tab的位置与应用的网页Tab
 */
public class MainActivity extends BaseFragmentActivity {

    private static final String TAG = "MainActivity";

    /**
     * Tab页面加载地址失败
     */
    public static final int TAB_URL_FAILED = 102;

    private FragmentWeb fragmentWeb;

    private String appName;

    /**
     * 网页Tab无法再后退时关闭主界面
     */
    private final BroadcastReceiver goBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        appName = AreaPackageConfig.getAppShortName();
        ((TextView) findViewById(R.id.tabWeb)).setText(appName);

        fragmentWeb = new FragmentWeb();
        getSupportFragmentManager().beginTransaction().add(R.id.webTab, fragmentWeb).commitNow();

        registerReceiver(goBackReceiver, new IntentFilter(Constants.GO_BACK_BROADCAST));
    }

    /**
     * Tab的界面在页面启动后才创建，这时再给它要加载的地址
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TabProperty property = new TabProperty();
        property.setWord(appName);
        LoginedUser loginedUser = getLoginedUser();
        if (loginedUser != null && loginedUser.getWebsiteConfig() != null) {
            property.setWebViewUrl(loginedUser.getWebsiteConfig().getMpUrl());
        }
        fragmentWeb.callByActivity(CommandEnum.WEBVIEW_URL.getValue(), appName, property);
    }

    /**
     * 返回键、网页的windowClose：交给当前Tab处理
     */
    @Override
    public void onBackPress() {
        runOnUiThread(() -> fragmentWeb.onBackPressed());
    }

    @Override
    public void callByFragment(int command, Object... data) {
        LogUtils.debug(TAG, "callByFragment：" + command);
        if (command == TAB_URL_FAILED) {
            ToastUtils.displayTextShort(0, data.length > 0 ? data[0] + "加载失败" : "加载失败");
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(goBackReceiver);
        fragmentWeb.callByActivity(CommandEnum.DESTROY.getValue());
        super.onDestroy();
    }
}
