/*
 * Tests MainActivity's web tab. setUp logs in, starts MainActivity and keeps the ShadowWebView of
 * webView; the tests check that view's recorded loads, history and goBack count. showTab sends
 * WEBVIEW_URL to the FragmentWeb with a TabProperty holding either a URL or an app id.
 * idleUntilLoaded waits for URLs that are resolved asynchronously through the server.
 */
package com.velvotro.landing.activity.fragment;

import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.common.JsInterface;
import com.velvotro.landing.entity.TabProperty;
import com.velvotro.landing.enums.CommandEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    private ShadowWebView webView;

    @Before
    public void setUp() {
        login();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    private void showTab(TabProperty property) {
        FragmentWeb tab = (FragmentWeb) activity.getSupportFragmentManager().findFragmentById(R.id.webTab);
        // "通知" is passed as the tab's title; the failure toast "通知加载失败" is built from it.
        tab.callByActivity(CommandEnum.WEBVIEW_URL.getValue(), "通知", property);
    }

    private void idleUntilLoaded(String url) {
        // Polls the main looper for up to 10 seconds, then asserts, so a URL that never loads
        // fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!url.equals(webView.getLastLoadedUrl()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(url, webView.getLastLoadedUrl());
    }

    @Test
    public void showsTheWebTabAndWindowCloseReachesOnBackPress() {
        assertEquals("示例区办公", ((TextView) activity.findViewById(R.id.tabWeb)).getText().toString());
        // On start the web tab loads the server's base URL.
        assertEquals(server().getBaseUrl(), webView.getLastLoadedUrl());

        // The bridge the page sees as "androidInterface"; windowClose takes the same path as the
        // back key.
        JsInterface bridge = (JsInterface) webView.getJavascriptInterface("androidInterface");
        // With history the tab goes back a page; without, the main screen closes.
        webView.pushEntryToHistory(server().getBaseUrl() + "/a");
        webView.pushEntryToHistory(server().getBaseUrl() + "/b");
        bridge.windowClose();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // With two history entries windowClose goes back once and the activity stays open.
        assertEquals(1, webView.getGoBackInvocations());

        ((WebView) activity.findViewById(R.id.webView)).clearHistory();
        bridge.windowClose();
        shadowOf(Looper.getMainLooper()).idle();
        // After clearHistory there is nothing to go back to, so windowClose finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyGoesBackInTheWebTabOnlyWhileItIsShown() {
        webView.pushEntryToHistory(server().getBaseUrl() + "/a");
        webView.pushEntryToHistory(server().getBaseUrl() + "/b");
        webView.pushEntryToHistory(server().getBaseUrl() + "/c");
        activity.findViewById(R.id.tabWeb).performClick();
        // With the web tab shown and history present, back goes back one page.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tabMsg).performClick();
        // With the message tab shown, back does not touch the web view, so the goBack count stays
        // 1 and the activity finishes.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webTabLoadsItsUrlOrAsksTheServerForTheAppsUrl() {
        TabProperty byUrl = new TabProperty();
        byUrl.setWebViewUrl(server().getBaseUrl() + "/notice");
        showTab(byUrl);
        assertEquals(server().getBaseUrl() + "/notice", webView.getLastLoadedUrl());

        // The server maps app id oa-1 to this URL; the tab asks for it and loads the answer
        // asynchronously.
        server().addApp("oa-1", server().getBaseUrl() + "/oa?x=1");
        TabProperty byApp = new TabProperty();
        byApp.setAppId("oa-1");
        showTab(byApp);
        idleUntilLoaded(server().getBaseUrl() + "/oa?x=1");

        // For an unknown app id the tab shows the failure toast and keeps the last loaded page.
        TabProperty unknown = new TabProperty();
        unknown.setAppId("none");
        showTab(unknown);
        long end = System.currentTimeMillis() + 10000;
        while (!"通知加载失败".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("通知加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(server().getBaseUrl() + "/oa?x=1", webView.getLastLoadedUrl());
    }
}
