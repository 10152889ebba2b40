/*
 * Screen with one switch that stores, per user in NoticeDB under SILENT_MODE as 1 or 0, whether
 * the phone stays silent while the desktop client is logged in.
 */
package com.selmelia.jyt.sdk.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Switch;
import android.widget.TextView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.common.Constants;
import com.selmelia.jyt.sdk.common.PreferenceConstants;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.model.NoticeDB;

/**
 * 电脑端登录设置：电脑端登录期间手机是否静音
 */
public class JytPcSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyt_activity_pc_setting);
        ((TextView) findViewById(R.id.pcLoginTitleTv)).setText("电脑端" + JytEnvConfigs.getInstance().getAppName() + "已登录");
        // Built with the user id current when the screen opens, so a later user switch does not
        // change where this screen writes.
        final NoticeDB noticeDB = new NoticeDB(this, JytUserHelper.curJytId);
        Switch silentSwitch = findViewById(R.id.silentModeSwitch);
        // The saved flag is applied before the listener is attached, so showing it neither writes
        // it back nor sends a broadcast.
        silentSwitch.setChecked(noticeDB.getIntValue(PreferenceConstants.SILENT_MODE, 0) == 1);
        silentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            noticeDB.setIntValue(PreferenceConstants.SILENT_MODE, isChecked ? 1 : 0);
            // 会话列表刷新电脑端登录提示
            Intent intent = new Intent(Constants.COMMON_CHAT_CATEGORY_REFRESH);
            intent.putExtra("commandCode", 20);
            sendBroadcast(intent);
        });
    }
}
