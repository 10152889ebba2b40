/*
 * Shows the logged-in user's message tab: a header with avatar, name, an add button that opens a
 * quick-action popup and a search button, plus an embedded chat list child fragment. Sessions are
 * read from the local database into an in-memory list sorted newest first. The child fragment is
 * added once, for the chat-assistant channel, found either in the local channel table or through a
 * network channel-list fetch. Two broadcast receivers keep the in-memory sessions and the search
 * button current. The host activity drives reloads, avatar refresh, jump to unread, account
 * switches and teardown through callByActivity command codes.
 */
package com.velvotro.landing.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.LaunchGroupChatActivity;
import com.velvotro.landing.activity.jyt.AddressBookSearchActivity;
import com.velvotro.landing.asynctask.ChannelListTask;
import com.velvotro.landing.common.AppConstants;
import com.velvotro.landing.common.Constants;
import com.velvotro.landing.db.ChannelDao;
import com.velvotro.landing.db.DBManager;
import com.velvotro.landing.db.MsgSessionDao;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.velvotro.landing.entity.MsgSession;
import com.velvotro.landing.entity.Results;
import com.velvotro.landing.enums.CommandEnum;
import com.velvotro.landing.enums.SessionTypeEnum;
import com.velvotro.landing.interfaces.CommonCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.utils.AreaPackageConfig;
import com.velvotro.landing.utils.DisplayUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ReceiverUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.fragment.msg.ChatListFragment;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.utils.UserIconUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import zbar.lib.CaptureActivity;

/**
 * 消息列表
 */
