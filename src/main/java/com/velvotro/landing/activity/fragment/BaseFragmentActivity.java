/*
 * Base host for BaseFragment tabs. It keeps its own lazily loaded cache of the logged-in user and
 * takes fragment commands through callByFragment. It sends the back key to an overridable
 * onBackPress, which finishes by default.
 */
package com.velvotro.landing.activity.fragment;

import androidx.fragment.app.FragmentActivity;

import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;

/**
 * 承载Tab（BaseFragment）的页面基类
 */
public class BaseFragmentActivity extends FragmentActivity {

    private static LoginedUser loginedUser;

    /**
     * 当前登录用户，首次取时读取最后登录的用户
     */
    public static LoginedUser getLoginedUser() {
        // A null result is not cached, so the next call reads again. This cache is separate from
        // BaseActivity's.
        if (loginedUser == null) {
            loginedUser = ApplicationConfigHelper.getLastLoginUserInfo();
        }
        return loginedUser;
    }

    public static void setLoginedUser(LoginedUser user) {
        loginedUser = user;
    }

    /**
     * Fragment发来的命令（BaseFragment.callActivity）
     */
    public void callByFragment(int command, Object... data) {
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    protected void onBackPress() {
        finish();
    }
}
