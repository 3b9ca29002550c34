/*
 * Shows or hides an empty-state view after a list load.
 */
package com.norsavan.common;

import android.view.View;
import android.widget.TextView;

import com.norsavan.app.R;

public class BlankViewDisplay {

    public static void setBlank(int count, Object activityOrFragment, boolean succeeded, View blankLayout, View.OnClickListener retry) {
        // Any non-zero count means there are rows, so the placeholder is hidden.
        if (count != 0) {
            blankLayout.setVisibility(View.GONE);
            return;
        }
        blankLayout.setVisibility(View.VISIBLE);
        ((TextView) blankLayout.findViewById(R.id.tv_blank)).setText(succeeded ? "暂无数据" : "加载失败，点击重试");
        // The view is clickable only after a failed load, where a tap calls retry; success clears
        // the listener.
        blankLayout.setOnClickListener(succeeded ? null : retry);
    }
}
