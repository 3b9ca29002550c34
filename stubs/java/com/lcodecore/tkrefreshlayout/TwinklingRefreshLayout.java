// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), not served by Maven Central:
// a small working replacement written for this project, built on the support library's SwipeRefreshLayout.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TwinklingRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private final View spinner;
    private RefreshListenerAdapter adapter;
    private boolean enableLoadmore;
    private boolean loadingMore;
    private boolean firedThisGesture;
    private float downY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // SwipeRefreshLayout's own progress circle, added by its constructor (it moves it to the front when dragged).
        spinner = getChildAt(0);
    }

    public void setOnRefreshListener(final RefreshListenerAdapter adapter) {
        this.adapter = adapter;
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.onRefresh(TwinklingRefreshLayout.this);
            }
        });
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    // Load more: an upward drag beyond the touch slop while the content is already at its bottom.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            firedThisGesture = false;
        } else if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
                && enableLoadmore && adapter != null && !firedThisGesture && !loadingMore && !isRefreshing()
                && downY - ev.getY() > touchSlop && !contentCanScrollDown()) {
            firedThisGesture = true;
            loadingMore = true;
            adapter.onLoadMore(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean contentCanScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i).canScrollVertically(1);
            }
        }
        return false;
    }
}
