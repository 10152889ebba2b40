/*
 * Shows the current account's conversations in a RecyclerView topped by network, notification,
 * desktop-login and reminder banners, and keeps it in step with the local database and broadcasts.
 * A full reload reads and filters conversations on an IO thread, parks the result in
 * loadedChatList and raises refreshCount. A main-thread timer, or the end of a touch, then calls
 * refreshListView, which copies that list into chatList and creates or updates the adapter.
 * notifyDataSetChanged patches one entry in place when it can. registerReceiver starts following
 * updates, and onDestroy unregisters them and stops the background refresh thread.
 */
package com.selmelia.jyt.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.R;
import com.selmelia.jyt.sdk.activity.chat.JytPcSettingActivity;
import com.selmelia.jyt.sdk.adapter.chat.JytChatListAdapter;
import com.selmelia.jyt.sdk.common.Constants;
import com.selmelia.jyt.sdk.common.PreferenceConstants;
import com.selmelia.jyt.sdk.db.ChatCategoryDao;
import com.selmelia.jyt.sdk.db.ChatForbiddenDao;
import com.selmelia.jyt.sdk.db.DBManager;
import com.selmelia.jyt.sdk.entity.ChatCategory;
import com.selmelia.jyt.sdk.entity.StateBean;
import com.selmelia.jyt.sdk.enums.CategoryTypeEnum;
import com.selmelia.jyt.sdk.enums.ChatTypeEnum;
import com.selmelia.jyt.sdk.helper.ChatHelper;
import com.selmelia.jyt.sdk.helper.GroupHelper;
import com.selmelia.jyt.sdk.helper.JytUserHelper;
import com.selmelia.jyt.sdk.helper.SocketHelper;
import com.selmelia.jyt.sdk.helper.StateHelper;
import com.selmelia.jyt.sdk.receiver.NetworkBroadcastReceiver;
import com.selmelia.jyt.sdk.socket.MsgClient;
import com.selmelia.jyt.sdk.utils.NotificationUtils;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.selmelia.jyt.tool.entity.Results;
import com.selmelia.jyt.tool.interfaces.CommonCallback;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.selmelia.jyt.tool.model.NoticeDB;
import com.velvotro.landing.utils.ContextUtils;
import com.selmelia.jyt.tool.utils.DisplayUtils;
import com.selmelia.jyt.tool.utils.ListSortUtils;
import com.velvotro.landing.utils.LogUtils;
import com.velvotro.landing.utils.ReceiverUtils;
import com.selmelia.jyt.tool.view.BadgeView;
import com.selmelia.jyt.tool.view.WrapContentLinearLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ChatListLayout extends RelativeLayout{

    private static final String TAG = ChatListLayout.class.getSimpleName();
    /**
     * 无网络时的默认提示文字
     */
    private final static String NO_NETWORK_TIP = "网络不可用，请检查网络设置";
    /**
     * 连接中的默认提示文字
     */
    private final static String CONNECTING_TIP = "连接中";
    /**
     * Holds the rows the adapter shows. It is final and handed to the adapter at creation, so
     * every refresh clears and refills or edits this same object instead of replacing it.
     */
    private final List<ChatCategory> chatList = new ArrayList<>();
    private final ChatCategoryDao categoryDao = DBManager.getChatCategoryDao();
    private final ChatForbiddenDao chatForbiddenDao = DBManager.getChatForbiddenDao();
    /**
     * User states keyed by chat id, merged from local and remote lookups in tryUpdateUserStates;
     * entries are added or overwritten but never removed here. The same map object is given to the
     * adapter in refreshListView.
     */
    private final Map<String, StateBean> userStateMap = new HashMap<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private JytChatListAdapter chatListAdapter;
    private BroadcastReceiver refreshReceiver;
    private BroadcastReceiver refreshUserStateReceiver;

    private BroadcastReceiver commonReceiver;
    /**
     * Read once from the environment config in initResource; when false, refreshDingDangView keeps
     * the reminder banner hidden.
     */
    private boolean needStrongRemind;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Guards addScrollListener so the scroll listener is attached at most once until
     * removeScrollListener clears the flag.
     */
    private boolean isAddScrollListener;
    private Handler mHandler;
    private boolean completeRefreshAllTask;
    /**
     * Starts false, so the desktop-login banner stays hidden until a common broadcast arrives with
     * hidePcLoginView set to false.
     */
    private boolean showPcLoginHeaderView;
    /**
     * Account id used by every DAO query, state request and banner lookup; taken from
     * JytUserHelper in init and read again in one branch of commonReceiver.
     */
    private String curJytId;
    private View headerView;
    private View notificationView;
    private View pcLoginHeaderView;
    private View dingDangView;
    private View netHeaderView;
    private String appName;
    private int errorNetIvResId;
    private int connectingResId;
    private Animation connectingAnimation;
    /**
     * 刷新列表线程是否运行
     */
    private volatile static boolean isRunning;
    /**
     * 是否需要进行全局刷新
     */
    private volatile static boolean needRefreshAll;
    /**
     * 是否正在刷新adapter
     */
    private volatile static boolean isRefreshing;

    /**
     * 累计次数(列表中，当还未执行刷新操作时 存在的需要刷新的操作次数，防止刷新列表过于频繁)
     */
    private volatile static int count;
    /**
     * 线程中连续没有数据更新的次数
     */
    private volatile static int zeroCount;
    /**
     * 上一次定位到的未读消息会话
     */
    private static String combineId = "";

    /**
     * Counts full loads finished since the last apply. refreshAllView adds one after storing
     * loadedChatList and refreshListView resets it to zero, so the delayed apply and the touch-up
     * only call refreshListView while it is above zero.
     */
    private final AtomicInteger refreshCount = new AtomicInteger(0);
    /**
     * 1 while no finger is on the list and 0 between a down or move event and the matching up or
     * cancel. The delayed apply in refreshAllView does nothing while it is 0, and the touch
     * listener applies instead once it returns to 1.
     */
    private final AtomicInteger needRefreshFlag = new AtomicInteger(1);
    /**
     * Delay in seconds before a finished load is applied; refreshAllView advances it after each
     * load.
     */
    private final AtomicInteger refreshIntervalTime = new AtomicInteger(0);
    /**
     * 1 until the first load completes, which makes that first apply immediate; initResource sets
     * it back to 1.
     */
    private final AtomicInteger isFirstRefreshFlag = new AtomicInteger(1);
    /**
     * The list a full reload builds on the IO thread. The adapter reads chatList itself, so the
     * new list is only copied into it on the main thread, where the adapter is told.
     */
    private final AtomicReference<List<ChatCategory>> loadedChatList = new AtomicReference<>();
    protected NetworkBroadcastReceiver networkReceiver;
    protected BroadcastReceiver socketStatusReceiver;
    private Thread refreshThread = null;
    /**
     * Background loop started by startRefreshThread. Every 500 ms it starts a full reload if
     * needRefreshAll is set and no reload is waiting to be applied, otherwise it counts an idle
     * pass. needRefreshAll is cleared only in refreshListView, so requests that pile up before an
     * apply keep the loop reloading. isRunning and the counters are static, so every instance of
     * this layout drives one shared set of flags.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            while(isRunning) {
                try {
                    if(getContext() == null) {
                        stopRefreshThread();
                        return;
                    }
                    LogUtils.debug(TAG, "needRefreshAll：" + needRefreshAll + "，isRefreshing:" + isRefreshing);
                    if(!needRefreshAll) {
                        // Only idle passes raise zeroCount; a busy pass leaves it as is, and only
                        // the request paths in startRefreshThread and runThreadOrRefresh set it
                        // back to 0.
                        zeroCount++;
                        LogUtils.info(TAG, "没有需要全局刷新的，不做处理");
                    } else {
                        // isRefreshing stays true from refreshAllView until refreshListView
                        // applies the result, so the loop does not start a second load while its
                        // own is still waiting to be shown.
                        if(isRefreshing) {
                            LogUtils.info(TAG, "需要全局刷新，但是正在刷新，不做处理");
                        } else {
                            LogUtils.info(TAG, "需要全局刷新，还没有正在刷新");
                            refreshAllView();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtils.error(TAG, "refreshRunnable exception:" + e.getMessage());
                    scrollState = 0;
                    refreshAllView();
                } finally {
                    // Runs after every pass. With zeroCount above 10, e.g. after eleven idle
                    // passes from a fresh start, the loop ends with one last reload; otherwise it
                    // sleeps 500 ms before the next pass.
                    if(zeroCount > 10) {
                        LogUtils.info(TAG, "没有可刷新的了，再执行一次全局刷新，终止线程！");
                        isRunning = false;
                        refreshAllView();
                        completeRefreshAllTask = true;
                    } else {
                        sleep();
                    }
                }
            }
        }
    };
    private CategoryRefreshListener refreshListener;
    /**
     * Tracks whether a finger is on the list. While down or moving, needRefreshFlag is 0 so
     * delayed applies hold off; on up or cancel it returns to 1 and any load counted in
     * refreshCount is applied at once.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(MotionEvent.ACTION_DOWN == event.getAction() || MotionEvent.ACTION_MOVE == event.getAction()) {
                needRefreshFlag.set(0);
            } else if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                needRefreshFlag.set(1);
            }
            if(needRefreshFlag.get() == 1) {
                if(refreshCount.get() > 0) {
                    refreshListView();
                }
            }
            // Returning false leaves the event for the RecyclerView, so scrolling and item clicks
            // behave as usual.
            return false;
        }
    };
    private static volatile int scrollState;

    public ChatListLayout(Context context) {
        this(context, null);
    }

    public ChatListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the list layout and attaches it, then sets up resources and the touch listener and
     * takes the account id from JytUserHelper. The adapter and header views are built later, in
     * the first refreshListView.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jyt_chat_list_layout, null);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        addView(view);
        initResource();
        curJytId = JytUserHelper.curJytId;
    }

    /**
     * Loads the banner icons and rotate animation, resets isFirstRefreshFlag so the next load
     * applies without delay, and creates the main-looper handler that refreshListView and the
     * user-state callback post to.
     */
    private void initResource() {
        this.isFirstRefreshFlag.set(1);
        appName = JytEnvConfigs.getInstance().getAppName();
        errorNetIvResId = R.mipmap.jyt_img_tips_fail;
        connectingResId = R.mipmap.jyt_gif_loading;
        connectingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.jyt_connecting_rotate_repeat);
        mHandler = new Handler(Looper.getMainLooper());
        needStrongRemind = JytEnvConfigs.getInstance().isNeedStrongReminder();
        addTouchListener();
    }

    public void setCurJytId(String jytId) {
        this.curJytId = jytId;
    }

    public String getCurJytId() {
        return curJytId;
    }

    public void setRefreshListener(CategoryRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * An interruption is only printed; the loop re-checks isRunning on its next pass, so stopping
     * relies on that flag rather than on interrupts.
     */
    private void sleep() {
        try {
            Thread.sleep(500);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void addTouchListener() {
        mRecyclerView.setOnTouchListener(onTouchListener);
    }

    /**
     * Attaches a listener that, when a fling starts settling, pushes chatList into the adapter and
     * removes itself, so it fires at most once per attach.
     */
    private void addScrollListener() {
        if(this.isAddScrollListener) {
            return;
        }
        this.isAddScrollListener = true;
        LogUtils.info(TAG, "addScrollListener");
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    LogUtils.info(TAG, "recyclerView静止了，之前有需要刷新adapter，现在刷新adapter");
                    if(chatListAdapter != null) {
                        chatListAdapter.replaceData(chatList);
                    }
                    removeScrollListener();
                    scrollState = 0;
                }

            }
        };
        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * Clears the guard so addScrollListener can attach again; onDestroy calls this whether or not
     * a listener was added.
     */
    private void removeScrollListener() {
        LogUtils.info(TAG, "removeScrollListener");
        if(mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(onScrollListener);
            this.isAddScrollListener = false;
        }
    }

    /**
     * Loads and filters conversations synchronously on the calling thread and writes them straight
     * into chatList without notifying the adapter, so a later refreshListView is needed to show
     * them. The filtering matches refreshAllView: entries marked for deletion are dropped and
     * noAlert is set from the forbidden-id lookup. An empty or missing result clears the list.
     */
    public void getLocalData() {
        LogUtils.info(TAG, "查找本地数据");
        List<ChatCategory> categorysDB = categoryDao.getUnDeleteCategorys(curJytId, true);

        LogUtils.debug(TAG, "本地聊天列表数据");
        Set<String> singleChatIds = new HashSet<>();
        if(!Validators.isEmpty(categorysDB)) {
            Iterator<ChatCategory> iterator;
            List<String> forbiddenIds = new ArrayList<>();
            for(ChatCategory chatCategory : categorysDB) {
                forbiddenIds.add(chatCategory.getId());
            }
            // Sends all ids in one query and gets back those that are forbidden; a null answer is
            // treated as none forbidden at the contains check below.
            forbiddenIds = chatForbiddenDao.existList(curJytId, forbiddenIds);
            iterator = categorysDB.listIterator();
            while(iterator.hasNext()) {
                ChatCategory chatCategory = iterator.next();
                if(chatCategory == null) {
                    continue;
                }
                // Entries ChatHelper marks for deletion are removed through the iterator, which
                // keeps the loop valid while the list shrinks.
                if(ChatHelper.needDeleteChatCategory(curJytId, chatCategory)) {
                    iterator.remove();
                    continue;
                }
                String id = chatCategory.getId();
                int categoryType = chatCategory.getCategoryType();
                boolean isForbid = forbiddenIds != null && forbiddenIds.contains(id);
                chatCategory.setNoAlert(isForbid);
                if(CategoryTypeEnum.SINGLE.getValue() == categoryType) {
                    singleChatIds.add(id);
                }
            }
            LogUtils.debug(TAG, "本地聊天列表数据过滤完成");
            chatList.clear();
            chatList.addAll(categorysDB);
        } else {
            chatList.clear();
        }
    }

    /**
     * Collects ids of one-to-one conversations in chatList and hands them to tryUpdateUserStates;
     * rsync is passed through unchanged to StateHelper. Does nothing on an empty list.
     */
    public void refreshUserState(boolean rsync) {
        if(Validators.isEmpty(chatList)) {
            LogUtils.debug(TAG, "列表数据为空，不处理用户状态");
            return;
        }
        Set<String> singleChatIds = new HashSet<>();
        Iterator<ChatCategory> iterator = chatList.listIterator();
        while(iterator.hasNext()) {
            ChatCategory chatCategory = iterator.next();
            if(chatCategory == null) {
                continue;
            }
            String id = chatCategory.getId();
            String tagCode = chatCategory.getTagCode();
            ChatTypeEnum chatType;
            // Only the exact tagCode "groupChat" counts as a group; any other value, null
            // included, is treated as a single chat, so its id is sent for a state lookup.
            if("groupChat".equals(tagCode)) {
                chatType = ChatTypeEnum.GROUP;
            } else {
                chatType = ChatTypeEnum.SINGLE;
            }
            if(ChatTypeEnum.SINGLE.getValue() == chatType.getValue()) {
                singleChatIds.add(id);
            }
        }
        tryUpdateUserStates(singleChatIds, rsync);
    }

    /**
     * Fills userStateMap in two steps: local states first, synchronously, then a remote request
     * whose result is merged and pushed to the adapter on the main thread. A failed request is
     * ignored, leaving the local states in place.
     */
    private void tryUpdateUserStates(Set<String> ids, boolean rsync) {
        if(Validators.isEmpty(ids)) {
            LogUtils.debug(TAG, "列表中没有单聊会话，不处理用户状态");
            return;
        }
        List<String> chatIds = new ArrayList<>(ids);
        Map<String, StateBean> userStateMap = StateHelper.getLocalUserStates(chatIds);
        // The local states are merged without telling the adapter; they show once the remote
        // result arrives or the next refreshListView passes the map.
        if(userStateMap != null && !userStateMap.isEmpty()) {
            this.userStateMap.putAll(userStateMap);
        }
        StateHelper.getUserStates(getContext(), false, curJytId, chatIds, rsync, new CommonCallback() {
            @Override
            public void onSuccess(Results results) {
                Map<String, StateBean> userStateMap = (Map<String, StateBean>) results.getObject();
                // An empty or null remote answer leaves both the map and the adapter untouched.
                if(userStateMap == null || userStateMap.isEmpty()) {
                    return;
                }
                ChatListLayout.this.userStateMap.putAll(userStateMap);
                // Posted to the main looper so the adapter is touched on the UI thread whatever
                // thread runs this callback; before the first refreshListView there is no adapter
                // and only the map keeps the states.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(chatListAdapter != null) {
                            chatListAdapter.updateUserStateMapAndRefresh(ChatListLayout.this.userStateMap);
                        }
                    }
                });
            }

            @Override
            public void onFailed(Results results) {
            }
        });
    }

    /**
     * Builds the empty-list placeholder. Its height is the screen height minus 50 dp and 66 dp
     * converted to pixels, e.g. a 2000 px screen with those margins at 150 and 198 px gives 1652
     * px. A config icon of 0 and an empty config tip fall back to the built-in image and text.
     */
    private View getEmptyView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.jyt_chat_list_empty_item, null);
        LinearLayout noDataLayout = rootView.findViewById(R.id.noDataLayout);
        int height = (int) (DisplayUtils.getDisplayMetrics(getContext()).heightPixels - DisplayUtils.getPxByDp(getContext(), 50) - DisplayUtils.getPxByDp(getContext(), 66));
        noDataLayout.getLayoutParams().height = height;
        String tip = JytEnvConfigs.getInstance().getEmptyTip();
        int iconId = JytEnvConfigs.getInstance().getEmptyIcon();
        TextView tipTv = rootView.findViewById(R.id.noDataText);
        ImageView tipIv = rootView.findViewById(R.id.noDataImage);
        tipIv.setImageResource(iconId == 0 ? R.mipmap.jyt_img_xx_nodate : iconId);
        tipTv.setText(Validators.isEmpty(tip) ? "暂无消息" : tip);
        return rootView;
    }

    /**
     * Inflates the header once; later calls return early. All four banners start hidden and are
     * shown only by their own refresh methods, each of which returns early while this has not run.
     */
    private void initHeaderView() {
        if(headerView != null) {
            return;
        }
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.jyt_chat_list_header, null);
        netHeaderView = headerView.findViewById(R.id.netHeaderLl);
        notificationView = headerView.findViewById(R.id.notificationHeaderLl);
        pcLoginHeaderView = headerView.findViewById(R.id.pcLoginHeaderLl);
        dingDangView = headerView.findViewById(R.id.dingHeaderRl);
        netHeaderView.setVisibility(GONE);
        notificationView.setVisibility(GONE);
        pcLoginHeaderView.setVisibility(GONE);
        dingDangView.setVisibility(GONE);
    }

    /**
     * Shows or hides the desktop-login banner from showPcLoginHeaderView, and tapping it opens
     * JytPcSettingActivity. The text gets a notifications-off suffix when the stored silent mode
     * is 1; if nothing is stored it asks MsgClient and updates the text when the answer comes.
     */
    private void refreshPcLoginHeaderView() {
        if(pcLoginHeaderView == null) {
            return;
        }
        if(!showPcLoginHeaderView) {
            pcLoginHeaderView.setVisibility(GONE);
            return;
        }
        pcLoginHeaderView.setVisibility(VISIBLE);
        pcLoginHeaderView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(getContext(), JytPcSettingActivity.class);
                getContext().startActivity(intent);
            }
        });
        TextView pcLogoTv = pcLoginHeaderView.findViewById(R.id.pcLogoTv);
        String tip = "电脑端" + appName + "已登录";
        // A one-element array so the callback below can append to the same text.
        String[] finalTip = {tip};
        NoticeDB noticeDB = new NoticeDB(getContext(), curJytId);
        // -1 is the default for no stored value, which triggers the remote request.
        int isSilent = noticeDB.getIntValue(PreferenceConstants.SILENT_MODE, -1);
        if(isSilent == -1) {
            // The plain text is set right after this call, so until the answer arrives the banner
            // shows it without the suffix; the callback then sets the text again, with the suffix
            // only if the answer is 1.
            MsgClient.requestSilentMode(getContext(), curJytId, noticeDB, new CommonCallback() {
                @Override
                public void onSuccess(Results results) {
                    int isSilent = (Integer) results.getObject();
                    if(isSilent == 1) {
                        finalTip[0] = finalTip[0] + "，手机通知已关闭";
                    }
                    pcLogoTv.setText(finalTip[0]);
                }

                @Override
                public void onFailed(Results results) {

                }
            });
        } else if(isSilent == 1) {
            finalTip[0] = finalTip[0] + "，手机通知已关闭";
        }
        pcLogoTv.setText(finalTip[0]);
    }

    /**
     * Shows the reminder banner only when needStrongRemind is set; tapping it opens the message
     * page, and its badge shows the unread count from the local store.
     */
    private void refreshDingDangView() {
        if(dingDangView == null) {
            return;
        }
        if(!needStrongRemind) {
            dingDangView.setVisibility(GONE);
            return;
        }
        dingDangView.setVisibility(VISIBLE);
        dingDangView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ChatHelper.jumpMessagePage(getContext(), 0, 0L, "叮一下");
            }
        });
        int unreadNum = DBManager.getDingUnreadDao().getUnreadNum(curJytId);
        BadgeView badgeView = dingDangView.findViewById(R.id.badgeView);
        // Zero hides the badge; above 99 it shows Constants.MORE_NUM, so 120 shows MORE_NUM and 42
        // shows "42".
        if(unreadNum == 0) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setVisibility(VISIBLE);
            badgeView.setText(unreadNum > 99 ? Constants.MORE_NUM : String.valueOf(unreadNum));
        }
    }

    /**
     * Always runs on the main looper. The first call builds the adapter, layout manager, header
     * and empty views. Later calls only push the current chatList and user states. A list loaded
     * by a full reload replaces chatList first.
     */
    public void refreshListView() {
        // All work runs in a posted message, so callers on any thread may call this, and a call
        // made on the main thread takes effect only after the current message finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Applying the data consumes every pending load. The count is cleared before the
                // loaded list is taken, so a load that finishes in between is applied later.
                refreshCount.set(0);
                List<ChatCategory> loaded = loadedChatList.getAndSet(null);
                if(loaded != null) {
                    chatList.clear();
                    chatList.addAll(loaded);
                }
                if(chatListAdapter == null) {
                    // The dismiss callback derives the chat type from tagCode the same way as
                    // refreshUserState and reads noAlert and channelId when tapped, so confirming
                    // the dialog acts on the values the row had at that moment.
                    chatListAdapter = new JytChatListAdapter(getContext(), chatList, userStateMap, new JytChatListAdapter.DismissGroupCallback() {
                        @Override
                        public void dismissGroup(ChatCategory chatCategory) {
                            String chatId = chatCategory.getId();
                            String tagCode = chatCategory.getTagCode();
                            ChatTypeEnum chatType;
                            if("groupChat".equals(tagCode)) {
                                chatType = ChatTypeEnum.GROUP;
                            } else {
                                chatType = ChatTypeEnum.SINGLE;
                            }
                            boolean isForbid = chatCategory.isNoAlert();
                            long channelId = chatCategory.getChannelId();
                            GroupHelper.createDismissDialog(getContext(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    GroupHelper.dealDismissGroup(getContext(), curJytId, chatId, chatType.getValue(), tagCode, channelId, isForbid);
                                }
                            });
                        }
                    });
                    // Built once: the adapter binds to the RecyclerView, then the layout manager,
                    // header banners and empty view are set up; every later apply takes the else
                    // branch.
                    chatListAdapter.bindToRecyclerView(mRecyclerView);
                    LogUtils.info("info", "setAdapter：" + System.currentTimeMillis());
                    mLinearLayoutManager = new WrapContentLinearLayoutManager(getContext());
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);
                    initHeaderView();
                    refreshNotificationView();
                    refreshPcLoginHeaderView();
                    refreshDingDangView();
                    chatListAdapter.setHeaderView(headerView);
                    chatListAdapter.setEmptyView(getEmptyView());
                    chatListAdapter.setHeaderWithEmptyEnable(false);
                    // Zero durations make each data replacement appear at once instead of
                    // animating rows.
                    if(mRecyclerView.getItemAnimator() != null) {
                        mRecyclerView.getItemAnimator().setAddDuration(0);
                        mRecyclerView.getItemAnimator().setRemoveDuration(0);
                        mRecyclerView.getItemAnimator().setChangeDuration(0);
                        mRecyclerView.getItemAnimator().setMoveDuration(0);
                    }
                    LogUtils.debug(TAG, "adapter为空，刷新adapter完成");
                } else {
                    chatListAdapter.updateUserStateMap(userStateMap);
                    chatListAdapter.replaceData(chatList);
                    LogUtils.debug(TAG, "adapter不为空，刷新adapter完成");
                }
                // needRefreshAll stays set only if more than one global refresh was requested
                // before this apply (count 3 gives true, count 1 gives false), so the refresh
                // thread runs one more pass.
                needRefreshAll = (count > 1);
                // Clearing count and isRefreshing here, not when the load ends, keeps the refresh
                // thread from starting another load while one is waiting to be shown.
                count = 0;
                isRefreshing = false;
            }
        });
    }

    /**
     * Adapter position 0 is the header row once a header is set, so this shows the banners as well
     * as the first conversation.
     */
    public void scrollToTop() {
        scrollToPosition(0);
    }

    /**
     * Takes an adapter position, headers included. Does nothing before the first refreshListView
     * has created the layout manager or when chatList is empty; any exception is printed and
     * ignored.
     */
    private void scrollToPosition(final int position) {
        try {
            if(mLinearLayoutManager == null || Validators.isEmpty(chatList)) {
                return;
            }
            mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
            if(mRecyclerView != null) {
                // Repeats the same scroll 200 ms later so a layout pass that runs in between, such
                // as a pending data replacement, does not leave the list elsewhere.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                }, 200);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers five receivers, first dropping any from an earlier call so repeat calls do not
     * double them. Conversation refresh broadcasts go to refreshListener; common commands update
     * the account, banners or user states; network and socket-status broadcasts recompute the
     * connection banner; user-state broadcasts query states again.
     */
    public void registerReceiver() {
        unregisterReceiver();
        LogUtils.debug(TAG, "注册广播");
        this.refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, "ChatListLayout--onReceive--");
                // Without a refreshListener these broadcasts are ignored. Missing extras default
                // to categoryType 0, a null tagCode or chatId, and needOrder false.
                if(refreshListener != null) {
                    String tagCode = intent.getStringExtra("tagCode");
                    int categoryType = intent.getIntExtra("categoryType", 0);
                    String chatId = intent.getStringExtra("chatId");
                    boolean needOrder = intent.getBooleanExtra("needOrder", false);
                    refreshListener.onReceive(categoryType, tagCode, chatId, needOrder);
                }
            }
        };
        ReceiverUtils.registerReceiver(getContext(), refreshReceiver, Constants.CHAT_CATEGORY_REFRESH);

        this.commonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int commandCode = intent.getIntExtra("commandCode", 0);
                LogUtils.debug(TAG, "ChatListLayout--commonReceiver--command：" + commandCode);
                // Each branch handles one command code: 19 reads the account id again, reloads and
                // tells the adapter; 18 sets the desktop-login banner from hidePcLoginView; 16
                // queries user states again; 20 redraws the desktop-login banner; 25 redraws the
                // reminder banner. Other codes, including a missing code read as 0, do nothing.
                if(19 == commandCode) {
                    LogUtils.debug(TAG, "刷新当前jytId");
                    curJytId = JytUserHelper.curJytId;
                    runThreadOrRefresh();
                    if(chatListAdapter != null) {
                        chatListAdapter.updateJytId();
                    }
                } else if(18 == commandCode) {
                    boolean hidePcLoginView = intent.getBooleanExtra("hidePcLoginView", false);
                    LogUtils.debug(TAG, "刷新pc登录视图---hidePcLoginView：" + hidePcLoginView);
                    showPcLoginHeaderView = !hidePcLoginView;
                    refreshPcLoginHeaderView();
                } else if(16 == commandCode) {
                    refreshUserState(true);
                } else if(20 == commandCode) {
                    refreshPcLoginHeaderView();
                } else if(25 == commandCode) {
                    refreshDingDangView();
                }
            }
        };
        ReceiverUtils.registerReceiver(getContext(), commonReceiver, Constants.COMMON_CHAT_CATEGORY_REFRESH);

        // Connectivity changes and socket status broadcasts both recompute the connection banner
        // from current state; the connected flag passed here is logged but not used for the
        // banner.
        this.networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {
            @Override
            public void callback(boolean connected) {
                LogUtils.debug(TAG, "网络是否连接：" + connected);
                refreshNetHeaderView();
            }
        });
        ReceiverUtils.registerReceiver(getContext(), networkReceiver, ConnectivityManager.CONNECTIVITY_ACTION);

        this.socketStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshNetHeaderView();
            }
        };
        ReceiverUtils.registerReceiver(getContext(), socketStatusReceiver, Constants.UPDATE_SOCKET_CONNECT_STATUS);

        refreshUserStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, "ChatListLayout--refreshUserStateReceiver--");
                refreshUserState(true);
            }
        };
        ReceiverUtils.registerReceiver(getContext(), refreshUserStateReceiver, com.selmelia.jyt.tool.common.Constants.REFRESH_USER_STATE);
    }

    /**
     * Unregisters each receiver that is set and nulls its field, so a second call, or the one made
     * at the start of registerReceiver, skips those already removed.
     */
    public void unregisterReceiver() {
        LogUtils.debug(TAG, "注销广播");
        if(this.refreshReceiver != null) {
            ReceiverUtils.unregisterReceiver(getContext(), refreshReceiver);
            refreshReceiver = null;
        }
        if(this.commonReceiver != null) {
            ReceiverUtils.unregisterReceiver(getContext(), commonReceiver);
            commonReceiver = null;
        }
        if(this.socketStatusReceiver != null) {
            ReceiverUtils.unregisterReceiver(getContext(), socketStatusReceiver);
            socketStatusReceiver = null;
        }
        if(this.networkReceiver != null) {
            ReceiverUtils.unregisterReceiver(getContext(), networkReceiver);
            networkReceiver = null;
        }
        if(refreshUserStateReceiver != null) {
            ReceiverUtils.unregisterReceiver(getContext(), refreshUserStateReceiver);
            refreshUserStateReceiver = null;
        }
    }

    /**
     * Shows the banner only when the config asks for the check and notifications are off; tapping
     * it opens the system notification settings. Does nothing before the header exists.
     */
    public void refreshNotificationView() {
        if(notificationView == null) {
            return;
        }
        if(!JytEnvConfigs.getInstance().isNotificationCheck()) {
            notificationView.setVisibility(GONE);
            return;
        }
        boolean hasNotificationPermission = NotificationUtils.isNotificationEnabled(getContext(), "");
        if(hasNotificationPermission) {
            notificationView.setVisibility(GONE);
        } else {
            notificationView.setVisibility(VISIBLE);
            notificationView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    NotificationUtils.goToSetting(getContext(), true);
                }
            });
        }
    }

    /**
     * Hides the banner when getSocketNetStatus gives NORMAL and otherwise shows it with content
     * for that status; does nothing before the header exists.
     */
    private void refreshNetHeaderView() {
        if(netHeaderView == null) {
            return;
        }
        int status = getSocketNetStatus();
        if(Constants.NORMAL == status) {
            netHeaderView.setVisibility(GONE);
        } else {
            netHeaderView.setVisibility(VISIBLE);
            refreshNetContent(status);
        }
    }

    /**
     * Only NO_NETWORK and CONNECTING change the banner content. NORMAL is handled by hiding it in
     * refreshNetHeaderView.
     */
    private void refreshNetContent(int status) {
        if(netHeaderView == null) {
            return;
        }
        ImageView netIv = netHeaderView.findViewById(R.id.netIv);
        TextView netTipTv = netHeaderView.findViewById(R.id.netTipTv);
        // Status values other than these two leave the icon, animation and text as they were.
        if(status == Constants.NO_NETWORK) {
            netIv.setImageResource(errorNetIvResId);
            netIv.clearAnimation();
            netTipTv.setText(NO_NETWORK_TIP);
        } else if(Constants.CONNECTING == status) {
            netIv.setImageResource(connectingResId);
            netIv.startAnimation(connectingAnimation);
            netTipTv.setText(CONNECTING_TIP);
        }
    }

    /**
     * Returns NO_NETWORK with no network, CONNECTING while the socket is reconnecting, and NORMAL
     * when the banner should be hidden. A kicked-out socket, or a client that needs no socket,
     * never shows the banner.
     */
    private int getSocketNetStatus() {
        boolean needConnectSocket = SocketHelper.needConnectSocket;
        boolean hasNetWork = ContextUtils.isNetworkAvailable(getContext());
        boolean socketConnected = SocketHelper.isSocketConnected;
        boolean socketKickOut = SocketHelper.isSocketKickOut;
        long connectTimes = SocketHelper.connectTimes;
        LogUtils.debug(TAG, "needConnectSocket：" + needConnectSocket + "，hasNetWork：" + hasNetWork + "，socketConnected：" + socketConnected + "，socketKickOut：" + socketKickOut + "，connectTimes：" + connectTimes);
        // 没网络
        if(!hasNetWork) {
            return Constants.NO_NETWORK;
        }
        // 无需连接Socket，不展示
        if(!needConnectSocket) {
            return Constants.NORMAL;
        }
        // Socket被踢，不展示
        if(socketKickOut) {
            return Constants.NORMAL;
        }
        // Socket未连接，则展示
        if(!socketConnected) {
            // 前三次静默连接不展示
            if(connectTimes > 3) {
                return Constants.CONNECTING;
            }
            // E.g. connectTimes 3 reaches this point and hides the banner, while 4 returned
            // CONNECTING just above.
            return Constants.NORMAL;
        }
        return Constants.NORMAL;
    }

    /**
     * 刷新单个会话，needOrder为true时重新排序并刷新整个列表
     */
    public void notifyDataSetChanged(int categoryType, String chatId, boolean needOrder) {
        // The row is located by both category type and id, reloaded from the database and written
        // into chatList. With needOrder the whole list is re-sorted and applied; otherwise only
        // that row is redrawn when it lies in the visible range, and the whole adapter is notified
        // when it does not.
        LogUtils.debug(TAG, "需要更新的categoryType：" + categoryType + "，chatId：" + chatId + "，needOrder：" + needOrder);
        // A null or empty chatId, an empty list, a reload not yet shown or an unknown chat all fall
        // back to a full reload.
        if(Validators.isEmpty(chatId)) {
            runThreadOrRefresh();
        } else if(Validators.isEmpty(chatList) || loadedChatList.get() != null) {
            runThreadOrRefresh();
        } else {
            int position = findItem(categoryType, chatId);
            LogUtils.debug(TAG, "需要刷新的position：" + position);
            if(position < 0) {
                LogUtils.debug(TAG, "position小于0，全局刷新");
                runThreadOrRefresh();
            } else {
                // If the row is no longer undeleted in the database the method returns and the old
                // entry stays in chatList unchanged.
                ChatCategory category = categoryDao.getUnDeleteCategory(curJytId, chatId, categoryType);
                if(category == null) {
                    return;
                }
                // noAlert is recomputed from the forbidden table for this one chat, matching what
                // a full load would set.
                category.setNoAlert(chatForbiddenDao.existData(curJytId, chatId, categoryType));
                chatList.set(position, category);
                if(needOrder) {
                    LogUtils.debug(TAG, "需要重新排序，chatListAdapter.notifyDataSetChanged()");
                    listSort(chatList);
                    refreshListView();
                } else {
                    // Before the first refreshListView there is no adapter, so only chatList
                    // changes and the next apply shows it.
                    if(chatListAdapter != null && mLinearLayoutManager != null) {
                        int firstVisiblePos = mLinearLayoutManager.findFirstVisibleItemPosition();
                        int headerCount = chatListAdapter.getHeaderLayoutCount();
                        int lastVisiblePos = mLinearLayoutManager.findLastVisibleItemPosition();
                        int footerCount = 0;
                        LogUtils.debug(TAG, "firstVisiblePos：" + firstVisiblePos + "，lastVisiblePos：" + lastVisiblePos + "，headerCount：" + headerCount + "，footerCount：" + footerCount);
                        // The visible range comes in adapter positions, which count the header,
                        // and is turned into chatList indexes. E.g. with one header and rows 0 to
                        // 5 visible, first becomes 0 and last becomes 4, so chatList indexes 0 to
                        // 4 count as on screen.
                        if(headerCount > 0) {
                            // 头部可见
                            if(firstVisiblePos < headerCount) {
                                firstVisiblePos = 0;
                            } else {
                                firstVisiblePos = firstVisiblePos - headerCount;
                            }
                        }

                        // When only the header is visible, lastVisiblePos is below headerCount and
                        // is left as is; e.g. header count 1 and last 0 keep the range 0 to 0. A
                        // -1 from an empty layout is raised to 0 below.
                        if(lastVisiblePos >= headerCount) {
                            lastVisiblePos = lastVisiblePos - headerCount;
                        }
                        // 加底部的footerCount
                        lastVisiblePos = lastVisiblePos + footerCount;
                        lastVisiblePos = lastVisiblePos < 0 ? 0 : lastVisiblePos;
                        // Inside the range only that row is redrawn; outside it the whole adapter
                        // is notified, which also shows the edited entry since chatList already
                        // holds it.
                        if(firstVisiblePos <= position && position <= lastVisiblePos) {
                            chatListAdapter.setData(position, category);
                            LogUtils.debug(TAG, "notifyDataSetChanged--setData(" + position + ")");
                        } else {
                            chatListAdapter.notifyDataSetChanged();
                            LogUtils.debug(TAG, "notifyDataSetChanged--notifyDataSetChanged");
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregisters receivers, stops the refresh thread and detaches the scroll listener.
     */
    public void onDestroy() {
        unregisterReceiver();
        stopRefreshThread();
        removeScrollListener();
    }

    /**
     * Clears the shared isRunning flag and waits up to 2 s for the thread; the loop checks the
     * flag after each 500 ms sleep, so it normally ends well within that. The thread field keeps
     * its last value.
     */
    private void stopRefreshThread() {
        if(refreshThread != null) {
            isRunning = false;
            try {
                refreshThread.join(2000);
            } catch(Exception e) {
                e.printStackTrace();
                LogUtils.error(TAG, e.getMessage());
                LogUtils.error(TAG, "全局刷新线程已经初始化了，且无法中断运行！");
            }
        }
    }

    /**
     * Stops any earlier thread, then starts a new loop with a fresh idle count and one pending
     * global refresh recorded in count and needRefreshAll. It always reports success.
     */
    private boolean startRefreshThread() {
        stopRefreshThread();
        isRunning = true;
        refreshThread = new Thread(refreshRunnable);
        count++;
        needRefreshAll = true;
        zeroCount = 0;
        refreshThread.start();
        return true;
    }

    /**
     * Entry point for a full reload. completeRefreshAllTask is set true just before it is tested,
     * so the call goes straight to refreshAllView.
     */
    public void runThreadOrRefresh() {
        completeRefreshAllTask = true;
        if(completeRefreshAllTask) {
            refreshAllView();
        } else {
            if(refreshThread != null && isRunning) {
                if(isRunning) {
                    LogUtils.info(TAG, "refreshThread正在运行中");
                    count++;
                    needRefreshAll = true;
                    zeroCount = 0;
                } else {
                    LogUtils.info(TAG, "直接调用refreshAllView");
                    refreshAllView();
                }
            } else {
                if(refreshThread == null) {
                    LogUtils.info(TAG, "refreshThread为空");
                } else {
                    LogUtils.info(TAG, "refreshThread不在运行中");
                }
                if(startRefreshThread()) {
                    LogUtils.info(TAG, "refreshThread启动成功");
                } else {
                    LogUtils.info(TAG, "refreshThread启动失败，直接调用refreshAllView");
                    refreshAllView();
                }
            }
        }
    }

    /**
     * Starts one full reload without blocking. The database read and filtering run on an IO thread
     * and end with the list in loadedChatList and refreshCount raised; back on the main thread a
     * timer waits refreshIntervalTime seconds and then applies the list through refreshListView
     * unless a finger is on the list. isRefreshing stays true until that apply.
     */
    private void refreshAllView() {
        isRefreshing = true;
        LogUtils.debug(TAG, "全局刷新");
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                Iterator<ChatCategory> iterator;
                LogUtils.info(TAG, "查找本地会话");
                List<ChatCategory> categorysDB = categoryDao.getUnDeleteCategorys(curJytId, true);
                LogUtils.info(TAG, "本地聊天列表数据：" + JSON.toJSONString(categorysDB));
                Set<String> singleChatIds = new HashSet<>();
                if(!Validators.isEmpty(categorysDB)) {
                    List<String> forbiddenIds = new ArrayList<>();
                    for(ChatCategory category : categorysDB) {
                        forbiddenIds.add(category.getId());
                    }
                    forbiddenIds = chatForbiddenDao.existList(curJytId, forbiddenIds);
                    iterator = categorysDB.listIterator();
                    while(iterator.hasNext()) {
                        ChatCategory category = iterator.next();
                        if(category == null) {
                            continue;
                        }
                        if(ChatHelper.needDeleteChatCategory(curJytId, category)) {
                            iterator.remove();
                            continue;
                        }
                        String chatId = category.getId();
                        int categoryType = category.getCategoryType();
                        boolean isForbid = forbiddenIds != null && forbiddenIds.contains(chatId);
                        category.setNoAlert(isForbid);
                        if(CategoryTypeEnum.SINGLE.getValue() == categoryType) {
                            singleChatIds.add(chatId);
                        }
                    }
                    // A newer load overwrites one that was not applied yet, so only the latest
                    // list is shown.
                    loadedChatList.set(categorysDB);
                    LogUtils.info(TAG, "本地聊天列表数据过滤完成");
                } else {
                    // An empty list rather than null, so the apply clears chatList instead of
                    // keeping old rows.
                    loadedChatList.set(new ArrayList<ChatCategory>());
                }
                LogUtils.info(TAG, "查找本地会话完成");
                // Counted only after the list is stored, so the apply paths see a non-zero count
                // once there is something to take.
                refreshCount.addAndGet(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())//IO线程加载数据
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Object>() {
              @Override
              public void onSubscribe(Disposable disposable) {
              }

              @Override
              public void onNext(Object o) {

              }

              @Override
              public void onError(Throwable e) {

              }

              @Override
              public void onComplete() {
                  // Each completed load sets the next delay: 0 for the first load, then one more
                  // each time, and back to 1 after 4. E.g. loads one to six get delays of 0, 1, 2,
                  // 3, 4 and 1 seconds.
                  if(refreshIntervalTime.get() > 3) {
                      refreshIntervalTime.set(1);
                  } else if(isFirstRefreshFlag.get() == 1) {
                      refreshIntervalTime.set(0);
                      isFirstRefreshFlag.set(0);
                  } else {
                      refreshIntervalTime.addAndGet(1);
                  }
                  LogUtils.debug(TAG, refreshIntervalTime + "秒后刷新adapter");
                  // The timer emits once after the delay, and the apply check runs on the main
                  // thread.
                  Observable.timer(refreshIntervalTime.get(), TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                      @Override
                      public void onSubscribe(Disposable disposable) {

                      }

                      @Override
                      public void onNext(Object o) {
                          // While a finger is on the list nothing happens here; the touch listener
                          // applies the pending list on release. A zero refreshCount means an
                          // earlier apply already took this load.
                          if(needRefreshFlag.get() == 1) {
                              if(refreshCount.get() > 0) {
                                  refreshListView();
                              }
                          }
                      }

                      @Override
                      public void onError(Throwable throwable) {

                      }

                      @Override
                      public void onComplete() {

                      }
                  });
              }
          });
    }

    /**
     * Scrolls to the next conversation that has unread messages and is not muted, cycling through
     * them on each call. The static combineId remembers the last target as chatId_tagCode; the
     * first pass searches after it, the second wraps round from the top, and with no such
     * conversation the list goes to the top.
     */
    public void jumpToUnreadItem() {
        if(Validators.isEmpty(chatList)) {
            LogUtils.debug(TAG, "列表数据为空，不处理");
            return;
        }
        boolean hasFlag = false;
        int position = 0;
        LogUtils.debug(TAG, "第一次循环，查找上一次定位点后的未读消息会话");
        boolean startFlag = false;
        // 是否已经经过上一次定位点，从下一个会话开始查找
        boolean passedLast = false;
        String itemKey;
        for(position = 0; position < chatList.size(); position++) {
            ChatCategory category = chatList.get(position);
            if(category == null) {
                continue;
            }
            String chatId = category.getId();
            String tagCode = category.getTagCode();
            itemKey = chatId + "_" + tagCode;
            // passedLast is set on the row that matches combineId, and startFlag follows on the
            // next row, so the last target itself is skipped in this pass. E.g. with rows A, B, C,
            // where A and C are unread and combineId points at A, this pass finds C at index 2.
            if(passedLast) {
                startFlag = true;
            }
            // With no earlier target the search starts at index 0. If combineId names a row no
            // longer present, this pass finds nothing and the second pass covers the whole list.
            if(Validators.isEmpty(combineId)) {
                LogUtils.debug(TAG, "未跳转过未读item，从头开始处理");
                startFlag = true;
            } else if(combineId.equals(itemKey)) {
                passedLast = true;
            }
            if(!startFlag) {
                continue;
            }
            boolean isForbid = category.isNoAlert();
            int unreadCount = category.getUnReadNum();
            LogUtils.debug(TAG, "chatId为：" + chatId + "，tagCode为：" + tagCode + "，未读数：" + unreadCount + "，是否免打扰：" + isForbid);
            if(!isForbid && unreadCount > 0) {
                LogUtils.debug(TAG, "非免打扰的未读数大于0，找到了未读消息会话");
                combineId = itemKey;
                hasFlag = true;
                break;
            }
        }
        if(hasFlag) {
            LogUtils.debug(TAG, "第一次循环已经找到未读消息会话，无需再循环，position为：" + position);
            // chatList indexes are shifted by the header count to get adapter positions, e.g.
            // index 2 with one header scrolls to position 3.
            int headerCount = chatListAdapter != null ? chatListAdapter.getHeaderLayoutCount() : 0;
            scrollToPosition(position + headerCount);
        } else {
            LogUtils.debug(TAG, "第一次循环没有找到未读消息会话，需要第二次循环");
            boolean found = false;
            // Wraps round from the top and stops at the last target. Continuing the earlier
            // example, once combineId points at C and nothing after C is unread, this pass finds A
            // at index 0.
            for(position = 0; position < chatList.size(); position++) {
                if(hasFlag) {
                    break;
                }
                ChatCategory category = chatList.get(position);
                if(category == null) {
                    continue;
                }
                String chatId = category.getId();
                String tagCode = category.getTagCode();
                itemKey = chatId + "_" + tagCode;
                // The matched row is still checked in this same iteration, so the last target can
                // be chosen again when it is the only unread row; the loop breaks on the next one.
                if(itemKey.equals(combineId)) {
                    LogUtils.debug(TAG, "已经查找到上一次定位点了，跳出循环");
                    hasFlag = true;
                }
                boolean isForbid = category.isNoAlert();
                int unreadCount = category.getUnReadNum();
                LogUtils.debug(TAG, "chatId为：" + chatId + "，tagCode为：" + tagCode + "，未读数：" + unreadCount + "，是否免打扰：" + isForbid);
                if(!isForbid && unreadCount > 0) {
                    LogUtils.debug(TAG, "非免打扰的未读数大于0，找到了未读消息会话");
                    combineId = itemKey;
                    found = true;
                    break;
                }
            }
            // 未找到未读消息会话时定位到顶部
            if(!found) {
                position = 0;
            }
            LogUtils.debug(TAG, "jumpToUnreadItem--最终的position：" + position);
            int headerCount = chatListAdapter != null ? chatListAdapter.getHeaderLayoutCount() : 0;
            scrollToPosition(position + headerCount);
        }
    }

    /**
     * Linear scan for the first row with both the given category type and id; returns -1 when none
     * matches. Its one caller checks that chatId is not empty first, as equals is called on it.
     */
    private int findItem(int categoryType, String chatId) {
        int position = -1;
        for(int i = 0; i < chatList.size(); i++) {
            ChatCategory category = chatList.get(i);
            if(category == null) {
                continue;
            }
            if(categoryType == category.getCategoryType()) {
                if(chatId.equals(category.getId())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * List排序（降序）
     */
    public static void listSort(List<ChatCategory> list) {
        if(Validators.isEmpty(list)) {
            return;
        }
        // Sort keys are given by property name: topTime first, then time for rows with equal
        // topTime, both descending as the false flags select.
        String[] sortItem = new String[]{"topTime", "time"};
        boolean[] sortRule = new boolean[]{false, false};//false降序
        ListSortUtils.sort(list, sortItem, sortRule);
    }

    /**
     * Callback for conversation refresh broadcasts; registerReceiver passes the broadcast's
     * categoryType, tagCode, chatId and needOrder straight through, and nothing is called while no
     * listener is set.
     */
    public interface CategoryRefreshListener {

        public void onReceive(int categoryType, String tagCode, String chatId, boolean needOrder);
    }
}
