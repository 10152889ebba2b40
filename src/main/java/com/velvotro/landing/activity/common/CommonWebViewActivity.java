/*
 * Hosts a WebViewLayout page and acts as the native side of its JavaScript bridge: page requests
 * arrive as JSCallBack and WebViewCallback calls or as broadcasts picked up by the receivers
 * registered in initReceiver, and native results go back by running named page functions such as
 * doAfterPhoto, doAfterSelectPhoto, doAfterVoice, doAfterComment, doAfterScan,
 * returnMobileLocation and doUploadEditedFile. Pending work is carried between calls in fields: a
 * file-chooser callback in mUploadMessage that onActivityResult must answer exactly once, and
 * photoUniqueId, photoList, photoStream and circlePhotoStream, which are filled on worker threads
 * and then read and cleared in runnables posted to the main handler. The header, the right popup,
 * the comment input box and the location prompt are native views laid over the page. onDestroy
 * detaches the web view, unregisters every receiver and stops location.
 */
package com.velvotro.landing.activity.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.velvotro.landing.AppApplication;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.album.TempAlbumResource;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.common.AppConstants;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.common.JsInterface;
import com.velvotro.landing.common.JsInterface.JSCallBack;
import com.velvotro.landing.common.PreferenceConstants;
import com.velvotro.landing.entity.CircleImg;
import com.velvotro.landing.enums.LocationTypeEnum;
import com.velvotro.landing.helper.ImageItem;
import com.velvotro.landing.helper.WXHelp;
import com.velvotro.landing.inputbox.InputBoxModel;
import com.velvotro.landing.inputbox.InputFaceRelativeLayout;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.model.SoftKeyBoardListener;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.DateUtils;
import com.velvotro.landing.utils.FileUtils;
import com.velvotro.landing.utils.ImageContextUtils;
import com.velvotro.landing.utils.ImageCuttingUtils;
import com.velvotro.landing.utils.ImageUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ReceiverUtils;
import com.velvotro.landing.utils.SecurityUtils;
import com.velvotro.landing.utils.StatusBarUtil;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.utils.ThreadUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.popupwindow.PopupWindowUtils;
import com.velvotro.landing.utils.popupwindow.ShareWindowUtils;
import com.velvotro.landing.view.CommonOneBtnDialog;
import com.velvotro.landing.view.EmotionEditText;
import com.velvotro.landing.view.NewProgressDialog;
import com.velvotro.landing.view.webview.WebViewLayout;
import com.velvotro.landing.view.webview.WebViewLayout.WebViewCallback;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jyt.tool.JytApplication;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.selmelia.jyt.tool.utils.AndroidAudioConverterUtils;
import com.selmelia.jyt.tool.utils.FileProvider7;
import com.selmelia.jyt.tool.utils.PermissionManager;
import com.selmelia.jyt.tool.utils.popupwindow.VoiceWindowUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zbar.lib.CaptureActivity;

/**
 * webView加载页面的共同基类
 */
@SuppressLint({
                "SetJavaScriptEnabled, AddJavascriptInterface", "NonConstantResourceId"
})
public class CommonWebViewActivity extends BaseActivity implements OnClickListener, AMapLocationListener, JSCallBack, WebViewCallback {

    public static final String TAG = CommonWebViewActivity.class.getSimpleName();
    // Request code for the single-Uri chooser path (openFileChooser), whose callback is answered
    // with a bare Uri; FILECHOOSER_NEW_RESULTCODE is used for the onShowFileChooser path, whose
    // callback expects a Uri array.
    public static final int FILECHOOSER_RESULTCODE = 555;
    public static final int FILECHOOSER_NEW_RESULTCODE = 556;

    // Both SDK handles are created in outerShare and handed to the share popup in share, so they
    // are null until the first share request.
    private Tencent tencent;
    private IWXAPI wxApi;

    // Shows the page title; onReceivedTitle writes it and records it in titles, and onPageFinished
    // restores it from that map by URL.
    @InjectView(R.id.title)
    private TextView title;// 标题
    // Dim overlay that is shown while rightPopWindow is open and hidden again by the popup's
    // dismiss listener.
    @InjectView(R.id.foreground)
    private View foreGround;
    // 以url为key,对应页面标题value
    protected Map<String, String> titles = new HashMap<>();

