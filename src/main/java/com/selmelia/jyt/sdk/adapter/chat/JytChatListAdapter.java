/*
 * Feeds a RecyclerView with an optional header row followed by either one row per conversation or
 * a single empty-view row. Adapter positions map to data indexes by subtracting
 * getHeaderLayoutCount, which is 0 or 1, so every conversion between them must use it. The
 * conversation list and the user-state map are the caller's own objects, changed in place. A tap
 * on a row opens the matching chat screen, and a long press on a group row goes to
 * DismissGroupCallback.
 */
package com.selmelia.jyt.sdk.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytChatActivity;
import com.selmelia.jyt.sdk.common.Constants;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.entity.StateBean;
import com.selmelia.jyt.sdk.enums.CategoryTypeEnum;
import com.selmelia.jyt.sdk.helper.ChatHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.view.BadgeView;
import com.velvotro.landing.interfaces.NoDoubleClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会话列表：一个头部（可选）、会话行，没有会话时显示空视图。
 * 数据列表和用户状态Map与调用方共用同一个对象。
 */
public class JytChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_ITEM = 3;

    private final Context context;
    private final List<ChatCategory> data;
    private final Map<String, StateBean> userStateMap;
    private final DismissGroupCallback dismissGroupCallback;
    /**
     * Copied from JytUserHelper at construction and by updateJytId; used when opening a group
     * chat.
     */
    private String curJytId;
    private FrameLayout headerLayout;
    private FrameLayout emptyLayout;
    /**
     * Default true: an empty list still shows the header above the empty view.
     */
    private boolean headerWithEmptyEnable = true;

    public JytChatListAdapter(Context context, List<ChatCategory> data, Map<String, StateBean> userStateMap,
                              DismissGroupCallback dismissGroupCallback) {
        this.context = context;
        this.data = data != null ? data : new ArrayList<ChatCategory>();
        this.userStateMap = userStateMap;
        this.dismissGroupCallback = dismissGroupCallback;
        this.curJytId = JytUserHelper.curJytId;
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public void setHeaderView(View header) {
        headerLayout = wrap(header);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        emptyLayout = wrap(emptyView);
        notifyDataSetChanged();
    }

    /**
     * false：显示空视图时不显示头部
     */
    public void setHeaderWithEmptyEnable(boolean headerWithEmptyEnable) {
        this.headerWithEmptyEnable = headerWithEmptyEnable;
        notifyDataSetChanged();
    }

    /**
     * 列表中头部的行数（0或1）
     */
    public int getHeaderLayoutCount() {
        // Example: with header and empty view set and no data, the header counts as 1 only while
        // headerWithEmptyEnable is true; once data is present the empty view is not shown and the
        // header always counts.
        if (headerLayout == null || (isShowEmpty() && !headerWithEmptyEnable)) {
            return 0;
        }
        return 1;
    }

    /**
     * 替换全部数据；list可以是本适配器正在使用的同一个列表
     */
    public void replaceData(Collection<? extends ChatCategory> list) {
        // Copied first because list may be data itself; clearing data before reading it would
        // leave the adapter empty.
        List<ChatCategory> copy = list != null ? new ArrayList<ChatCategory>(list) : new ArrayList<ChatCategory>();
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * 替换一个会话（数据下标，不含头部），只刷新这一行
     */
    public void setData(int position, ChatCategory chatCategory) {
        data.set(position, chatCategory);
        // The header shifts adapter rows by one, so data index 0 is refreshed at adapter position
        // 1 while the header is shown.
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    public void updateUserStateMap(Map<String, StateBean> stateMap) {
        // Entries are merged into the map given at construction, so existing keys are only
        // overwritten, never removed; rows are not redrawn here, which
        // updateUserStateMapAndRefresh adds.
        if (stateMap != null && stateMap != userStateMap) {
            userStateMap.putAll(stateMap);
        }
    }

    public void updateUserStateMapAndRefresh(Map<String, StateBean> stateMap) {
        updateUserStateMap(stateMap);
        notifyDataSetChanged();
    }

    /**
     * 当前用户变更后重新读取
     */
    public void updateJytId() {
        curJytId = JytUserHelper.curJytId;
    }

    private boolean isShowEmpty() {
        // The empty view replaces conversation rows only when one was set; without it an empty
        // list shows just the header.
        return emptyLayout != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (isShowEmpty()) {
            // Example: header shown and empty view active gives 2 rows, header at 0 and empty view
            // at 1.
            return getHeaderLayoutCount() + 1;
        }
        return getHeaderLayoutCount() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return TYPE_HEADER;
        }
        // Every non-header position is of one kind: the empty view while data is empty, otherwise
        // a conversation.
        return isShowEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_EMPTY) {
            FrameLayout layout = viewType == TYPE_HEADER ? headerLayout : emptyLayout;
            // The same wrapped layout serves every holder created for it, so it is detached from
            // any previous parent first; adding a view that already has a parent throws
            // IllegalStateException.
            if (layout.getParent() != null) {
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
            return new RecyclerView.ViewHolder(layout) {
            };
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jyt_chat_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        // Adapter position minus the header count gives the data index, e.g. position 3 with a
        // header reads data index 2.
        final ChatCategory category = data.get(position - getHeaderLayoutCount());
        ItemHolder item = (ItemHolder) holder;
        item.titleTv.setText(category.getTitle());
        item.contentTv.setText(category.getContent());
        item.timeTv.setText(formatTime(category.getTime()));
        int unreadNum = category.getUnReadNum();
        if (unreadNum > 0) {
            item.unreadBadge.setVisibility(View.VISIBLE);
            // Counts from 1 to 99 show as digits; 100 and above share one capped label.
            item.unreadBadge.setText(unreadNum > 99 ? Constants.MORE_NUM : String.valueOf(unreadNum));
        } else {
            item.unreadBadge.setVisibility(View.GONE);
        }
        item.muteTv.setVisibility(category.isNoAlert() ? View.VISIBLE : View.GONE);
        // Online state is looked up by conversation id only for single chats; a group row, a null
        // map or an id with no entry hides the label.
        StateBean state = category.getCategoryType() == CategoryTypeEnum.SINGLE.getValue() && userStateMap != null
                ? userStateMap.get(category.getId()) : null;
        if (state != null) {
            item.stateTv.setVisibility(View.VISIBLE);
            item.stateTv.setText(state.isOnline() ? "[在线]" : "[离线]");
        } else {
            item.stateTv.setVisibility(View.GONE);
        }
        // Listeners are set on every bind because holders are reused; each new listener captures
        // this row's category and replaces the one left from the previous row.
        item.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                openChat(category);
            }
        });
        item.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (dismissGroupCallback == null || !isGroup(category)) {
                    // Returning false leaves the long press unconsumed for rows that are not
                    // groups or when no callback was given.
                    return false;
                }
                dismissGroupCallback.dismissGroup(category);
                return true;
            }
        });
    }

    private static boolean isGroup(ChatCategory category) {
        return "groupChat".equals(category.getTagCode());
    }

    private void openChat(ChatCategory category) {
        // App notices are checked first, so an app notice is never opened as a group even if its
        // tag code says groupChat.
        if (category.getCategoryType() == CategoryTypeEnum.APP_NOTICE.getValue()) {
            ChatHelper.jumpMessagePage(context, 0, category.getChannelId(), category.getTitle());
        } else if (isGroup(category)) {
            ChatHelper.jumpGroupChatByAppGroupId(context, curJytId, category.getGroupType(), 0, category.getId(),
                    category.getTitle(), category.getAvatar(), JytEnvConfigs.getInstance().getMapType(), null);
        } else {
            // 单聊的id已是聊天用户id，直接打开聊天页面
            Intent intent = new Intent(context, JytChatActivity.class);
            intent.putExtra(JytChatActivity.CHAT_ID, category.getId());
            intent.putExtra(JytChatActivity.CHAT_TYPE, ChatHelper.SINGLE_CHAT);
            intent.putExtra(JytChatActivity.TITLE, category.getTitle());
            context.startActivity(intent);
        }
    }

    /**
     * 今天显示时分，今年显示月日，更早显示年月日
     */
    private static String formatTime(long time) {
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        // Example: a time earlier today shows as "HH:mm", another day this year as "MM-dd", and
        // any other year as the full "yyyy-MM-dd"; both now and the formatted time use the
        // device's default time zone.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private FrameLayout wrap(View view) {
        if (view == null) {
            return null;
        }
        FrameLayout layout = new FrameLayout(context);
        // RecyclerView.LayoutParams at full width make the row span the list, while its height
        // follows the wrapped view.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        final TextView titleTv;
        final TextView stateTv;
        final TextView timeTv;
        final TextView contentTv;
        final TextView muteTv;
        final BadgeView unreadBadge;

        ItemHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.chatTitleTv);
            stateTv = itemView.findViewById(R.id.chatStateTv);
            timeTv = itemView.findViewById(R.id.chatTimeTv);
            contentTv = itemView.findViewById(R.id.chatContentTv);
            muteTv = itemView.findViewById(R.id.chatMuteTv);
            unreadBadge = itemView.findViewById(R.id.chatUnreadBadge);
        }
    }

    /**
     * Implemented by the caller to act on a long-pressed group row.
     */
    public interface DismissGroupCallback {

        void dismissGroup(ChatCategory chatCategory);
    }
}
