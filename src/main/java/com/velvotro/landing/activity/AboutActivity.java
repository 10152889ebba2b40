package com.velvotro.landing.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.common.CommonWebViewActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.entity.UpdateModel;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.DeviceUtils;
import com.velvotro.landing.utils.JsonEntityUtils;
import com.velvotro.landing.utils.ToastUtils;
import com.velvotro.landing.utils.UpgradeProgressBarUtils;
import com.velvotro.landing.utils.WeikeUpgradeDialogUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";
    @InjectView(R.id.title)
    private TextView title;// 标题
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.logoImage)
    private ImageView logoImage;
    @InjectView(R.id.appNameTv)
    private TextView appNameTv;
    @InjectView(R.id.versionTv)
    private TextView versionTv;
    @InjectView(R.id.copyRightTv)
    private TextView copyRightTv;
    @InjectView(R.id.updateLayout)
    private RelativeLayout updateLayout;
    @InjectView(R.id.update_tip)
    private TextView updateTip;
    @InjectView(R.id.porovol_area)
    private RelativeLayout protocolArea;
    @InjectView(R.id.secret_area)
    private RelativeLayout secretArea;
    /**
     * Set from the latest successful response that carries a model, and cleared when a request
     * fails.
     */
    private boolean isNeedUpdate = false;//是否需要升级
    /**
     * True until the first successful response arrives; while true, a result only updates the tip
     * text.
     */
    private boolean isFirst = true;
    private UpdateModel updateModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        // Reset on every creation, so the automatic check of a recreated activity is also silent.
        isFirst = true;
        initViews();
    }

    private void initViews() {
        // 设置默认值
        String appName = AreaPackageConfig.getCurrentEnum().getNameValue();
        title.setText("关于" + appName);
        logoImage.setImageResource(AreaPackageConfig.getAboutLogo(this));
        appNameTv.setText(appName);
        versionTv.setText("v" + DeviceUtils.getAppVersion(this));
        copyRightTv.setText(AreaPackageConfig.getCopyRight());

        // 返回事件
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUpdateData();
            }
        });
        // Starts the update check on screen open, using the same path as a user tap.
        updateLayout.performClick();

        protocolArea.setOnClickListener(v->{
            CommonWebViewActivity.showWebViewPageByUrl(this,AreaPackageConfig.getProtocolUrl(),false);
        });

        secretArea.setOnClickListener(v->{
            CommonWebViewActivity.showWebViewPageByUrl(this,AreaPackageConfig.getSecretUrl(),false);
        });
    }

    /**
     * 去检查更新
     */
    private void getUpdateData(){
        // With no network only a toast is shown, even for the automatic check, and isFirst stays
        // true.
        if(!ContextUtils.isNetworkAvailable(AboutActivity.this)){
            //当前无网络可用
            showToastShort("请先连接Wifi或蜂窝网络");
            return;
        }
        updateTip.setVisibility(View.VISIBLE);
        updateTip.setText("正在加载");
        BaseHttpTask asyncTask = new BaseHttpTask(AboutActivity.this, false);

        asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                updateModel = (UpdateModel) results.getObject();
                if (updateModel != null) {
                    // Example: a server inner version of 223 against an installed version code of
                    // 222 marks an update; at 222 or lower, no update.
                    isNeedUpdate = updateModel.getInnerVerNo() > DeviceUtils.getAppVersionCode(AboutActivity.this);
                }

                if (isNeedUpdate) {
                    updateTip.setText(getResources().getString(R.string.update_enable));
                    updateTip.setTextColor(Color.parseColor("#FF0000"));

                    // The first response only clears isFirst; later responses from user taps open
                    // the dialog.
                    if (!isFirst) {
                        if (updateModel != null) {
                            showUpdateDialog();
                        }
                    } else {
                        isFirst = false;
                    }
                } else {
                    updateTip.setText(getResources().getString(R.string.update_disable));
                    updateTip.setTextColor(getResources().getColor(R.color.color_333333));

                    if (!isFirst) {
                        ToastUtils.displayTextShort(1, "当前已是最新版本");
                    } else {
                        isFirst = false;
                    }
                }
            }
        });

        asyncTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure the tip is hidden with no message, and isFirst is left unchanged.
                updateTip.setVisibility(View.GONE);//加载失败不做提示
                isNeedUpdate = false;
            }
        });

        asyncTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject resultJson) throws JSONException {
                // Turns the response JSON into the object that successCallback reads through
                // results.getObject() and casts to UpdateModel.
                return JsonEntityUtils.dealWithVersionUpdate(resultJson, AboutActivity.this);
            }
        });

        // Needs a logged-in user with a website config; the endpoint is appended to that config's
        // mp URL.
        String appInfoUrl = getLoginedUser().getWebsiteConfig().getMpUrl() + "/sys/getAppInfo.htm";
        Params param = new Params(appInfoUrl);

        Map<String,String> params = new HashMap<>();

        // The second Params wraps an empty map, so the request carries no form parameters.
        asyncTask.execute(param, new Params(params));
    }

    /**
     * 显示消息提示对话框
     *
     */
    private void showUpdateDialog() {
        // The version number becomes the dialog title and the content its body; the model's
        // isNeedUpdate flag decides whether the dialog is forced.
        String title =updateModel.getVersionNo();
        String message = updateModel.getContent();
        String MD5 = updateModel.getMd5();
        String downLoadUrl = updateModel.getDownloadUrl();
        boolean isForceUpdate = updateModel.isNeedUpdate();

        WeikeUpgradeDialogUtils.OkOnclickListner okOnclickListner = new WeikeUpgradeDialogUtils.OkOnclickListner() {
            @Override
            public void onClick(View v, DialogInterface dialog, int whichButton) {
                // Confirming starts the download before closing the dialog; cancelling only closes
                // it.
                updateApk(downLoadUrl, MD5, isForceUpdate);
                dialog.dismiss();
            }
        };

        WeikeUpgradeDialogUtils.CancelOnclickListner cancelOnclickListner = new WeikeUpgradeDialogUtils.CancelOnclickListner() {
            @Override
            public void onClick(View v, DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };

        WeikeUpgradeDialogUtils.show(AboutActivity.this, title, message, isForceUpdate, okOnclickListner, cancelOnclickListner);
    }

    private void updateApk(String url, String MD5, boolean isForceUpdate) {
        // 直接显示进度，开始下载
        UpgradeProgressBarUtils.CancelOnclickListner onclickListner = new UpgradeProgressBarUtils.CancelOnclickListner() {
            @Override
            public void onClick(View v, DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };

        // The force flag, URL and MD5 from the dialog are passed on unchanged; the progress
        // dialog's cancel button only dismisses it.
        UpgradeProgressBarUtils.show(this, isForceUpdate, url, MD5, onclickListner,false);
    }
}
