/*
 * Base tab fragment that exchanges integer commands with its host. The host calls callByActivity,
 * and callActivity forwards to callByFragment only when the host is a BaseFragmentActivity. Both
 * callByActivity and onBackPressed do nothing by default.
 */
package com.velvotro.landing.activity.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velvotro.landing.entity.LoginedUser;

/**
 * Tab的基类：与承载页面互相发命令
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    /**
     * 承载的页面
     */
    @Override
    public FragmentActivity getContext() {
        // Null while the fragment is not attached.
        return getActivity();
    }

    /**
     * 页面发来的命令，返回是否已处理
     */
    public boolean callByActivity(int command, Object... data) {
        return false;
    }

    /**
     * 发命令给承载页面
     */
    protected void callActivity(int command, Object... data) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).callByFragment(command, data);
        }
    }

    /**
     * 返回键
     */
    protected void onBackPressed() {
    }

    protected LoginedUser getLoginedUser() {
        return BaseFragmentActivity.getLoginedUser();
    }
}
