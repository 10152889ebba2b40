/*
 * Builds the top-level address book list as a RecyclerView of up to four section rows, always in
 * this order: a group-chat entry (only when type is 0 and chat is enabled), the user's own
 * organization (only when addressBookList is non-empty), an other-organizations entry, and a class
 * section (only when clazzUnit is set). getItemCount and getItemViewType must agree on that
 * layout, and onCreateViewHolder picks one of three layouts per view type. Each bound row opens
 * its matching activity, passing on type, isSelectMode or titleStr as needed. Organization and
 * class rows nest an OwnerListAdapter, which the payload bind can update in place through
 * DiffUtil.
 */
package com.velvotro.landing.adapter.jyt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotro.landing.R;
import com.velvotro.landing.activity.jyt.AddressGroupListActivity;
import com.velvotro.landing.activity.jyt.BelowAddressActivity;
import com.velvotro.landing.activity.jyt.ClazzAddressBookActivity;
import com.velvotro.landing.diffcallback.AddressBookDiffCallBack;
import com.velvotro.landing.entity.AddressBook;
import com.velvotro.landing.entity.Clazz;
import com.velvotro.landing.entity.ClazzUnit;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.helper.AddressbookHelper;
import com.velvotro.landing.interfaces.NoDoubleClickListener;
import com.velvotro.landing.view.FullyLinearLayoutManager;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.entity.JytEnvConfigs;
import com.velvotro.landing.utils.LogUtils;
import com.selmelia.jyt.tool.utils.glide.GlideLoader;

import java.util.ArrayList;
import java.util.List;

