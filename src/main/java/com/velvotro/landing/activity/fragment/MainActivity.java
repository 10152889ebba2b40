/*
 * Main screen with two tabs, a message fragment and a web fragment, switched by two labels; it
 * also owns the chat socket for the logged-in user. onCreate logs the socket in, adds both
 * fragments synchronously and shows the message tab. onPostCreate then sends the web tab its URL,
 * and onRestart logs in again and rebuilds the message tab if the cached user changed. Fragments
 * call this screen through callByFragment, it calls them with callByActivity commands, and
 * onDestroy sends both a DESTROY command before closing the socket.
 */
package com.velvotro.landing.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selmelia.jyt.sdk.helper.SocketHelper;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.mysetting.ChangeNameActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.TabProperty;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 主界面：消息Tab与应用的网页Tab
 */
public class MainActivity extends BaseFragmentActivity {

    private static final String TAG = "MainActivity";

    /**
     * 点击消息Tab的头像或名字
     */
    public static final int USER_INFO = 9988;

    /**
     * Tab页面加载地址失败
     */
    public static final int TAB_URL_FAILED = 102;

    /**
     * 扫一扫（消息Tab的快捷菜单发起）
     */
    public static final int SCAN = 25;

    /**
     * 修改名字
     */
    public static final int CHANGE_NAME = 26;

    private FragmentMsg fragmentMsg;

    private FragmentWeb fragmentWeb;

    private TextView tabMsg;

    private TextView tabWeb;

    /**
     * True while the message container is visible. It decides what a message-tab click and the
     * back key do.
     */
    private boolean msgTabShown;

    /**
     * 消息Tab当前显示的用户
     */
    private String jytUserId;

    private String appName;

    private SocketHelper socketHelper;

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
        tabMsg = findViewById(R.id.tabMsg);
        tabWeb = findViewById(R.id.tabWeb);
        tabWeb.setText(appName);
        tabMsg.setVisibility(View.VISIBLE);
        // 再次点击当前的消息Tab：跳到未读消息
        tabMsg.setOnClickListener(v -> {
            if (msgTabShown) {
                fragmentMsg.callByActivity(CommandEnum.DOUBLE_CLICK_TAB.getValue());
            } else {
                showTab(true);
            }
        });
        tabWeb.setOnClickListener(v -> showTab(false));

        // Read once here. onRestart compares later values with jytUserId to detect a switch of
        // account.
        LoginedUser loginedUser = getLoginedUser();
        jytUserId = loginedUser != null ? loginedUser.getJytUserId() : null;
        // Must exist before loginChat below, which uses it.
        socketHelper = new SocketHelper(new WeakReference<>(this), getApplication());
        loginChat(loginedUser);
        fragmentMsg = new FragmentMsg();
        fragmentWeb = new FragmentWeb();
        // commitNow attaches both fragments synchronously, so they can receive callByActivity from
        // onPostCreate and onRestart.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.msgTab, fragmentMsg)
                .add(R.id.webTab, fragmentWeb)
                .commitNow();
        showTab(true);

