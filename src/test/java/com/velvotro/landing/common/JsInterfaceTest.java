/*
 * Exercises JsInterface, the object CommonWebViewActivity registers as "androidInterface", by
 * calling it the way a page does. Each bridge call runs on its own HandlerThread, and afterwards
 * the main looper is idled so that UI work posted by the call has run before the assertions. setUp
 * calls login(), builds the activity on the test server's page, reports that page as started so
 * the bridge knows the current URL, and then takes the bridge from the shadow WebView. Results are
 * read from started intents, toasts, evaluated or loaded scripts and view visibility.
 * ShadowLocationClient replaces the location client so that tests can hand it fixes directly.
 */
package com.velvotro.landing.common;

import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.entity.MsgDetail;
import com.selmelia.jyt.sdk.enums.MsgType;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.ImageViewerActivity;
import com.velvotro.landing.activity.LaunchGroupChatActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.activity.fragment.MainActivity;
import com.velvotro.landing.activity.jyt.AddMeetMemberActivity;
import com.velvotro.landing.activity.jyt.SelectTransportActivity;
import com.velvotro.landing.utils.DeviceUtils;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.Rom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JsInterfaceTest.ShadowLocationClient.class)
public class JsInterfaceTest {

    private CommonWebViewActivity page;

    /**
     * The Robolectric shadow records registered interfaces, evaluated scripts, loaded URLs and
     * history, which the tests read back.
     */
    private ShadowWebView web;

    private JsInterface bridge;

    /** The WebView's bridge thread: JavaScript calls the interface there, not on the main thread. */
    private HandlerThread bridgeThread;

    @Before
    public void setUp() {
        // The shadow's fields are static and outlive a single test, so they are reset before each
        // one.
        ShadowLocationClient.listener = null;
        ShadowLocationClient.started = false;
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra(CommonWebViewActivity.PARAM_URL, server().getBaseUrl() + "/page")
                .putExtra(CommonWebViewActivity.PARAM_HIDE_RIGHT_BTN, false);
        // setup() runs the activity through create, start and resume, so its views and WebView
        // client exist.
        page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        web = shadowOf((WebView) page.findViewById(R.id.webView));
        // Starting on the server's own page matters:
        // onlyTheAppsOwnPagesGetTheUserAndStartOuterApps shows that some requests are ignored on
        // foreign pages.
        startPage(server().getBaseUrl() + "/page");
        bridge = (JsInterface) web.getJavascriptInterface("androidInterface");
        // A new bridge thread is started for each test and quit in tearDown.
        bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
    }

    @After
    public void tearDown() {
        bridgeThread.quitSafely();
    }

