/*
 * Fragment that hosts the chat session list for one channel and forwards work to ChatListLayout.
 * setupViews keeps the layout's user id in line with the current user and starts a data load. It
 * registers the layout's receiver and this fragment as the category-refresh listener only once per
 * lifetime, and onDestroy clears that guard. The public refresh, scroll and notification methods
 * all return when the layout is not bound.
 */
package com.selmelia.jyt.sdk.fragment.msg;

import android.os.Bundle;

import butterknife.BindView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.view.ChatListLayout;
import com.selmelia.jyt.tool.fragment.BaseFragment;
import com.velvotro.landing.utils.LogUtils;

public class ChatListFragment extends BaseFragment implements ChatListLayout.CategoryRefreshListener {

	private static final String TAG = "ChatListFragment";
	@BindView(R.id.chatListLayout)
	ChatListLayout chatListLayout;
	/**
	 * Ensures the receiver and listener are registered only once. onDestroy resets it so the next
	 * setupViews registers them again.
	 */
	private boolean hasRegister = false;
	private long channelId;

	public static ChatListFragment newInstance(long channelId) {
		Bundle bundle = new Bundle();
		bundle.putLong("channelId", channelId);
		ChatListFragment instance = new ChatListFragment();
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.jyt_fm_chat_list;
	}

	@Override
	protected void initBundle(Bundle bundle) {
		channelId = bundle.getLong("channelId", 0L);
	}

	@Override
	protected void setupViews() {
		if (chatListLayout == null) {
			return;
		}

		String jytUserHelperUserId = JytUserHelper.curJytId;
		String curUserId = chatListLayout.getCurJytId();

		LogUtils.info("info", "jytUserHelperUserId：" + jytUserHelperUserId + "，curUserId：" + curUserId);

		// The layout is given the current user id only when it has none or a different one, so a
		// user switch is picked up before loading.
		if (Validators.isEmpty(curUserId) || (!curUserId.equals(jytUserHelperUserId))) {
			chatListLayout.setCurJytId(jytUserHelperUserId);
		}
		// This runs on every setupViews call, before the once-only registration.
		chatListLayout.runThreadOrRefresh();
		if(!hasRegister) {
			LogUtils.info("info", "setupViews：" + System.currentTimeMillis());
		}

		// Later calls stop here, so registerReceiver and setRefreshListener are not run twice.
		if (hasRegister) {
			return;
		}
		hasRegister = true;
		chatListLayout.registerReceiver();
		
		chatListLayout.setRefreshListener(this);
	}

	@Override
	public void refresh() {
		if (chatListLayout == null) {
			return;
		}

		// Always resets the user id, unlike setupViews, then reloads the list and the notification
		// header.
		chatListLayout.setCurJytId(JytUserHelper.curJytId);
		chatListLayout.runThreadOrRefresh();
		chatListLayout.refreshNotificationView();
	}

	public void refreshUserState() {
		if (chatListLayout == null) {
			return;
		}

		// Passes false to refreshUserState.
		chatListLayout.refreshUserState(false);
	}

	public void refreshNotificationHeader() {
		if (chatListLayout == null) {
			return;
		}

		chatListLayout.refreshNotificationView();
	}

	public void jumpToUnreadItem() {
		if (chatListLayout == null) {
			return;
		}

		chatListLayout.jumpToUnreadItem();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.info(TAG, "onDestroy");
		if (chatListLayout != null) {
			chatListLayout.onDestroy();
		}
		// Clearing the flag allows a recreated view to register again.
		hasRegister = false;
	}

	@Override
	public void onReceive(int categoryType, String tagCode, String chatId, boolean needOrder) {
		LogUtils.debug(TAG, "ChatListFragment-onReceive--");
		if (chatListLayout == null) {
			return;
		}
		chatListLayout.setCurJytId(JytUserHelper.curJytId);
		chatListLayout.notifyDataSetChanged(categoryType, chatId, needOrder);
	}
	
	public void scrollToTop() {
		if(chatListLayout != null) {
			chatListLayout.scrollToTop();
		}
	}
}
