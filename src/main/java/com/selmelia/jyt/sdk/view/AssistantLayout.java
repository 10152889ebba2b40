package com.selmelia.jyt.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.adapter.chat.JytChatListAdapter;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.entity.StateBean;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.view.WrapContentLinearLayoutManager;
import com.velvotro.landing.enums.SessionTypeEnum;
import com.velvotro.landing.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天助手频道的消息列表：该频道中标签编码在给定列表里的会话
 */
public class AssistantLayout extends RelativeLayout {

    private static final String TAG = AssistantLayout.class.getSimpleName();
    private final List<ChatCategory> msgList = new ArrayList<>();
    private final Map<String, StateBean> userStateMap = new HashMap<>();
    private final List<String> tagCodeList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private JytChatListAdapter msgListAdapter;
    private String curJytId;

    public AssistantLayout(Context context) {
        this(context, null);
    }

    public AssistantLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssistantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jyt_assistant_layout, null);
        mRecyclerView = view.findViewById(R.id.assistantRecyclerView);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        curJytId = JytUserHelper.curJytId;
    }

    public void setCurJytId(String jytId) {
        this.curJytId = jytId;
    }

    /**
     * 设置要显示的标签编码，为空时列表为空
     */
    public void getMsgListByCode(List<String> tagCodes) {
        tagCodeList.clear();
        if (tagCodes != null) {
            tagCodeList.addAll(tagCodes);
        }
    }

    public void initRefreshLayout() {
        mLinearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    public void refreshRecyclerView() {
        if (msgListAdapter != null) {
            msgListAdapter.notifyDataSetChanged();
            return;
        }
        msgListAdapter = new JytChatListAdapter(getContext(), msgList, userStateMap, null);
        msgListAdapter.bindToRecyclerView(mRecyclerView);
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.jyt_chat_list_empty_item, null);
        ((TextView) emptyView.findViewById(R.id.noDataText)).setText("暂无消息");
        msgListAdapter.setEmptyView(emptyView);
    }

    /**
     * 从本地会话中读取该频道的消息
     *
     * @param scrollToTop 加载后是否回到列表顶部
     */
    public void loadLocalData(boolean scrollToTop) {
        List<ChatCategory> list = new ArrayList<>();
        if (!Validators.isEmpty(curJytId) && !tagCodeList.isEmpty()) {
            List<ChatCategory> categorys = DBManager.getChatCategoryDao().getUnDeleteCategorys(curJytId, true);
            if (!Validators.isEmpty(categorys)) {
                for (ChatCategory category : categorys) {
                    if (category != null && category.getChannelCode() == SessionTypeEnum.CHAT_ASSISTANT.getValue()
                            && tagCodeList.contains(category.getTagCode())) {
                        list.add(category);
                    }
                }
            }
        }
        LogUtils.debug(TAG, "聊天助手消息数：" + list.size());
        if (msgListAdapter == null) {
            msgList.clear();
            msgList.addAll(list);
        } else {
            msgListAdapter.replaceData(list);
        }
        if (scrollToTop && mLinearLayoutManager != null && !list.isEmpty()) {
            mLinearLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * 用户或标签变更后重新加载
     */
    public void resetListView() {
        loadLocalData(true);
    }
}
