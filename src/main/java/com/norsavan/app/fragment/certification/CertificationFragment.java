/*
 * Certification tab. It asks the server for the user's four certification flags, shows each as
 * certified or not, and posts the result as CertificationEvent.reloadEvent for other listeners.
 * Loading runs once the views are bound, on every pull-down and on each loginEvent. Without a
 * stored token no request is made and all four labels read as not certified. The fragment stays
 * registered on EventBus from onCreate to onDestroy, which is longer than its views exist.
 */
package com.norsavan.app.fragment.certification;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.event.CertificationEvent;
import com.norsavan.app.event.UserEvent;
import com.norsavan.app.model.AuthenModel;
import com.norsavan.app.utils.PrefsUtil;
import com.norsavan.common.ui.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@EFragment(R.layout.fragment_certification)
public class CertificationFragment extends BaseFragment {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TwinklingRefreshLayout refresh;
    @ViewById
    TextView tv_idcard;
    @ViewById
    TextView tv_contact;
    @ViewById
    TextView tv_bank;
    @ViewById
    TextView tv_operator;

    @AfterViews
    void init() {
        mToolbarLeftIB.setVisibility(View.GONE);
        mToolbarTitleTV.setText("认证");
        // Load-more is off, so only a pull-down calls loadData.
        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadData();
            }
        });
        loadData();
    }

    void loadData() {
        // No token means no one is logged in: show(null) resets the labels, and the spinner is
        // stopped just as a reply would stop it.
        if (PrefsUtil.getString(getContext(), "token") == null) {
            show(null);
            refresh.finishRefreshing();
            return;
        }
        APIManager.getInstance().cert_CertStatus(getContext(), new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object model) {
                // The spinner stops on success and on failure alike; a failure leaves the labels
                // as they were.
                refresh.finishRefreshing();
                AuthenModel authenModel = (AuthenModel) model;
                show(authenModel);
                EventBus.getDefault().post(new CertificationEvent.reloadEvent(authenModel));
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                refresh.finishRefreshing();
            }
        });
    }

    void show(AuthenModel m) {
        // Only a flag equal to 1 counts as certified; 0, any other value or a null model reads as
        // not certified.
        tv_idcard.setText(state(m != null && m.getIdCard() == 1));
        tv_contact.setText(state(m != null && m.getContact() == 1));
        tv_bank.setText(state(m != null && m.getBank() == 1));
        tv_operator.setText(state(m != null && m.getOperator() == 1));
    }

    private static String state(boolean done) {
        return done ? "已认证" : "未认证";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.loginEvent loginEvent) {
        // Registration in onCreate comes before view binding, so refresh stays null until
        // @AfterViews has run, and the event is ignored until then.
        if (refresh != null) {
            loadData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
