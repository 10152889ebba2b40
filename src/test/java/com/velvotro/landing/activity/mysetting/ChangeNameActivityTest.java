/*
 * Tests ChangeNameActivity, opened prefilled with "张老师" through PARAM_CONTENT. save() types a
 * name, advances the clock 600 ms and taps rightBtn2. The tests cover four outcomes: a valid new
 * name is stored on the server and in the last-login info and both base classes' static users; bad
 * lengths and a missing network are refused by toast; an unchanged name closes with
 * RESULT_CANCELED and no request; and a server refusal is toasted while the screen stays open.
 */
package com.velvotro.landing.activity.mysetting;

import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.ApplicationConfigHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChangeNameActivityTest {

    private ChangeNameActivity activity;

    @Before
    public void setUp() {
        login();
        // PARAM_CONTENT fills contentEt with the current name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNameActivity.class)
                .putExtra(ChangeNameActivity.PARAM_CONTENT, "张老师");
        activity = Robolectric.buildActivity(ChangeNameActivity.class, intent).setup().get();
    }

    /** Types the name and taps 保存, past the double-click guard. */
    private void save(String name) {
        ((EditText) activity.findViewById(R.id.contentEt)).setText(name);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.rightBtn2).performClick();
        // Idling runs the posted work of the click before the next assertion or click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewNameIsStoredOnTheServerAndForBothBaseClasses() throws Exception {
        assertEquals("张老师", ((EditText) activity.findViewById(R.id.contentEt)).getText().toString());
        save("欧阳小明老师同学");
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The server records the name under app id "app-1".
        assertEquals("欧阳小明老师同学", server().getUserName("app-1"));
        assertEquals("欧阳小明老师同学", ApplicationConfigHelper.getLastLoginUserInfo().getNickName());
        assertEquals("欧阳小明老师同学", BaseFragmentActivity.getLoginedUser().getNickName());
        // BaseActivity's own getLoginedUser is not public, so it is called by reflection with a
        // null target as a static method.
        Method base = BaseActivity.class.getDeclaredMethod("getLoginedUser");
        base.setAccessible(true);
        assertEquals("欧阳小明老师同学", ((LoginedUser) base.invoke(null)).getNickName());
    }

    @Test
    public void badLengthsAndNoNetworkAreRefusedAndAnUnchangedNameClosesWithoutARequest() {
        // The cases fit a length in which each Chinese character counts as two. "abc" is 3 and "一"
        // is 2, both under 4; "一二三四五六七八a" is 17, over 16. Meanwhile "欧阳小明老师同学" at 16 and "ab张" at
        // 4 are accepted.
        for (String name : new String[]{"abc", "一", "一二三四五六七八a"}) {
            save(name);
            assertEquals(name, "请输入4-16个字符的姓名，便于沟通！", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertTrue(activity.findViewById(R.id.rightBtn2).isEnabled());
        }

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the save is refused before any request; the saved NetworkInfo is
        // put back for the next step.
        shadowOf(cm).setActiveNetworkInfo(null);
        save("新名字");
        assertEquals("请先连接Wifi或蜂窝网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The spaces around the name are dropped, so it equals the original. The screen then
        // closes with RESULT_CANCELED and the server never gets a name.
        save(" 张老师 ");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(server().getUserName("app-1"));
    }

    @Test
    public void aServerRefusalIsToastedAndTheScreenStaysWithSaveEnabled() {
        // Re-registers app-1 with another token, after which the server answers the save with
        // "请先登录".
        server().addUser("app-1", "jyt-1", "token-2");
        save("ab张");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.rightBtn2).isEnabled());
        assertNull(server().getUserName("app-1"));
    }

    /**
     * Unlike FragmentMsgTest's helper this one does not assert, so each caller asserts the outcome
     * itself.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