        registerReceiver(goBackReceiver, new IntentFilter(Constants.GO_BACK_BROADCAST));
    }

    /**
     * 消息SDK登录为当前用户，按区域开关决定是否连接socket
     */
    private void loginChat(LoginedUser user) {
        // Without a user nothing logs in. The area's enableChat flag is passed as both the first
        // and the last argument.
        if (user != null) {
            boolean enableChat = AreaPackageConfig.getCurrentEnum().enableChat();
            socketHelper.login(enableChat, false, user.getJytUserId(), user.getNickName(), user.getHeadIcon(), enableChat);
        }
    }

    private void showTab(boolean msg) {
        msgTabShown = msg;
        // Both containers stay attached; only visibility and label colors change, so switching
        // tabs does not recreate either fragment.
        findViewById(R.id.msgTab).setVisibility(msg ? View.VISIBLE : View.GONE);
        findViewById(R.id.webTab).setVisibility(msg ? View.GONE : View.VISIBLE);
        tabMsg.setTextColor(getResources().getColor(msg ? R.color.color_333333 : R.color.color_999999));
        tabWeb.setTextColor(getResources().getColor(msg ? R.color.color_999999 : R.color.color_333333));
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
        // Without a website config, the property carries only the tab word and no URL.
        if (loginedUser != null && loginedUser.getWebsiteConfig() != null) {
            property.setWebViewUrl(loginedUser.getWebsiteConfig().getMpUrl());
        }
        fragmentWeb.callByActivity(CommandEnum.WEBVIEW_URL.getValue(), appName, property);
    }

    /**
     * 回到主界面：换了登录用户时消息Tab按新用户重建，否则刷新会话
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LoginedUser loginedUser = getLoginedUser();
        String newJytUserId = loginedUser != null ? loginedUser.getJytUserId() : null;
        // TextUtils.equals treats two nulls as equal, so staying logged out takes the refresh
        // branch. Switching from user A to user B takes the rebuild branch.
        if (!TextUtils.equals(jytUserId, newJytUserId)) {
            jytUserId = newJytUserId;
            loginChat(loginedUser);
            // The old user's chat list goes at once; FragmentMsg then attaches the new user's.
            Fragment chatList = getSupportFragmentManager().findFragmentById(R.id.msgListView);
            if (chatList != null) {
                getSupportFragmentManager().beginTransaction().remove(chatList).commitNowAllowingStateLoss();
            }
            fragmentMsg.callByActivity(CommandEnum.CHANGE_ACCOUNT.getValue());
        } else {
            fragmentMsg.callByActivity(CommandEnum.REFRESH_MSG_SESSION.getValue());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == SCAN && data != null) {
            // The scanned text comes from the resultQrUrl extra.
            BaseActivityUtils.dealQRScanResult(this, getLoginedUser(), data.getStringExtra("resultQrUrl"), false);
        } else if (requestCode == CHANGE_NAME) {
            fragmentMsg.callByActivity(CommandEnum.REFRESH_USER_INFO.getValue());
        }
    }

    /**
     * 返回键：网页Tab显示时交给它处理，消息Tab时关闭主界面
     */
    @Override
    public void onBackPressed() {
        // On the message tab, the inherited onBackPress finishes the screen. On the web tab, the
        // override below passes the key to the web fragment.
        if (msgTabShown) {
            super.onBackPress();
        } else {
            onBackPress();
        }
    }

    /**
     * 网页的windowClose：交给网页Tab处理
     */
    @Override
    public void onBackPress() {
        // runOnUiThread runs at once on the main thread and posts otherwise, so this can be called
        // from any thread.
        runOnUiThread(() -> fragmentWeb.onBackPressed());
    }

    @Override
    public void callByFragment(int command, Object... data) {
        LogUtils.debug(TAG, "callByFragment：" + command);
        if (command == USER_INFO) {
            LoginedUser loginedUser = getLoginedUser();
            Intent intent = new Intent(this, ChangeNameActivity.class);
            intent.putExtra(ChangeNameActivity.PARAM_CONTENT, loginedUser != null ? loginedUser.getNickName() : null);
            startActivityForResult(intent, CHANGE_NAME);
        } else if (command == TAB_URL_FAILED) {
            // If data[0] is "X", the toast shows "X加载失败"; with no data, only the suffix is shown.
            // Other commands are ignored.
            ToastUtils.displayTextShort(0, data.length > 0 ? data[0] + "加载失败" : "加载失败");
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no broadcast arrives while the fragments and the
        // socket shut down.
        unregisterReceiver(goBackReceiver);
        fragmentMsg.callByActivity(CommandEnum.DESTROY.getValue());
        fragmentWeb.callByActivity(CommandEnum.DESTROY.getValue());
        socketHelper.onDestroy();
        super.onDestroy();
    }
}
