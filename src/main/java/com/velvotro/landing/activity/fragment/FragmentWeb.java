/*
 * Hosts a WebViewLayout as a tab page whose URL comes from the host activity through the
 * WEBVIEW_URL command. When the tab carries an app id, a full URL is first requested from a server
 * endpoint under the base URL saved in preferences, and that URL is loaded on success; otherwise
 * the tab's own URL is loaded directly. On failure the host receives MainActivity.TAB_URL_FAILED
 * with the app name. The root view is cached through a weak reference and reused across view
 * creations until DESTROY drops it.
 */
package com.velvotro.landing.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.common.AppConstants;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.TabProperty;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.view.webview.WebViewLayout;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FragmentWeb extends BaseFragment {
	private final static String TAG = "FragmentWeb";
	@InjectView(R.id.webViewLayout)
	private WebViewLayout webViewLayout;
	/**
	 * Setting this to null on DESTROY forces the next onCreateView to inflate a fresh layout.
	 */
	protected WeakReference<View> mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.debug(TAG, "--onCreate--");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.debug(TAG, "--onCreateView--");
		if (mRootView == null || mRootView.get() == null) {
			View view = inflater.inflate(R.layout.frame_web, container, false);
			mRootView = new WeakReference<>(view);
		} else {
			ViewGroup parent = (ViewGroup) mRootView.get().getParent();
			if (parent != null) {
				parent.removeView(mRootView.get());
			}
		}
		final View rootView = mRootView.get();
        // Must run before init(), because init() uses the injected webViewLayout.
        ViewUtils.inject(this, rootView);
		init();
		return rootView;
	}

	@Override
	protected void onBackPressed() {
		super.onBackPressed();
		LogUtils.debug(TAG, "onBackPressed");
		// The null check covers a back press that arrives before injection.
		if (webViewLayout != null) {
			webViewLayout.onBackPress();
		}
	}

	private void init() {
		webViewLayout.setPadding(0, AppConstants.StatusBarHeight, 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.debug(TAG, "--onResume--");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		LogUtils.debug(TAG, "--onPause--");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.debug(TAG, "--onStop--");
	}

    @Override
    public void onDestroy(){
        super.onDestroy();
        LogUtils.debug(TAG, "--onDestroy--");
    }
	
	@Override
    public boolean callByActivity(int command, Object... obj) {
        LogUtils.debug(TAG, "command = " + command);
        if(command == CommandEnum.WEBVIEW_URL.getValue()) {
			String appName = "";
			String currentTabUrl = "";
			String appId = "";
			TabProperty property = null;
			// With null varargs nothing is loaded. For example, ("Mail", a property with empty
			// appId and URL u) loads u. If the second argument is not a TabProperty, loadUrl("")
			// is called.
			if (obj != null) {
				if (obj.length > 0 && obj[0] instanceof String) {
					appName = (String) obj[0];
				}
				if (obj.length > 1 && obj[1] instanceof TabProperty) {
					property = (TabProperty) obj[1];
					currentTabUrl = property.getWebViewUrl();
					appId = property.getAppId();
				}
				// A non-empty app id means the real URL must come from the server.
				boolean shouldReplaceUrl = !Validators.isEmpty(appId);
				if (!shouldReplaceUrl) {
					loadUrl(currentTabUrl);
				} else {
					requestFullUrl(appId, appName);
				}
			}
		} else if (command == CommandEnum.DESTROY.getValue()) {
			mRootView = null;
        }
        return super.callByActivity(command, obj);
    }

	/**
	 * The app name is passed as the tag so the failure path can report it to the host activity
	 * with command {@link MainActivity#TAB_URL_FAILED}.
	 */
	private void requestFullUrl(String appId, final String tag) {
		BaseHttpTask baseHttpTask = new BaseHttpTask(getContext(), true, BaseHttpTask.JYT_OPEN);
		baseHttpTask.setNeedCommonParam(false);
		baseHttpTask.setPost(false);
		baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				callActivity(MainActivity.TAB_URL_FAILED, tag);
			}
		});
		baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				String fullUrl = (String) results.getObject();
				loadUrl(fullUrl);
			}
		});
		// Pulls the "url" string from the response JSON. The success callback casts
		// results.getObject() to String and loads it.
		baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getNotNullString(jsonObject, "url");
			}
		});
		PreferenceModel preferenceModel = PreferenceModel.instance(getContext());
		String myUrl = "";
		// With no preference model or no "myUrl" entry, the base is empty and only the path
		// remains.
		if (preferenceModel != null) {
			myUrl = preferenceModel.getString("myUrl", "");
		}
		String url = myUrl + "/api/idaas/front/auth/app/uri";
		Params networkParams = new Params(url);
		HashMap<String, Object> params = new HashMap<>();
		String userId = getLoginedUser().getAppUserId();
		params.put("baseUserId", userId);
		params.put("appId", appId);
		params.put("type", 3);
		// The first Params carries the URL and the second carries the query map: baseUserId, appId
		// and type 3.
		Params sendLinkParams = new Params(params);
		baseHttpTask.execute(networkParams, sendLinkParams);
	}

	private void loadUrl(String url) {
		Intent webViewIntent = new Intent();
		webViewIntent.putExtra(CommonWebViewActivity.PARAM_URL, url);
		// The web view is set up again in TAB_FRAGMENT mode for every load, then started with
		// startWebView(true).
		webViewLayout.initWebView(getLoginedUser(), WebViewLayout.TAB_FRAGMENT, webViewIntent);
		webViewLayout.startWebView(true);
	}
}
