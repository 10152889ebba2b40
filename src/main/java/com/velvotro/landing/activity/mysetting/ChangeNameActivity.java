/*
 * Lets the signed-in user edit their display name. The screen is prefilled from the PARAM_CONTENT
 * extra, and the Save button checks the trimmed input. If the input differs from the starting
 * value, it is sent to the server through a BaseHttpTask. The data callback turns the JSON reply
 * into a two-element string array; the success callback unpacks it to update, save and share the
 * logged-in user, then finishes with RESULT_OK. The fail callback turns Save back on and shows the
 * server's message.
 */
package com.velvotro.landing.activity.mysetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.base.BaseActivity;
import com.velvotro.landing.activity.fragment.BaseFragmentActivity;
import com.velvotro.landing.asynctask.BaseHttpTask;
import com.velvotro.landing.db.NoticeDB;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.entity.Params;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.helper.ApplicationConfigHelper;
import com.velvotro.landing.interfaces.AsyncTaskDataCallback;
import com.velvotro.landing.interfaces.AsyncTaskFailCallback;
import com.velvotro.landing.interfaces.AsyncTaskSuccessCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.ContextUtils;
import com.velvotro.landing.utils.StringUtil;
import com.velvotro.landing.view.DelEditText;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

public class ChangeNameActivity extends BaseActivity {

    /**
     * Intent extra key for the current name; its value prefills the field and is also what an
     * unchanged submit is compared against.
     */
    public static final String PARAM_CONTENT = "param_content";

    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.contentEt)
    private DelEditText contentEditText;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    LoginedUser loginedUser;

    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_name);
        // initData and initTitle both touch the injected views, so they run only after
        // setContentView.
        initData();
        initTitle();
    }

    private void initData() {
        loginedUser = getLoginedUser();
        Intent intent = getIntent();
        content = intent.getStringExtra(PARAM_CONTENT);
        if(!Validators.isEmpty(content)){
            contentEditText.setText(content);
            // Puts the cursor after the prefilled text, e.g. a 5-character name leaves the cursor
            // at index 5.
            contentEditText.setSelection(content.length());
        }
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                ChangeNameActivity.this.finish();
            }
        });
        title.setText("修改姓名");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("保存");
        rightBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String newContent = contentEditText.getText().toString().trim();
                if(!checkData(newContent)){
                    return;
                }
                // Disabled before the request so a second tap cannot send a duplicate; only the
                // fail callback turns it back on, while success and the unchanged case both close
                // the screen.
                rightBtn.setEnabled(false);
                submitChange(newContent);
            }
        });
    }

    /**
     * 校验输入
     */
    private boolean checkData(String newContent) {
        if(!ContextUtils.isNetworkAvailable(this)){
            showToastShort("请先连接Wifi或蜂窝网络");
            return false;
        }
        // The bound is checked on StringUtil.getRealLength of the trimmed text, not on
        // String.length; a real length of 3 or 17 is rejected, 4 through 16 passes.
        if(newContent == null || StringUtil.getRealLength(newContent) > 16 || StringUtil.getRealLength(newContent) < 4){
            showToastShort("请输入4-16个字符的姓名，便于沟通！");
            return false;
        }
        return true;
    }

    /**
     * 提交修改
     */
    private void submitChange(final String newContent) {
        // An unchanged name closes the screen with no request and no setResult, so the caller gets
        // the default RESULT_CANCELED.
        if(newContent.equals(content)){
            finish();
            return;
        }

        BaseHttpTask task = new BaseHttpTask(ChangeNameActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                NoticeDB noticeDB = new NoticeDB(ChangeNameActivity.this, getLoginedUser().getJytUserId());
                noticeDB.setBooleanValue("show_change_name_tip", false);
                // The cast relies on dataCallback below returning a String[] holding pinyin first
                // and head icon second.
                String[] arr = (String[]) result.getObject();
                String newPinYin = arr[0];
                String newHeadIcon = arr[1];
                // A null icon in the reply keeps the user's existing head icon.
                if (newHeadIcon != null) {
                    loginedUser.setHeadIcon(newHeadIcon);
                }
                loginedUser.setNickName(newContent);
                // The updated user is written to saved config and to the static copies held by
                // both base activity classes, so other screens read the new name.
                ApplicationConfigHelper.setLastLoginUserInfo(loginedUser);
                BaseActivity.setLoginedUser(loginedUser);
                BaseFragmentActivity.setLoginedUser(loginedUser);
                ChangeNameActivity.this.setResult(RESULT_OK);
                ChangeNameActivity.this.finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                rightBtn.setEnabled(true);
                showToastShort(result.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                String newPinYin = json.getString("pinyin");
                String newHeadIcon = json.getString("newHeadIcon");
                return new String[]{newPinYin, newHeadIcon};
            }
        });
        String url = loginedUser.getWebsiteConfig().getMpUrl() + "/externalUser/addUser.htm";

        Params params = new Params(url);
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The server takes a generic field/value pair: key names the field to change and keyValue
        // carries the trimmed new name.
        paramMap.put("key", "nickName");
        paramMap.put("keyValue", newContent);
        task.execute(params, new Params(paramMap));
    }

}
