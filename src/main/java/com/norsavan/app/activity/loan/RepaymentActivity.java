/*
 * Shows what is owed on one loan and leads to payment. It fetches the loan's RepayModel through
 * loan_RepayInfo and shows principal, fine and their sum. btn_repay passes that model on to
 * RepaymentRechargeActivity and does nothing until the fetch has succeeded. The activity stays
 * registered on EventBus from onCreate to onDestroy and closes itself when a LoanEvent.paymennted
 * arrives.
 */
package com.norsavan.app.activity.loan;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.event.LoanEvent;
import com.norsavan.app.model.RepayModel;
import com.norsavan.common.Global;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@EActivity(R.layout.activity_repayment)
public class RepaymentActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_money;
    @ViewById
    TextView tv_fine;
    @ViewById
    TextView tv_total;

    @Extra
    int loanid;

    /**
     * Set only by a successful fetch; null until then, and also when the server's data was empty.
     */
    RepayModel repayModel;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("还款");
        showDialogLoading();
        APIManager.getInstance().loan_RepayInfo(this, loanid, new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object model) {
                hideProgressDialog();
                // The model arrives as null when the reply's data is an empty string, in which
                // case the amounts stay as laid out.
                repayModel = (RepayModel) model;
                if (repayModel != null) {
                    tv_money.setText(Global.fmtMoney(repayModel.getAdoptBackM()));
                    tv_fine.setText(Global.fmtMoney(repayModel.getFinePayable()));
                    // The total is summed on the client, e.g. 1000 owed plus a fine of 50 shows
                    // 1050 after formatting.
                    tv_total.setText(Global.fmtMoney(repayModel.getAdoptBackM() + repayModel.getFinePayable()));
                }
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                hideProgressDialog();
            }
        });
    }

    @Click
    void btn_repay() {
        if (repayModel != null) {
            RepaymentRechargeActivity_.intent(this).repayModel(repayModel).start();
        }
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }

    /**
     * EventBus requires subscriber methods to be public; this one ends the screen once payment is
     * reported.
     */
    @Subscribe
    public void onMessage(LoanEvent.paymennted event) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy so the bus does not keep a
        // destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
