/*
 * Exercises the media features a web page reaches through the screen's JavaScript bridge and
 * chrome client under Robolectric: photo box and selector, snapshot, voice box, comment box, file
 * chooser and saving an edited office file. Before each test, openPage mounts external storage,
 * opens the page from the shared test server and fetches the bridge registered as
 * androidInterface. A test calls bridge methods, answers the activities the screen started with
 * receiveResult, and reads back the last JavaScript the WebView evaluated. Permissions start
 * ungranted and are granted part way through with grant, so each test checks the refusal path
 * before the working path. Results that arrive asynchronously are awaited by awaitJs, which drains
 * the main looper between checks.
 */
package com.velvotro.landing.activity.common;

import static com.velvotro.landing.TestSupport.server;
import static com.velvotro.landing.activity.common.CommonWebViewActivityTest.idle;
import static com.velvotro.landing.activity.common.CommonWebViewActivityTest.later;
import static com.velvotro.landing.activity.common.CommonWebViewActivityTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.EditText;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.album.AlbumActivity;
import com.velvotro.landing.activity.album.TempAlbumResource;
import com.velvotro.landing.common.JsInterface;
import com.velvotro.landing.common.PreferenceConstants;
import com.velvotro.landing.helper.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Native graphics mode makes Robolectric decode and encode real bitmaps, which the JPEG header and
 * size checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonWebViewActivityMediaTest {

    /**
     * A real PNG from the app's resources, used as the album pick and as the camera's output; the
     * relative path resolves against the module directory the tests run in.
     */
    private static final File PNG = new File("src/main/res/drawable-xhdpi/icon_qita.png");
    /**
     * Without this grant the album row only shows a toast and starts nothing.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private CommonWebViewActivity activity;
    private ShadowWebView web;
    private JsInterface bridge;

    @Before
    public void openPage() throws Exception {
        // Set before the activity is created inside open, so the screen sees storage as mounted
        // from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = CommonWebViewActivityTest.open(server().getBaseUrl() + "/page", true);
        web = shadowOf(webView(activity));
        // Calls on this object play the part of the page calling the androidInterface JavaScript
        // interface.
        bridge = (JsInterface) web.getJavascriptInterface("androidInterface");
    }

    /**
     * Reads a private field by reflection; type must be the class that declares the field, because
     * getDeclaredField does not search superclasses. Used to reach the voice dialog's recordButton
     * and file.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Grants on the application shadow, so every later permission check passes; nothing here
     * revokes, so the refusal checks in a test must come before its grant.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Waits for the page to be given a call of the function for the id; returns the other arguments. */
    private String awaitJs(String function, String uniqueId) throws InterruptedException {
        // For doAfterPhoto and p1 the prefix is javascript:doAfterPhoto("p1", so a call for
        // another id or function keeps the loop waiting.
        String prefix = "javascript:" + function + "(\"" + uniqueId + "\",";
        // Waits at most 20 seconds, sleeping 10 ms and draining the main looper each round so
        // posted results can be evaluated.
        long end = System.currentTimeMillis() + 20000;
        String js = web.getLastEvaluatedJavascript();
        while ((js == null || !js.startsWith(prefix)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
            js = web.getLastEvaluatedJavascript();
        }
        // On timeout the message carries the last script seen, which shows what the page got
        // instead.
        assertTrue("no " + function + " in time, last: " + js, js != null && js.startsWith(prefix));
        // Cuts the prefix and the closing ");" so javascript:f("id", 'x'); yields 'x'.
        return js.substring(prefix.length(), js.length() - 2).trim();
    }

    private static byte[] bytes(String base64) {
        return Base64.getDecoder().decode(base64);
    }

    /**
     * A JPEG always starts with the bytes 0xFF 0xD8, so this shows the picture was re-encoded as
     * JPEG whatever the source format.
     */
    private static void assertJpeg(String base64) {
        byte[] data = bytes(base64);
        assertEquals((byte) 0xFF, data[0]);
        assertEquals((byte) 0xD8, data[1]);
    }

    /**
     * Clicks the name view of the row at index in the popup's item list; as the tests use it, row
     * 0 starts the camera and row 1 the album.
     */
    private static void clickItem(Dialog dialog, int index) {
        ViewGroup items = dialog.findViewById(R.id.popupItems);
        items.getChildAt(index).findViewById(R.id.popupItemName).performClick();
        idle();
    }

    /**
     * The limit of 3 passed here reaches the album as EXTRA_MAX_NUM.
     */
    private Dialog photoBox(String uniqueId) {
        bridge.showPhotoBox(uniqueId, 3);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Puts the real image where the camera was asked to write it, and answers the camera's start. */
    private void shoot(IntentForResult camera) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen keeps the capture target's URI under this preference key; the file it names
        // is filled with the PNG before the result is delivered, as a camera would do.
        String url = PreferenceModel.instance(activity).getString("take.pic.temp.url", "");
        Files.copy(PNG.toPath(), new File(Uri.parse(url).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // receiveResult finds the request code of the started intent, so the screen sees the
        // matching onActivityResult.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void photoBoxSendsAlbumAndCameraPicturesCompressed() throws Exception {
        // Without storage permission the album row shows a toast and starts no activity.
        clickItem(photoBox("p1"), 1);
        assertEquals("没有文件读写权限，无法正常使用相册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        grant(STORAGE);
        clickItem(photoBox("p1"), 1);
        IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is the photo box's album.
        assertEquals(1, album.requestCode);
        assertEquals(3, album.intent.getIntExtra(AlbumActivity.EXTRA_MAX_NUM, 0));
        // good has selectOrder 2 and the empty temp file bad has 1, so the results follow
        // selectOrder: bad comes first as the string error and good second as JPEG data.
        ImageItem good = new ImageItem("1", PNG.getAbsolutePath());
        good.selectOrder = 2;
        ImageItem bad = new ImageItem("2", File.createTempFile("broken", ".jpg").getAbsolutePath());
        bad.selectOrder = 1;
        TempAlbumResource.setImageItems(Arrays.asList(good, bad));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, null);
        String photos = awaitJs("doAfterPhoto", "p1");
        Matcher list = Pattern.compile("\\['error', '([^']+)'\\]").matcher(photos);
        assertTrue(photos, list.matches());
        assertJpeg(list.group(1));

        // Delivering request 1 again without a new selection ends in the album failure toast
        // rather than a page call.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        idle();
        assertEquals("获取相册图片失败", ShadowToast.getTextOfLatestToast());

        // The camera asks for its permission once, then refuses until it is granted.
        clickItem(photoBox("p2"), 0);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // After the one request was refused, a second camera click only shows the toast.
        clickItem(photoBox("p2"), 0);
        assertEquals("没有相机权限，无法正常使用拍照", ShadowToast.getTextOfLatestToast());
        grant(Manifest.permission.CAMERA);
        clickItem(photoBox("p2"), 0);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 is the photo box's camera.
        assertEquals(2, camera.requestCode);
        shoot(camera);
        Matcher one = Pattern.compile("\\['([^']+)'\\]").matcher(awaitJs("doAfterPhoto", "p2"));
        assertTrue(one.matches());
        assertJpeg(one.group(1));
        // The stored capture URL is cleared after use; the default x shows the key holds an empty
        // string rather than being absent.
        assertEquals("", PreferenceModel.instance(activity).getString("take.pic.temp.url", "x"));
    }

    @Test
    public void photoSelectorAndSnapshotSendCircleCuts() throws Exception {
        // Both permissions are granted up front, so only the working paths are exercised.
        grant(STORAGE, Manifest.permission.CAMERA);
        bridge.showPhotoSelector("s1", 2);
        idle();
        IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 3 is the selector's album, with the limit 2 passed through.
        assertEquals(3, album.requestCode);
        assertEquals(2, album.intent.getIntExtra(AlbumActivity.EXTRA_MAX_NUM, 0));
        TempAlbumResource.setImageItems(Arrays.asList(new ImageItem("1", PNG.getAbsolutePath()),
                new ImageItem("2", PNG.getAbsolutePath())));
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, null);
        // The page gets a JSON array with one object per picture, each holding s, m and l cuts as
        // base64 JPEG.
        List<JSONObject> cuts = JSON.parseArray(awaitJs("doAfterSelectPhoto", "s1"), JSONObject.class);
        assertEquals(2, cuts.size());
        for (String size : new String[]{"s", "m", "l"}) {
            assertJpeg(cuts.get(1).getString(size));
        }
        // For the same picture the s cut has fewer bytes than the l cut, so the three sizes really
        // differ.
        assertTrue(bytes(cuts.get(0).getString("s")).length < bytes(cuts.get(0).getString("l")).length);

        bridge.showSnapshot("s2");
        idle();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 4 is the snapshot camera; its single shot yields a one-element array.
        assertEquals(4, camera.requestCode);
        shoot(camera);
        assertEquals(1, JSON.parseArray(awaitJs("doAfterSelectPhoto", "s2")).size());
    }

    /** Records in the voice box the page opens, writing the AMR file the recorder would write. */
    private void record(String uniqueId, String format) throws Exception {
        // Opens the voice box through onReceiveValue with a JSON action list, so the action
        // dispatch is covered as well as the dialog.
        bridge.onReceiveValue("[{\"actionType\":\"showVoiceBox\",\"uniqueId\":\"" + uniqueId + "\",\"format\":\"" + format + "\"}]");
        idle();
        Dialog box = ShadowDialog.getLatestDialog();
        // The first click starts recording; the second one, after later, stops it.
        View button = (View) field(box, box.getClass(), "recordButton");
        button.performClick();
        // A 6-byte header followed by 50 blocks of one 0x3c byte and 31 zero bytes, 1606 bytes in
        // all, written over the dialog's file after recording started so the result can be
        // recognised by its header.
        ByteArrayOutputStream amr = new ByteArrayOutputStream();
        amr.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 50; i++) {
            amr.write(0x3c);
            amr.write(new byte[31]);
        }
        Files.write(((File) field(box, box.getClass(), "file")).toPath(), amr.toByteArray());
        // Moves the clock 600 ms so the double click guard lets the stop click through.
        later();
        button.performClick();
    }

    @Test
    public void voiceBoxSendsTheRecordingAsAmrOrAsMp3ForH5() throws Exception {
        // Without RECORD_AUDIO, the record button only requests that permission.
        bridge.showVoiceBox("v0", "h5");
        idle();
        Dialog box = ShadowDialog.getLatestDialog();
        ((View) field(box, box.getClass(), "recordButton")).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.RECORD_AUDIO);

        record("v1", "amr");
        // The page gets the base64 recording followed by 1.
        Matcher amr = Pattern.compile("'([^']+)', 1").matcher(awaitJs("doAfterVoice", "v1"));
        assertTrue(amr.matches());
        assertTrue(new String(bytes(amr.group(1)), StandardCharsets.US_ASCII).startsWith("#!AMR"));
        // The dialog closes only after a delay, so the clock is advanced before checking it.
        later();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        record("v2", "h5");
        Matcher mp3 = Pattern.compile("'([^']+)', 1").matcher(awaitJs("doAfterVoice", "v2"));
        assertTrue(mp3.matches());
        // For h5 the recording is sent converted; an MP3 with an ID3 tag starts with the bytes
        // ID3.
        assertTrue(new String(bytes(mp3.group(1)), StandardCharsets.US_ASCII).startsWith("ID3"));
    }

    @Test
    public void commentBoxRefusesEmptyOrLongTextAndSendsTheRest() throws Exception {
        // The comment box is a layout inside the activity rather than a dialog, opened through the
        // action list.
        bridge.onReceiveValue("[{\"actionType\":\"showCommentBox\",\"uniqueId\":\"c1\"}]");
        idle();
        View box = activity.findViewById(R.id.inputBoxLayout);
        assertEquals(View.VISIBLE, box.getVisibility());
        EditText content = activity.findViewById(R.id.content);
        View send = activity.findViewById(R.id.sendBtn);

        // Text of spaces only is refused with a toast.
        content.setText("   ");
        send.performClick();
        idle();
        assertEquals("亲，写点啥呗", ShadowToast.getTextOfLatestToast());
        // 500 CJK characters plus one letter exceed the limit; later lets the next click past the
        // double click guard.
        content.setText("字".repeat(500) + "a");
        later();
        send.performClick();
        idle();
        assertEquals("文字内容不能超过500个汉字", ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the page, and the box stays open.
        assertNull(web.getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, box.getVisibility());

        // This text is also 501 characters long yet passes, so the limit weighs the Latin letters
        // less than the CJK characters; the surrounding spaces are trimmed before sending.
        content.setText(" " + "字".repeat(499) + "ab ");
        later();
        send.performClick();
        // The comment reaches the page as a JSON string literal; afterwards the box hides and the
        // field is emptied.
        assertEquals(JSON.toJSONString("字".repeat(499) + "ab"), awaitJs("doAfterComment", "c1"));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals("", content.getText().toString());

        // A second showCommentBox reopens the same layout, and hideCommentBox hides it without
        // sending anything.
        bridge.onReceiveValue("[{\"actionType\":\"showCommentBox\",\"uniqueId\":\"c2\"}]");
        idle();
        assertEquals(View.VISIBLE, box.getVisibility());
        bridge.onReceiveValue("[{\"actionType\":\"hideCommentBox\"}]");
        idle();
        assertEquals(View.GONE, box.getVisibility());
    }

    /**
     * Only the accept type varies; createIntent returns null, and the chooser seen in the test has
     * a GET_CONTENT intent in EXTRA_INTENT.
     */
    private static WebChromeClient.FileChooserParams accept(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileChooserGetsThePickedOrShotFileBack() {
        WebChromeClient chrome = web.getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        // Records every value handed to the callback, null included, so each chooser can be
        // checked to be answered exactly once.
        ValueCallback<Uri[]> callback = got::add;

        chrome.onShowFileChooser(webView(activity), callback, accept("*/*"));
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonWebViewActivity.FILECHOOSER_NEW_RESULTCODE, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri doc = Uri.parse("content://docs/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(doc));
        // A picked document comes back as a one-element array holding the returned data URI.
        assertArrayEquals(new Uri[]{doc}, got.remove(0));

        // A second chooser answers the pending one with nothing; so does cancelling.
        chrome.onShowFileChooser(webView(activity), callback, accept("*/*"));
        chrome.onShowFileChooser(webView(activity), callback, accept("*/*"));
        // The first chooser's callback got null as soon as the second one opened.
        assertNull(got.remove(0));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(got.remove(0));

        // Images: the album without permission answers nothing; the camera hands back the shot file.
        chrome.onShowFileChooser(webView(activity), callback, accept("image/*"));
        idle();
        clickItem(ShadowDialog.getLatestDialog(), 1);
        assertEquals("没有文件读写权限，无法正常使用相册", ShadowToast.getTextOfLatestToast());
        assertNull(got.remove(0));
        grant(STORAGE, Manifest.permission.CAMERA);
        // Set to false before the camera row is clicked; the test relies on the camera starting
        // straight away.
        PreferenceModel.instance(activity).putBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, false);
        chrome.onShowFileChooser(webView(activity), callback, accept("image/*"));
        idle();
        clickItem(ShadowDialog.getLatestDialog(), 0);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The URI given to the camera as EXTRA_OUTPUT is what the page gets back, even though the
        // result carries no data intent.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{shot}, got.remove(0));
        // Every chooser opened here has been answered exactly once.
        assertTrue(got.isEmpty());
    }

    @Test
    public void officeSaveSendsOnlyTheFileHandedOutForEditing() throws Exception {
        // A file the screen never handed out for editing is ignored: the save broadcast evaluates
        // no JavaScript.
        grant(STORAGE);
        File own = new File(activity.getFilesDir(), "notes.docx");
        Files.write(own.toPath(), "本机".getBytes(StandardCharsets.UTF_8));
        Intent save = new Intent("cn.wps.moffice.file.save");
        activity.sendBroadcast(new Intent(save).putExtra("SavePath", own.getPath()));
        idle();
        assertNull(web.getLastEvaluatedJavascript());

        // Registers an editor activity that views application/msword, so the screen finds an app
        // to open the downloaded file with.
        ComponentName office = new ComponentName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(office);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/msword");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(office, filter);
        server().putFile("plan.docx", "原文".getBytes(StandardCharsets.UTF_8));
        String url = server().getBaseUrl() + "/files/plan.docx";
        // The file is downloaded from the test server before the editor is started, so the started
        // activity is polled for up to 20 seconds.
        activity.editAndUploadFile("plan.docx", url);
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // SendSaveBroad asks the editor to send the save broadcast that the rest of the test
        // imitates.
        assertTrue(edit.getBooleanExtra("SendSaveBroad", false));

        // While the document is edited, another file of the app's is still not read.
        activity.sendBroadcast(new Intent(save).putExtra("SavePath", own.getPath()));
        idle();
        assertNull(web.getLastEvaluatedJavascript());
        // The local copy handed to the editor; only a save naming this path is uploaded.
        String path = edit.getData().getPath();
        Files.write(new File(path).toPath(), "修改".getBytes(StandardCharsets.UTF_8));
        activity.sendBroadcast(new Intent(save).putExtra("OpenFile", path).putExtra("SavePath", path));
        idle();
        // The page gets the original URL as a JSON string and the saved bytes as base64.
        assertEquals("javascript:doUploadEditedFile(" + JSON.toJSONString(url) + ", '"
                + Base64.getEncoder().encodeToString("修改".getBytes(StandardCharsets.UTF_8)) + "');",
                web.getLastEvaluatedJavascript());
    }
}
