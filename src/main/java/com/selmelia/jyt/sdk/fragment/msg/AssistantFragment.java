/*
 * Fragment that shows assistant messages for one channel. It reads the channel id from its
 * arguments and loads that channel's tags for the current user from the local tag DAO. It passes
 * the tag codes to AssistantLayout, which fetches messages and drives the list. On refresh, it
 * re-reads the current user id and reloads the tags before resetting the layout's list.
 */
package com.selmelia.jyt.sdk.fragment.msg;

import android.os.Bundle;

import butterknife.BindView;

import com.alibaba.fastjson.JSONArray;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.db.ChannelTagDao;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ContentTag;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.view.AssistantLayout;
import com.selmelia.jyt.tool.fragment.BaseFragment;
import com.velvotro.landing.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AssistantFragment extends BaseFragment {

	private static final String TAG = "AssistantFragment";
	private long channelId;
	private String curJytId;
	/**
	 * tagList keeps the tag objects and tagCodeList their codes. Both are cleared and refilled on
	 * each tag load.
	 */
	private List<ContentTag> tagList = new ArrayList<>();
	private List<String> tagCodeList = new ArrayList<>();
	/**
	 * The DAO is obtained once, when the fragment is constructed.
	 */
	private ChannelTagDao channelTagDao = DBManager.getChannelTagDao();
	
	@BindView(R.id.assistantLayout)
	AssistantLayout assistantLayout;
	/**
	 * Passes the channel id through the fragment arguments, where initBundle reads it back.
	 */
	public static AssistantFragment newInstance(long channelId) {
		Bundle bundle = new Bundle();
		bundle.putLong("channelId", channelId);
		AssistantFragment instance = new AssistantFragment();
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.jyt_fm_assistant;
	}

	@Override
	protected void initBundle(Bundle bundle) {
		curJytId = JytUserHelper.curJytId;
		// A missing argument falls back to channel 0.
		channelId = bundle.getLong("channelId", 0L);
		getAllTagCodeList();
	}

	@Override
	protected void setupViews() {
		// Hands over the tag codes before the refresh layout and list are set up and local data is
		// loaded.
		assistantLayout.getMsgListByCode(tagCodeList);
		assistantLayout.initRefreshLayout();
		assistantLayout.refreshRecyclerView();
		assistantLayout.loadLocalData(true);
	}
	
	@Override
	public void refresh() {
		// Returns early while the view is not bound, so a refresh that comes too early is ignored.
		if (assistantLayout == null) {
			return;
		}
		
		curJytId = JytUserHelper.curJytId;
		assistantLayout.setCurJytId(curJytId);
		getAllTagCodeList();
		assistantLayout.getMsgListByCode(tagCodeList);
		assistantLayout.resetListView();
	}
	
	/**
	 * Rebuilds both lists from the DAO for the current user and channel. When no tags come back,
	 * both lists stay empty.
	 */
	private void getAllTagCodeList() {
		tagList.clear();
		tagCodeList.clear();
		List<ContentTag> tags = channelTagDao.getTagsByCid(curJytId,channelId,false);
		if(Validators.isEmpty(tags)) {
			LogUtils.debug(TAG, "本地标签为空");
			return;
		}
		tagList.addAll(tags);
		LogUtils.debug(TAG, "标签：" + JSONArray.toJSONString(tags));
		for (ContentTag contentTag : tags) {
			// Null entries are skipped for the code list, but addAll above has already copied them
			// into tagList.
			if(contentTag == null) {
				continue;
			}
			tagCodeList.add(contentTag.getTagCode());
		}
	}
}
