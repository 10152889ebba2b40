/*
 * Hosts a WebView inside a RelativeLayout, loads a start URL taken from a launch Intent, and
 * reports page events to an optional WebViewCallback. The host calls initWebView first. It reads
 * the Intent and the URL query flags, configures WebSettings, and installs the JS interface, the
 * WebViewClient, the WebChromeClient and the download listener; startWebView then loads headUrl
 * with headers built from the logged-in user. Both clients share isWebViewLoadError and the retry
 * button: a main-page failure sets the flag and shows the button, and a page start or a clean
 * finish clears them. The host must forward back presses and onResume, onPause and onDestroy to
 * this layout.
 */
package com.velvotro.landing.view.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.common.JsInterface;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.BaseActivityUtils;
import com.velvotro.landing.utils.HarmonyUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.view.progress.WebViewProgressBar;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewLayout extends RelativeLayout {
	private static final String TAG = WebViewLayout.class.getSimpleName();

	/**
	 * webview作为各种类型
	 */
	public static final int COMMON_ACTIVITY = 0; // 通用的Activity
	public static final int TAB_FRAGMENT = 1; // tab下的Fragment
	public static final int COMMON_FRAGMENT = 2; // 通用的Fragment

	/**
	 * Selects which branch onBackPress takes; it stays COMMON_ACTIVITY until initWebView assigns
	 * the caller's value.
	 */
	private int type = COMMON_ACTIVITY;


	private Context context;
	/**
	 * Set only when the constructing context is itself an Activity, otherwise it stays null; it is
	 * handed to JsInterface and used to launch ACTION_VIEW intents.
	 */
	private Activity activity;
	private WebViewCallback webViewCallback;
	
	/**
	 * 界面组件
	 */
	private WebView webView;
	private WebViewProgressBar progressBar;
	/**
	 * Shown by the error handlers and hidden again in onPageStarted; clicking it reloads the
	 * current page rather than headUrl.
	 */
	private TextView retryBtn;

	/**
	 * 弹出权限提示对话框
	 */
	private AlertDialog permissionDialog;

	/**
	 * 最终web地址
	 */
	private String headUrl;
	/**
	 * 由启动intent传入
	 */
	private boolean isHideRightBtn = true;
	/**
	 * 由按钮点击时显示的菜单判断
	 */
	private boolean needCopyBtn = false;
	
	/**
	 * When true, a tab-fragment back press hands control to the page script through
	 * JsInterface.customBack instead of walking WebView history; set from the customReturn URL
	 * parameter.
	 */
	private boolean canCustomBack = false;
	
	private boolean hideNavigation = false;

	/**
	 * Used both for the JS interface and for the request headers built in getWebViewHeader.
	 */
	private LoginedUser loginedUser;

	private PreferenceModel preferenceModel;
	/**
	 * HTTP statuses that count as a main-page failure. From API 23, onReceivedHttpError compares
	 * the response code; below that, onReceivedTitle looks for the number as text, so a title "404
	 * Not Found" flags an error.
	 */
	private static final int[] ERROR_CODE = { 400, 403, 404, 500, 502 };

	/**
	 * web页面是否加载失败
	 */
	private boolean isWebViewLoadError = false;

	private MyWebChromeClient myWebChromeClient;

	public WebView getWebView() {
		return webView;
	}

	public boolean isHideRightBtn() {
		return isHideRightBtn;
	}

	public void setHideRightBtn(boolean isHideRightBtn) {
		this.isHideRightBtn = isHideRightBtn;
	}

	public boolean isNeedCopyBtn() {
		return needCopyBtn;
	}

	public void setNeedCopyBtn(boolean needCopyBtn) {
		this.needCopyBtn = needCopyBtn;
	}

	public boolean isCanCustomBack() {
		return canCustomBack;
	}

	public void setCanCustomBack(boolean canCustomBack) {
		this.canCustomBack = canCustomBack;
	}

	public boolean isHideNavigation() {
		return hideNavigation;
	}

	public void setHideNavigation(boolean hideNavigation) {
		this.hideNavigation = hideNavigation;
	}

	public void setWebViewCallback(WebViewCallback webViewCallback) {
		this.webViewCallback = webViewCallback;
	}

	public WebViewLayout(Context context) {
		this(context, null);
	}

	public WebViewLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
		init();
	}

	/**
	 * The layout is inflated without a parent and then added, so the inflated root's own layout
	 * params are not applied; the child views are looked up before addView.
	 */
	private void init() {
		preferenceModel = PreferenceModel.instance(context.getApplicationContext());
		View view = LayoutInflater.from(context).inflate(R.layout.webview_layout, null);
		webView = view.findViewById(R.id.webView);
		progressBar = (WebViewProgressBar) view.findViewById(R.id.progressBar);
		retryBtn = view.findViewById(R.id.retryBtn);
		addView(view);

		retryBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// reload clears the error flag first, so the retry button can disappear again once
				// the page reaches 100%.
				reload();
			}
		});
	}

	/**
	 * 初始化WebView参数
	 * 
	 * @param loginedUser
	 */
	public void initWebView(LoginedUser loginedUser, int type, Intent intent) {
		// getIntentData must run before initJsInterface, because the JS interface receives
		// isHideRightBtn as a boolean copy at creation; later changes to the flag do not reach it.
		this.loginedUser = loginedUser;
		this.type = type;
		getIntentData(intent);
		initWebSettings();
		initJsInterface();
	}

	/**
	 * 获取intent初始化数据
	 * 
	 * @param intent
	 */
	private void getIntentData(Intent intent) {
		// A null intent leaves headUrl null and every flag at its field default.
		if (intent == null) {
			return;
		}
		headUrl = intent.getStringExtra(CommonWebViewActivity.PARAM_URL);
		LogUtils.debug(TAG, "初始地址：" + headUrl);
		isHideRightBtn = intent.getBooleanExtra(CommonWebViewActivity.PARAM_HIDE_RIGHT_BTN, true); // 默认不显示更多按钮
		hideNavigation = intent.getBooleanExtra(CommonWebViewActivity.PARAM_HIDE_NAVIGATION, false); // 默认不隐藏导航
		if (Validators.isEmpty(headUrl)) {
			LogUtils.debug(TAG, "地址为空");
			return;
		} else if (!(headUrl.startsWith("http") || headUrl.startsWith("file:///"))) {
			// 补上头信息
			headUrl = "http://" + headUrl;
		}
		// Runs after the Intent extras are read, so query parameters override them.
		getParamFromUrlAndSet(headUrl);
	}

	/**
	 * 解析url中custom参数判断是否改变本地
	 * 
	 * @param url 带有hideRightButton、showMoreButton、customReturn参数的地址
	 * 
	 */
	private void getParamFromUrlAndSet(String url) {
		// A parameter changes its flag only when it is present and non-empty: "1" sets true, any
		// other value sets false, and an absent one keeps the earlier value. E.g.
		// ?hideRightButton=0&customReturn=1 shows the right button and enables custom back, while
		// needCopyBtn keeps its value.
		try {
			Uri uri = Uri.parse(url);
			String hideRightBtn = uri.getQueryParameter("hideRightButton"); // 为1时隐藏更多按钮
			String showMoreButton = uri.getQueryParameter("showMoreButton"); // 为1时显示更多按钮
			String customReturn = uri.getQueryParameter("customReturn"); // 为1时自定义返回
			if (!Validators.isEmpty(hideRightBtn)) {
				isHideRightBtn = hideRightBtn.equals("1");
			}
			if (!Validators.isEmpty(showMoreButton)) {
				needCopyBtn = showMoreButton.equals("1");
			}
			if (!Validators.isEmpty(customReturn)) {
				canCustomBack = customReturn.equals("1");
			}
		} catch (Exception e) {
			// A parse failure only logs; flags keep the values already set.
			e.printStackTrace();
			LogUtils.error(TAG, "webView getParam from url error");
		}
	}
	
	/**
	 * 手机返回键事件
	 * 
	 */
	public void onBackPress() {
		switch (type) {
			case COMMON_ACTIVITY:
				onBackPressByActivity();
				break;
			case TAB_FRAGMENT:
				onBackPressByTabFragment();
				break;
			case COMMON_FRAGMENT:
				onBackPressByFragment();
				break;
			default:
				break;
		}
	}
	
	private void onBackPressByFragment() {
		
	}

	/**
	 * tab下fragment的返回事件
	 * 
	 */
	private void onBackPressByTabFragment() {
		// With custom back the page script decides what happens. Otherwise one history entry is
		// popped, and on the first page a broadcast, restricted by the app's send permission, asks
		// a receiver of GO_BACK_BROADCAST to handle it.
		if(canCustomBack){
			LogUtils.debug(TAG, "自定义返回事件");
			JsInterface.customBack(webView);
		}else{
			if(webView.canGoBack()){
				webView.goBack();
				LogUtils.debug(TAG, "返回上一层页面");
			}else{
				context.sendBroadcast(new Intent(Constants.GO_BACK_BROADCAST), Constants.SEND_BROADCAST_PERMISSION);
			}
		}
	}

	/**
	 * activity的返回事件
	 */
	private void onBackPressByActivity(){
		// Activity back presses are fully delegated; without a callback nothing happens here.
		if(webViewCallback != null){
			webViewCallback.onActivityBackPress();
		}
	}

	/**
	 * 加载页面
	 * 
	 */
	public void startWebView(boolean clearHistory) {
		// Clearing history before loading headUrl makes the start page the first history entry, so
		// a later back press at that page finds nothing to go back to.
		if (webView != null && clearHistory) {
			webView.clearHistory();
		}
		loadUrl(headUrl);
	}

	public void loadUrl(String url) {
		// Resetting the flag before a new load lets onProgressChanged hide the retry button at
		// 100% unless this load records its own error.
		isWebViewLoadError = false;
		if (webView != null) {
			webView.loadUrl(url, getWebViewHeader());
		}
	}

	public void reload() {
		isWebViewLoadError = false;
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * 调用webview的onResume方法
	 * 
	 */
	public void onResume() {
		if (webView != null) {
			webView.onResume();
		}
	}

	/**
	 * 调用webview的onPause方法
	 * 
	 */
	public void onPause() {
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * 销毁webview的方法
	 * 
	 */
	public void onDestroy() {
		// webView is assigned in init during construction, so it is non-null here; a destroyed
		// WebView must not be used again.
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * 初始化WebSettings
	 * 
	 */
	private void initWebSettings() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptEnabled(true);
		// Keeps the platform's default user agent and appends the area-specific suffix from
		// AreaPackageConfig.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + AreaPackageConfig.webViewUserAgent());
		webSettings.setSavePassword(false);
		// 能够混合加载http与https的内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webSettings.setUseWideViewPort(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSaveFormData(false);

		webSettings.setAppCacheEnabled(true);
		// App cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes and stored in the app cache
		// directory; LOAD_DEFAULT follows normal HTTP cache rules.
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		webSettings.setAppCachePath(context.getApplicationContext().getCacheDir().getAbsolutePath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		// 自动播放视频
		webSettings.setMediaPlaybackRequiresUserGesture(false);
	}

	private void initJsInterface() {
		JsInterface jsInterface = new JsInterface(activity, context);
		jsInterface.setWebView(webView);
		jsInterface.setHideRightBtn(isHideRightBtn);
		jsInterface.setLoginedUser(loginedUser); // 设置用户信息
		// Only an Activity that implements JsInterface.JSCallBack receives JS callbacks; in every
		// other case null is passed.
		jsInterface.setJsCallBack(activity instanceof JsInterface.JSCallBack ? (JsInterface.JSCallBack) activity : null);
		// Page scripts reach the interface under the global name androidInterface.
		webView.addJavascriptInterface(jsInterface, "androidInterface");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				LogUtils.debug(TAG, "onScaleChanged:" + oldScale + ":" + newScale);
				super.onScaleChanged(view, oldScale, newScale);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The switch only builds a log message. Every primary error, including unknown
				// codes, ends in handler.cancel(), so the resource is never loaded over a failing
				// certificate.
				LogUtils.error(TAG, "onReceivedSslError");
				int errorCode = error.getPrimaryError();
				String errorDescription = "SSL error: ";
				switch (errorCode) {
				case SslError.SSL_NOTYETVALID:
					errorDescription += "The certificate is not yet valid";
					break;
				case SslError.SSL_EXPIRED:
					errorDescription += "The certificate has expired";
					break;
				case SslError.SSL_IDMISMATCH:
					errorDescription += "Hostname mismatch";
					break;
				case SslError.SSL_UNTRUSTED:
					errorDescription += "The certificate authority is not trusted";
					break;
				case SslError.SSL_DATE_INVALID:
					errorDescription += "The date of the certificate is invalid";
					break;
				case SslError.SSL_INVALID:
					errorDescription += "A generic error occurred";
					break;
				default:
					errorDescription += "Unknown SSL Error";
					break;
				}
				LogUtils.error(TAG, "errorCode：" + errorCode + "，errorDescription：" + errorDescription);
				// 证书无效时不继续加载
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, final WebResourceRequest request,
					final WebResourceError error) {
				// Error code and description are read only on API 23 and above, so older devices
				// log just the request line.
				super.onReceivedError(view, request, error);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					LogUtils.error(TAG, "onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)--uri：" + request.getUrl());
				} else {
					LogUtils.error(TAG, "onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)");
				}

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					int errorCode = error.getErrorCode();
					CharSequence errorDescription = error.getDescription();
					LogUtils.error(TAG, "errorCode：" + errorCode + "，errorDescription：" + errorDescription);
				}
				// 图片或css出错、不是主页面的资源出错跳过
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (!request.isForMainFrame() || isImageOrCss(request.getUrl()))) {
				} else {
					// Reached for main-frame failures that are not image, css or js URLs, and for
					// every error below Lollipop; onPageStarted hides the button again on the next
					// load.
					isWebViewLoadError = true;
					retryBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String errorDescription, String failingUrl) {
				// This legacy callback has no frame information, so only the URL suffix decides
				// whether the error is ignored.
				super.onReceivedError(view, errorCode, errorDescription, failingUrl);
				LogUtils.error(TAG, "onReceivedError(WebView view, int errorCode, String description, String failingUrl)");
				LogUtils.error(TAG, "errorCode：" + errorCode + "，errorDescription：" + errorDescription + "，failingUrl：" + failingUrl);
				// 图片或css出错跳过
				if (isImageOrCss(failingUrl)) {
				} else {
					isWebViewLoadError = true;
					retryBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request,
					WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				LogUtils.error(TAG, "onReceivedHttpError");
				
				// Status codes are read only from API 23; below that, onReceivedTitle scans the
				// page title instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Uri uri = request.getUrl();
					String errorUrl = uri != null ? uri.toString() : "";
					LogUtils.error(TAG, "errorCode：" + errorResponse.getStatusCode() + "，errorUrl：" + errorUrl);
					
					// 图片出错跳过
					if (isImageOrCss(uri)) {
						LogUtils.error(TAG, "onReceivedHttpError--图片资源出错，不处理");
						return;
					}
					// errorUrl和rootUrl相等才视为主页面有误
					if (Validators.isEmpty(errorUrl) || !errorUrl.equals(headUrl)) {
						LogUtils.debug(TAG, "errorUrl和rootUrl不相等");
						return;
					}
					// Only statuses listed in ERROR_CODE mark a failure; a 401 or 503 on the start
					// URL leaves the page as it is.
					for (int code : ERROR_CODE) {
						if (errorResponse.getStatusCode() == code) { // require api level 23
							isWebViewLoadError = true;
							retryBtn.setVisibility(View.VISIBLE);
							return;
						}
					}
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				LogUtils.debug(TAG, "resource:" + url);
				return super.shouldInterceptRequest(view, url);
			}

			// Every branch returns true, so the WebView never navigates on its own. The bridge
			// signal makes the page fetch its message queue, the payment scheme and all non-http
			// schemes go out as ACTION_VIEW intents, and http(s) URLs are loaded by hand so the
			// user headers go with each navigation.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.debug(TAG, "override url:" + url);
				if ("weikescheme://__WEIKEJB_QUEUE_MESSAGE__".equals(url)) { // JSBridge映入的方法弹出队列支持
					JsInterface.doJs(webView, "WeikeJSBridge.fetchQueue();");
					return true;
				} else if(url.startsWith("weixin://wap/pay?")){
					LogUtils.debug(TAG, "微信H5支付");
					WebViewLayout.this.gotoActionView(url);
					return true;
				}
				
				// startsWith("http") also matches https. The callback is told only after the load
				// has been issued.
				if (url.startsWith("http")) {
					view.loadUrl(url, getWebViewHeader());

			        if (webViewCallback != null) {
						webViewCallback.shouldOverrideUrlLoading(url);
					}

					return true;
				} else {
					WebViewLayout.this.gotoActionView(url);
					return true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtils.debug(TAG, "onPageStarted");
				// Records the current page URL for the JS interface, shows the progress bar and
				// clears the error state, so every navigation starts without the retry button.
				jsInterface.setPageUrl(url);
				progressBar.setVisibility(VISIBLE);
				isWebViewLoadError = false;
				retryBtn.setVisibility(View.GONE);
				if(webViewCallback != null){
					webViewCallback.onPageStarted();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtils.debug(TAG, "onPageFinished");
				// The bridge script from assets is injected after every page finish, because each
				// navigation starts a fresh JavaScript context; a missing asset is only logged.
				try (InputStream in = context.getAssets().open("WeikeJSBridge.js")) {
					String bridgeJs = IOUtils.toString(in, "utf-8");
					JsInterface.doJs(webView, bridgeJs);
				} catch (IOException e) {
					e.printStackTrace();
				}
				progressBar.setVisibility(View.GONE);
				if(webViewCallback != null){
					webViewCallback.onPageFinished();
				}
				super.onPageFinished(view, url);

			}
		});
		myWebChromeClient = new MyWebChromeClient();
		webView.setWebChromeClient(myWebChromeClient);
		// Downloads are not handled in the app; the URL is passed to an ACTION_VIEW intent.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				LogUtils.debug(TAG, "onDownloadStart()：" + url);
				gotoActionView(url);
			}
		});
	}

	private void gotoActionView(String url) {
		// 可能其它软件，或系统内的一些intent主导的页面，防止因为未安装某些软件导致异常的，要把intent的模块放到try catch
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);
			// Applies the fade animations to the activity that was just launched.
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接地址是否.png .jpg .jpeg .bmp .ico .gif .css .js结尾的
	 * 
	 * @param url
	 * @return
	 */
	private boolean isImageOrCss(String url) {
		LogUtils.info(TAG, "isImageOrCss--url：" + url);
		// 去掉参数和锚点
		url = url.split("[?#]")[0];
		if (url.lastIndexOf(".") < 0) {
			return false;
		}
		String suffix = url.substring(url.lastIndexOf(".") + 1);
		if (Validators.isEmpty(suffix)) {
			return false;
		}
		if ("png".equalsIgnoreCase(suffix) || "jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix)
				|| "bmp".equalsIgnoreCase(suffix) || "ico".equalsIgnoreCase(suffix)
				|| "gif".equalsIgnoreCase(suffix) || "css".equalsIgnoreCase(suffix)
				|| "js".equalsIgnoreCase(suffix)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否是3系的鸿蒙系统
	 * 
	 * @return
	 */
	private boolean isHarmonyThreeAbove() {
		boolean isHarmonyOs = HarmonyUtils.isHarmonyOs();
		LogUtils.info(TAG, "是否是鸿蒙系统：" + isHarmonyOs);
		if(!isHarmonyOs){
			return false;
		}
		
		String harmonyVersionStr = HarmonyUtils.getHarmonyVersion();
		LogUtils.info(TAG, "鸿蒙系统大版本String：" + harmonyVersionStr);
		if (Validators.isEmpty(harmonyVersionStr)) {
			return false;
		}
		int index = harmonyVersionStr.indexOf(".");
		if (index > 0) {
			harmonyVersionStr = harmonyVersionStr.substring(0, index);
		}
		
		int harmonyVersion = 0;
		try {
			harmonyVersion = Integer.parseInt(harmonyVersionStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.info(TAG, "鸿蒙系统大版本Int：" + harmonyVersion);
		return harmonyVersion >= 3;
	}

	private boolean isImageOrCss(Uri uri) {
		// A null URI counts as not a resource, so the callers go on to treat the error as a page
		// error or to check the URL.
		if (uri == null) {
			return false;
		}
		return isImageOrCss(uri.toString());
	}

	/**
	 * 获取Header信息
	 * 
	 * @return
	 */
	protected Map<String, String> getWebViewHeader() {
		// Headers are rebuilt from loginedUser on each call, so every load and intercepted
		// navigation carries the current user's values.
		return BaseActivityUtils.getWebViewHeader(loginedUser);
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		public void onPermissionRequest(final PermissionRequest request) {
			LogUtils.debug(TAG, "onPermissionRequest");

			// Only camera and microphone are tracked. Earlier approvals are stored per origin in
			// preferences, under a key prefix joined with the origin string.
			final String[] resources = request.getResources();
			String msg = request.getOrigin().toString();
			LogUtils.debug(TAG, "要请求的权限：" + JSON.toJSONString(resources));

			boolean requestCamera = false, requestMicrophone = false;

			if (!Validators.isEmpty(resources)) {
				for (String resource : resources) {
					if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
						requestCamera = true;
					}
					if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
						requestMicrophone = true;
					}
				}
			}

			// 按页面来源分别记录是否已允许
			boolean hasCameraPer = preferenceModel.getBoolean("webMeetCameraPermissionGranted" + request.getOrigin(), false);
			boolean hasAudioPer = preferenceModel.getBoolean("webMeetMicrophonePermissionGranted" + request.getOrigin(), false);
			// 还需弹框询问的权限
			boolean askCamera = requestCamera && !hasCameraPer, askMicrophone = requestMicrophone && !hasAudioPer;
			try {
				List<String> permissions = new ArrayList<>();
				// Permissions already granted are collected. They are granted silently only when
				// nothing else needs asking. E.g. camera approved before but microphone not: the
				// list holds video, askMicrophone is true, so no silent grant is made and the
				// dialog answers the whole request.
				if (requestCamera && hasCameraPer) {
					LogUtils.info(TAG, "已经允许摄像头权限，不再重复询问");
					permissions.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
				}

				if (requestMicrophone && hasAudioPer) {
					LogUtils.info(TAG, "已经允许麦克风权限，不再重复询问");
					permissions.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
				}
				// 还有未允许的权限时由弹框一次性答复
				if (!Validators.isEmpty(permissions) && !askCamera && !askMicrophone) {
					request.grant(permissions.toArray(new String[]{}));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The message starts with the origin and appends a camera phrase, a microphone phrase,
			// or both joined together.
			boolean requestDialog = false;
			if (askCamera) {
				msg += "申请使用你的摄像头";
				requestDialog = true;
			}
			if (askMicrophone) {
				if (askCamera) {
					msg += "和麦克风";
				} else {
					msg += "申请使用你的麦克风";
				}
				requestDialog = true;
			}
			if (!requestDialog) {
				LogUtils.debug(TAG, "不需要弹出权限弹框");
				return;
			}

			// Final copies so the anonymous button listeners can read the request flags.
			final boolean finalRequestCamera = requestCamera, finalRequestMicrophone = requestMicrophone;
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewLayout.this.getContext()).setMessage(msg).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					request.deny();
				}
			}).setPositiveButton("允许", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Grants the full original resource array and stores each tracked permission
					// for this origin, so later requests from it skip the dialog.
					request.grant(resources);
					if (finalRequestCamera){
						preferenceModel.putBoolean("webMeetCameraPermissionGranted" + request.getOrigin(), true);
				   }
					if (finalRequestMicrophone) {
						preferenceModel.putBoolean("webMeetMicrophonePermissionGranted" + request.getOrigin(), true);
					}
				}
			});
			permissionDialog = builder.create();
			// The dialog cannot be dismissed by back or by touching outside, so only a button
			// press or a WebView cancellation closes it.
			permissionDialog.setCancelable(false);
			permissionDialog.setCanceledOnTouchOutside(false);
			permissionDialog.show();
		}

		@Override
		public void onPermissionRequestCanceled(PermissionRequest request) {
			LogUtils.debug(TAG, "onPermissionRequestCanceled");
			// Closes the open dialog when the WebView withdraws the request.
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			LogUtils.debug(TAG, "onGeolocationPermissionsShowPrompt()");
			// Geolocation prompts are passed to the host unchanged.
			if(webViewCallback != null){
				webViewCallback.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		}

		@Override
		public boolean onJsTimeout() {
			LogUtils.debug(TAG, "onJsTimeout()");
			return super.onJsTimeout();
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			LogUtils.debug(TAG, "onReceivedTitle");

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// Below API 23 the title text is the only HTTP error signal; this is a substring
				// match, and the loop stops at the first code found.
				for (int errorCode : ERROR_CODE) {
					if (title.contains(String.valueOf(errorCode))) { // api < 23 use title contains error code
						isWebViewLoadError = true;
						retryBtn.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			if(webViewCallback != null){
				webViewCallback.onReceivedTitle(view, title);
			}
		}

		/**
		 * Not an override of the public API: it keeps the method signature that older WebViews
		 * look up, and the three-argument form drops capture.
		 */
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
			if (webViewCallback != null){
				webViewCallback.openFileChooser(valueCallback, acceptType);
			}
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			openFileChooser(valueCallback, acceptType);
		}

		// For Android 5.0+
		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			if (webViewCallback != null){
				webViewCallback.onShowFileChooser(filePathCallback, fileChooserParams);
			}
			// Returning true claims the request, so the callback owner is responsible for
			// completing filePathCallback.
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			LogUtils.debug(TAG, "onProgressChanged:" + newProgress);
			progressBar.updateProgress(newProgress);
			// At 100% the retry button is hidden only when this load recorded no error; an error
			// set during loading keeps it visible.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
				if (!isWebViewLoadError && retryBtn.getVisibility() == View.VISIBLE) {
					retryBtn.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			LogUtils.debug(TAG, "consoleMessage--" + consoleMessage.message());
			return super.onConsoleMessage(consoleMessage);
		}
		
	}
	
	/**
	 * Host hooks for page events, navigation and choosers; every call site checks for null, so an
	 * unset callback skips them.
	 */
	public interface WebViewCallback {
		void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType);

		void onShowFileChooser(ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams);

		void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

		void onPageStarted();

		void onPageFinished();

		void onActivityBackPress();

		void onReceivedTitle(WebView view, String title);

		void shouldOverrideUrlLoading(String url);
	}
}
