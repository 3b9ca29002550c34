package com.norsavan.app.fragment.common;

import android.os.Bundle;

import com.norsavan.common.ui.BaseFragment;

// Tells a ViewPager page when the user sees it. The hints come before the views exist (page 0 at start),
// so nothing is told before onActivityCreated, which runs after the views are bound (@AfterViews).
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean prepared, shown, visibleOnce, hiddenOnce;

    public abstract void onFirstUserVisible();

    public abstract void onUserVisible();

    public abstract void onFirstUserInvisible();

    public abstract void onUserInvisible();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepared = true;
        if (getUserVisibleHint()) {
            dispatch(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (prepared) {
            dispatch(isVisibleToUser);
        }
    }

    private void dispatch(boolean visible) {
        if (visible == shown) {
            return;
        }
        shown = visible;
        if (visible) {
            if (visibleOnce) {
                onUserVisible();
            } else {
                visibleOnce = true;
                onFirstUserVisible();
            }
        } else if (hiddenOnce) {
            onUserInvisible();
        } else {
            hiddenOnce = true;
            onFirstUserInvisible();
        }
    }
}
