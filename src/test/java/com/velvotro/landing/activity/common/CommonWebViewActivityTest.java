/*
 * Shared helpers and tests for the web view screen's loading, navigation, menu, error and
 * permission behaviour. open logs in, starts the screen from a plain host activity through
 * showWebViewPageByUrl and builds it from the intent that produced, so tests see the same extras
 * the app passes; the media tests reuse open, webView, idle and later. Tests call the
 * WebViewClient and WebChromeClient callbacks directly through the shadow and check titles,
 * reloads, retry visibility, menu actions and permission answers. Posted main-thread work runs
 * only when idle or idleFor drains the looper.
 */
package com.velvotro.landing.activity.common;

import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvotro.landing.R;
import com.velvotro.landing.utils.AreaPackageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    /** Starts the screen the way the app does, from another screen. */
    static CommonWebViewActivity open(String url, boolean hideRightBtn) {
        // login comes first: the load test expects the token-1 and app-1 headers it leaves behind.
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebViewActivity.showWebViewPageByUrl(host, url, hideRightBtn);
        Intent intent = shadowOf(host).getNextStartedActivity();
        shadowOf(host).getNextStartedActivityForResult();
        // setup runs create, start and resume, so the first load has already been issued when this
        // returns.
        return Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    static void idle() {
        // Runs only tasks due now; delayed tasks wait for later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the double click guard pass the next click. */
    static void later() {
        // 600 ms is enough for the double click guard, and the voice box test also uses it to let
        // its dialog close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void loadsTheAddressWithHeadersAndAgentAndRestoresTitlesGoingBack() {
        String base = server().getBaseUrl();
        CommonWebViewActivity activity = open(base.substring("http://".length()) + "/page", true);
        WebView view = webView(activity);
        ShadowWebView web = shadowOf(view);
        assertEquals(base + "/page", web.getLastLoadedUrl());
        assertEquals("token-1", web.getLastAdditionalHttpHeaders().get("token"));
        assertEquals("app-1", web.getLastAdditionalHttpHeaders().get("appUserId"));
        // The app's own agent text is appended to the WebView's default agent.
        assertTrue(view.getSettings().getUserAgentString().endsWith(AreaPackageConfig.webViewUserAgent()));

        // Each title is received with a history entry in place, so the screen can remember it for
        // that page.
        web.pushEntryToHistory(base + "/page");
        TextView title = activity.findViewById(R.id.title);
        web.getWebChromeClient().onReceivedTitle(view, "通知");
        assertEquals("通知", title.getText().toString());

        // A link inside the page loads with the same headers.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, base + "/next"));
        assertEquals(base + "/next", web.getLastLoadedUrl());
        assertEquals("token-1", web.getLastAdditionalHttpHeaders().get("token"));
        web.pushEntryToHistory(base + "/next");
        web.getWebChromeClient().onReceivedTitle(view, "详情");
        assertEquals("详情", title.getText().toString());

        // With history, back goes back in the WebView and the screen stays open.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        // When /page finishes loading again, the title remembered for it replaces the later one.
        web.getWebViewClient().onPageFinished(view, base + "/page");
        assertEquals("通知", title.getText().toString());
        assertFalse(activity.isFinishing());
        // With nothing left to go back to, the second back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customReturnAsksThePageAndCloseButtonFinishes() {
        // customReturn=1 makes the return button ask the page instead of going back itself.
        CommonWebViewActivity activity = open(server().getBaseUrl() + "/page?customReturn=1", true);
        ShadowWebView web = shadowOf(webView(activity));
        web.pushEntryToHistory(server().getBaseUrl() + "/page");
        web.pushEntryToHistory(server().getBaseUrl() + "/next");
        idle();

        activity.findViewById(R.id.returnBtn).performClick();
        List<String> scripts = new ArrayList<>();
        // Tasks run one at a time, recording each new script, because the second evaluation
        // replaces the first before a plain idle would return.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String js = web.getLastEvaluatedJavascript();
            if (js != null && !scripts.contains(js)) {
                scripts.add(js);
            }
        }
        // The page is asked with LDGoBack then wkGoBack, while the WebView neither goes back nor
        // closes.
        assertEquals(Arrays.asList("javascript:LDGoBack();", "javascript:wkGoBack();"), scripts);
        assertEquals(0, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The close button finishes the screen whatever the history holds.
        activity.findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the more menu and checks it is showing together with the foreground overlay view.
     */
    private static PopupWindow showMenu(Activity activity) {
        activity.findViewById(R.id.moreSelectLayout).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foreground).getVisibility());
        return menu;
    }

    private static View item(PopupWindow menu, int id) {
        return menu.getContentView().findViewById(id);
    }

    @Test
    public void moreMenuRefreshesOpensInBrowserAndCopiesTheLink() {
        // showMoreButton=1 in the address enables the copy and open in browser rows.
        String url = server().getBaseUrl() + "/page?showMoreButton=1";
        CommonWebViewActivity activity = open(url, false);
        ShadowWebView web = shadowOf(webView(activity));
        // The more button's visibility is checked after onPageFinished for this address.
        web.getWebViewClient().onPageFinished(webView(activity), url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.moreSelectLayout).getVisibility());

        PopupWindow menu = showMenu(activity);
        assertEquals(View.VISIBLE, item(menu, R.id.copy).getVisibility());
        // Refresh reloads the WebView and dismisses the menu.
        item(menu, R.id.refresh).performClick();
        assertEquals(1, web.getReloadInvocations());
        assertFalse(menu.isShowing());

        item(showMenu(activity), R.id.open_browser).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Open in browser starts ACTION_VIEW for the page address itself.
        assertEquals(Uri.parse(url), browser.getData());

        item(showMenu(activity), R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without showMoreButton=1 the menu only refreshes; hideRightBtn hides the button.
        PopupWindow plain = showMenu(open(server().getBaseUrl() + "/page", false));
        assertEquals(View.GONE, item(plain, R.id.copy).getVisibility());
        assertEquals(View.GONE, item(plain, R.id.open_browser).getVisibility());
        // hideRightBtn true hides the more button even when the address asks for it.
        CommonWebViewActivity hidden = open(url, true);
        shadowOf(webView(hidden)).getWebViewClient().onPageFinished(webView(hidden), url);
        assertEquals(View.GONE, hidden.findViewById(R.id.moreSelectLayout).getVisibility());
    }

    @Test
    public void mainPageErrorShowsRetryWhichReloads() {
        String url = server().getBaseUrl() + "/page";
        CommonWebViewActivity activity = open(url, true);
        WebView view = webView(activity);
        ShadowWebView web = shadowOf(view);
        View retry = activity.findViewById(R.id.retryBtn);
        assertEquals(View.GONE, retry.getVisibility());

        // Errors of images and of other requests of the page, HTTP errors of other addresses and codes off the list
        // leave the page alone.
        web.getWebViewClient().onReceivedError(view, request(url + "/logo.png"), error());
        web.getWebViewClient().onReceivedError(view, request(url + "/api"), error());
        web.getWebViewClient().onReceivedHttpError(view, request(url + "/api"), response(404));
        // 401 on the main frame is one of the codes off the list, so no retry appears.
        web.getWebViewClient().onReceivedHttpError(view, request(url), response(401));
        assertEquals(View.GONE, retry.getVisibility());

        // A 502 on the main frame shows the retry button, and the next page start hides it.
        web.getWebViewClient().onReceivedHttpError(view, request(url), response(502));
        assertEquals(View.VISIBLE, retry.getVisibility());
        web.getWebViewClient().onPageStarted(view, url, null);
        assertEquals(View.GONE, retry.getVisibility());

        web.getWebViewClient().onReceivedError(view, request(url), error());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Reaching 100 percent after an error leaves retry visible; only after retry reloads does
        // 100 percent hide it.
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(1, web.getReloadInvocations());
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void cameraAndMicrophoneAreAskedPerOriginAndEachRequestAnsweredOnce() {
        CommonWebViewActivity activity = open(server().getBaseUrl() + "/page", true);
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        String camera = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
        String microphone = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        // Each of the first two requests shows a dialog whose positive button grants exactly the
        // resources requested.
        chrome.onPermissionRequest(permission("https://a.example/", answers, camera));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        chrome.onPermissionRequest(permission("https://a.example/", answers, camera, microphone));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The other origin gets a dialog of its own; it is still showing and no answer has been
        // recorded for it.
        chrome.onPermissionRequest(permission("https://b.example/", answers, camera));
        assertEquals(Arrays.asList("https://a.example/ grant [" + camera + "]",
                "https://a.example/ grant [" + camera + ", " + microphone + "]"), answers);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Turns each grant or deny into a string with the origin, so the test can check which request
     * got what answer and that none got two.
     */
    private static PermissionRequest permission(String origin, List<String> answers, String... resources) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return resources; }
            public void grant(String[] granted) { answers.add(origin + " grant " + Arrays.toString(granted)); }
            public void deny() { answers.add(origin + " deny"); }
        };
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // Only the page address itself counts as the main frame, so /page/api and
            // /page/logo.png are sub-requests.
            public boolean isForMainFrame() { return url.endsWith("/page"); }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    private static WebResourceResponse response(int code) {
        // A response with the given status code and an empty body, used for onReceivedHttpError.
        return new WebResourceResponse("text/html", "utf-8", code, "error", Collections.emptyMap(), null);
    }
}
