/*
 * Base activity with shared helpers: paging counters, pull-to-refresh setup, one reusable blocking
 * progress dialog, and an OK/cancel alert.
 */
package com.norsavan.common.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class BaseActivity extends AppCompatActivity {

    /**
     * Paging starts at page 1 with 10 rows per page.
     */
    protected int pageIndex = 1, pageSize = 10;
    private ProgressDialog progressDialog;

    public void initRefresh(TwinklingRefreshLayout refresh, boolean loadMore, RefreshListenerAdapter listener) {
        refresh.setEnableLoadmore(loadMore);
        refresh.setOnRefreshListener(listener);
    }

    public void showDialogLoading() {
        showBlackLoading("加载中...");
    }

    public void showBlackLoading() {
        showBlackLoading("请稍候...");
    }

    public void showBlackLoading(String msg) {
        // The dialog is created once and reused, so a later call only changes the message; because
        // it is not cancelable, back cannot dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener onOk) {
        // Cancel just closes the dialog; only OK runs onOk, which may be null and then also just
        // closes it.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", onOk)
                .setNegativeButton("取消", null)
                .show();
    }
}
