/*
 * Passes the context to LinearLayoutManager and overrides nothing, so measuring and layout follow
 * the parent's default vertical behavior.
 */
package com.velvotro.landing.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 嵌套列表用的LinearLayoutManager：高度为wrap_content时按全部条目测量（RecyclerView的自动测量），列表完整展开
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
