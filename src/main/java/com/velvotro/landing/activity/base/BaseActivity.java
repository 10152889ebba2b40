/*
 * Base screen that injects annotated views once a layout id is set, can track the soft keyboard
 * height, and sends the back key to an overridable onBackPress. It also keeps a lazily loaded,
 * process-wide cache of the logged-in user. Small helpers cover preferences, toasts, the keyboard,
 * the system browser and the clipboard.
 */
package com.velvotro.landing.activity.base;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.model.SoftKeyBoardListener;
import com.velvotro.landing.utils.ToastUtils;

/**
 * 页面基类：设置布局后注入@InjectView的控件，返回键交给onBackPress
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Static, so all subclasses share it. It is separate from BaseFragmentActivity's cache, and
     * setLoginedUser here does not change that one.
     */
    private static LoginedUser loginedUser;

    /**
     * 主线程Handler，子线程通过它更新界面
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 为true时（在setContentView之前设置）监听软键盘高度
     */
    protected boolean needSoftListener;

    /**
     * Only the keyboard listener callbacks write this, so it stays 0 unless needSoftListener was
     * true when setContentView ran.
     */
    private int keyboardHeight;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection must come after super.setContentView so the views exist. Only this layout-id
        // overload injects; setContentView(View) does not.
        ViewUtils.inject(this);
        if (needSoftListener) {
            // needSoftListener is read only here, so setting it after this call has no effect.
            SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                    keyboardHeight = height;
                }

                @Override
                public void keyBoardHide(int height) {
                    keyboardHeight = 0;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key to onBackPress, so subclasses can replace the default finish
        // in one place.
        onBackPress();
    }

    /**
     * 返回键
     */
    protected void onBackPress() {
        finish();
    }

    /**
     * 当前软键盘高度（px），未弹出时为0
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * 当前登录用户，首次取时读取最后登录的用户
     */
    protected static LoginedUser getLoginedUser() {
        // A null result is not cached, so each call tries again until a user is found or set.
        if (loginedUser == null) {
            loginedUser = ApplicationConfigHelper.getLastLoginUserInfo();
        }
        return loginedUser;
    }

    public static void setLoginedUser(LoginedUser user) {
        loginedUser = user;
    }

    public PreferenceModel getPreferenceModel() {
        return PreferenceModel.instance(this);
    }

    public void showToastShort(String msg) {
        ToastUtils.displayTextShort(1, msg);
    }

    /**
     * 弹出或收起软键盘
     */
    public void setSoftInputStatus(View view, boolean show) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Focus is requested first so the keyboard attaches to this view.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes through the window token, so the view does not need focus.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 用系统浏览器打开
     */
    public void startSystemBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no app can handle the URL, instead of letting the exception escape.
            showToastShort("未找到浏览器");
        }
    }

    /**
     * 复制到剪贴板
     */
    public void ClipboardUse(String text) {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