public class FragmentMsg extends BaseFragment{
    private final static String TAG = "FragmentMsg";
    @InjectView(R.id.messageRl)
	private RelativeLayout messageRl;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.user_icon)
    private ImageView userIcon;
    @InjectView(R.id.user_name)
    private TextView userName;
    @InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtnArea;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.rightBtnTwo)
	private ImageView rightBtnTwo;
    private BroadcastReceiver refreshSessionCast;
    private BroadcastReceiver refreshSearchIcon;
    private ChatListFragment chatListFragment;
    /**
     * Becomes true only inside addChatListFragment after the commit. CHANGE_ACCOUNT resets it so
     * the next loadLocalData can add a child for the new account.
     */
    private boolean hasLoadChatListFragment;
    /**
     * One shared instance. loadLocalData clears and refills it, and refreshSessionCast patches
     * entries in place, so both work on the same objects.
     */
    private final List<MsgSession> sessionList = new ArrayList<>();
    private final MsgSessionDao sessionDao = DBManager.getMsgSessionDao();
    private final ChannelDao channelDao = DBManager.getChannelDao();
    /**
     * Keeps the inflated root across onCreateView calls, so a view that is still reachable is
     * reused instead of inflated again.
     */
    protected WeakReference<View>  mRootView;
	/**
	 * 头像显示类型
	 */
	private final int showType = 1;
	/**
	 * 圆角弧度
	 */
	private final float radius = 4f;
	/**
	 * 默认头像
	 */
	private final int resId = R.drawable.img_list_user_default;
    /**
     * Avatar size in pixels, 24dp converted once when the fragment is constructed. It is used by
     * both avatar-drawing calls.
     */
    private final int dp24 = (int)DisplayUtils.getPxByDp(24);

	/**
	 * Gates the one-time header, menu and receiver setup in initView. CHANGE_ACCOUNT sets it back
	 * to true.
	 */
	private boolean isFirst = true;
    /**
     * Stays null until initTopQuickMenu runs, which is why the add-button handler checks it.
     */
    private PopupWindow popupWindowTop;

    public FragmentMsg() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate");
        LogUtils.info("info", TAG + " onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        LogUtils.debug(TAG, "onCreateView");
        LogUtils.info("info", TAG + " onCreateView");
        // A view that still has a parent cannot be returned to be attached again; Android throws
        // IllegalStateException. So a reused root is first detached from its old parent.
        if (mRootView == null || mRootView.get() == null) {
            View view = inflater.inflate(R.layout.frame_msg, container, false);
            mRootView = new WeakReference<>(view);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.get().getParent();
            if (parent != null) {
                parent.removeView(mRootView.get());
            }
        }

        final View rootView = mRootView.get();
		// Injection runs on every call so the @InjectView fields point at the root being returned.
		ViewUtils.inject(this, rootView);
		initView();
        return rootView;
    }

    private void initView(){
		// Once the child list exists, a re-entry only scrolls it to the top. Otherwise sessions
		// are reloaded, and that reload may add the child.
		if(hasLoadChatListFragment && chatListFragment != null){
			chatListFragment.scrollToTop();
		}else{
			loadLocalData();
		}
		if (!isFirst) {
            return;
		}
		initHeader();
		initTopQuickMenu();
		// 初始化事件
		initEvent();
		// Must run before initReceiver. initReceiver replaces both fields, and any receivers still
		// registered from an earlier pass would then lose their last reference and stay
		// registered.
		unregisterReceiver();
		initReceiver();
		registerReceiver();
		isFirst = false;
    }

	private void initHeader() {
		// Top padding equal to the status bar height keeps the header below the status bar.
		frameHead.setPadding(0, AppConstants.StatusBarHeight, 0, 0);
		String userNameStr = getLoginedUser().getNickName();
		String headIcon = getLoginedUser().getHeadIcon();
		UserIconUtils.setUserIconImage(getContext(), userIcon, dp24, showType, headIcon, userNameStr, radius, resId);
		userName.setText(userNameStr);
		rightBtnArea.setVisibility(View.VISIBLE);
		rightBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_main_titlebar_add));
		rightBtnTwo.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
		rightBtnTwo.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (popupWindowTop == null) return;
				// Vertical offset is 35dp plus the status bar height. For example, at density 3
				// with a 72px status bar, offY = 105 + 72 = 177px. offX = 36px is measured from
				// the right edge because of Gravity.RIGHT.
				int offY = (int) DisplayUtils.getPxByDp(35);
				offY += DisplayUtils.getStatusBarHeight(getContext());
				int offX = (int) DisplayUtils.getPxByDp(12);
				popupWindowTop.showAtLocation(messageRl, Gravity.TOP | Gravity.RIGHT, offX, offY);
			}
		});
		rightBtnTwo.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), AddressBookSearchActivity.class);
				// The search screen gets four boolean extras, all set to true.
				intent.putExtra("showContact", true);
				intent.putExtra("showGroup", true);
				intent.putExtra("showChatMsg", true);
				intent.putExtra("showFile", true);
				startActivity(intent);
			}
		});
		userIcon.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Tapping the avatar and tapping the name both send MainActivity.USER_INFO to the
				// host.
				callActivity(MainActivity.USER_INFO, "");
			}
		});
		userName.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				callActivity(MainActivity.USER_INFO, "");
			}
		});
	}

	private void initTopQuickMenu() {
		// Inflated with a null root, so the popup's WRAP_CONTENT size decides the layout.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.quick_menu_top, null);
		LinearLayout scanLayout = view.findViewById(R.id.scanLl);
		LinearLayout createGroupLayout = view.findViewById(R.id.createGroupLl);
		LinearLayout createMeetLayout = view.findViewById(R.id.createMeetLl);
		LinearLayout joinMeetLayout = view.findViewById(R.id.joinMeetLl);
		scanLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				intent.putExtra("externalProcessing", false);
				// The request code MainActivity.SCAN identifies this result when it comes back to
				// the activity.
				getContext().startActivityForResult(intent, MainActivity.SCAN);
				if (popupWindowTop != null) {
				    popupWindowTop.dismiss();
                }
			}
		});
		// The group entry is shown only when the environment config enables chat.
		createGroupLayout.setVisibility(JytEnvConfigs.getInstance().isEnableChat() ? View.VISIBLE : View.GONE);
		createGroupLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Intent intent = new Intent(getContext(), LaunchGroupChatActivity.class);
				intent.putExtra("type", 0);
				ArrayList<String> list = new ArrayList<>();
				// The current user's id pre-fills the initial member list, with "type" set to 0.
				list.add(getLoginedUser().getJytUserId());
				intent.putStringArrayListExtra("initMemberIdList", list);
				getContext().startActivity(intent);
				if (popupWindowTop != null) {
					popupWindowTop.dismiss();
				}
			}
		});
		createMeetLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (popupWindowTop != null) {
					popupWindowTop.dismiss();
				}
				callActivity(100);
			}
		});
		joinMeetLayout.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				if (popupWindowTop != null) {
					popupWindowTop.dismiss();
				}
				callActivity(101);
			}
		});
		// Both meeting entries are hidden when the area config disables meetings; their listeners
		// stay attached.
		if (!AreaPackageConfig.enableMeet()) {
			createMeetLayout.setVisibility(View.GONE);
			joinMeetLayout.setVisibility(View.GONE);
		}
		// The popup is focusable, and with a transparent background and setOutsideTouchable(true),
		// a tap outside the menu dismisses it.
		popupWindowTop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindowTop.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.color_transparent));
		popupWindowTop.setOutsideTouchable(true);
		popupWindowTop.setAnimationStyle(R.style.top_popupwindow_anim);
	}

	private void initReceiver(){
		refreshSessionCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtils.debug(TAG, "refreshSessionCast--onReceive--");
				// A missing extra reads as 0, and 0 is ignored.
				long sessionId = intent.getLongExtra("session_id", 0);
				LogUtils.debug(TAG, "需要刷新的会话id：" + sessionId);
				if(sessionId == 0){
					return;
				}
				// Re-reads only this session for the logged-in user. If the row is absent, the
				// broadcast changes nothing.
				MsgSession singleSession = sessionDao.getSingleSession(getLoginedUser().getJytUserId(), sessionId);
				if(singleSession == null) return;
				// With nothing in memory to patch, a full reload is done instead.
				if(Validators.isEmpty(sessionList)){
					LogUtils.debug(TAG, "内存里回话列表为空，重新查询数据库");
					loadLocalData();
					return;
				}
				// Only the first entry with this id is patched. Content, modify time and unread
				// count are always copied. Icon and title change only when the new value is
				// non-null and different, and the type only when it is non-zero and different.
				for(MsgSession session : sessionList){
					if(session == null) continue;
					if(session.getSessionId() == sessionId){
						session.setContent(singleSession.getContent());
						session.setModifyTime(singleSession.getModifyTime());
						session.setUnreadNum(singleSession.getUnreadNum());
						String iconUrl = session.getIcon();
						String sessionName = session.getTitle();
						int sessionType = session.getSessionType();
						String iconUrlNew = singleSession.getIcon();
						String sessionNameNew = singleSession.getTitle();
						int sessionTypeNew = singleSession.getSessionType();
						if(iconUrlNew != null && !iconUrlNew.equals(iconUrl)){
							session.setIcon(iconUrlNew);
						}
						if(sessionNameNew != null && !sessionNameNew.equals(sessionName)){
							session.setTitle(sessionNameNew);
						}
						if(sessionTypeNew != 0 && sessionTypeNew != sessionType){
							session.setSessionType(sessionTypeNew);
						}
						break;
					}
				}

			}
		};
		refreshSearchIcon = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra defaults to true, which hides the search button.
				boolean hide = intent.getBooleanExtra(Constants.REFRESH_SEARCH, true);
				if(hide){
					rightBtnTwo.setVisibility(View.GONE);
				}else{
					rightBtnTwo.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	private void registerReceiver(){
		ReceiverUtils.registerReceiver(getContext(), refreshSessionCast, Constants.REFRESH_SESSION);
		ReceiverUtils.registerReceiver(getContext(), refreshSearchIcon, Constants.REFRESH_SEARCH);
	}

	private void unregisterReceiver(){
		// Each field is nulled after unregistering, so a second call does nothing for it.
		if(refreshSessionCast != null){
			ReceiverUtils.unregisterReceiver(getContext(), refreshSessionCast);
			refreshSessionCast = null;
		}
		if(refreshSearchIcon != null){
			ReceiverUtils.unregisterReceiver(getContext(), refreshSearchIcon);
			refreshSearchIcon = null;
		}
	}

    private void loadLocalData(){
        LogUtils.debug(TAG, "加载本地会话数据");
        // The list is cleared first. A null or empty DAO result leaves it empty, and sortSession
        // then returns early.
        sessionList.clear();
        List<MsgSession> list = sessionDao.getAllSessions(getLoginedUser().getJytUserId());
        if(!Validators.isEmpty(list)){
            sessionList.addAll(list);
        }
        sortSession();
        LogUtils.debug(TAG, "会话json：" + JSONArray.toJSONString(sessionList));
        // After the child exists, a reload only refreshes the in-memory list.
        if(hasLoadChatListFragment) return;
		ContentChannel contentChannel = channelDao.getChannelByCode(getLoginedUser().getJytUserId(), SessionTypeEnum.CHAT_ASSISTANT.getValue());
		if (contentChannel == null) {
			// No cached channel: fetch the channel list. The first entry whose code equals
			// CHAT_ASSISTANT supplies the channel id. If none matches, or the fetch fails, no
			// child is added until a later loadLocalData.
			ChannelListTask.getChannelList(getContext(), false, true, getLoginedUser(), new CommonCallback() {
				@Override
				public void onSuccess(Results results) {
					List<ContentChannel> channelList = (List<ContentChannel>) results.getObject();
					LogUtils.debug(TAG, "channelList:" + JSON.toJSONString(channelList));
					ContentChannel channel = null;
					if (!Validators.isEmpty(channelList)) {
						for (ContentChannel contentChannel : channelList) {
							if (contentChannel != null && contentChannel.getChannelCode() == SessionTypeEnum.CHAT_ASSISTANT.getValue()) {
								channel = contentChannel;
								break;
							}
						}
					}
					if (channel != null) {
						addChatListFragment(channel.getChannelId());
					}
				}

				@Override
				public void onFailed(Results results) {

				}
			});
		} else {
			addChatListFragment(contentChannel.getChannelId());
		}
    }

	private void addChatListFragment(long channelId) {
		// Protects against adding a second child when the asynchronous path and a repeated load
		// both arrive here.
		if(hasLoadChatListFragment) return;
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		chatListFragment = ChatListFragment.newInstance(channelId);
		transaction.replace(R.id.msgListView, chatListFragment);
		// commitAllowingStateLoss lets the commit go through even after the activity saved its
		// state, for example when the network callback arrives late. The transaction may then be
		// lost on restore.
		transaction.commitAllowingStateLoss();
		hasLoadChatListFragment = true;
		LogUtils.info("info", TAG + " 消息会话fragment添加完成：" + System.currentTimeMillis());
	}

	private void initEvent() {

	}
    
    private void sortSession() {
    	if(Validators.isEmpty(sessionList)) return;
    	Collections.sort(sessionList, new Comparator<MsgSession>() {
			public int compare(MsgSession a, MsgSession b) {
				//按最后修改时间倒序排序
				Date aTime = a.getModifyTime();
				Date bTime = b.getModifyTime();
				// A null modify time counts as 0 and sorts last. For example, times 9000, null and
				// 5000 order as 9000, 5000, null.
				long aTimeValue = aTime == null ? 0 : aTime.getTime();
				long bTimeValue = bTime == null ? 0 : bTime.getTime();
				if(aTimeValue > bTimeValue) {
					return -1;
				}else if(aTimeValue < bTimeValue) {
					return 1;
				}else {
					return 0;
				}
				
			}
		});
	}
    
    @Override
    public boolean callByActivity(int command, Object... data) {
        LogUtils.debug(TAG, "command：" + command);
        if (CommandEnum.REFRESH_MSG_SESSION.getValue() == command) {
            loadLocalData();
        } else if (CommandEnum.REFRESH_USER_INFO.getValue() == command) {
			UserIconUtils.setUserIconImage(getContext(), userIcon, dp24, showType, getLoginedUser().getHeadIcon(), getLoginedUser().getNickName(), radius, resId);
		} else if (CommandEnum.DOUBLE_CLICK_TAB.getValue() == command) {
			if(chatListFragment != null) {
				chatListFragment.jumpToUnreadItem();
			}
		} else if (CommandEnum.CHANGE_ACCOUNT.getValue() == command) {
        	// Clearing both flags makes initView reload the sessions, add a new child and rebuild
        	// the header, menu and receivers for the new account.
        	hasLoadChatListFragment = false;
        	isFirst = true;
            initView();
        } else if (CommandEnum.DESTROY.getValue() == command) {
        	onDestroy();
        }
        // Every command, handled or not, is still passed on to the superclass.
        return super.callByActivity(command, data);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        LogUtils.info("info", TAG + " onResume");
		// The child is refreshed on each resume, once it has been created.
		if(chatListFragment != null){
			chatListFragment.refreshUserState();
			chatListFragment.refreshNotificationHeader();
		}
    }
    
    @Override
    public void onPause(){
        LogUtils.debug(TAG, "onPause");
        super.onPause();
    }

	@Override
	public void onStop() {
		LogUtils.debug(TAG, "onStop");
		super.onStop();
	}

    @Override
    public void onDestroy(){
        // Receivers are unregistered before the child and the superclass are torn down.
        unregisterReceiver();
        LogUtils.debug(TAG, "onDestroy");
        if(chatListFragment != null){
        	chatListFragment.onDestroy();
		}
        super.onDestroy();
    }
}
