package com.norsavan.common.ui;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

// The fragments of this app live in BaseActivity screens, whose helpers they share.
public class BaseFragment extends Fragment {

    protected int pageIndex = 1, pageSize = 10;

    private BaseActivity host() {
        return (BaseActivity) getActivity();
    }

    public void initRefresh(TwinklingRefreshLayout refresh, boolean loadMore, RefreshListenerAdapter listener) {
        host().initRefresh(refresh, loadMore, listener);
    }

    public void showDialogLoading() {
        host().showDialogLoading();
    }

    public void hideProgressDialog() {
        // A reply can come after the fragment has left its activity.
        if (host() != null) host().hideProgressDialog();
    }

    public void showDialog(String title, String msg, DialogInterface.OnClickListener onOk) {
        host().showDialog(title, msg, onOk);
    }
}
