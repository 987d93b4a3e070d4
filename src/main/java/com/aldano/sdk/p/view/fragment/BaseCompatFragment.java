/*
 * A base fragment that builds its view once, reuses it, and restores its hidden or shown state
 * after recreation. onCreateView calls initView, setListeners and processLogic in that order only
 * while contentView is null, so a subclass has to assign contentView in initView. Later calls
 * detach the existing view from its old parent and return it. onSaveInstanceState stores isHidden,
 * and onCreate replays it with a hide or show transaction.
 */
package com.aldano.sdk.p.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * NextJoy基础页面，重建时恢复隐藏与显示状态
 *
 */
public abstract class BaseCompatFragment extends AldaNoBaseFragment {

    /**
     *  储存隐藏与显示标记
     */
    private static final String STATE_SAVE_IS_HIDDEN = "AldaNoFragment:STATE:SAVE_IS_HIDDEN";
    /**
     * 基础页面
     */
    protected View contentView;
    /**
     * 基础容器
     */
    private ViewGroup mContainer;
    /**
     * 填充器
     */
    private LayoutInflater mInflater;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation: a fragment saved while hidden reads true here and is hidden
        // again rather than shown.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        mInflater = inflater;
        // Because of this null check, setup runs once per fragment instance, not once per view
        // creation.
        if (contentView == null) {
            initView(savedInstanceState);
            setListeners();
            processLogic(savedInstanceState);
        } else {
            // 页面已存在时不再初始化，先从原父容器中移除，以便重新添加。
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                // Detaching is needed because adding a view that still has a parent throws
                // IllegalStateException.
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    /**
     * 初始化
     * @param savedInstanceState
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 设置监听
     */
    protected abstract void setListeners();

    /**
     * 数据处理
     * @param savedInstanceState
     */
    protected abstract void processLogic(Bundle savedInstanceState);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under STATE_SAVE_IS_HIDDEN so that onCreate can restore it.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

}
