/*
 * Binds a list of AddressBook entries to rows that show an avatar and a name. A row click goes to
 * the supplied listener, together with the adapter's select mode and type. With no listener, the
 * click opens AddressUserDetailActivity for the entry's book id. The list may be null, which shows
 * no rows, and setDatas can replace it without a refresh.
 */
package com.velvotro.landing.adapter.jyt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.tool.utils.glide.GlideLoader;
import com.velvotro.landing.R;
import com.velvotro.landing.activity.jyt.AddressUserDetailActivity;
import com.velvotro.landing.entity.AddressBook;
import com.velvotro.landing.entity.LoginedUser;
import com.velvotro.landing.interfaces.NoDoubleClickListener;

import java.util.List;

/**
 * 通讯录条目下的列表（单位成员或班级）：头像和名称。没有点击监听时点击打开成员详情
 */
public class OwnerListAdapter extends RecyclerView.Adapter<OwnerListAdapter.ViewHolder> {

    /**
     * Receives the clicked entry plus the isSelectMode and type values given to the constructor,
     * unchanged.
     */
    public interface OnItemClickListener {
        void onItemClick(AddressBook addressBook, boolean isSelectMode, int type);
    }

    private final Context context;

    private List<AddressBook> datas;

    private final boolean isSelectMode;

    private final OnItemClickListener onItemClickListener;

    private final int type;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ownerIv;
        TextView ownerTv;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ownerIv = itemView.findViewById(R.id.ownerIv);
            this.ownerTv = itemView.findViewById(R.id.ownerTv);
        }
    }

    /**
     * datas is kept by reference, so later changes to the caller's list appear on the next bind.
     */
    public OwnerListAdapter(Context context, List<AddressBook> datas, LoginedUser loginedUser, boolean isSelectMode,
                            OnItemClickListener onItemClickListener, int type, String titleStr) {
        this.context = context;
        this.datas = datas;
        this.isSelectMode = isSelectMode;
        this.onItemClickListener = onItemClickListener;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.owner_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // datas is non-null here: getItemCount returns 0 for null, so no bind happens in that
        // case.
        final AddressBook addressBook = datas.get(position);

        // 头像
        if (Validators.isEmpty(addressBook.getHeadUrl())) {
            // Setting the default explicitly also clears a picture left in a recycled holder by an
            // earlier row.
            holder.ownerIv.setImageResource(R.drawable.img_list_user_default);
        } else {
            GlideLoader.loadRoundPic(context, addressBook.getHeadUrl(), R.drawable.img_list_user_default, 1.0F, holder.ownerIv);
        }
        holder.ownerTv.setText(addressBook.getBookName());

        // A new listener is created on each bind and captures this row's entry, so a recycled row
        // never opens an earlier row's entry.
        holder.itemView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (onItemClickListener != null) {
                    // The return stops the listener path from also opening the detail screen.
                    onItemClickListener.onItemClick(addressBook, isSelectMode, type);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, AddressUserDetailActivity.class);
                // The entry's book id is passed as the user id that AddressUserDetailActivity
                // reads.
                intent.putExtra("toUserId", addressBook.getBookId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * 只替换数据，不刷新；由调用方通知变化
     */
    public void setDatas(List<AddressBook> datas) {
        this.datas = datas;
    }

    public List<AddressBook> getDatas() {
        return datas;
    }
}
