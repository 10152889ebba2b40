/*
 * Tests AboutActivity's update check against a release published on the test server. open
 * publishes a release with an inner version number (223 gives name 2.2.3, anything else 2.2.2, the
 * app's own version) and waits until the tip leaves its loading text. tapForOffer taps the update
 * row and returns the offer dialog. setUp logs in and sets static_domain to the server's base URL,
 * so the protocol and privacy pages resolve there.
 */
package com.velvotro.landing.activity;

import static com.velvotro.landing.TestSupport.login;
import static com.velvotro.landing.TestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.common.CommonWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * These bytes are served as the package, and the install step must read back exactly these
     * bytes.
     */
    private final byte[] apk = "package 2.2.3".getBytes();
    private AboutActivity activity;

    @Before
    public void setUp() {
        login();
        PreferenceModel.instance(RuntimeEnvironment.getApplication())
                .saveSystemProperties("static_domain", server().getBaseUrl(), Types.STRING);
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private static void idleUntil(BooleanSupplier done) {
        // After ten seconds the loop returns without failing, and the assertions that follow
        // report what did not happen.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen on a release of that inner version and waits for the first check. */
    private void open(int innerVerNo) {
        // For example, 223 publishes 2.2.3, which is newer than the shown v2.2.2, while 222
        // publishes the same 2.2.2.
        server().setRelease(innerVerNo, innerVerNo == 223 ? "2.2.3" : "2.2.2", "说明", apk, false);
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idleUntil(() -> !"正在加载".contentEquals(view(R.id.update_tip).getText()));
    }

    private AlertDialog tapForOffer() {
        // Checking that no dialog exists before the tap shows that the dialog found afterwards
        // came from it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.updateLayout).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.2.3", shadowOf(offer).getTitle().toString());
        assertEquals("说明", shadowOf(offer).getMessage().toString());
        return offer;
    }

    @Test
    public void newerReleaseOnlyMarksTheTipFirstThenTapOffersAndInstallsIt() throws Exception {
        open(223);
        assertEquals("示例区办公", view(R.id.appNameTv).getText().toString());
        assertEquals("v2.2.2", view(R.id.versionTv).getText().toString());
        // The end year is computed when the test runs, so the expected text follows the current
        // year.
        assertEquals("Copyright© 2023-" + Calendar.getInstance().get(Calendar.YEAR) + " Acme.All Rights Reserved.",
                view(R.id.copyRightTv).getText().toString());
        assertEquals("有新版本", view(R.id.update_tip).getText().toString());
        assertEquals(Color.parseColor("#FF0000"), view(R.id.update_tip).getCurrentTextColor());

        tapForOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler show the progress dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载", shadowOf(progress).getTitle().toString());
        // The progress dialog closing marks the end of the download, after which the install
        // intent should have been started.
        idleUntil(() -> !progress.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading the intent's URI back shows that it points at the downloaded package, byte for
        // byte.
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }

        activity.findViewById(R.id.porovol_area).performClick();
        Intent protocol = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), protocol.getComponent().getClassName());
        // The URL is built from static_domain, then /protocol/, then the area type xjoa, then
        // .html.
        assertEquals(server().getBaseUrl() + "/protocol/xjoa.html", protocol.getStringExtra(CommonWebViewActivity.PARAM_URL));
        activity.findViewById(R.id.secret_area).performClick();
        assertEquals(server().getBaseUrl() + "/privacy/xjoa.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra(CommonWebViewActivity.PARAM_URL));
    }

    @Test
    public void aPackageNotMatchingTheMd5IsNotInstalled() {
        open(223);
        AlertDialog offer = tapForOffer();
        // The file is replaced after the offer is shown, so the release's checksum still belongs
        // to the original bytes while the download now gets different ones.
        server().putFile("release/app-2.2.3.apk", "tampered".getBytes());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        // No install intent is started after the checksum failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsUpToDateAndATapOnlyToasts() {
        open(222);
        assertEquals("已是最新版本", view(R.id.update_tip).getText().toString());
        // Opening the screen on an equal version only sets the tip; the toast appears only after
        // the tap.
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.updateLayout).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkItToastsAndTheNextCheckStaysSilent() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The previous network info is kept in network so the second half of the test can restore
        // it.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(223);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先连接Wifi或蜂窝网络", ShadowToast.getTextOfLatestToast());
        // When the check cannot run, the tip is hidden instead of showing a result.
        assertEquals(View.GONE, view(R.id.update_tip).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        activity.findViewById(R.id.updateLayout).performClick();
        idleUntil(() -> !"正在加载".contentEquals(view(R.id.update_tip).getText()));
        // After reconnecting, a tap reruns the check and updates the tip, and the following
        // assertion shows that no offer dialog opens.
        assertEquals("有新版本", view(R.id.update_tip).getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