    /** Calls the bridge on its thread as the page does, then runs the main looper. */
    private void js(Runnable call) {
        // An exception thrown on the bridge thread would never reach JUnit, so it is captured here
        // and rethrown as an AssertionError with the original as cause.
        AtomicReference<Throwable> error = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        new Handler(bridgeThread.getLooper()).post(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                error.set(e);
            }
            done.countDown();
        });
        try {
            // If the call blocks for more than 10 seconds the test fails here instead of hanging.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error.get() != null) {
            throw new AssertionError("bridge call failed on its thread", error.get());
        }
        // Runs only what is already posted to the main thread; work that waits on the network
        // needs idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The WebView starts loading a page, as it tells its client. */
    private void startPage(String url) {
        // Calls the client's callback directly with a null favicon, which is enough for the bridge
        // to track the current page URL.
        web.getWebViewClient().onPageStarted(page.findViewById(R.id.webView), url, null);
    }

    private void request(String json) {
        // onReceiveValue takes a JSON array, so one request object is wrapped in brackets.
        js(() -> bridge.onReceiveValue("[" + json + "]"));
    }

    /**
     * Same pump-and-yield loop as the HTTP task helper, with a 20-second limit for downloads and
     * server lookups.
     */
    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("not in time", condition.getAsBoolean());
    }

    /** The JSON argument of a script the bridge ran in the page. */
    private static JSONObject argument(String script, String prefix, String suffix) {
        // Passing the script as the message makes a failing prefix or suffix show the actual
        // script.
        assertTrue(script, script != null && script.startsWith(prefix) && script.endsWith(suffix));
        // For example, "javascript:doAfterGetInfo({..});" with the prefix
        // "javascript:doAfterGetInfo(" and the suffix ");" leaves just the object text to parse.
        return JSON.parseObject(script.substring(prefix.length(), script.length() - suffix.length()));
    }

    private Intent next() {
        // Consumes the intent and returns null when none was started, which the tests use to
        // assert that nothing opened.
        return shadowOf(page).getNextStartedActivity();
    }

    private static String component(Intent intent) {
        // Used only on explicit intents; an intent without a component would throw here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void navigateToAndViewImagesOpenTheirScreens() {
        // The second argument "1" shows up as PARAM_HIDE_NAVIGATION true in the opened page.
        js(() -> bridge.navigateTo(server().getBaseUrl() + "/next", "1"));
        Intent intent = next();
        assertEquals(CommonWebViewActivity.class.getName(), component(intent));
        assertEquals(server().getBaseUrl() + "/next", intent.getStringExtra(CommonWebViewActivity.PARAM_URL));
        assertTrue(intent.getBooleanExtra(CommonWebViewActivity.PARAM_HIDE_NAVIGATION, false));
        assertFalse(intent.getBooleanExtra(CommonWebViewActivity.PARAM_HIDE_RIGHT_BTN, true));
        // An empty URL opens nothing, which the null from next() confirms.
        js(() -> bridge.navigateTo("", "0"));
        assertNull(next());

        // Index 5 with two URLs arrives as 1 and index -3 arrives as 0, so the index is clamped
        // into the list's range.
        js(() -> bridge.viewImages("{\"index\":5,\"urls\":[\"a.png\",\"b.png\"]}"));
        intent = next();
        assertEquals(ImageViewerActivity.class.getName(), component(intent));
        assertEquals(3, intent.getIntExtra(ImageViewerActivity.EXTRA_TYPE, 0));
        assertEquals(1, intent.getIntExtra(ImageViewerActivity.EXTRA_INDEX, -1));
        assertArrayEquals(new String[]{"a.png", "b.png"}, intent.getStringArrayExtra(ImageViewerActivity.EXTRA_URLS));
        js(() -> bridge.viewImages("{\"index\":-3,\"urls\":[\"a.png\"]}"));
        assertEquals(0, next().getIntExtra(ImageViewerActivity.EXTRA_INDEX, -1));
        // An empty URL list and unparsable JSON both open no viewer.
        js(() -> bridge.viewImages("{\"urls\":[]}"));
        js(() -> bridge.viewImages("not json"));
        assertNull(next());
    }

    @Test
    public void quickButtonsRunThePagesFunctionAndRightButtonFollowsThePage() {
        TextView rightBtn = page.findViewById(R.id.rightBtn);
        View quickBtnArea = page.findViewById(R.id.quickBtnArea);
        // With text and no icon the right button is used and the quick area is hidden; the
        // eight-character label is shown cut to its first six characters.
        js(() -> bridge.addQuickButton("保存并提交的按钮", "", "onSave"));
        assertEquals(View.VISIBLE, rightBtn.getVisibility());
        assertEquals(View.GONE, quickBtnArea.getVisibility());
        assertEquals("保存并提交的", rightBtn.getText().toString());
        // Clicking runs the named page function through evaluateJavascript as
        // "javascript:onSave();".
        rightBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onSave();", web.getLastEvaluatedJavascript());

        // An icon with no text switches to the quick button area and hides the right button; the
        // area is shown even though the icon file does not exist on the server.
        js(() -> bridge.addQuickButton("", server().getBaseUrl() + "/files/none.png", "onIcon"));
        assertEquals(View.VISIBLE, quickBtnArea.getVisibility());
        assertEquals(View.GONE, rightBtn.getVisibility());
        quickBtnArea.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onIcon();", web.getLastEvaluatedJavascript());

        // With neither text nor icon, both controls are hidden.
        js(() -> bridge.addQuickButton("", "", "x"));
        assertEquals(View.GONE, quickBtnArea.getVisibility());
        assertEquals(View.GONE, rightBtn.getVisibility());

        // The quickBtn request route also sets the right button, but its click runs the function
        // through loadUrl, which is why getLastLoadedUrl is checked and no idle is needed.
        request("{\"actionType\":\"quickBtn\",\"quickName\":\"分享\",\"fn\":\"onShare\"}");
        assertEquals(View.VISIBLE, rightBtn.getVisibility());
        assertEquals("分享", rightBtn.getText().toString());
        rightBtn.performClick();
        assertEquals("javascript:onShare();", web.getLastLoadedUrl());

        View more = page.findViewById(R.id.moreSelectLayout);
        // 1 hides the more-select layout and 0 shows it again.
        js(() -> bridge.hideRightButton(1));
        assertEquals(View.GONE, more.getVisibility());
        js(() -> bridge.hideRightButton(0));
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void openFileDownloadsIntoTheFileFolderAndOpensIt() throws Exception {
        byte[] content = "年度报告".getBytes(StandardCharsets.UTF_8);
        server().putFile("report-1.pdf", content);
        String url = server().getBaseUrl() + "/files/report-1.pdf";

        // Without storage permission the bridge only shows a toast and starts nothing.
        js(() -> bridge.openFile("report.pdf", url));
        assertEquals("没有文件读写权限，无法打开文件", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The file is saved under the page's file folder with the name the page supplied, not the
        // URL's name of report-1.pdf.
        File saved = new File(FileUtils.getFileDir(page) + "report.pdf");
        js(() -> bridge.openFile("report.pdf", url));
        // The download runs in the background, so the test waits for the viewer intent to appear.
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type follows from the .pdf extension.
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));

        // A name containing ".." is refused with a toast, and nothing is written outside the
        // folder.
        js(() -> bridge.openFile("../escaped.pdf", url));
        assertEquals("文件名称无效", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileUtils.getFileDir(page), "../escaped.pdf").exists());

        // A file the server does not have ends in a download-failed toast and no viewer.
        js(() -> bridge.openFile("gone.pdf", server().getBaseUrl() + "/files/gone.pdf"));
        idleUntil(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next());
    }

    @Test
    public void chatsOpenWithTheIdsTheServerResolvesAndNeedIdAndMapType() {
        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Registers a mapping on the test server from app user id app-2 to chat id jyt-2, which
        // singleChat looks up.
        server().addUser("app-2", "jyt-2");
        // An empty id, or a last argument other than "1", makes each of these four calls start
        // nothing.
        js(() -> bridge.singleChat("", "王老师", "", "1"));
        js(() -> bridge.singleChat("app-2", "王老师", "", "0"));
        js(() -> bridge.groupChat("1", "", "2", "一班", "", "1"));
        js(() -> bridge.groupChat("1", "g-1", "2", "一班", "", "x"));
        assertNull(next());

        // singleChat resolves the chat id through the server before opening the chat, so the test
        // waits for the intent.
        js(() -> bridge.singleChat("app-2", "王老师", "", "1"));
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent chat = next();
        assertEquals(JytChatActivity.class.getName(), component(chat));
        assertEquals("jyt-2", chat.getStringExtra(JytChatActivity.CHAT_ID));
        assertEquals("王老师", chat.getStringExtra(JytChatActivity.TITLE));

        // When the lookup fails, the server's message is shown as a toast and no chat opens.
        js(() -> bridge.singleChat("nobody", "无名", "", "1"));
        idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next());

        // A group chat opens right away with the group id it was given, so no waiting is needed.
        js(() -> bridge.groupChat("1", "g-1", "2", "一班", "", "1"));
        chat = next();
        assertEquals(JytChatActivity.class.getName(), component(chat));
        assertEquals("g-1", chat.getStringExtra(JytChatActivity.CHAT_ID));
        assertEquals("一班", chat.getStringExtra(JytChatActivity.TITLE));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void meetingMembersAndForwardOpenTheirScreens() {
        // With a group id the meeting goes to AddMeetMemberActivity, carrying its fields in a
        // serializable "meeting" map.
        js(() -> bridge.meetingAddMember("g-1", "周会", "c-1", "r-1", "h-1", "李主任", "mg-1"));
        Intent intent = next();
        assertEquals(AddMeetMemberActivity.class.getName(), component(intent));
        assertEquals("g-1", intent.getStringExtra("groupId"));
        Map<String, String> meeting = (Map<String, String>) intent.getSerializableExtra("meeting");
        assertEquals("c-1", meeting.get("conferencingId"));
        assertEquals("mg-1", meeting.get("meetGroupId"));

        // With an empty group id a new group is launched instead: type 6, an initial member list
        // holding only jyt-1, and the same meeting map.
        js(() -> bridge.meetingAddMember("", "周会", "c-1", "r-1", "h-1", "李主任", "mg-1"));
        intent = next();
        assertEquals(LaunchGroupChatActivity.class.getName(), component(intent));
        assertEquals(6, intent.getIntExtra("type", 0));
        assertEquals(List.of("jyt-1"), intent.getStringArrayListExtra("initMemberIdList"));
        assertEquals("周会", ((Map<String, String>) intent.getSerializableExtra("meeting")).get("roomName"));

        // Forwarding wraps the meeting in one MEET message and opens the transport picker in
        // meeting mode.
        js(() -> bridge.meetingForward("周会", "c-1", "r-1", "h-1", "李主任", "mg-1"));
        intent = next();
        assertEquals(SelectTransportActivity.class.getName(), component(intent));
        assertTrue(intent.getBooleanExtra(SelectTransportActivity.TRANS_MEET, false));
        List<MsgDetail> list = (List<MsgDetail>) intent.getSerializableExtra(SelectTransportActivity.MSG_DETAIL_LIST);
        assertEquals(1, list.size());
        MsgDetail msg = list.get(0);
        assertEquals(MsgType.MEET.getValue(), msg.getMsgType());
        assertEquals("周会", msg.getContent());
        assertEquals("c-1", msg.getConferencingId());
        assertEquals("h-1", msg.getHostId());
        assertEquals("李主任", msg.getHostName());
        assertEquals("r-1", msg.getRoomNo());
    }

    @Test
    public void pageRequestsAnswerThePage() {
        // The user info answer is passed to doAfterGetInfo as an object literal, not as a quoted
        // string.
        request("{\"actionType\":\"getUserInfo\"}");
        assertEquals(JSON.parseObject("{\"token\":\"token-1\",\"szxyUserId\":\"app-1\"}"),
                argument(web.getLastEvaluatedJavascript(), "javascript:doAfterGetInfo(", ");"));

        // Mobile info is passed as a single-quoted JSON string, so argument strips the quotes as
        // part of the prefix and suffix.
        request("{\"actionType\":\"requestMobileInfo\"}");
        JSONObject info = argument(web.getLastEvaluatedJavascript(), "javascript:returnMobileInfo('", "');");
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Rom.getName(), info.getString("os"));
        assertEquals(DeviceUtils.getDeviceId(page), info.getString("deviceId"));

        // For a package that is not installed the page receives an empty object through loadUrl.
        request("{\"actionType\":\"isSoftInstalled\",\"name\":\"com.example.reader\"}");
        assertEquals("javascript:doAfterCheckInstalled('{}');", web.getLastLoadedUrl());
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.versionName = "2.1";
        // The long version code and the version name come back as vCode and vName.
        reader.setLongVersionCode(21);
        shadowOf(page.getPackageManager()).installPackage(reader);
        request("{\"actionType\":\"isSoftInstalled\",\"name\":\"com.example.reader\"}");
        assertEquals(JSON.parseObject("{\"vCode\":21,\"vName\":\"2.1\"}"),
                argument(web.getLastLoadedUrl(), "javascript:doAfterCheckInstalled('", "');"));

        // Without packageName the URL is opened; with an installed package the URL is still
        // opened; with a missing package downLoadUrl is opened instead.
        request("{\"actionType\":\"openBrowser\",\"url\":\"https://example.org/a\"}");
        assertEquals(Uri.parse("https://example.org/a"), next().getData());
        request("{\"actionType\":\"openBrowser\",\"url\":\"https://example.org/a\",\"packageName\":\"com.example.reader\","
                + "\"downLoadUrl\":\"https://example.org/get\"}");
        Intent open = next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.org/a"), open.getData());
        request("{\"actionType\":\"openBrowser\",\"url\":\"https://example.org/a\",\"packageName\":\"com.example.none\","
                + "\"downLoadUrl\":\"https://example.org/get\"}");
        assertEquals(Uri.parse("https://example.org/get"), next().getData());

        // The script carries the activity's current keyboard height and has no trailing semicolon.
        js(() -> bridge.getKeyboardHeight());
        assertEquals("javascript:returnKeyboardHeight(" + page.getKeyboardHeight() + ")", web.getLastEvaluatedJavascript());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheUserAndStartOuterApps() {
        // urlParams become string extras on an intent with the given action, for example key id
        // with value 7.
        String outer = "{\"actionType\":\"startOuterApp\",\"action\":\"com.example.OPEN\",\"urlParams\":[{\"key\":\"id\",\"value\":\"7\"}]}";
        // On a foreign page the bridge ignores both requests: no new script is evaluated and no
        // activity starts.
        startPage("https://example.org/news");
        String before = web.getLastEvaluatedJavascript();
        request("{\"actionType\":\"getUserInfo\"}");
        request(outer);
        assertEquals(before, web.getLastEvaluatedJavascript());
        assertNull(next());

        // Another path on the server's base URL counts as one of the app's own pages again.
        startPage(server().getBaseUrl() + "/next");
        request(outer);
        Intent intent = next();
        assertEquals("com.example.OPEN", intent.getAction());
        assertEquals("7", intent.getStringExtra("id"));
    }

    @Test
    public void requestMobileLocationAsksPermissionThenReturnsTheLocation() {
        // Without location permission the bridge asks for it with LOCATION_REQUEST_FOR_JS and does
        // not start the client.
        js(() -> bridge.requestMobileLocation());
        assertEquals(CommonWebViewActivity.LOCATION_REQUEST_FOR_JS, shadowOf(page).getLastRequestedPermission().requestCode);
        assertFalse(ShadowLocationClient.started);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        js(() -> bridge.requestMobileLocation());
        assertTrue(ShadowLocationClient.started);
        // The fix is fed straight to the listener the bridge registered; error code 0 marks it as
        // valid.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(30.25);
        location.setLongitude(120.5);
        location.setErrorCode(0);
        ShadowLocationClient.listener.onLocationChanged(location);
        shadowOf(Looper.getMainLooper()).idle();
        // The location script has no "javascript:" prefix, and the client has been stopped after
        // this one fix.
        assertEquals(JSON.parseObject("{\"latitude\":30.25,\"longitude\":120.5}"),
                argument(web.getLastEvaluatedJavascript(), "returnMobileLocation('", "');"));
        assertFalse(ShadowLocationClient.started);

        js(() -> bridge.requestMobileLocation());
        AMapLocation none = new AMapLocation("gps");
        // A nonzero error code produces a retry toast instead of a script, and the client is
        // stopped here too.
        none.setErrorCode(12);
        ShadowLocationClient.listener.onLocationChanged(none);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowLocationClient.started);
    }

    @Test
    public void windowCloseFinishesThePageAndGoesBackOnTheMainScreen() {
        // In the common web page, windowClose finishes the activity.
        js(() -> bridge.windowClose());
        assertTrue(page.isFinishing());

        // In the main screen, windowClose with two history entries goes back once and leaves the
        // activity running.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView tab = shadowOf((WebView) main.findViewById(R.id.webView));
        JsInterface tabBridge = (JsInterface) tab.getJavascriptInterface("androidInterface");
        tab.pushEntryToHistory(server().getBaseUrl() + "/a");
        tab.pushEntryToHistory(server().getBaseUrl() + "/b");
        js(() -> tabBridge.windowClose());
        assertEquals(1, tab.getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    /** AMap's client without its servers: keeps the listener it is given and whether it runs. */
    @Implements(AMapLocationClient.class)
    public static class ShadowLocationClient {
        /**
         * Static so that tests can reach the listener and the running flag of whichever instance
         * the bridge created; setUp clears both.
         */
        static AMapLocationListener listener;
        static boolean started;

        /**
         * Replacing the constructor with an empty body keeps the real client's setup from running.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        /**
         * The privacy calls are static and are stubbed out so that they do nothing.
         */
        @Implementation
        protected static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        }

        @Implementation
        protected static void updatePrivacyAgree(Context context, boolean agree) {
        }

        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener locationListener) {
            listener = locationListener;
        }

        @Implementation
        protected void startLocation() {
            // Set by startLocation and cleared by stopLocation, so the tests can check that a
            // single fix stops the client.
            started = true;
        }

        @Implementation
        protected void stopLocation() {
            started = false;
        }

        /**
         * Also stubbed out, so destroying the activity never reaches the real client.
         */
        @Implementation
        protected void onDestroy() {
        }
    }
}
