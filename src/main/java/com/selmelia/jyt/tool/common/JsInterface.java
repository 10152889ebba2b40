/*
 * Bridges JavaScript running in a WebView to the Android host. The page calls the
 * @JavascriptInterface methods, which either act directly or forward to a JSCallBack the host
 * registers. Direct actions are closing the activity, showing images, and opening external apps,
 * browsers or new web pages. onReceiveValue takes a batch of JSON action objects and dispatches
 * each one by its actionType, replying to the page through a Handler-posted loadUrl. The host must
 * call setWebView before the page sends isSoftInstalled, and setJsCallBack before callback-backed
 * methods have any effect; static doJs and customBack run script in any WebView they are given.
 */
package com.selmelia.jyt.tool.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.helper.ActivityHelper;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.selmelia.jyt.tool.entity.PhotoImg;
import com.selmelia.jyt.tool.interfaces.OnBackPressListener;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class JsInterface {

    private static final String TAG = "JsInterface";

    private Activity activity;
    private Context context;

    private WebView webView;
    /**
     * Created in a field initializer, so it posts to the looper of the thread that built this
     * object. onReceiveValue uses it to move its reply into the WebView, because bridge methods
     * run on a background thread while WebView calls belong on the WebView's own thread.
     */
    private Handler handler = new Handler();

    // 右上角按钮默认隐藏
    private boolean hideRightBtn = true;

    /**
     * Stays null until setJsCallBack is called; every forwarding method checks it and silently
     * does nothing while it is null.
     */
    private JSCallBack jsCallBack;

    /**
     * Host-side handlers for page requests that need UI owned by the host; each receives the
     * page's arguments unchanged, except that addQuickButton reorders them.
     */
    public interface JSCallBack {
        void sendExpression(String studentId, String classId);

        void scanQr();

        void outerShare(String title, String content, String icon, String targetUrl);

        void refreshCollectNews(String id, int isCollect);

        void addQuickButton(String iconUrl, String quickName, String callBack);

        void hideRightButton(int isHide);
    }

    /**
     * activity is used for finishing and for opening browsers, while context is used for package
     * lookups, launching apps and opening new pages; both may refer to the same object.
     */
    public JsInterface(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setJsCallBack(JSCallBack jsCallBack) {
        this.jsCallBack = jsCallBack;
    }

    /**
     * 是否隐藏右上角按钮
     */
    public void setHideRightBtn(boolean hideRightBtn) {
        // Read only by navigateTo, which passes it to every page it opens; it does not change the
        // button on the current page.
        this.hideRightBtn = hideRightBtn;
    }

    /**
     * Expects value to be a JSON array of objects such as
     * [{"actionType":"viewImage","urls":[...],"index":0}]; entries are handled in order and
     * unknown actionType values are ignored. Because the outer try wraps the whole loop, an
     * exception in one entry abandons the remaining ones, while startOuterApp catches its own
     * failures so later entries still run.
     */
    @JavascriptInterface
    public void onReceiveValue(String value) {
        LogUtils.debug(TAG, "onReceiveValue--：" + value);
        try {
            JSONArray jArray = JSON.parseArray(value);
            for (int i = 0; i < jArray.size(); i++) {
                JSONObject object = jArray.getJSONObject(i);
                LogUtils.info(TAG, "webView页面请求数据====" + object.toJSONString());
                String actionType = object.getString("actionType");
                if (TextUtils.equals("viewImage", actionType)) {
                    // The whole action object is handed over, so viewImages reads its urls and
                    // index fields directly.
                    viewImages(object.toJSONString());
                } else if (TextUtils.equals("windowClose", actionType)) {
                    // Unlike the windowClose bridge method, this finishes the activity without
                    // letting an OnBackPressListener intercept.
                    if (activity != null) {
                        activity.finish();
                    }
                } else if (TextUtils.equals("isSoftInstalled", actionType)) {
                    // 判断应用是否已安装
                    String softName = object.getString("name");
                    PackageInfo packageInfo = ContextUtils.getPackageInfo(context, softName);
                    // Sent as an empty {} when the package is not found, so the page tells absence
                    // by the missing vCode and vName.
                    final JSONObject json = new JSONObject();
                    if (packageInfo != null) {
                        json.put("vCode", packageInfo.versionCode);
                        json.put("vName", packageInfo.versionName);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the Handler's thread and needs setWebView to have been
                            // called first, otherwise webView is null here.
                            webView.loadUrl("javascript:doAfterCheckInstalled('" + json.toString() + "');");
                        }
                    });

                } else if (TextUtils.equals("startOuterApp", actionType)) {
                    // {"action":"","category":"","urlParams":[{ "key":"", "value":""}]}

                    try {
                        // action
                        String action = object.getString("action");
                        if (Validators.isEmpty(action)) {
                            // An entry without an action is skipped rather than building an Intent
                            // with no action.
                            continue;
                        }
                        // category
                        String category = object.getString("category");
                        Intent intent = new Intent();
                        intent.setAction(action);
                        // 网页只能打开声明了可从浏览器启动的页面
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        if (!Validators.isEmpty(category)) {
                            intent.addCategory(category);
                        }
                        // urlParams
                        JSONArray jsonArray = object.getJSONArray("urlParams");
                        if (!Validators.isEmpty(jsonArray)) {
                            for (int j = 0; j < jsonArray.size(); j++) {
                                JSONObject paramObj = jsonArray.getJSONObject(j);
                                if (paramObj != null) {
                                    String paramKey = paramObj.getString("key");
                                    String paramValue = paramObj.getString("value");
                                    // Only pairs with both a non-empty key and a non-empty value
                                    // become string extras; the rest are dropped.
                                    if (!Validators.isEmpty(paramKey) && !Validators.isEmpty(paramValue)) {
                                        intent.putExtra(paramKey, paramValue);
                                    }
                                }
                            }
                        }
                        // Started through context; when no activity matches, the exception is
                        // caught and a short failure toast is shown.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error("error---JsInterface---", e.getMessage());
                        ToastUtils.displayTextShort(1, "启动失败");
                    }

                } else if (TextUtils.equals("openBrowser", actionType)) {
                    // {"url":"","packageName":"com.tencent.mtt","downLoadUrl":""}
                    String url = JsonEntityUtils.getNotNullString(object, "url");
                    String packageName = JsonEntityUtils.getNotNullString(object, "packageName");
                    String downLoadUrl = JsonEntityUtils.getNotNullString(object, "downLoadUrl");

                    // With no package named there is nothing to check, so the url is opened by
                    // whatever handles it.
                    if (Validators.isEmpty(packageName)) {
                        LogUtils.debug(TAG, "包名为空，直接打开url地址");
                        openOuterWeb(url);
                        continue;
                    }

                    // For example, with packageName set and that app missing, downLoadUrl is
                    // opened instead of url.
                    boolean isInstall = isPkgInstalled(context, packageName);
                    if (isInstall) {
                        LogUtils.debug(TAG, "应用已安装，直接打开url地址");
                        openOuterWeb(url);
                        continue;
                    } else {
                        LogUtils.debug(TAG, "应用未安装，打开应用下载地址");
                        openOuterWeb(downLoadUrl);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("error---JsInterface---", e.getMessage());
        }
    }

    /**
     * 检测是否安装目标应用
     *
     * @param context 上下文
     * @param pkgName 需要检测的包名
     * @return true：已安装
     */
    private static boolean isPkgInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no extra package details; a missing package throws
            // NameNotFoundException, which leaves packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    private void openOuterWeb(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The new-task flag starts the external viewer in its own task; any failure to parse
            // or resolve the url is caught and only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "打开外部浏览器失败：" + url);
        }
    }

    /**
     * Opens url in a new CommonWebViewActivity and passes on hideRightBtn. Only the string "1"
     * hides the navigation bar: "0", null, or text that Integer.parseInt rejects all leave the
     * value 0.
     */
    @JavascriptInterface
    public void navigateTo(String url, String hideNavigationBar) {
        LogUtils.debug(TAG, "navigateTo--url：" + url + "，hideNavigationBar：" + hideNavigationBar);
        if (Validators.isEmpty(url)) {
            LogUtils.debug(TAG, "跳转地址为空");
            return;
        }
        int hideNavigationValue = 0;
        try {
            hideNavigationValue = Integer.parseInt(hideNavigationBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonWebViewActivity.showWebViewPageByUrl(context, url, hideRightBtn, hideNavigationValue == 1);
    }

    @JavascriptInterface
    public void gotoSendExpressionActivity(String studentId, String classId) {
        LogUtils.debug(TAG, "gotoSendExpressionActivity--studentId：" + studentId + "，classId：" + classId);
        if (jsCallBack != null) {
            jsCallBack.sendExpression(studentId, classId);
        }
    }

    @JavascriptInterface
    public void gotoScanBarCodeActivity() {
        LogUtils.debug(TAG, "gotoScanBarCodeActivity");
        if (jsCallBack != null) {
            jsCallBack.scanQr();
        }
    }

    /**
     * When the activity implements OnBackPressListener, closing is handled like a back press;
     * otherwise the activity finishes directly.
     */
    @JavascriptInterface
    public void windowClose() {
        LogUtils.debug(TAG, "windowClose");
        if (activity != null) {
            if (activity instanceof OnBackPressListener) {
                ((OnBackPressListener) activity).onBackPress();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Expects {"urls":[...],"index":n} and returns quietly with a log line when the text, the
     * parsed object or the url list is empty or unparsable.
     */
    @JavascriptInterface
    public void viewImages(String json) {
        LogUtils.debug(TAG, "viewImages：" + json);
        if (Validators.isEmpty(json)) {
            LogUtils.debug(TAG, "json串为空");
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "json转换出错");
            return;
        }

        if (jsonObject == null) {
            LogUtils.debug(TAG, "json对象为空");
            return;
        }

        JSONArray jsonArray = jsonObject.getJSONArray("urls");
        if (Validators.isEmpty(jsonArray)) {
            LogUtils.debug(TAG, "图片urls为空");
            return;
        }
        List<String> listUrl = JSONArray.parseArray(jsonArray.toJSONString(), String.class);
        if (Validators.isEmpty(listUrl)) {
            LogUtils.debug(TAG, "图片urls为空");
            return;
        }

        // A missing index reads as 0 and out-of-range values are clamped, so with three urls 5
        // becomes 2 and -1 becomes 0.
        int index = jsonObject.getIntValue("index");
        if (index < 0) {
            index = 0;
        } else if (index > listUrl.size() - 1) {
            index = listUrl.size() - 1;
        }
        // 预览图片
        ArrayList<PhotoImg> photos = new ArrayList<>();
        for (String url : listUrl) {
            // Each image carries only its url; the other constructor fields are left empty or
            // zero.
            PhotoImg p = new PhotoImg("", "", 0, url, "", 0L, false, false, "");
            photos.add(p);
        }
        ActivityHelper.gotoViewImageActivity(context, index, "", photos, 0, 0);
    }

    @JavascriptInterface
    public void outerShare(String title, String content, String icon, String targetUrl) {
        LogUtils.debug(TAG, "outerShare：title:" + title + ",content:" + content + ",icon:" + icon + ",targetUrl:" + targetUrl);
        if (jsCallBack != null) {
            jsCallBack.outerShare(title, content, icon, targetUrl);
        }
    }

    /**
     * Only logs its arguments; no further action is taken.
     */
    @JavascriptInterface
    public void orderCombo(String stuId, String moduleCode) {
        LogUtils.debug(TAG, "orderCombo：stuId:" + stuId + ",moduleCode:" + moduleCode);
    }

    @JavascriptInterface
    public void refreshCollectNews(String id, int isCollect) {
        LogUtils.debug(TAG, "refreshCollectNews：id：" + id + "，isCollect：" + isCollect);
        if (jsCallBack != null) {
            jsCallBack.refreshCollectNews(id, isCollect);
        }
    }

    /**
     * @param quickName 按钮名称
     * @param iconUrl   菜单图标获取的url
     * @param callBack  点击事件
     */
    @JavascriptInterface
    public void addQuickButton(String quickName, String iconUrl, String callBack) {
        // The page passes the name first but JSCallBack.addQuickButton takes the icon url first,
        // so the two are swapped here; callBack is passed through untouched.
        LogUtils.debug(TAG, "addQuickButton：quickName：" + quickName + "，iconUrl：" + iconUrl + "，callBack：" + callBack);
        if (jsCallBack != null) {
            jsCallBack.addQuickButton(iconUrl, quickName, callBack);
        }
    }

    /**
     * @param isHide 是否隐藏
     */
    @JavascriptInterface
    public void hideRightButton(int isHide) {
        LogUtils.debug(TAG, "hideRightButton：isHide：" + isHide);
        if (jsCallBack != null) {
            jsCallBack.hideRightButton(isHide);
        }
    }

    /**
     * Runs fun as script in the given WebView and returns without effect for a null view or an
     * empty script. API 19 and later use evaluateJavascript with no result callback, while older
     * versions fall back to loadUrl with the javascript: prefix.
     */
    public static void doJs(WebView webView, String fun) {
        if (Validators.isEmpty(fun)) {
            return;
        }
        if (webView == null) {
            return;
        }

        String js = "javascript:" + fun;

        LogUtils.debug(TAG, "调用js：" + js);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }

    /**
     * 自定义web的返回
     */
    public static void customBack(WebView webView) {
        if (webView == null) {
            return;
        }
        // Calls the page's own sdkGoBack function, so the page decides what back does.
        String js = "sdkGoBack();";
        doJs(webView, js);
    }
}
