/*
 * Robolectric tests of JsInterface, the object a web page calls. One plain activity serves as both
 * constructor arguments, and next() reads the started activities back from its shadow. The tests
 * check the navigation and image-viewer intents and how bad arguments are dropped, and how
 * windowClose goes back or finishes. They also check that page calls reach a JSCallBack set later,
 * in call order, which actions onReceiveValue carries out, and that startOuterApp starts only
 * activities that accept the browsable category.
 */
package com.selmelia.jyt.tool.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.selmelia.jyt.tool.interfaces.OnBackPressListener;
import com.velvotro.landing.activity.ImageViewerActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsInterfaceTest {

    /**
     * windowClose is expected to call onBackPress on this activity instead of finishing it.
     */
    public static class BackPage extends Activity implements OnBackPressListener {
        int backs;

        @Override
        public void onBackPress() {
            backs++;
        }
    }

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh page and bridge.
     */
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();

    private final JsInterface bridge = new JsInterface(page, page);

    /**
     * Returns the next started activity intent, or null when nothing more was started, so a null
     * shows that a call was ignored.
     */
    private Intent next() {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void navigateToAndViewImagesOpenTheirScreens() {
        // Here both hide extras are expected true; after setHideRightBtn(false) and a second
        // argument of "no", both are expected false.
        bridge.navigateTo("http://127.0.0.1/news", "1");
        Intent web = next();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", web.getStringExtra(CommonWebViewActivity.PARAM_URL));
        assertTrue(web.getBooleanExtra(CommonWebViewActivity.PARAM_HIDE_RIGHT_BTN, false));
        assertTrue(web.getBooleanExtra(CommonWebViewActivity.PARAM_HIDE_NAVIGATION, false));
        bridge.setHideRightBtn(false);
        bridge.navigateTo("http://127.0.0.1/news", "no");
        web = next();
        assertFalse(web.getBooleanExtra(CommonWebViewActivity.PARAM_HIDE_RIGHT_BTN, true));
        assertFalse(web.getBooleanExtra(CommonWebViewActivity.PARAM_HIDE_NAVIGATION, true));
        // An empty URL starts nothing.
        bridge.navigateTo("", "1");
        assertNull(next());

        // With two URLs, index 5 is expected as 1 and, below, -3 as 0, so the index is kept within
        // the list.
        bridge.viewImages("{\"urls\":[\"http://127.0.0.1/a.png\",\"http://127.0.0.1/b.png\"],\"index\":5}");
        Intent viewer = next();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertArrayEquals(new String[]{"http://127.0.0.1/a.png", "http://127.0.0.1/b.png"},
                viewer.getStringArrayExtra(ImageViewerActivity.EXTRA_URLS));
        assertEquals(1, viewer.getIntExtra(ImageViewerActivity.EXTRA_INDEX, -1));
        bridge.viewImages("{\"urls\":[\"http://127.0.0.1/a.png\"],\"index\":-3}");
        assertEquals(0, next().getIntExtra(ImageViewerActivity.EXTRA_INDEX, -1));
        // Empty input, text that is not JSON, missing urls and an empty urls array all start
        // nothing.
        for (String json : Arrays.asList("", "not json", "{}", "{\"urls\":[]}")) {
            bridge.viewImages(json);
            assertNull(json, next());
        }
    }

    @Test
    public void windowCloseGoesBackThroughTheListenerOrFinishes() {
        BackPage backPage = Robolectric.buildActivity(BackPage.class).setup().get();
        // With the listener present, the page goes back once and is not finished.
        new JsInterface(backPage, backPage).windowClose();
        assertEquals(1, backPage.backs);
        assertFalse(backPage.isFinishing());

        // The plain activity has no listener, so windowClose finishes it.
        bridge.windowClose();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageCallsReachTheCallbackInItsOrder() {
        List<String> calls = new ArrayList<>();
        // Called before any callback is set, so it must neither throw nor show up in calls later.
        bridge.outerShare("t", "c", "i", "u");
        bridge.setJsCallBack(new JsInterface.JSCallBack() {
            public void sendExpression(String studentId, String classId) {
                calls.add("sendExpression " + studentId + " " + classId);
            }

            public void scanQr() {
                calls.add("scanQr");
            }

            public void outerShare(String title, String content, String icon, String targetUrl) {
                calls.add("outerShare " + title + " " + content + " " + icon + " " + targetUrl);
            }

            public void refreshCollectNews(String id, int isCollect) {
                calls.add("refreshCollectNews " + id + " " + isCollect);
            }

            public void addQuickButton(String iconUrl, String quickName, String callBack) {
                calls.add("addQuickButton " + iconUrl + " " + quickName + " " + callBack);
            }

            public void hideRightButton(int isHide) {
                calls.add("hideRightButton " + isHide);
            }
        });
        // The bridge takes the name first and the icon second, while the callback gets the icon
        // first, as the expected string shows.
        bridge.addQuickButton("签到", "http://127.0.0.1/icon.png", "sign()");
        bridge.hideRightButton(1);
        bridge.outerShare("标题", "内容", "http://127.0.0.1/i.png", "http://127.0.0.1/share");
        // These two calls are expected to reach sendExpression and scanQr on the callback.
        bridge.gotoSendExpressionActivity("s1", "c1");
        bridge.gotoScanBarCodeActivity();
        bridge.refreshCollectNews("n1", 1);
        assertEquals(Arrays.asList("addQuickButton http://127.0.0.1/icon.png 签到 sign()", "hideRightButton 1",
                "outerShare 标题 内容 http://127.0.0.1/i.png http://127.0.0.1/share", "sendExpression s1 c1", "scanQr",
                "refreshCollectNews n1 1"), calls);
    }

    @Test
    public void receivedActionsOpenImagesAppsAndBrowsersAndAnswerInstallChecks() throws Exception {
        WebView webView = new WebView(page);
        // Answers to install checks come back as javascript: URLs loaded into this WebView.
        bridge.setWebView(webView);
        String own = page.getPackageName();

        // onReceiveValue takes a JSON array of actions, each handled by its actionType.
        bridge.onReceiveValue("[{\"actionType\":\"viewImage\",\"urls\":[\"http://127.0.0.1/a.png\"],\"index\":0}]");
        assertEquals(ImageViewerActivity.class.getName(), next().getComponent().getClassName());

        bridge.onReceiveValue("[{\"actionType\":\"isSoftInstalled\",\"name\":\"" + own + "\"}]");
        // The answer is loaded through the main looper, so the looper is idled before the last
        // loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:doAfterCheckInstalled('") && answer.endsWith("');"));
        // Removes the prefix and the three closing characters, quote, bracket and semicolon,
        // leaving the JSON object.
        String json = answer.substring("javascript:doAfterCheckInstalled('".length(), answer.length() - 3);
        // For its own package, the answer holds vName equal to the package's versionName and also
        // a vCode key.
        assertEquals(page.getPackageManager().getPackageInfo(own, 0).versionName, JSON.parseObject(json).getString("vName"));
        assertTrue(JSON.parseObject(json).containsKey("vCode"));
        bridge.onReceiveValue("[{\"actionType\":\"isSoftInstalled\",\"name\":\"no.such.app\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        // An unknown package gets an empty object.
        assertEquals("javascript:doAfterCheckInstalled('{}');", shadowOf(webView).getLastLoadedUrl());

        // urlParams become string extras, and entries with an empty value are dropped.
        bridge.onReceiveValue("[{\"actionType\":\"startOuterApp\",\"action\":\"com.example.OPEN\",\"category\":\"android.intent.category.DEFAULT\","
                + "\"urlParams\":[{\"key\":\"id\",\"value\":\"7\"},{\"key\":\"empty\",\"value\":\"\"}]}]");
        Intent outer = next();
        assertEquals("com.example.OPEN", outer.getAction());
        assertTrue(outer.hasCategory("android.intent.category.DEFAULT"));
        assertEquals("7", outer.getStringExtra("id"));
        assertFalse(outer.hasExtra("empty"));
        // An empty action starts nothing.
        bridge.onReceiveValue("[{\"actionType\":\"startOuterApp\",\"action\":\"\"}]");
        assertNull(next());

        bridge.onReceiveValue("[{\"actionType\":\"openBrowser\",\"url\":\"http://127.0.0.1/doc\"}]");
        assertEquals(Uri.parse("http://127.0.0.1/doc"), next().getData());
        // When packageName is installed, the page URL opens; below, with an unknown package, the
        // download URL opens with ACTION_VIEW instead.
        bridge.onReceiveValue("[{\"actionType\":\"openBrowser\",\"url\":\"http://127.0.0.1/doc\",\"packageName\":\"" + own + "\","
                + "\"downLoadUrl\":\"http://127.0.0.1/app.apk\"}]");
        assertEquals(Uri.parse("http://127.0.0.1/doc"), next().getData());
        bridge.onReceiveValue("[{\"actionType\":\"openBrowser\",\"url\":\"http://127.0.0.1/doc\",\"packageName\":\"no.such.app\","
                + "\"downLoadUrl\":\"http://127.0.0.1/app.apk\"}]");
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/app.apk"), download.getData());

        // windowClose sent as an action finishes the plain page, just like the direct call.
        bridge.onReceiveValue("[{\"actionType\":\"windowClose\"}]");
        assertTrue(page.isFinishing());
    }

    @Test
    public void pagesStartOnlyOuterAppsThatAcceptBrowserStarts() throws Exception {
        // With activity checking on, an intent that no activity resolves fails in startActivity
        // instead of being recorded.
        shadowOf(page.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(page.getPackageManager());
        // Registers activities for the OPEN and SECRET actions, both with the default category but
        // only OPEN browsable.
        for (String name : Arrays.asList("OPEN", "SECRET")) {
            ComponentName target = new ComponentName("com.example.reader", "com.example.reader." + name);
            packages.addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter("com.example." + name);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (name.equals("OPEN")) {
                filter.addCategory(Intent.CATEGORY_BROWSABLE);
            }
            packages.addIntentFilterForActivity(target, filter);
        }
        // SECRET comes first, so getting only OPEN and then nothing shows that SECRET was not
        // started and did not stop the next action.
        bridge.onReceiveValue("[{\"actionType\":\"startOuterApp\",\"action\":\"com.example.SECRET\"},"
                + "{\"actionType\":\"startOuterApp\",\"action\":\"com.example.OPEN\"}]");
        assertEquals("com.example.OPEN", next().getAction());
        assertNull(next());
    }
}
