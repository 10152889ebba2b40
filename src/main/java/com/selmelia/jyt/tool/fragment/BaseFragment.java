/*
 * Base for SDK fragments that fixes the setup order. onCreateView inflates the subclass layout and
 * binds its ButterKnife fields. onViewCreated then passes the arguments to initBundle and calls
 * setupViews, so both hooks can use bound views, and setupViews can also use the values initBundle
 * read. Bindings are released in onDetach.
 */
package com.selmelia.jyt.tool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * SDK页面的基类：加载布局，绑定@BindView字段，再交给子类读取参数、初始化视图
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    /**
     * 页面布局
     */
    protected abstract int getFragmentLayoutId();

    /**
     * 读取参数，没有参数时为空的Bundle
     */
    protected abstract void initBundle(Bundle bundle);

    /**
     * 视图已绑定、参数已读取后调用
     */
    protected abstract void setupViews();

    public abstract void refresh();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getFragmentLayoutId(), container, false);
        // The binder is kept so onDetach can release the bindings made for this view.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Passing an empty Bundle instead of null means initBundle never needs a null check.
        initBundle(bundle != null ? bundle : new Bundle());
        setupViews();
    }

    /**
     * 离开页面后解除绑定，字段置为null（onDestroy中子类仍可使用绑定的视图）
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (unbinder != null) {
            unbinder.unbind();
            // Cleared so a repeated onDetach does not unbind twice.
            unbinder = null;
        }
    }
}
