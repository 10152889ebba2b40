/*
 * Shows a bottom share sheet and sends web page shares to WeChat. One PopupWindow and the Activity
 * it was built for are kept in static fields. sharePopupWindwShow rebuilds them when missing or
 * when the Activity differs, rewires the buttons with the current share data, and shows the sheet.
 * Dismissing the window clears both fields, so the next show builds a fresh window. Before
 * sending, the URL is made absolute, the title and description are cut to WeChat's byte limits,
 * and the icon is shrunk into a JPEG thumbnail.
 */
package com.velvotro.landing.utils.popupwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.velvotro.landing.R;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * 分享弹出框：微信好友、微信朋友圈、QQ
 */
public class ShareWindowUtils {

    private static final String TAG = "ShareWindowUtils";

    // 微信限制：缩略图不超过32K，标题不超过512字节，描述不超过1K
    private static final int THUMB_SIZE = 100;
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private static final int TITLE_MAX_BYTES = 512;
    private static final int DESCRIPTION_MAX_BYTES = 1024;

    /**
     * Non-null only while a window built by initShareWindow has not been dismissed; windowActivity
     * is the activity it was built for.
     */
    private static PopupWindow shareWindow;
    private static Activity windowActivity;

    /**
     * 为当前页面新建分享弹出框（关闭之前的）
     */
    public static void initShareWindow(Activity activity) {
        if (shareWindow != null && shareWindow.isShowing()) {
            shareWindow.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.share_window, null);
        // The last argument makes the window focusable, so it takes touches and back-key presses
        // while it is shown.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.anim_popupwindow);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only the current window clears the fields, so a late dismiss of an older window
                // cannot wipe a newer one. The dismiss call above clears them just before the new
                // window is stored.
                if (shareWindow == window) {
                    shareWindow = null;
                    windowActivity = null;
                }
            }
        });
        shareWindow = window;
        windowActivity = activity;
    }

    /**
     * 在parent底部显示分享弹出框
     *
     * @param mpUrl    url为相对地址时以它为前缀
     * @param url      分享的网页地址
     * @param content  描述
     * @param title    标题
     * @param wxApi    已注册的微信api
     * @param tencent  QQ
     * @param iconPath 分享图标的本地文件（可能不存在）
     */
    public static void sharePopupWindwShow(final Activity activity, View parent, String mpUrl, String url,
                                           final String content, final String title, final IWXAPI wxApi,
                                           Tencent tencent, final String iconPath) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (shareWindow == null || windowActivity != activity) {
            initShareWindow(activity);
        }
        // Listeners are set on every call because they capture this call's URL, text and icon.
        final PopupWindow window = shareWindow;
        final String webpageUrl = getFullUrl(mpUrl, url);
        View view = window.getContentView();

        view.findViewById(R.id.shareWxFriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                shareToWx(activity, wxApi, SendMessageToWX.Req.WXSceneSession, webpageUrl, title, content, iconPath);
            }
        });
        view.findViewById(R.id.shareWxMoments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                shareToWx(activity, wxApi, SendMessageToWX.Req.WXSceneTimeline, webpageUrl, title, content, iconPath);
            }
        });
        view.findViewById(R.id.shareQq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                ToastUtils.displayTextShort(1, "未安装QQ");
            }
        });
        view.findViewById(R.id.shareCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private static String getFullUrl(String mpUrl, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || mpUrl == null || mpUrl.isEmpty()) {
            return url;
        }
        if (mpUrl.endsWith("/") && url.startsWith("/")) {
            return mpUrl + url.substring(1);
        }
        if (!mpUrl.endsWith("/") && !url.startsWith("/")) {
            return mpUrl + "/" + url;
        }
        return mpUrl + url;
    }

    private static void shareToWx(Activity activity, IWXAPI wxApi, int scene, String url, String title,
                                  String content, String iconPath) {
        if (wxApi == null || !wxApi.isWXAppInstalled()) {
            ToastUtils.displayTextShort(1, "未安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = cutBytes(title, TITLE_MAX_BYTES);
        msg.description = cutBytes(content, DESCRIPTION_MAX_BYTES);
        // A null thumbnail leaves thumbData unset, so the share goes out without an image.
        byte[] thumb = getThumbData(iconPath);
        if (thumb != null) {
            msg.thumbData = thumb;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        if (!wxApi.sendReq(req)) {
            ToastUtils.displayTextShort(0, "分享失败");
        }
    }

    /**
     * 图标文件缩放压缩成不超过32K的JPEG，文件不存在或解码失败返回null
     */
    private static byte[] getThumbData(String iconPath) {
        if (iconPath == null || !new File(iconPath).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels. A file that is not a
        // decodable image leaves non-positive sizes, and the method returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(iconPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles while both halved sides stay at least 100 px. For example,
        // 800x600 goes to 2 (400x300), then to 4 (200x150), and stops before 8 because 600 / 8 =
        // 75.
        while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath, options);
        if (bitmap == null) {
            return null;
        }
        // The longer side is scaled down to 100 px and never up. A 200x150 decode gives scale 0.5
        // and a 100x75 thumbnail, and Math.max(1, ...) keeps very thin images at least 1 px wide.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return the same bitmap when the size is unchanged, so the source
        // is only recycled when a new bitmap was made.
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        byte[] data = null;
        // Tries quality 90, 70, 50, 30 and 10, and stops at the first JPEG within 32 KB. If even
        // quality 10 is too big, the check below drops the thumbnail.
        for (int quality = 90; quality >= 10; quality -= 20) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            if (data.length <= THUMB_MAX_BYTES) {
                break;
            }
        }
        thumb.recycle();
        if (data == null || data.length > THUMB_MAX_BYTES) {
            LogUtils.debug(TAG, "分享缩略图过大，不带缩略图");
            return null;
        }
        return data;
    }

    /**
     * 按UTF-8字节数截断，不截断半个字符
     */
    private static String cutBytes(String text, int maxBytes) {
        if (text == null || text.getBytes(StandardCharsets.UTF_8).length <= maxBytes) {
            return text;
        }
        int bytes = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            // Each code point's UTF-8 length is measured on its own: 1 byte for ASCII, 3 for most
            // CJK characters and 4 for a surrogate pair, which advances i by 2. With a 512-byte
            // limit and only CJK text, 170 characters fit (510 bytes), because the 171st would
            // pass 512.
            int len = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes + len > maxBytes) {
                break;
            }
            bytes += len;
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }
}