public class FrameAddressBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the first entry is ever read; it backs the organization row and its partial refreshes.
     */
    private List<AddressBook> addressBookList;

    private final Context context;

    /**
     * When null, no class row is counted or bound.
     */
    private ClazzUnit clazzUnit;


    private final String titleStr;

    /**
     * Forwarded to the organization, other-organization and class destinations and to the nested
     * owner adapters.
     */
    private final boolean isSelectMode;

    /**
     * Mode flag: 0 adds the group-chat row and lets the chat setting change the row count, 3 turns
     * on canChooseDept, and every value is forwarded as the type extra.
     */
    private final int type;

    /**
     * When false, hides the other-organization area, but the row still counts in getItemCount.
     */
    private boolean showOther;

    private final LoginedUser loginedUser;

    /**
     * Set to a default on the first group bind if empty, and the default then stays in the field.
     */
    private String groupTitle;

    /**
     * ORGANIZATION and CLAZZ share the frame_address_item layout and ViewHolder; GROUP and
     * OTHER_ORGANIZATION both use MyGroupHolder, each with its own layout.
     */
    protected static final int TYPE_ORGANIZATION = 0;

    protected static final int TYPE_CLAZZ = 1;

    protected static final int TYPE_GROUP = 2;

    protected static final int TYPE_OTHER_ORGANIZATION = 3;

    /**
     * Holder for organization and class rows: a section title, header icon and name, a tappable
     * header area and a nested member list.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView topIv;
        TextView topTv;
        RelativeLayout zuzhiArea;
        RecyclerView ownerListView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.topIv = itemView.findViewById(R.id.topIv);
            this.topTv = itemView.findViewById(R.id.topTv);
            this.zuzhiArea = itemView.findViewById(R.id.zuzhiArea);
            this.ownerListView = itemView.findViewById(R.id.ownerListView);
        }
    }

    static class MyGroupHolder extends RecyclerView.ViewHolder {
        RelativeLayout groupArea;
        TextView groupTv;
        ImageView groupIv;

        public MyGroupHolder(View itemView) {
            super(itemView);
            this.groupArea = itemView.findViewById(R.id.groupArea);
            this.groupTv = itemView.findViewById(R.id.groupTv);
            this.groupIv = itemView.findViewById(R.id.groupIv);
        }

    }

    public FrameAddressBookAdapter(Context context, List<AddressBook> addressBookList,
                              ClazzUnit clazzUnit, LoginedUser loginedUser, String groupTitle, String titleStr, boolean isSelectMode, int type, boolean showOther) {
        super();
        this.context = context;
        this.addressBookList = addressBookList;
        this.loginedUser = loginedUser;
        this.clazzUnit = clazzUnit;
        this.groupTitle = groupTitle;
        this.titleStr = titleStr;
        this.isSelectMode = isSelectMode;
        this.type = type;
        this.showOther = showOther;

    }

    /**
     * Replaces the list and the other-organization flag, then redraws everything; unlike setDatas
     * it notifies, so the count and view types are worked out again.
     */
    public void notifyDataSetChanged(List<AddressBook> addressBookList, boolean showOther) {
        this.addressBookList = addressBookList;
        this.showOther = showOther;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == TYPE_ORGANIZATION) {
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.title.setText("我的单位");

            // Only the first organization is shown; an empty head URL falls back to the
            // organization logo.
            AddressBook addressBook = this.addressBookList.get(0);

                // 头像
                if (Validators.isEmpty(addressBook.getHeadUrl())) {
                    viewHolder.topIv.setImageResource(R.drawable.img_logo_jigou);
                } else {
                    GlideLoader.loadRoundPic(context, addressBook.getHeadUrl(), R.drawable.img_logo_jigou, 1.0F, viewHolder.topIv);
                }

                // 单位名称
                viewHolder.topTv.setText(addressBook.getBookName());

            viewHolder.zuzhiArea.setVisibility(View.VISIBLE);
            viewHolder.zuzhiArea.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, BelowAddressActivity.class);
                    // The listener reads addressBookList at tap time, so if the list is swapped
                    // after binding, the new first entry is what gets opened.
                    intent.putExtra("topAddress", addressBookList.get(0));
                    intent.putExtra("isOwned", false);
                    intent.putExtra("isSelectMode", isSelectMode);
                    // Department choice is allowed only when type is 3.
                    intent.putExtra("canChooseDept", 3 == type);
                    intent.putExtra("title", titleStr);
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                }
            });

            // 所属人员
                FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(context);
                linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                viewHolder.ownerListView.setLayoutManager(linearLayoutManager);
                // No row callback is passed here, unlike the class section below.
                OwnerListAdapter ownerListAdapter = new OwnerListAdapter(context, addressBook.getOwnerListDto(), loginedUser, isSelectMode, null, type, titleStr);
                viewHolder.ownerListView.setAdapter(ownerListAdapter);
                viewHolder.ownerListView.setNestedScrollingEnabled(false);
        } else if (viewType == TYPE_CLAZZ) {
            ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.title.setText("我的班级");
            viewHolder.topIv.setImageResource(R.drawable.img_logo_jigou_clazz);
            viewHolder.topTv.setText(clazzUnit.getUnitName());
            // Hides the tappable header area; the class section is entered through the member
            // rows' callback instead.
            viewHolder.zuzhiArea.setVisibility(View.GONE);
            // 所属人员
                FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(context);
                linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                viewHolder.ownerListView.setLayoutManager(linearLayoutManager);

                // Each class becomes an AddressBook carrying only id and name so OwnerListAdapter
                // can list it like a member; three classes give three rows.
                List<AddressBook> ownerList = new ArrayList<>();
                for (Clazz clazz : clazzUnit.getClazzList()) {
                    AddressBook addressBook = new AddressBook();
                    addressBook.setBookId(clazz.getClazzId());
                    addressBook.setBookName(clazz.getClazzName());
                    ownerList.add(addressBook);
                }
                // The callback gets the tapped row, selection mode and item type from
                // OwnerListAdapter and opens that class's address book.
                OwnerListAdapter ownerListAdapter = new OwnerListAdapter(context, ownerList, loginedUser, isSelectMode, (addressBook, selectMode, itemType) -> {
                    Intent intent = new Intent();
                    intent.setClass(context, ClazzAddressBookActivity.class);
                    intent.putExtra("isSelectMode", selectMode);
                    intent.putExtra("class", addressBook);
                    intent.putExtra("type", itemType);
                    context.startActivity(intent);
                }, type, titleStr);
                viewHolder.ownerListView.setAdapter(ownerListAdapter);
                viewHolder.ownerListView.setNestedScrollingEnabled(false);
        } else if (viewType == TYPE_GROUP) {
            MyGroupHolder viewHolder = (MyGroupHolder) holder;

            // Writing the default into the field means the group activity opened below gets the
            // same title that is shown.
            if (Validators.isEmpty(groupTitle)) {
                groupTitle = "我的群聊";
            }
            viewHolder.groupTv.setText(groupTitle);
            viewHolder.groupIv.setBackgroundResource(R.drawable.icon_wdqz);

            viewHolder.groupArea.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, AddressGroupListActivity.class);
                    intent.putExtra("title", groupTitle);
                    context.startActivity(intent);
                }
            });
        } else if (viewType == TYPE_OTHER_ORGANIZATION) {
            MyGroupHolder viewHolder = (MyGroupHolder) holder;

            // showOther only toggles the area's visibility; the row still takes its position.
            viewHolder.groupArea.setVisibility(showOther ? View.VISIBLE : View.GONE);
            viewHolder.groupTv.setText("其他单位");
            viewHolder.groupIv.setBackgroundResource(R.drawable.icon_qita);

            viewHolder.groupArea.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, BelowAddressActivity.class);
                    // A new AddressBook holding only a name is sent as topAddress, with isOtherOrg
                    // set to true.
                    AddressBook addressBook = new AddressBook();
                    addressBook.setBookName("其他单位");
                    intent.putExtra("topAddress", addressBook);
                    intent.putExtra("isOwned", false);
                    intent.putExtra("isSelectMode", isSelectMode);
                    intent.putExtra("canChooseDept", 3 == type);
                    intent.putExtra("title", "其他单位");
                    intent.putExtra("isOtherOrg", true);
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Maps a position onto the fixed order group, organization, other, class, skipping absent
     * sections. For type 0 with chat on, a non-empty list and a class unit: 0 GROUP, 1
     * ORGANIZATION, 2 OTHER_ORGANIZATION, 3 CLAZZ; with chat off, the same data gives 0
     * ORGANIZATION, 1 OTHER_ORGANIZATION, 2 CLAZZ.
     */
    @Override
    public int getItemViewType(int position) {
        if (type == 0) {
            // Read on each call, as getItemCount does, so both count and types follow the current
            // chat setting.
            boolean chatEnabled = JytEnvConfigs.getInstance().isEnableChat();
            // No organization row. Chat on gives 0 GROUP, 1 OTHER_ORGANIZATION, then 2 CLAZZ if a
            // class unit exists; chat off gives 0 OTHER_ORGANIZATION, then 1 CLAZZ.
            if (Validators.isEmpty(addressBookList)) {
                if (position == 0) {
                    if (chatEnabled) {
                        return TYPE_GROUP;
                    }
                    return TYPE_OTHER_ORGANIZATION;
                }

                if (chatEnabled && position == 1) {
                    return TYPE_OTHER_ORGANIZATION;
                }

                if (clazzUnit == null) {
                    return TYPE_ORGANIZATION;
                }

                if (chatEnabled && position > 1) {
                    return TYPE_CLAZZ;
                }

                if (!chatEnabled && position > 0) {
                    return TYPE_CLAZZ;
                }

                return TYPE_ORGANIZATION;
            }
            // Organization present, no class unit: chat on gives 0 GROUP, 1 ORGANIZATION, 2
            // OTHER_ORGANIZATION; chat off gives 0 ORGANIZATION, 1 OTHER_ORGANIZATION.
            if (clazzUnit == null) {
                if (position == 0 && chatEnabled) {
                    return TYPE_GROUP;
                }
                if (chatEnabled && position == 2 || !chatEnabled && position == 1) {
                    return TYPE_OTHER_ORGANIZATION;
                }

                return TYPE_ORGANIZATION;
            } else if (position == 0 && chatEnabled) {
                return TYPE_GROUP;
            }
            if (chatEnabled && position == 2 || !chatEnabled && position == 1) {
                return TYPE_OTHER_ORGANIZATION;
            }

            if (chatEnabled && position > 2) {
                return TYPE_CLAZZ;
            }
            if (!chatEnabled && position > 1) {
                return TYPE_CLAZZ;
            }


            return TYPE_ORGANIZATION;
        } else {
            if (Validators.isEmpty(addressBookList)) {
                if (clazzUnit == null) {
                    return TYPE_ORGANIZATION;
                }
                if (position == 0) {
                    return TYPE_OTHER_ORGANIZATION;
                }

                if (position != 1) {
                    return TYPE_ORGANIZATION;
                }
                return TYPE_CLAZZ;
            } else {
                // Organization present: 0 ORGANIZATION, 1 OTHER_ORGANIZATION, and 2 CLAZZ when a
                // class unit exists.
                if (clazzUnit == null) {
                    if (position == 1) {
                        return TYPE_OTHER_ORGANIZATION;
                    }
                    return TYPE_ORGANIZATION;
                }

                if (position == 1) {
                    return TYPE_OTHER_ORGANIZATION;
                }

                if (position > 1) {
                    return TYPE_CLAZZ;
                }
            }
            return TYPE_ORGANIZATION;
        }

    }

    /**
     * Entry point for partial refreshes. With payloads, only organization and class rows are
     * patched, from the first payload, which is cast to a Bundle of changed fields; group and
     * other-organization rows take the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
        if (getItemViewType(position) == TYPE_CLAZZ || getItemViewType(position) == TYPE_ORGANIZATION) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                ViewHolder viewHolder = (ViewHolder) holder;

                // Patches read the first list entry, the same source the organization row is built
                // from.
                final AddressBook addressBook = addressBookList.get(0);

                Bundle bundle = (Bundle) payloads.get(0);
                // 只刷新发生变化的字段
                for (String key: bundle.keySet()) {
                    switch (key) {
                        case "KEY_HEADURL":
                            // An empty head URL in the bundle shows the default user image;
                            // otherwise the image loads from the current first entry's URL rather
                            // than the bundle value.
                            if (Validators.isEmpty(bundle.getString(key))) {
                                viewHolder.topIv.setImageResource(R.drawable.img_list_user_default);
                            } else {
                                GlideLoader.loadRoundPic(context, addressBook.getHeadUrl(), R.drawable.img_list_user_default, 1.0F, viewHolder.topIv);
                            }
                            break;
                        case "KEY_NAME":
                            viewHolder.topTv.setText(bundle.getString(key));
                            break;
                        case "KEY_OWNERLIST":
                            OwnerListAdapter ownerListAdapter = (OwnerListAdapter) viewHolder.ownerListView.getAdapter();
                            // The current members are cloned before the list is replaced, so
                            // DiffUtil compares a snapshot of the old rows against the new owner
                            // list.
                            final List<AddressBook> oldList = AddressbookHelper.getCloneAddressList(ownerListAdapter.getDatas());
                            // Posted to the nested list so the diff and adapter update run after
                            // the current layout pass, since RecyclerView does not accept adapter
                            // changes while computing layout.
                            viewHolder.ownerListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(new AddressBookDiffCallBack(oldList, addressBook.getOwnerListDto()), true);
                                    // New data is set before dispatch so the notified positions
                                    // match what OwnerListAdapter now holds; detectMoves is true,
                                    // so reordered rows arrive as moves.
                                    ownerListAdapter.setDatas(addressBook.getOwnerListDto());
                                    result.dispatchUpdatesTo(ownerListAdapter);
                                }
                            });
                            break;
                    }
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than ORGANIZATION, CLAZZ or GROUP gets the other-organization layout.
        if (viewType == TYPE_ORGANIZATION || viewType == TYPE_CLAZZ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_address_item, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_GROUP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_group_title, parent, false);
            return new MyGroupHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_other_org_title, parent, false);
            return new MyGroupHolder(view);
        }
    }

    @Override
    public int getItemCount() {

        // With type 0, chat on and a class unit, the count is 4 whatever the list size: group,
        // organization, other and one class row.
        int itemNum = 2;
        // One row per present section. Type 0 counts 2, plus one for a non-empty list, plus one
        // for a class unit, minus one with chat off; an empty list with a class unit and chat on
        // gives 3. Other types: 3 with both list and class unit, 2 with only one of them, 0 with
        // neither.
        if (type == 0) {
            if (Validators.isEmpty(addressBookList)) {
                if (clazzUnit == null) {
                    itemNum = 2;
                } else {
                    itemNum = 3;
                }
            } else {
                if (clazzUnit == null) {
                    itemNum = 3;
                } else {
                    itemNum = 4;
                }
            }
            if (!JytEnvConfigs.getInstance().isEnableChat()) {
                itemNum = itemNum - 1;
            }
        } else {
            if (Validators.isEmpty(addressBookList)) {
                if (clazzUnit == null) {
                    itemNum = 0;
                } else {
                    itemNum = 2;
                }
            } else {
                if (clazzUnit == null) {
                    itemNum = 2;
                } else {
                    itemNum = 3;
                }
            }
        }

        LogUtils.debug("111", "itemNum = " + itemNum);
        return itemNum;
    }

    /**
     * Replaces the list reference without notifying, so rows stay as bound until a notify call,
     * while payload binds and taps read the new list.
     */
    public void setDatas(List<AddressBook> addressBookList) {
        this.addressBookList = addressBookList;
    }

    public List<AddressBook> getDatas(){
        return addressBookList;
    }

    /**
     * The position serves as the id, so an id names a row slot, not an address book entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