    @InjectView(R.id.returnBtn)
    private ImageButton returnBtn;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.closeBtn)
    private ImageButton closeBtn;
    // These three defaults hold only until initWebView copies the real values from webViewLayout,
    // which happens before initHead reads any of them.
    private boolean isHideRightBtn = true;
    // When true, resetRightPopupWindow shows the copy and open-in-browser entries of the right
    // popup; when false both are hidden.
    private boolean needCopyBtn = false;
    // When true, defaultBack hands the back action to the page through JsInterface.customBack
    // instead of walking the WebView history.
    private boolean canCustomBack = false;

    // 是否隐藏导航头
    private boolean hideNavigation = false;

    // 是否全屏显示
    private boolean fullScreen;

    // 是否需要设置电池栏颜色为白色
    private boolean needWhiteBatteryBar;

    @InjectView(R.id.moreImage)
    private ImageView moreImage;

    // Tapping this area opens the right popup; its visibility is driven by refreshRightBtn and it
    // is hidden on every navigation by shouldOverrideUrlLoading.
    @InjectView(R.id.moreSelectLayout)
    private RelativeLayout moreSelectLayout;

    // Text form of the page's quick button; addQuickButton and setQuickBtn show either this or
    // quickBtnArea, never both.
    @InjectView(R.id.rightBtn)
    private TextView rightBtn;

    // Icon form of the quick button; the icon is downloaded in the background and drawn onto
    // quickBtn.
    @InjectView(R.id.quickBtnArea)
    private FrameLayout quickBtnArea;
    @InjectView(R.id.quickBtn)
    private ImageView quickBtn;
    // Anchor for the bottom popups and parent of webViewLayout, which onDestroy removes from it.
    @InjectView(R.id.rootLayout)
    private RelativeLayout rootLayout; // 总布局

    // Built once in initRightPopupWindow during init; showPopupWindow does nothing while it is
    // null.
    private PopupWindow rightPopWindow = null;

    // Each entry is already a single-quoted JS string, so List.toString yields a JS array literal:
    // entries 'QUJD' and 'error' print as ['QUJD', 'error'].
    private final List<String> photoStream = new ArrayList<>();
    // One CircleImg per image that dealPhoto cut successfully; compressImage(boolean) serializes
    // the list and clears it after delivery.
    private final List<CircleImg> circlePhotoStream = new ArrayList<>();
    // Raw type because it holds either a ValueCallback of Uri or of Uri array; onActivityResult
    // picks the value shape from the request code, and the field is set to null after every answer
    // so each chooser request is answered once.
    protected ValueCallback mUploadMessage; // webView文件上传监听
    // Content Uri given to the camera as EXTRA_OUTPUT in showAlbumDialog; onActivityResult falls
    // back to it when the result intent carries no data.
    protected Uri cameraResult; //拍摄照片返回时，存放拍照后的图片路径
    // File path behind cameraResult, turned into a file Uri on Android Q and below.
    private String cameraPath; //相机写入的图片文件路径

    // Filled from TempAlbumResource for request codes 1 and 3, read by the worker thread, and
    // cleared on the main thread once the page has been called.
    List<ImageItem> photoList = new ArrayList<>();

    // Photo source popup, rebuilt by initPhotoWindow each time photoBoxReceiver fires; takePhoto
    // dismisses it after launching the camera.
    private Dialog dialog;
    // Taken from webViewLayout in initWebView; most callbacks check it for null before running
    // script.
    private WebView webView;
    @InjectView(R.id.webViewLayout)
    private WebViewLayout webViewLayout;

    // Id sent by the page and echoed as the first argument of doAfterPhoto, doAfterSelectPhoto and
    // doAfterVoice; every request receiver overwrites it, so a newer request replaces the id an
    // older unfinished one would answer with.
    private String photoUniqueId; // 模拟js调用的参数
    // Upper bound passed to the multi-image picker; 9 when the broadcast carries no count.
    private int photoNum; // 允许选中的图片数量
    // Makes the first camera tap without permission ask for it; later taps without permission only
    // show a toast.
    private boolean cameraClick = false;

    // Every receiver below is created and registered in initReceiver and unregistered and set to
    // null in onDestroy.
    private BroadcastReceiver scanQrReceiver;
    private BroadcastReceiver headSetReceiver;
    private BroadcastReceiver photoBoxReceiver;
    private BroadcastReceiver chPhotoBoxReceiver;
    private BroadcastReceiver commentBoxReceiver;
    // Page id echoed as the first argument of doAfterComment by sendComment.
    private String commentUniqueId;
    private BroadcastReceiver takePhotoReceiver;
    private BroadcastReceiver recordVoiceReceiver;
    private BroadcastReceiver wpsSaveReceiver;
    // Request code for CaptureActivity, started by scanQr and handled in onActivityResult.
    public static final int SAO_YI_SAO = 557;

    // 返回的地址
    public static final String PARAM_URL = "param.url";
    // initWebView reads only PARAM_FULL_SCREEN and PARAM_WHITE_BATTERY_BAR itself; the whole
    // intent is handed to webViewLayout.initWebView, and the hide flags this class uses come back
    // from webViewLayout getters.
    public static final String PARAM_HIDE_RIGHT_BTN = "param.hide.right.btn";
    public static final String PARAM_HIDE_NAVIGATION = "param.hide.navigation";
    public static final String PARAM_FULL_SCREEN = "param.full.screen";
    public static final String PARAM_WHITE_BATTERY_BAR = "param.white.battery.bar";

    // Comment box whose bottom margin follows the soft keyboard through inputParam.
    @InjectView(R.id.inputBoxLayout) // 评论弹出框所在布局文件
    private InputFaceRelativeLayout inputBoxLayout; // 输入框
    // Path of the single camera photo, set in onActivityResult for codes 2 and 4 and read by the
    // compression thread.
    private String imagePath = "";
    // Its send button calls sendComment.
    private InputBoxModel inputBoxModel; // 输入框model
    // Comment text; sendComment reads, trims and clears it.
    @InjectView(R.id.content)
    private EmotionEditText content; // 评论文字

    // Cache directory set in onCreate; dealPhoto writes each cut image under imageDir plus a fresh
    // id plus a size file name.
    private String imageDir;
    // Set to the first positive keyboard height and reused afterwards as the comment box's bottom
    // margin.
    protected int keyBoardHeight = 0;
    protected boolean isKeyboardShowing = false;
    // The comment box's own layout params, captured in init and mutated then reassigned whenever
    // the keyboard shows or hides.
    protected RelativeLayout.LayoutParams inputParam;

    // Request code of the permission asked for from the page's geolocation prompt;
    // LOCATION_REQUEST_FOR_JS (666) is used by requestLocalInfo.
    public static final int LOCATION_REQUEST = 660;
    // Created lazily by initLocationPopupWindow the first time the WebView asks for geolocation.
    private PopupWindow locationDialog; // 是否允许定位的对话框
    // The answer the location popup reports through locationCallback when it is dismissed.
    private boolean locationAllowed;

    // Replaced on each geolocation prompt; it wraps that prompt's WebView callback and origin.
    private LocationCallback locationCallback;

    // Two request codes reach this method: LOCATION_REQUEST, which answers the open location
    // popup, and LOCATION_REQUEST_FOR_JS, which starts or refuses a native location fix for the
    // page.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty array, which Android delivers when the permission request is interrupted, skips
        // both branches.
        if (permissions != null && permissions.length != 0) {
            if (requestCode == LOCATION_REQUEST) {
                // Starts true and falls to false if fine location is not granted or any other
                // permission appears: {FINE: granted} gives true, {FINE: granted, COARSE: granted}
                // gives false.
                locationAllowed = true;
                for (int i = 0; i < permissions.length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                locationAllowed = false;
                            }
                            break;
                        default:
                            locationAllowed = false;
                            break;
                    }
                }
                // Dismissing runs the listener set in onGeolocationPermissionsShowPrompt, which
                // hands locationAllowed to the WebView's geolocation callback; this is how the
                // page gets its answer after the system dialog closes.
                if (locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
            } else if (requestCode == LOCATION_REQUEST_FOR_JS) {
                // Same all-or-nothing rule as above: only fine location, and only granted, counts
                // as success.
                boolean allOK = true;
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (!permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            allOK = false;
                        } else {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                allOK = false;
                            }
                        }
                    }
                } else {
                    allOK = false;
                }
                if (!allOK) {
                    // On refusal the page is not called; the user sees a dialog that cannot be
                    // cancelled by touch or back and must be confirmed.
                    CommonOneBtnDialog dialog = new CommonOneBtnDialog(CommonWebViewActivity.this, R.style.dialog, "未开启定位权限，请在系统设置中开启该应用定位权限", "确定", null);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    LogUtils.debug(TAG, "重新获取了定位权限，开始获取地理位置");
                    // Starts a positioning run whose first valid fix reaches the page through
                    // reLocationSuccess.
                    requestLocal();
                }
            }
        }
    }

    // Builds the page once per activity instance; everything else is wired in init.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Translucent pixel format for the activity window.
        window.setFormat(PixelFormat.TRANSLUCENT);

        needSoftListener = true;
        setContentView(R.layout.common_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Set before init so that the cache directory is ready by the time any photo request is
        // processed.
        imageDir = FileUtils.getImageCacheDir(this);
        init();
    }

    // Dispatches on request code: file chooser results answer the pending WebView callback, the
    // scan result goes to BaseActivityUtils, and codes 1 to 4 are photo results that are
    // compressed or cut and returned to the page.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri result;
        LogUtils.debug(TAG, "11");
        // Both chooser codes share the logic below; the code decides whether the callback receives
        // a bare Uri (FILECHOOSER_RESULTCODE) or a one-element Uri array
        // (FILECHOOSER_NEW_RESULTCODE).
        if ((requestCode == FILECHOOSER_RESULTCODE) || (requestCode == FILECHOOSER_NEW_RESULTCODE)) {
            if (resultCode == RESULT_OK) {
                LogUtils.debug(TAG, "22");
                // No pending callback means the request was already answered or cleared, so the
                // result is dropped.
                if (mUploadMessage == null) {
                    return;
                }
                LogUtils.debug(TAG, "33:" + mUploadMessage.toString() + ";data:" + data + ";code:" + resultCode);
                // Pickers return the chosen item in data; a camera capture written to EXTRA_OUTPUT
                // usually returns no data, which leads to the cameraResult branch.
                result = data == null ? null : data.getData();//获取返回结果
                LogUtils.debug(TAG, "44:" + result + ";" + cameraResult);
                if (result == null) {
                    if (cameraResult != null) {
                        Uri uri;
                        // Above Android Q the FileProvider content Uri is passed on; on Q and
                        // below a file Uri built from cameraPath is passed instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            uri = cameraResult;
                            LogUtils.debug(TAG, "440:");
                        } else {
                            File file = new File(cameraPath);
                            LogUtils.debug(TAG, "441--file:" + file);
                            uri = Uri.fromFile(file);
                        }
                        LogUtils.debug(TAG, "uri：" + uri.toString());
                        if (requestCode == FILECHOOSER_RESULTCODE) {
                            mUploadMessage.onReceiveValue(uri); //返回文件上传的地址
                        } else {
                            mUploadMessage.onReceiveValue(new Uri[]{uri});
                        }
                        // Both are cleared so a later result cannot reuse an old camera Uri.
                        mUploadMessage = null;
                        cameraResult = null;
                    } else {
                        // A successful result with neither data nor a camera Uri is reported to
                        // the page as null, meaning nothing was chosen.
                        mUploadMessage.onReceiveValue(null); //返回文件上传的地址
                        mUploadMessage = null;
                    }
                } else {
                    if (requestCode == FILECHOOSER_RESULTCODE) {
                        mUploadMessage.onReceiveValue(result); //返回文件上传的地址
                    } else {
                        mUploadMessage.onReceiveValue(new Uri[]{result});
                    }
                    mUploadMessage = null;
                }
                LogUtils.debug(TAG, "55");
            } else {
                LogUtils.debug(TAG, "一一一");
                // Cancelled or failed: the pending callback is still answered with null so the
                // WebView's file request is closed.
                if (mUploadMessage != null) {
                    LogUtils.debug(TAG, "二二二");
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        } else if (requestCode == SAO_YI_SAO) {
            if (resultCode == Activity.RESULT_OK) {
                // The scan result arrives in the resultQrUrl extra and is handed to
                // BaseActivityUtils together with the logged-in user.
                String resultQrUrl = data.getStringExtra("resultQrUrl");
                BaseActivityUtils.dealQRScanResult(this, getLoginedUser(), resultQrUrl, true);
            }
        } else if (requestCode == 1) { //相册选择照片

            // Codes 1 and 2 come from the photo box popup and answer through doAfterPhoto with
            // compressed base64; codes 3 and 4 come from chPhotoBoxReceiver and takePhotoReceiver
            // and answer through doAfterSelectPhoto with circle-cut images.
            if (resultCode == Activity.RESULT_OK) {
                // The picker leaves its selection in TempAlbumResource; an empty list shows a
                // toast and the page is not called.
                photoList = TempAlbumResource.getAllImageItemAndSortAndClear();
                if (!Validators.isEmpty(photoList)) {
                    compressImage("社团相册选择图片上传：", true);
                } else {
                    ToastUtils.displayTextShort(0, "获取相册图片失败");
                }
            }
        } else if (requestCode == 2) {  //拍摄照片结果处理
            if (resultCode == Activity.RESULT_OK) {
                // The camera path is taken from the TAKE_PIC_TEMP_URL preference; an empty value
                // only logs and returns, so the page gets no answer.
                String tempUrl = PreferenceModel.instance(AppApplication.getContext()).getString(com.selmelia.jyt.tool.common.PreferenceConstants.TAKE_PIC_TEMP_URL, "");
                if (Validators.isEmpty(tempUrl)) {
                    LogUtils.error(TAG, "拍照返回的地址为空");
                    return;
                }
                Uri uri = Uri.parse(tempUrl);
                if (uri != null) {
                    // getPath drops the scheme, so a stored file URI becomes the plain file path
                    // that compressPhoto reads.
                    imagePath = uri.getPath();
                    compressImage("社团拍照图片上传：", false);
                } else {
                    ToastUtils.displayTextShort(0, "获取拍照图片失败");
                }
            }
        } else if (requestCode == 3) {
            // Same album flow as code 1, but processed by compressImage(boolean) into circle
            // images.
            if (resultCode == Activity.RESULT_OK) {
                photoList = TempAlbumResource.getAllImageItemAndSortAndClear();
                if (!Validators.isEmpty(photoList)) {
                    compressImage(true);
                } else {
                    ToastUtils.displayTextShort(0, "获取相册图片失败");
                }
            }
        } else if (requestCode == 4) {
            // Same camera flow as code 2, but processed into circle images.
            if (resultCode == Activity.RESULT_OK) {
                String tempUrl = PreferenceModel.instance(AppApplication.getContext()).getString(com.selmelia.jyt.tool.common.PreferenceConstants.TAKE_PIC_TEMP_URL, "");
                if (Validators.isEmpty(tempUrl)) {
                    LogUtils.error(TAG, "拍照返回的地址为空");
                    return;
                }
                Uri uri = Uri.parse(tempUrl);
                if (uri != null) {
                    imagePath = uri.getPath();
                    compressImage(false);
                } else {
                    ToastUtils.displayTextShort(0, "获取拍照图片失败");
                }
            }
        }
    }

    /**
     * 压缩图片并以base64回传给前端
     */
    private void compressImage(final String hint, final boolean isList) {
        // The progress dialog is shown on the calling main thread and always dismissed from the
        // finally block through the handler, on success and on failure.
        final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
        newProgressDialog.show();
        // Compression runs off the main thread; photoStream is filled here and read only inside
        // the posted runnable, which runs after the filling is done.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isList) {
                        //多选
                        Iterator<ImageItem> it = photoList.iterator();
                        // The iterator is handed to compressPhoto so a failed item can be removed
                        // from photoList while it is being walked.
                        while (it.hasNext()) {
                            ImageItem item = it.next();
                            compressPhoto(item.imagePath, it, true);
                        }
                    } else {
                        //单选
                        compressPhoto(imagePath, null, false);
                    }

                    // Script runs on the main thread through the handler because WebView calls
                    // must happen there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                // With photoUniqueId "p1" and two results the call reads
                                // doAfterPhoto("p1",['QUJD', 'error']); JSON.toJSONString quotes
                                // and escapes the id.
                                String jsStr = "doAfterPhoto(" + JSON.toJSONString(photoUniqueId) + "," + photoStream.toString() + ");";
                                LogUtils.debug(TAG, hint + jsStr);
                                LogUtils.debug(TAG, "photoStream:" + photoStream.toString());
                                JsInterface.doJs(webView, jsStr);
                                // A multi-select batch clears photoList; a single camera shot
                                // clears TAKE_PIC_TEMP_URL so the same photo cannot be sent twice.
                                if (isList) {
                                    photoList.clear();
                                } else {
                                    PreferenceModel.instance(AppApplication.getContext()).putString(com.selmelia.jyt.tool.common.PreferenceConstants.TAKE_PIC_TEMP_URL, "");
                                }
                                // Emptied after delivery so the next request starts from an empty
                                // array.
                                photoStream.clear();
                            }
                        }
                    });

                } catch (final Throwable e) {
                    // Throwable is caught so that errors, not just exceptions, during decoding end
                    // in a toast instead of an uncaught failure on this thread.
                    LogUtils.error("error.out", e.getMessage(), e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.displayTextLong(1, "图片处理失败，请重新尝试");
                        }
                    });
                } finally {
                    // Runs whether compression succeeded or threw, so the progress dialog never
                    // stays on screen.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            newProgressDialog.dismiss();
                        }
                    });
                }

            }
        });
        // Named after the class so the worker is recognisable in thread dumps and logs.
        thread.setName(CommonWebViewActivity.class.getSimpleName());
        thread.start();
    }

    // Circle-image variant used for request codes 3 and 4; it shows no progress dialog, and each
    // image's errors are handled inside dealPhoto.
    private void compressImage(boolean isList) {
        Thread thread = new Thread(() -> {
            if (isList) {
                for (ImageItem item : photoList) {
                    dealPhoto(item.imagePath);
                }
            } else {
                dealPhoto(imagePath);
            }
            // Builds the JSON array by hand from each CircleImg's fastjson form, so two images
            // give [{...},{...}].
            StringBuilder builder = new StringBuilder("[");
            for (CircleImg circleImg : circlePhotoStream) {
                if (circleImg == null) {
                    return;
                }
                builder.append(JSON.toJSONString(circleImg)).append(",");
            }
            // Drops the trailing comma; with no image the builder holds only "[".
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append("]");

            handler.post(() -> {
                if (webView != null) {
                    // The id is JSON-quoted and the array is passed as a literal, e.g.
                    // doAfterSelectPhoto("p1",[{...}]).
                    String jsStr = "doAfterSelectPhoto(" + JSON.toJSONString(photoUniqueId) + "," + builder + ");";
                    LogUtils.debug(TAG, "circlePhotoStream:" + builder);
                    JsInterface.doJs(webView, jsStr);
                    if (isList) {
                        photoList.clear();
                    } else {
                        PreferenceModel.instance(AppApplication.getContext()).putString(com.selmelia.jyt.tool.common.PreferenceConstants.TAKE_PIC_TEMP_URL, "");
                    }
                    // Emptied after delivery so the next batch starts with no images.
                    circlePhotoStream.clear();
                }
            });
        });
        thread.setName(CommonWebViewActivity.class.getSimpleName());
        thread.start();
    }

    private void compressPhoto(String imagePath, Iterator<ImageItem> it, boolean isMultiSelect) {
        // A fresh UUID-based name keeps every compressed file distinct.
        String imageName = FileUtils.getImageFileName(UUIDUtils.createId());

        // A null path from ImageUtils.compressImage means compression failed.
        String compressImagePath = ImageUtils.compressImage(this, imagePath, imageName);
        if (compressImagePath != null) {
            // The base64 of the file named by imageName has its line breaks removed so it fits in
            // a single-quoted JS literal, and the quotes make it one element of photoStream's
            // printed array.
            photoStream.add("'" + FileUtils.fileToBase64(imageName).replace("\n", "") + "'");
        } else {
            // Only the multi-select path has an iterator; either way an 'error' entry is added, so
            // the array still holds one entry per input image and the page sees 'error' at the
            // failed position.
            if (isMultiSelect) {
                it.remove();
            }
            photoStream.add("'error'");
        }
    }

    private void dealPhoto(String imagePath) {
        String imageId = UUIDUtils.createId();

        // Keys s, m and l name the small, medium and large circle crops, each written as its own
        // file under imageDir plus a fresh id.
        Map<String, String> images = new HashMap<>(); // 小、中、大三种尺寸的圆形图片
        images.put("s", imageDir + imageId + "/s.jpg");
        images.put("m", imageDir + imageId + "/m.jpg");
        images.put("l", imageDir + imageId + "/l.jpg");
        try {
            ImageCuttingUtils.cutCircleImage(this, Uri.parse("file://" + imagePath), images);
        } catch (final Throwable e) {
            LogUtils.error("error.out", e.getMessage(), e);
            ToastUtils.displayTextShort(0, "图片处理出错，请重试");
            return;
        }
        // Arguments are the base64 of the s, m and l files in that order, with line breaks
        // removed.
        CircleImg circleImg = new CircleImg(FileUtils.fileToBase64(images.get("s")).replace("\n", ""),
                FileUtils.fileToBase64(images.get("m")).replace("\n", ""),
                FileUtils.fileToBase64(images.get("l")).replace("\n", ""));
        // An image whose cutting failed returns above and is never added, so the delivered array
        // can be shorter than the selection.
        circlePhotoStream.add(circleImg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location is configured for repeated updates every 5000 ms, so it is stopped here or it
        // would keep running in the background.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        // The null check on webView guards the layout calls, as webView is assigned in
        // initWebView.
        if (webView != null) {
            webViewLayout.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webViewLayout.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view layout is detached from its parent before it is destroyed.
        rootLayout.removeView(webViewLayout);

        webViewLayout.onDestroy();

        // scanQrReceiver was registered through ReceiverUtils, so it is unregistered the same way;
        // the rest use the activity's own register and unregister.
        if (scanQrReceiver != null) {
            ReceiverUtils.unregisterReceiver(this, scanQrReceiver);
            scanQrReceiver = null;
        }

        // Each receiver is set to null after unregistering so a second pass never unregisters it
        // again, which Android rejects with an exception.
        if (headSetReceiver != null) {
            unregisterReceiver(headSetReceiver);
            headSetReceiver = null;
        }

        if (photoBoxReceiver != null) {
            unregisterReceiver(photoBoxReceiver); //取消注册广播接收器
            photoBoxReceiver = null;
        }

        if (commentBoxReceiver != null) {
            unregisterReceiver(commentBoxReceiver); //取消注册广播接收器
            commentBoxReceiver = null;
        }

        // Releases the location client; the field is not reset, so requestLocal would not rebuild
        // it on this instance.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

        if (chPhotoBoxReceiver != null) {
            unregisterReceiver(chPhotoBoxReceiver); //取消注册广播接收器
            chPhotoBoxReceiver = null;
        }

        if (takePhotoReceiver != null) {
            unregisterReceiver(takePhotoReceiver); //取消注册广播接收器
            takePhotoReceiver = null;
        }

        if (recordVoiceReceiver != null) {
            unregisterReceiver(recordVoiceReceiver); //取消注册广播接收器
            recordVoiceReceiver = null;
        }
        if (wpsSaveReceiver != null) {
            unregisterReceiver(wpsSaveReceiver);
            wpsSaveReceiver = null;
        }
        // Ends any document edit session so no later upload can be tied to this page.
        clearFileEditMode();
    }

    @Override
    protected void onBackPress() {
        // Back goes to webViewLayout; defaultBack, which onActivityBackPress also calls, is used
        // directly only when the layout is missing.
        if (webViewLayout != null) {
            webViewLayout.onBackPress();
        } else {
            defaultBack();
        }
    }

    private void defaultBack() {
        // Restores the more button and hides both quick buttons, which belong to the page being
        // left.
        refreshRightBtn(isHideRightBtn);
        rightBtn.setVisibility(View.GONE);
        quickBtnArea.setVisibility(View.GONE);
        // Order of fallbacks: page-defined back, then WebView history, then closing the activity.
        if (canCustomBack) {
            JsInterface.customBack(webView);
            LogUtils.debug(TAG, "自定义返回事件");
        } else {
            // With no history left, back closes the whole screen.
            if (webView.canGoBack()) {
                webView.goBack();
                LogUtils.debug(TAG, "返回上一层页面");
            } else {
                closeWebView();
                LogUtils.debug(TAG, "关闭webView");
            }
        }
    }

    // Shared by the close button and the last back step.
    private void closeWebView() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void init() {
        // Captured first because the keyboard listener below mutates these params.
        inputParam = (RelativeLayout.LayoutParams) inputBoxLayout.getLayoutParams();

        // Runs before initHead because it sets hideNavigation and isHideRightBtn, which initHead
        // reads.
        initWebView();

        // 广播接收器注册
        initReceiver();

        // The comment box model needs rootLayout and inputBoxLayout, both injected before this
        // point.
        initInputBoxLayout();
        initRightPopupWindow();

        // Wires header buttons and decides header visibility from the flags read above.
        initHead();

        // Moves the comment box above the keyboard while it is open and back to the bottom when it
        // closes.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

            @Override
            public void keyBoardShow(int height) {
                LogUtils.debug(TAG, "输入法弹出");
                // Only the first positive height is kept: heights 800 then 900 leave the margin at
                // 800.
                if (keyBoardHeight == 0 && height > 0) {
                    keyBoardHeight = height;
                }
                LogUtils.info(TAG, "输入法高度：" + keyBoardHeight);
                isKeyboardShowing = true;
                // The box floats exactly keyboardHeight above the bottom of its parent.
                inputParam.bottomMargin = keyBoardHeight;
                inputBoxLayout.setLayoutParams(inputParam);
            }

            @Override
            public void keyBoardHide(int height) {
                LogUtils.debug(TAG, "输入法收起");
                // A zero margin puts the box back at the bottom of the layout.
                isKeyboardShowing = false;
                inputParam.bottomMargin = 0;
                inputBoxLayout.setLayoutParams(inputParam);
            }

        });

    }

    private void initHead() {
        // Header back goes through onBackPress, the same route as the system back key.
        NoDoubleClickListener backListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPress();
            }
        };
        // NoDoubleClickListener stops a double tap from stepping back twice.
        returnBtn.setOnClickListener(backListener);

        // The close button finishes the activity regardless of WebView history.
        closeBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeWebView();
            }
        });
        // Passing true hides the close button on the first page; onPageFinished shows it once
        // history exists.
        refreshLeftTop(true);
        rightBtn.setVisibility(View.GONE);
        quickBtnArea.setVisibility(View.GONE);

        // Popup entries are refreshed before each show, so they always match needCopyBtn.
        moreSelectLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 刷新弹出框的按钮
                resetRightPopupWindow();
                showPopupWindow();
            }
        });

        // Header visibility is decided once here from the flag copied in initWebView.
        if (hideNavigation) {
            frameHead.setVisibility(View.GONE);
        } else {
            frameHead.setVisibility(View.VISIBLE);
        }
    }

    private void initWebView() {
        // The WebView is taken before initialisation so callbacks arriving during startup can
        // already use it.
        webView = webViewLayout.getWebView();
        // The launch intent is passed through, so webViewLayout reads the URL and related extras
        // itself.
        webViewLayout.initWebView(getLoginedUser(), WebViewLayout.COMMON_ACTIVITY, getIntent());
        webViewLayout.setWebViewCallback(this);
        // Registers this activity as the callback before loading, so page events reach it from the
        // first load.
        webViewLayout.startWebView(false);

        // These flags are valid only after initWebView has parsed the intent.
        isHideRightBtn = webViewLayout.isHideRightBtn();
        needCopyBtn = webViewLayout.isNeedCopyBtn();
        canCustomBack = webViewLayout.isCanCustomBack();
        hideNavigation = webViewLayout.isHideNavigation();
        // Both display flags default to false when the launch intent does not carry them.
        fullScreen = getIntent().getBooleanExtra(PARAM_FULL_SCREEN, false);
        needWhiteBatteryBar = getIntent().getBooleanExtra(PARAM_WHITE_BATTERY_BAR, false);

        // 重设页面padding，适配全面屏
        if (fullScreen && hideNavigation) {
            // Full screen without a header: no padding and no top margin, so the page starts at
            // the top edge of the screen.
            webViewLayout.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) webViewLayout.getLayoutParams());
            layoutParams.topMargin = 0;
        } else if (fullScreen) {
            // Full screen with a header: only the header's padding is removed.
            frameHead.setPadding(0, 0, 0, 0);
        } else if (hideNavigation) {
            // Header hidden but not full screen: a status-bar-high top padding keeps the page
            // below the status bar.
            webViewLayout.setPadding(0, AppConstants.StatusBarHeight, 0, 0);
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) webViewLayout.getLayoutParams());
            layoutParams.topMargin = 0;
        }

        // 设置状态栏颜色为白色
        if (needWhiteBatteryBar) {
            // false is passed so the status bar does not use the dark theme, matching
            // PARAM_WHITE_BATTERY_BAR.
            StatusBarUtil.setStatusBarDarkTheme(this, false);
        }
    }

    private void initReceiver() {
        // 注册扫描二维码或条形码后的广播接收器
        scanQrReceiver = new BroadcastReceiver() {

            // Answers a native scan with the scanValue extra; broadcasts without that extra are
            // ignored.
            @Override
            public void onReceive(Context context, Intent intent) {
                // The value is JSON-quoted, so abc"d becomes doAfterScan("abc\"d");.
                if (intent != null && intent.hasExtra("scanValue")) {
                    String scanValue = intent.getStringExtra("scanValue");
                    if (webView != null) {
                        String jsStr = "doAfterScan(" + JSON.toJSONString(scanValue) + ");";
                        JsInterface.doJs(webView, jsStr);
                    }
                }
            }
        };
        // Registered through ReceiverUtils with the webview scan action, which onDestroy mirrors.
        ReceiverUtils.registerReceiver(this, scanQrReceiver, Constants.ACTION_WEBVIEW_SCAN_QRCODE);

        // 接收耳机广播事件
        headSetReceiver = new BroadcastReceiver() {

            // Pauses page media when headphones are lost, either by wire or by Bluetooth.
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // On any Bluetooth headset change the adapter's HEADSET profile state is checked;
                // only a fully disconnected state pauses media.
                if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    // 蓝牙耳机断开时停止播放音频或视频
                    if (BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET) ==
                            BluetoothHeadset.STATE_DISCONNECTED && webView != null) {
                        JsInterface.doJs(webView, "pauseVideoAndAudio();");
                    }
                } else if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) { // 用户插入或者拔出有线耳机
                    // For ACTION_HEADSET_PLUG, state 0 means unplugged and 1 plugged, so only
                    // unplugging pauses media.
                    if (intent.getIntExtra("state", 0) == 0) {
                        //有线耳机断开
                        if (webView != null) {
                            JsInterface.doJs(webView, "pauseVideoAndAudio();");
                        }
                    }
                }

            }
        };
        // One filter carries both the wired and the Bluetooth actions.
        IntentFilter headSetFilter = new IntentFilter();
        headSetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        headSetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headSetReceiver, headSetFilter);

        // Photo box request from the page: camera or album, answered through doAfterPhoto.
        photoBoxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // An empty id ends the request silently; the count defaults to 9.
                photoUniqueId = intent.getStringExtra(JsInterface.PARAM_UNIQUE_ID);
                photoNum = intent.getIntExtra(JsInterface.PARAM_PHOTO_NUM, 9); // 默认是9
                if (Validators.isEmpty(photoUniqueId)) {
                    return;
                }
                // A new popup is built for every request.
                initPhotoWindow();
                dialog.show();
            }
        };
        registerReceiver(photoBoxReceiver, new IntentFilter(Constants.ACTION_TEAM_PHOTO_BOX));

        // Shows or hides the native comment box as the page asks.
        commentBoxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Type 1 needs a page id to answer with; type 0 works without one; any other type
                // does nothing.
                commentUniqueId = intent.getStringExtra(JsInterface.PARAM_UNIQUE_ID);
                int commentType = intent.getIntExtra(JsInterface.PARAM_COMMENT_TYPE, 0);
                if (commentType == 1 && Validators.isEmpty(commentUniqueId)) {
                    return;
                }
                // Type 0 hides the box and the keyboard and drops any typed text.
                if (commentType == 0) {
                    inputBoxLayout.setVisibility(View.GONE);
                    setSoftInputStatus(content, false);
                    content.setText("");
                } else if (commentType == 1) {
                    inputBoxLayout.setVisibility(View.VISIBLE);
                    initInputBox();
                    content.setText("");
                }
            }
        };
        registerReceiver(commentBoxReceiver, new IntentFilter(Constants.ACTION_TEAM_COMMENT_BOX));

        // Album-only request answered with circle images through doAfterSelectPhoto.
        chPhotoBoxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                photoUniqueId = intent.getStringExtra(JsInterface.PARAM_UNIQUE_ID);
                photoNum = intent.getIntExtra(JsInterface.PARAM_PHOTO_NUM, 9); // 默认是9
                if (Validators.isEmpty(photoUniqueId)) {
                    return;
                }
                // Storage permission is checked, not requested; without it only a toast is shown.
                if (!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)) {
                    ToastUtils.displayTextShort(1, "没有文件读写权限，无法正常使用相册");
                    return;
                }
                // Request code 3 routes the result to the circle-image path, with at most photoNum
                // images.
                ImageContextUtils.getMediaStoreImageForMulti(CommonWebViewActivity.this, 3, photoNum);
            }
        };
        registerReceiver(chPhotoBoxReceiver, new IntentFilter(Constants.ACTION_CHOSE_PHOTO_BOX));

        // Camera-only request answered with a circle image through doAfterSelectPhoto.
        takePhotoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                photoUniqueId = intent.getStringExtra(JsInterface.PARAM_UNIQUE_ID);
                if (Validators.isEmpty(photoUniqueId)) {
                    return;
                }
                // Storage must be mounted and readable before the camera is launched.
                String status = Environment.getExternalStorageState();
                if (!status.equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(1, "SD卡不存在");
                    return;
                }
                if (!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)) {
                    ToastUtils.displayTextShort(1, "没有文件读写权限，无法正常使用拍照");
                    return;
                }
                // First tap without camera permission asks for it and launches nothing; later taps
                // either toast or, once granted, open the camera, so the user taps again after
                // granting.
                boolean isAllowedCamera = PermissionManager.checkPermission(CommonWebViewActivity.this, Manifest.permission.CAMERA);
                if (!cameraClick && !isAllowedCamera) {
                    PermissionManager.cameraPermission(CommonWebViewActivity.this);
                    cameraClick = true;
                } else {
                    if (!cameraClick) {
                        cameraClick = true;
                    }
                    if (!isAllowedCamera) {
                        ToastUtils.displayTextShort(1, "没有相机权限，无法正常使用拍照");
                    } else {
                        // Request code 4 sends the shot to the circle-image path.
                        ImageContextUtils.getImageFromCamera(CommonWebViewActivity.this, 4);
                    }
                }
            }
        };
        registerReceiver(takePhotoReceiver, new IntentFilter(Constants.ACTION_TAKE_PHOTO));

        // Voice request: records with VoiceWindowUtils and returns the audio as base64 through
        // doAfterVoice.
        recordVoiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The recording also answers with photoUniqueId, shared with the photo receivers.
                photoUniqueId = intent.getStringExtra(JsInterface.PARAM_UNIQUE_ID);
                String audioFormat = intent.getStringExtra(JsInterface.PARAM_AUDIO_FORMAT);
                if (Validators.isEmpty(photoUniqueId)) {
                    return;
                }
                // The first lambda asks for the recording permission; the last one receives the
                // finished file name and duration.
                voiceDialog = VoiceWindowUtils.show(context, 90,
                        () -> PermissionManager.recordPermission(CommonWebViewActivity.this), null,
                        (fileName, duration, extra) -> {
                                    // The recorder's output is expected at the voice dir plus
                                    // fileName plus .amr; the .mp3 name is where conversion
                                    // writes.
                                    String dir = com.selmelia.jyt.tool.utils.FileUtils.getVoiceDir(JytApplication.getContext());
                                    String amrName = dir + fileName + ".amr";
                                    String mp3Name = dir + fileName + ".mp3";
                                    File file = new File(amrName);
                                    // For audioFormat "h5" the amr file is converted and the mp3
                                    // is sent once conversion calls back; any other value sends
                                    // the amr as recorded.
                                    if ("h5".equals(audioFormat)) {
                                        setAndroidAudioConverterUtils(url -> handler.post(() -> {
                                            if (webView != null) {
                                                String audioStream = FileUtils.fileToBase64(mp3Name).replace("\n", "");
                                                // The id is JSON-quoted, the base64 is single-quoted
                                                // and duration is inserted as it is, giving
                                                // doAfterVoice("p1", 'SUQz', 12);.
                                                String jsStr = "doAfterVoice(" + JSON.toJSONString(photoUniqueId) + ", '" + audioStream + "', " + duration + ");";
                                                LogUtils.debug(TAG, "voiceStream:" + audioStream);
                                                JsInterface.doJs(webView, jsStr);
                                            }
                                        }), file, CommonWebViewActivity.this);

                                    } else {
                                        handler.post(() -> {
                                            if (webView != null) {
                                                String audioStream = FileUtils.fileToBase64(amrName).replace("\n", "");
                                                String jsStr = "doAfterVoice(" + JSON.toJSONString(photoUniqueId) + ", '" + audioStream + "', " + duration + ");";
                                                LogUtils.debug(TAG, "voiceStream:" + audioStream);
                                                JsInterface.doJs(webView, jsStr);
                                            }
                                        });
                                    }
                            // The recording dialog is closed 100 ms after the result is handled.
                            handler.postDelayed(() -> voiceDialog.dismiss(), 100);
                        });
                voiceDialog.setCanceledOnTouchOutside(true);
                voiceDialog.setCancelable(true);
                voiceDialog.show();
            }
        };
        registerReceiver(recordVoiceReceiver, new IntentFilter(Constants.ACTION_RECORD_VOICE));

        // Handles the save broadcast from the external document editor started by
        // editAndUploadFile.
        wpsSaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // Extras OpenFile and SavePath; only SavePath is used, and an empty one is logged
                // and dropped.
                String openFile = intent.getStringExtra("OpenFile");
                String savePath = intent.getStringExtra("SavePath");
                LogUtils.info(TAG, "wpsSaveReceiver--openFile：" + openFile + "，savePath：" + savePath);
                if (Validators.isEmpty(savePath)) {
                    LogUtils.error(TAG, "wps保存后通知--savePath：" + savePath);
                    return;
                }
                // 只上传正在编辑的、交给wps编辑的文档目录里的文件
                if (Validators.isEmpty(editFileUrl) || !JsInterface.isInsideDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath(), savePath)) {
                    LogUtils.error(TAG, "wps保存后通知--不是正在编辑的文件：" + savePath);
                    return;
                }
                // Uploads the saved file to the URL of the current edit session; uploadEditedFile
                // then ends that session.
                uploadEditedFile(editFileUrl, savePath);
            }
        };
        // Listens for SAVE_BROAD_FILTER, the action that editAndUploadFile's SEND_SAVE_BROAD extra
        // pairs with.
        registerReceiver(wpsSaveReceiver, new IntentFilter(SAVE_BROAD_FILTER));
    }

    // Configures the shared converter from getAndroidAudioConverter with a context, a result
    // callback and the source file, then starts conversion; the callback receives the output URL.
    public void setAndroidAudioConverterUtils(AndroidAudioConverterUtils.AndroidAudioConverterUrl androidAudioConverterUrl, File file, Context context) {
        AndroidAudioConverterUtils.getAndroidAudioConverter().setContext(context).setAndroidAudioConverterUrl(androidAudioConverterUrl).setUrl(file).start();
    }

    // Text wins over icon: a non-empty txt shows the text button, else a non-empty iconUrl shows
    // the icon button, else both are hidden.
    @Override
    public void addQuickButton(final String iconUrl, final String txt, final String func) {
        // Clicking runs func plus "();" through JsInterface.doJs, so func "share" runs share();.
        if (!Validators.isEmpty(txt)) {
            // Listeners are set at once while visibility changes are posted to the main handler,
            // so this can be called off the main thread.
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String jsStr = func + "();";
                    JsInterface.doJs(webView, jsStr);
                }
            });
            // The icon button loses its listener so only the visible button acts.
            quickBtnArea.setOnClickListener(null);
            // Text is cut by StringUtil.cutOut to 6 before display.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rightBtn.setText(StringUtil.cutOut(txt, 6, ""));
                    rightBtn.setVisibility(View.VISIBLE);
                    quickBtnArea.setVisibility(View.GONE);
                }
            });
        } else if (!Validators.isEmpty(iconUrl)) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
            // The text button loses its listener so only the icon button acts.
            rightBtn.setOnClickListener(null);
            quickBtnArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String jsStr = func + "();";
                    JsInterface.doJs(webView, jsStr);
                }
            });
            // The icon is downloaded on a background thread and set on the button through
            // quickBtn.post; an IOException is only printed and the button keeps its old
            // background.
            ThreadUtils.schedule(new Runnable() {
                public void run() {
                    // try-with-resources closes the stream whether or not decoding succeeds.
                    try (InputStream in = new URL(iconUrl).openStream()) {
                        Drawable drawable = Drawable.createFromStream(in, "");
                        quickBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                quickBtn.setBackgroundDrawable(drawable);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            // With neither text nor icon, both buttons are hidden.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    // Nonzero hides the more button and zero shows it; the change is posted to the main thread.
    @Override
    public void hideRightButton(int isHideRight) {
        handler.post(() -> refreshRightBtn(isHideRight != 0));
    }

    // Every navigation hides the page's quick buttons and the more button; onPageFinished restores
    // the more button, while the quick buttons stay hidden until the new page sets them.
    @Override
    public void shouldOverrideUrlLoading(String url) {
        rightBtn.setVisibility(View.GONE);
        quickBtnArea.setVisibility(View.GONE);

        moreSelectLayout.setVisibility(View.GONE);
    }

    // INVISIBLE keeps the close button's space in the header, so the header layout stays the same
    // when it appears.
    private void refreshLeftTop(boolean onMain) {
        closeBtn.setVisibility(onMain ? View.INVISIBLE : View.VISIBLE);
    }

    private void refreshRightBtn(boolean isHide) {
        moreSelectLayout.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    // WebViewCallback hook for back; it runs the same fallback chain as the header back button.
    @Override
    public void onActivityBackPress() {
        defaultBack();
    }

    @Override
    public void onPageStarted() {

    }

    // Runs when a page has loaded: the close button shows once back history exists and the more
    // button follows isHideRightBtn.
    @Override
    public void onPageFinished() {
        // canGoBack false means this is the first page, which passes true and hides the close
        // button.
        refreshLeftTop(!webView.canGoBack());
        refreshRightBtn(isHideRightBtn);

        // 按当前url恢复页面标题
        String newTitle = titles.get(webView.getUrl());
        // A title recorded for this URL by onReceivedTitle is restored, e.g. going back to page A
        // shows A's title again; a missing entry leaves the current text.
        if (!Validators.isEmpty(newTitle)) {
            title.setText(newTitle);
        }
    }

    // Answers the WebView's geolocation request for an origin; the third invoke argument is false,
    // so the WebView does not keep the decision.
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The wrapper lets the dismiss listener answer this prompt's own origin and callback.
        locationCallback = new LocationCallback() {
            @Override
            public void locationPermission(boolean allowed) {
                if (allowed) {
                    callback.invoke(origin, true, false);
                } else {
                    callback.invoke(origin, false, false);
                }
            }
        };

        // When fine location is already allowed the page is answered at once and no popup is
        // shown.
        if (PermissionManager.isAllowed(CommonWebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            callback.invoke(origin, true, false);
            return;
        }
        // The popup is built on first use and then reused for later prompts.
        if (locationDialog == null) {
            initLocationPopupWindow();
        }
        // Reset so that closing the popup by touching outside it reports refusal.
        locationAllowed = false;
        final View contentView = locationDialog.getContentView();

        TextView tip = contentView.findViewById(R.id.tip);
        Button refuseLocationBtn = contentView.findViewById(R.id.refuseBtn);
        Button agreeLocationBtn = contentView.findViewById(R.id.agreeBtn);

        // Every way of closing (refuse, agree, outside touch, permission result) ends here, so the
        // page always gets exactly one answer.
        locationDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 返回执行回调，解决点击其他部分直接关闭popup不返回值的情况
            @Override
            public void onDismiss() {
                LogUtils.debug(TAG, "询问地理位置popupWindow onDismiss，locationAllowed：" + locationAllowed);
                if (locationCallback != null) {
                    locationCallback.locationPermission(locationAllowed);
                }
            }
        });
        // The origin is shown in the tip so the user sees which site asks.
        tip.setText(origin + "需要获取您的地理位置");
        refuseLocationBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LogUtils.debug(TAG, "拒绝地理位置");
                locationAllowed = false;
                locationDialog.dismiss();
            }
        });
        agreeLocationBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                LogUtils.debug(TAG, "允许地理位置");
                // When requestPermissions returns true the permission is in place and the popup
                // closes as allowed; otherwise on Android M and later the popup stays open until
                // onRequestPermissionsResult sets the answer and dismisses it.
                if (PermissionManager.requestPermissions(CommonWebViewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_REQUEST)) {
                    locationAllowed = true;
                    locationDialog.dismiss();
                } else {
                    // Below Android M no runtime permission exists, so the request counts as
                    // allowed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        locationAllowed = true;
                        locationDialog.dismiss();
                    }
                }
            }
        });
        // Shown at the bottom of rootLayout.
        locationDialog.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    // Hook stored in locationCallback that carries the user's final choice to the WebView
    // callback.
    private interface LocationCallback {
        void locationPermission(boolean allowed);
    }

    // Titles are stored per URL so onPageFinished can bring them back on history navigation.
    @Override
    public void onReceivedTitle(WebView view, String title) {
        CommonWebViewActivity.this.title.setText(title);
        titles.put(view.getUrl(), title);
    }

    // Older chooser path that gets a single Uri; any pending request is first answered with null
    // so two callbacks never wait at once.
    @Override
    public void openFileChooser(ValueCallback<Uri> returnMsg, String acceptType) {
        LogUtils.debug(TAG, "openFileChooser--> acceptType：" + acceptType);
        clearFileUploadMsg();
        mUploadMessage = returnMsg;
        // An empty accept type is treated as an image request.
        if (Validators.isEmpty(acceptType)) {
            acceptType = "image/*";
        }
        dealFileUpload(acceptType, false);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onShowFileChooser(ValueCallback<Uri[]> returnMsg, WebChromeClient.FileChooserParams chooserParams) {
        clearFileUploadMsg();
        mUploadMessage = returnMsg;
        String[] acceptTypes = chooserParams.getAcceptTypes();
        String acceptType;
        if (acceptTypes == null) {
            acceptType = "image/*";
        } else {
            acceptType = acceptTypes[0];
        }
        LogUtils.debug(TAG, "onShowFileChooser--> acceptType：" + acceptType);
        dealFileUpload(acceptType, true);
    }

    // 高德定位
    private AMapLocationClient mLocationClient;
    // Built once by initOption and reused; mLocationClient above is likewise built once by
    // initClient.
    private AMapLocationClientOption mLocationOption;

    // A null location or a latitude or longitude exactly 0.0 counts as failure; otherwise the fix
    // is sent to the page and logged.
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation == null) {
            relocationFailed();
            return;
        }
        if (amapLocation.getLatitude() == 0.0 || amapLocation.getLongitude() == 0.0) {
            relocationFailed();
            return;
        }
        reLocationSuccess(amapLocation);
        LogUtils.debug(TAG, getLocationStr(amapLocation));
    }

    private void initInputBoxLayout() {
        // The send button of the comment box calls sendComment.
        inputBoxModel = new InputBoxModel(this, 5, rootLayout, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick() {
                sendComment();
            }
        });
    }

    // Sends the trimmed comment to the page and closes the box; empty or too long text only shows
    // a toast.
    private void sendComment() {
        String newStr = content.getEditableText().toString().trim();
        if (newStr.equals("")) {
            ToastUtils.displayTextShort(1, "亲，写点啥呗");
            return;
        }
        // Length is measured with StringUtil.getRealLength and must not exceed 1000.
        int length = StringUtil.getRealLength(newStr);
        if (length > 1000) {
            ToastUtils.displayTextShort(1, "文字内容不能超过500个汉字");
            return;
        }
        if (webView != null) {
            // Both values are JSON-quoted, so the text hi "x" for id c1 becomes
            // doAfterComment("c1","hi \"x\"");.
            String jsStr = "doAfterComment(" + JSON.toJSONString(commentUniqueId) + "," + JSON.toJSONString(newStr) + ");";
            JsInterface.doJs(webView, jsStr);
        }
        // The box closes only after a send; a null webView still clears the text.
        content.setText("");
        inputBoxLayout.setVisibility(View.GONE);
        setSoftInputStatus(content, false);
    }

    /**
     * 输入框初始化
     */
    private void initInputBox() {
        // The field is made focusable and focused before the keyboard is asked for, so the
        // keyboard attaches to it.
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        setSoftInputStatus(content, true);
    }

    // 初始化照片选中窗口
    private void initPhotoWindow() {
        // The item names and the onClicks list are matched by position: first the camera item,
        // then the album item.
        String[] itemName = {getResources().getString(R.string.poput_pat), getResources().getString(R.string.poput_pic)};
        List<PopupWindowUtils.OnPopupItemClick> onClicks = new ArrayList<>();
        // Camera item: same checks and cameraClick rule as takePhotoReceiver, but launching
        // through takePhoto with request code 2.
        onClicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                String status = Environment.getExternalStorageState();
                if (!status.equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(1, "SD卡不存在");
                    return;
                }
                if (!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)) {
                    ToastUtils.displayTextShort(1, "没有文件读写权限，无法正常使用拍照");
                    return;
                }
                boolean isAllowedCamera = PermissionManager.checkPermission(CommonWebViewActivity.this, Manifest.permission.CAMERA);
                if (!cameraClick && !isAllowedCamera) {
                    PermissionManager.cameraPermission(CommonWebViewActivity.this);
                    cameraClick = true;
                } else {
                    if (!cameraClick) {
                        cameraClick = true;
                    }
                    if (!isAllowedCamera) {
                        ToastUtils.displayTextShort(1, "没有相机权限，无法正常使用拍照");
                    } else {
                        takePhoto();
                    }
                }
            }
        });
        // Album item: request code 1 routes the result to compressImage with a hint, answering
        // through doAfterPhoto.
        onClicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                if (!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)) {
                    ToastUtils.displayTextShort(1, "没有文件读写权限，无法正常使用相册");
                    return;
                }
                ImageContextUtils.getMediaStoreImageForMulti(CommonWebViewActivity.this, 1, photoNum);
            }
        });
        // Stored in dialog so takePhoto can close it after the camera starts.
        dialog = PopupWindowUtils.show(this, itemName, onClicks, "", null, true);
    }

    // 启动相机
    private void takePhoto() {
        // Request code 2 sends the shot to the compressed-photo path.
        ImageContextUtils.getImageFromCamera(CommonWebViewActivity.this, 2);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 右上角弹出框显示内容
     */
    private void initRightPopupWindow() {
        // Inflates the share layout and sends clicks from every child of other_option and from
        // cancel to onClick(View), which then closes the popup.
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout inflate = (LinearLayout) inflater.inflate(R.layout.share, null);
        LinearLayout optionLayout = inflate.findViewById(R.id.other_option);
        Button btnCancel = inflate.findViewById(R.id.cancel);
        for (int i = 0; i < optionLayout.getChildCount(); i++) {
            optionLayout.getChildAt(i).setOnClickListener(this);

        }
        btnCancel.setOnClickListener(this);

        // Passing true makes the popup focusable, so back and outside touches reach it.
        rightPopWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        rightPopWindow.setOutsideTouchable(true);
        rightPopWindow.setTouchable(true);

        // The overlay is hidden through a post so it happens after the popup's own dismissal.
        rightPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                foreGround.post(new Runnable() {
                    @Override
                    public void run() {
                        foreGround.setVisibility(View.GONE);
                    }
                });
            }
        });

        // A background drawable is set so outside touches dismiss the popup.
        rightPopWindow.setBackgroundDrawable(new BitmapDrawable());
        rightPopWindow.setAnimationStyle(R.style.anim_popupwindow);

    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow() {

        // Does nothing until initRightPopupWindow has run.
        if (rightPopWindow == null) {

            return;
        }
        rightPopWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

        // The overlay appears alongside the popup and is hidden by its dismiss listener.
        foreGround.post(new Runnable() {
            @Override
            public void run() {
                foreGround.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void showWebViewPageByUrl(Context context, String url) {

        // Defaults: right button hidden, navigation shown.
        showWebViewPageByUrl(context, url, true, false);
    }

    public static void showWebViewPageByUrl(Context context, String url, boolean hideRightBtn) {
        // Navigation is shown by default.
        showWebViewPageByUrl(context, url, hideRightBtn, false);
    }

    public static void showWebViewPageByUrl(Context context, String url, boolean hideRightBtn, boolean hideNavigation) {
        // Full screen and white battery bar are not set here, so initWebView reads false for both.
        Intent intent = new Intent();
        intent.setClass(context, CommonWebViewActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_HIDE_RIGHT_BTN, hideRightBtn);
        intent.putExtra(PARAM_HIDE_NAVIGATION, hideNavigation);
        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NO_USER_ACTION.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    public static void showWebViewPageByUrl(Context context, String url
            , boolean hideRightBtn
            , boolean hideNavigation
            , boolean isFullScreen
            , boolean needWhiteBatteryBar) {
        Intent intent = new Intent();
        intent.setClass(context, CommonWebViewActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(PARAM_HIDE_RIGHT_BTN, hideRightBtn);
        intent.putExtra(PARAM_HIDE_NAVIGATION, hideNavigation);
        intent.putExtra(PARAM_FULL_SCREEN, isFullScreen);
        // Same launch as above plus the two display flags that initWebView reads itself.
        intent.putExtra(PARAM_WHITE_BATTERY_BAR, needWhiteBatteryBar);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    @Override
    public void scanQr() {
        // The is_from_webview extra marks the scan as started from this page; the result comes
        // back under SAO_YI_SAO.
        Intent scanIntent = new Intent(this, CaptureActivity.class);
        scanIntent.putExtra("is_from_webview", true);
        startActivityForResult(scanIntent, SAO_YI_SAO);
    }

    @Override
    public void outerShare(final String title, final String content, final String icon, final String url) {
        // 分享
        tencent = Tencent.createInstance(AreaPackageConfig.getQQAppId(this), this);

        // The WeChat app id comes from the stored wx_login_app_id property; if it is empty it is
        // requested from the site's mp URL before sharing.
        String wxAppId = (String) getPreferenceModel().getSystemProperties("wx_login_app_id", "", Types.STRING);
        if (!Validators.isEmpty(wxAppId)) {
            wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
            wxApi.registerApp(wxAppId);
            share(title, content, icon, url);
        } else {
            // 如果本地没有微信AppId的则请求接口
            String mpUrl = getLoginedUser().getWebsiteConfig().getMpUrl();
            // On success the fetched id registers the API and sharing continues; on failure only a
            // toast is shown.
            WXHelp.requestWxConfig(this, mpUrl, getPreferenceModel(), new WXHelp.WXResultCallBack() {

                @Override
                public void onSuccess(String appId) {
                    wxApi = WXAPIFactory.createWXAPI(CommonWebViewActivity.this, appId);
                    wxApi.registerApp(appId);
                    share(title, content, icon, url);
                }

                @Override
                public void onFail() {
                    showToastShort("分享失败");
                }
            });
        }
    }

    // Always true, so the SEND_SAVE_BROAD extra is always attached when the WPS_OPEN_CLASS
    // activity is found.
    private boolean needSaveCallback() {
        return true;
    }

    // Same button rules as addQuickButton, but the function runs through a javascript: URL load,
    // so func "onShare" loads javascript:onShare();.
    @Override
    public void setQuickBtn(final String iconUrl, final String txt, final String func) {
        if (!Validators.isEmpty(txt)) {
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The javascript: prefix makes loadUrl run the code in the current page
                    // instead of navigating.
                    String jsStr = "javascript:" + func + "();";

                    webView.loadUrl(jsStr);
                }
            });
            quickBtnArea.setOnClickListener(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rightBtn.setText(StringUtil.cutOut(txt, 6, ""));
                    rightBtn.setVisibility(View.VISIBLE);
                    quickBtnArea.setVisibility(View.GONE);
                }
            });
        } else if (!Validators.isEmpty(iconUrl)) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
            rightBtn.setOnClickListener(null);
            quickBtnArea.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String jsStr = "javascript:" + func + "();";
                    webView.loadUrl(jsStr);
                }
            });
            // Same background icon download as addQuickButton; failures are printed and the old
            // background stays.
            ThreadUtils.schedule(new Runnable() {
                public void run() {
                    try (InputStream in = new URL(iconUrl).openStream()) {
                        Drawable drawable = Drawable.createFromStream(in, "");
                        quickBtn.post(new Runnable() {
                            @Override
                            public void run() {
                                quickBtn.setBackgroundDrawable(drawable);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    quickBtnArea.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    public static final int LOCATION_REQUEST_FOR_JS = 666;

    // Native location for the page: starts positioning at once when permission is in place,
    // otherwise waits for onRequestPermissionsResult with LOCATION_REQUEST_FOR_JS.
    @Override
    public void requestLocalInfo() {
        LogUtils.debug(TAG, "请求地理位置");
        if (PermissionManager.requestPermissions(CommonWebViewActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                LOCATION_REQUEST_FOR_JS)) {
            LogUtils.debug(TAG, "已允许定位权限，开始获取地理位置");
            requestLocal();
        } else {
            // On Android M and later a false return means the system dialog is open, so this call
            // only logs and returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogUtils.debug(TAG, "未获取定位权限");
            } else {
                // android6.0以下版本无需判断用户授权权限，直接获取地理位置
                LogUtils.debug(TAG, "已允许定位权限，开始获取地理位置");
                requestLocal();
            }

        }
    }

    private void initLocationPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The popup view holds the tip text and the refuse and agree buttons that
        // onGeolocationPermissionsShowPrompt wires on every prompt.
        LinearLayout inflate = (LinearLayout) inflater.inflate(R.layout.webview_location, null);

        // Focusable and outside-touchable, so tapping outside dismisses it and reports refusal.
        locationDialog = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        locationDialog.setOutsideTouchable(true);
        locationDialog.setTouchable(true);

        locationDialog.setBackgroundDrawable(new BitmapDrawable());
        locationDialog.setAnimationStyle(R.style.anim_popupwindow);

    }

    // WPS_OPEN_CLASS is the activity name looked for among resolvers, SAVE_BROAD_FILTER is the
    // save action wpsSaveReceiver listens for, SEND_SAVE_BROAD is the extra that asks for that
    // broadcast, and WPS_PACKAGE is the package of the explicit launch.
    private static final String WPS_OPEN_CLASS = "cn.wps.moffice.documentmanager.PreStartActivity2";
    private static final String SAVE_BROAD_FILTER = "cn.wps.moffice.file.save";
    private static final String SEND_SAVE_BROAD = "SendSaveBroad";
    private static final String WPS_PACKAGE = "cn.wps.moffice_eng";

    // Downloads a Word document, opens it in an external editor and records fileUrl so the
    // editor's save broadcast can be uploaded back through the page.
    @Override
    public void editAndUploadFile(String fileName, String fileUrl) {
        // Any earlier edit session ends first, so a failed start here leaves no session behind.
        clearFileEditMode();

        if (Validators.isEmpty(fileName) || Validators.isEmpty(fileUrl)) {
            LogUtils.error(TAG, "editAndUploadFile--fileName或fileUrl为空");
            return;
        }
        String ext = FileUtils.getExtension(fileName);
        LogUtils.debug(TAG, "editAndUploadFile--fileName：" + fileName + "，fileUrl：" + fileUrl + "，ext：" + ext);

        // Only doc and docx are accepted, ignoring case: "a.DOCX" passes and "a.pdf" is logged and
        // dropped.
        if (Validators.isEmpty(ext) || (!ext.equalsIgnoreCase("doc") && !ext.equalsIgnoreCase("docx"))) {
            LogUtils.error(TAG, "editAndUploadFile--编辑的文件不是文档类型");
            return;
        }
        // The file goes to the public Documents directory, the same directory wpsSaveReceiver
        // checks.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        String savePath = path.getAbsolutePath() + "/" + fileName;
        // JsInterface.tryOpenFile downloads fileUrl to savePath and calls back with success or
        // failure.
        JsInterface.tryOpenFile(this, fileName, fileUrl, savePath, true, new CommonCallback() {
            @Override
            public void onFailed(Results results) {
                LogUtils.error(TAG, "editAndUploadFile--文件下载失败");
            }

            @Override
            public void onSuccess(Results results) {
                LogUtils.error(TAG, "editAndUploadFile--文件下载成功");
                // Storage permission is checked, not requested; without it no session starts.
                if (!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)) {
                    LogUtils.error(TAG, "editAndUploadFile--没有存储权限");
                    return;
                }
                boolean needCallback = needSaveCallback();
                LogUtils.info(TAG, "editAndUploadFile--是否需要wps保存广播：" + needCallback);
                // The session begins only once the file is on disk and readable.
                editFileUrl = fileUrl;
                File file = new File(savePath);
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Every accepted extension is opened with the application/msword type.
                String mimeType = "application/msword";
                intent.setDataAndType(Uri.fromFile(file), mimeType);

                // A file Uri is tried first; if nothing resolves it the intent is rebuilt with a
                // FileProvider7 content Uri, and if that also resolves nothing the user is told no
                // editor is available.
                List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
                if (Validators.isEmpty(resolveInfos)) {
                    LogUtils.debug(TAG, "editAndUploadFile--Uri.fromFile(file)没有resolveInfos，尝试FileProvider");
                    FileProvider7.setIntentDataAndType(JytApplication.getContext(), intent, mimeType, file, false);
                    resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
                    if (Validators.isEmpty(resolveInfos)) {
                        LogUtils.error(TAG, "editAndUploadFile--FileProvider.setIntentDataAndType没有resolveInfos");
                        ToastUtils.displayTextLong(1, "无法打开文档，请下载wps");
                        return;
                    }
                }
                // Looks for the activity named WPS_OPEN_CLASS among the apps that can open the
                // file.
                boolean hasWps = false;
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (WPS_OPEN_CLASS.equals(resolveInfo.activityInfo.name)) {
                        hasWps = true;
                        break;
                    }
                }
                LogUtils.info(TAG, "editAndUploadFile--是否安装了wps：" + hasWps);
                // NEW_TASK runs the editor in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                try {
                    // When that activity exists the intent becomes explicit to WPS_PACKAGE with a
                    // file Uri and, when needSaveCallback allows, the SEND_SAVE_BROAD extra;
                    // otherwise any viewer is started with a content Uri.
                    if (hasWps) {
                        intent.setDataAndType(Uri.fromFile(file), mimeType);
                        intent.setClassName(WPS_PACKAGE, WPS_OPEN_CLASS);
                        if (needCallback) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(SEND_SAVE_BROAD, true);
                            intent.putExtras(bundle);
                        }
                    } else {
                        FileProvider7.setIntentDataAndType(JytApplication.getContext(), intent, mimeType, file, false);
                    }
                    // Any launch exception is only printed; the edit session started above stays
                    // set.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Sends a whole saved file to the page as base64, for the page to upload to uploadUrl.
    private void uploadEditedFile(String uploadUrl, String savePath) {
        if (Validators.isEmpty(savePath)) {
            return;
        }
        // An empty base64 result (missing or unreadable file) only logs and returns.
        String fileStream = FileUtils.fileToBase64(savePath);
        if (Validators.isEmpty(fileStream)) {
            LogUtils.error(TAG, "编辑的文件对应的base64n内容为空");
            return;
        }
        // Line breaks are removed so the base64 fits in a single-quoted JS literal.
        fileStream = fileStream.replace("\n", "");
        LogUtils.error(TAG, "开始上传编辑后的文件");
        // The URL is JSON-quoted and the content single-quoted: doUploadEditedFile("u", 'UEsD');.
        String jsStr = "doUploadEditedFile(" + JSON.toJSONString(uploadUrl) + ", '" + fileStream + "');";
        JsInterface.doJs(webView, jsStr);
        LogUtils.error(TAG, "结束上传编辑后的文件");

        // Ends the session, so only the first save after editAndUploadFile is uploaded.
        clearFileEditMode();
    }

    private void clearFileEditMode() {
        editFileUrl = "";
    }

    // Empty or null means no document is being edited, and wpsSaveReceiver ignores saves then.
    private String editFileUrl;

    // The dialog of the latest voice request; its finish callback closes it after 100 ms.
    private Dialog voiceDialog;

    // Builds option and client on first use; a null client means creation failed, which is
    // reported like a failed fix.
    private void requestLocal() {
        initOption();
        initClient();

        if (mLocationClient == null) {
            relocationFailed();
            return;
        }
        mLocationClient.startLocation();
    }

    // Returns early when already built, so the settings are applied once per activity.
    private void initOption() {
        if (mLocationOption != null) {
            return;
        }
        mLocationOption = new AMapLocationClientOption();
        // High accuracy, repeated every 5000 ms with address lookup, active Wi-Fi scan, mock
        // locations rejected, a 10000 ms HTTP timeout and no cache; the repeat mode is why the
        // success path stops the client itself.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocationLatest(false);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setInterval(5000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setHttpTimeOut(10000);
        mLocationOption.setLocationCacheEnable(false);
    }

    private void initClient() {
        if (mLocationClient != null) {
            return;
        }
        // Returns early when already built, so one client serves every request on this screen.
        try {
            // The privacy show and agree calls are made before the client is built; if
            // construction throws, mLocationClient stays null and requestLocal reports failure.
            AMapLocationClient.updatePrivacyShow(getBaseContext(), true, true);
            AMapLocationClient.updatePrivacyAgree(getBaseContext(), true);
            mLocationClient = new AMapLocationClient(getBaseContext());
            mLocationClient.setLocationListener(this);
            mLocationClient.setLocationOption(mLocationOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reLocationSuccess(AMapLocation location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Builds a small JSON object holding longitude and latitude.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("longitude", longitude);
        jsonObj.put("latitude", latitude);
        // The JSON is wrapped in single quotes, so the page receives a string such as
        // returnMobileLocation('{"longitude":116.4,"latitude":39.9}');.
        String jsStr = "returnMobileLocation('" + jsonObj.toJSONString() + "');";

        // Stops after the first valid fix, so one request gives one answer.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        // The script runs on the main thread, as WebView calls require.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 回调前端
                doJS(jsStr);
            }
        });
    }

    // Only a toast is shown; the page is not called.
    private void relocationFailed() {
        ToastUtils.displayTextShort(0, "定位失败，请重试");
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * 定位结果
     * amapLocation.getLocationType()为定位结果来源
     * amapLocation.getLatitude()为纬度
     * amapLocation.getLongitude()为经度
     * amapLocation.getAccuracy()为精度信息
     */
    public static synchronized String getLocationStr(AMapLocation location) {
        // Builds readable text of a fix for the debug log; null input gives null.
        if (null == location) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        //errCode等于0代表定位成功，其他的为定位失败
        if (location.getErrorCode() == 0) {
            // Error code 0 is success; LocationTypeEnum maps the type code to a name.
            sb.append("定位成功").append("\n");
            sb.append("定位类型: " + LocationTypeEnum.getLocationTypeEnum(location.getLocationType()).getName()).append("\n");
            sb.append("经    度    : " + location.getLongitude()).append("\n");
            sb.append("纬    度    : " + location.getLatitude()).append("\n");
            sb.append("精    度    : " + location.getAccuracy() + "米").append("\n");
            sb.append("提供者    : " + location.getProvider()).append("\n");

            sb.append("速    度    : " + location.getSpeed() + "米/秒").append("\n");
            sb.append("角    度    : " + location.getBearing()).append("\n");
            // 获取当前提供定位服务的卫星个数
            sb.append("星    数    : " + location.getSatellites()).append("\n");
            sb.append("国    家    : " + location.getCountry()).append("\n");
            sb.append("省            : " + location.getProvince()).append("\n");
            sb.append("市            : " + location.getCity()).append("\n");
            sb.append("城市编码 : " + location.getCityCode()).append("\n");
            sb.append("区            : " + location.getDistrict()).append("\n");
            sb.append("区域 码   : " + location.getAdCode()).append("\n");
            sb.append("街道   : " + location.getStreet()).append("\n");
            sb.append("门牌号  : " + location.getStreetNum()).append("\n");
            sb.append("地    址    : " + location.getAddress()).append("\n");
            sb.append("兴趣点    : " + location.getPoiName()).append("\n");
            sb.append("AoiName    : " + location.getAoiName()).append("\n");
            sb.append("定位时间: " + DateUtils.currentDate2String()).append("\n");
        } else {
            //定位失败
            sb.append("定位失败").append("\n");
            // On failure the code, the info and the detail text are listed.
            sb.append("错误码:" + location.getErrorCode()).append("\n");
            sb.append("错误信息:" + location.getErrorInfo()).append("\n");
            sb.append("错误描述:" + location.getLocationDetail()).append("\n");
        }
        // Every report ends with the time of the callback.
        sb.append("回调时间: " + DateUtils.currentDate2String()).append("\n");
        return sb.toString();
    }

    private void doJS(String jsStr) {
        // KitKat and later use evaluateJavascript; earlier versions load the code as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(jsStr, null);
        } else {
            jsStr = "javascript:" + jsStr;
            webView.loadUrl(jsStr);
        }
    }

    // The share popup needs the icon as a local file, named by the MD5 of its URL in the temp
    // image directory, so one icon URL is downloaded only once.
    private void share(String title, String content, String icon, String url) {
        ShareWindowUtils.initShareWindow(this);

        String savePath = FileUtils.getTempImageDir(this) + SecurityUtils.encodeByMD5(icon);
        final File file = new File(savePath);
        // A missing icon is downloaded on a background thread before the popup is shown; an
        // existing one is used at once.
        if (!file.exists()) {
            ThreadUtils.schedule(new Runnable() {
                public void run() {
                    FileUtils.loadVoiceUrl(icon, savePath);
                    // 下载完成后更新界面（使用handler）
                    handler.post(new Runnable() {
                        public void run() {
                            ShareWindowUtils.sharePopupWindwShow(CommonWebViewActivity.this, rootLayout,
                                    getLoginedUser().getWebsiteConfig().getMpUrl(), url, content, title, wxApi,
                                    tencent, savePath);
                        }
                    });
                }
            });
        } else {
            handler.post(new Runnable() {
                public void run() {
                    ShareWindowUtils.sharePopupWindwShow(CommonWebViewActivity.this, rootLayout,
                            getLoginedUser().getWebsiteConfig().getMpUrl(), url, content, title, wxApi,
                            tencent, savePath);
                }
            });
        }
    }

    private void clearFileUploadMsg() {
        // Answers any pending chooser request with null so the page is never left waiting.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    private void dealFileUpload(String acceptType, boolean isAndroid5) {

        if ("image/*".equals(acceptType)) {
            showAlbumDialog(acceptType, isAndroid5);
        } else if ("video/*".equals(acceptType) ||
                "video/webank".equals(acceptType)) {
            openVideoChooser(isAndroid5);
        } else {
            openFileChooser(isAndroid5);
        }
    }

    private void showAlbumDialog(String acceptType, boolean isAndroid5) {
        // Camera first, album second, matching the onClicks order.
        String[] itemName = {getResources().getString(R.string.poput_pat), getResources().getString(R.string.poput_pic)};
        List<PopupWindowUtils.OnPopupItemClick> onClicks = new ArrayList<>();
        // Every early exit of the camera item answers the page with null, so the chooser request
        // always ends.
        onClicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                String status = Environment.getExternalStorageState();
                if (!status.equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(1, "SD卡不存在");
                    clearFileUploadMsg();
                    return;
                }
                if (!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)) {
                    ToastUtils.displayTextShort(1, "没有文件读写权限，无法正常使用拍照");
                    clearFileUploadMsg();
                    return;
                }
                // Unlike takePhotoReceiver, a missing camera permission is never requested here,
                // only reported.
                boolean isAllowedCamera = PermissionManager.checkPermission(CommonWebViewActivity.this, Manifest.permission.CAMERA);
                if (!isAllowedCamera) {
                    ToastUtils.displayTextShort(1, "没有相机权限，无法正常使用拍照");
                    clearFileUploadMsg();
                    return;
                }
                File tempDir = new File(FileUtils.getTempImageDir(CommonWebViewActivity.this));
                // While the SHOW_PROTOCOL_DIALOG preference is true, which is also its default
                // when unset, the camera item ends the request with null.
                boolean showProtocolDialog = getPreferenceModel().getBoolean(PreferenceConstants.SHOW_PROTOCOL_DIALOG, true);
                if (showProtocolDialog) {
                    clearFileUploadMsg();
                    return;
                }
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
                // A new UUID-named jpg in the temp directory; both its path and its content Uri
                // are kept for onActivityResult.
                String path = FileUtils.getTempImageDir(CommonWebViewActivity.this) + UUIDUtils.createId() + ".jpg";
                cameraPath = path;
                cameraResult = FileProvider7.getUriForFile(CommonWebViewActivity.this, new File(path));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraResult);
                // On Android N and later the grant flags let the camera app write to the content
                // Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                // The request code records which callback shape onActivityResult must use.
                if (isAndroid5) {
                    startActivityForResult(intent, FILECHOOSER_NEW_RESULTCODE);
                } else {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE);
                }

            }
        });
        // Album item: picks content of the accept type through the system chooser.
        onClicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                if (!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)) {
                    ToastUtils.displayTextShort(1, "没有文件读写权限，无法正常使用相册");
                    clearFileUploadMsg();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(acceptType);
                Intent chooserIntent = Intent.createChooser(intent, "文件选择");
                startActivityForResult(chooserIntent, isAndroid5 ? FILECHOOSER_NEW_RESULTCODE : FILECHOOSER_RESULTCODE);
            }
        });

        // The extra OnPopupItemClick passed here answers null, so closing the popup without
        // choosing still ends the request.
        Dialog dialog = PopupWindowUtils.show(this, itemName, onClicks, true, new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                clearFileUploadMsg();
            }
        }, false);
        dialog.show();
    }

    private void openVideoChooser(boolean isAndroid5) {
        // Storage permission is checked, not requested; without it the request ends with null.
        if (!PermissionManager.checkReadExternalPermission(CommonWebViewActivity.this)) {
            ToastUtils.displayTextShort(1, "没有文件读写权限，无法选择视频");
            clearFileUploadMsg();
            return;
        }
        try {
            // Records a new video rather than picking one; the extras ask for quality 1 and the
            // front camera.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            //是否开启视频压缩
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // 设置允许使用扩展增量权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //使用前置摄像机
            intent.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_FRONT);
            // A launch failure is caught below and answered with null.
            startActivityForResult(intent, isAndroid5 ? FILECHOOSER_NEW_RESULTCODE : FILECHOOSER_RESULTCODE);
        } catch (Exception e) {
            e.printStackTrace();
            clearFileUploadMsg();
        }
    }

    private void openFileChooser(boolean isAndroid5) {
        // Accepts any type; the result is handled like any other chooser result.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        Intent chooserIntent = Intent.createChooser(intent, "文件选择");
        startActivityForResult(chooserIntent, isAndroid5 ? FILECHOOSER_NEW_RESULTCODE : FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onClick(View v) {
        // Handles the right popup entries; after any click, cancel included, the popup is closed.
        switch (v.getId()) {
            // 刷新
            case R.id.refresh:
                LogUtils.debug(TAG, "webView 刷新的地址:" + webView.getUrl());
                webViewLayout.reload();
                // The page is reloaded and the location answer reset.
                locationAllowed = false;
                break;
            // 浏览器打开
            case R.id.open_browser:
                startSystemBrowser(webView.getUrl());
                break;
            // 复制地址
            case R.id.copy:
                ClipboardUse(webView.getUrl());
                break;
            // 关闭按钮
            case R.id.closeBtn:
                closeWebView();
                break;
            default:
                break;
        }
        // Runs after every branch, so each entry closes the popup.
        if (rightPopWindow.isShowing()) {
            rightPopWindow.dismiss();
        }
    }

    /**
     * 按needCopyBtn刷新右上角popupWindow中复制和浏览器打开按钮的显示
     */
    private void resetRightPopupWindow() {
        // Nothing to update until the popup and its content exist.
        if (rightPopWindow == null || rightPopWindow.getContentView() == null) {
            return;
        }
        View view = rightPopWindow.getContentView();
        TextView copyView = view.findViewById(R.id.copy);
        TextView openBrowserView = view.findViewById(R.id.open_browser);
        // Copy and open-in-browser are shown or hidden together.
        if (needCopyBtn) {
            copyView.setVisibility(View.VISIBLE);
            openBrowserView.setVisibility(View.VISIBLE);
        } else {
            copyView.setVisibility(View.GONE);
            openBrowserView.setVisibility(View.GONE);
        }
    }
}
