/*
 * Base fragment that inflates a subclass layout, calls initViews once the view exists, and runs
 * lazyLoad a single time. That load happens at the first moment the view exists and the fragment
 * is marked visible to the user. setUserVisibleHint may arrive before or after view creation, so
 * both paths try the load, and the dataLoaded flag limits it to one call. Visibility changes from
 * pause, resume and the hint reach onVisibilityChanged only after that first load.
 */
package com.beltadex.magicen.adr.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link Fragment} 的基类
 * <p>
 */

public abstract class BaseFragment extends Fragment {

    protected View rootView;
    private boolean dataLoaded;

    /**
     * 通知当前Fragment是否可见
     *
     * @param visible 是否可见
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    private void dispatchVisibilityChanged(boolean visible) {
        if (dataLoaded) {
            onVisibilityChanged(visible);
        }
    }

    private synchronized void tryLazyLoad() {
        if (rootView != null && !dataLoaded && getUserVisibleHint()) {
            lazyLoad();
            dataLoaded = true;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 means no layout, and the default Fragment view is used instead.
        if (getLayoutId() != 0) {
            return inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisibilityChanged(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the hint rather than true, so a resumed page that is off screen in a pager stays
        // invisible.
        dispatchVisibilityChanged(getUserVisibleHint());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initViews(view);
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
        dispatchVisibilityChanged(isVisibleToUser);
    }

    protected abstract void initViews(View v);

    protected abstract void lazyLoad();

    @LayoutRes
    protected abstract int getLayoutId();

}
