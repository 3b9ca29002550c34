/*
 * Confirms a loan application. It shows the amount and days from the LoanModel extra and, on
 * apply, submits them through APIManager.loan_ApplyLoan behind a loading dialog. On success, it
 * toasts the server's message, posts LoanEvent.applyed so other screens can react, and closes. On
 * failure, it only dismisses the dialog.
 */
package com.norsavan.app.activity.certification;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.event.LoanEvent;
import com.norsavan.app.model.LoanModel;
import com.norsavan.app.utils.MyToast;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@EActivity(R.layout.activity_necessary)
public class NecessaryActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_money;
    @ViewById
    TextView tv_days;

    @Extra
    LoanModel loanModel;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("确认借款");
        // Without the extra, the labels keep their layout text and btn_apply below returns at
        // once.
        if (loanModel != null) {
            tv_money.setText(loanModel.getMoney() + "元");
            tv_days.setText(loanModel.getDays() + "天");
        }
    }

    @Click
    void btn_apply() {
        if (loanModel == null) {
            return;
        }
        showDialogLoading();
        APIManager.getInstance().loan_ApplyLoan(this, loanModel.getMoney(), loanModel.getDays(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                MyToast.showToast(context, response.optString("message"));
                // The event is posted before finish so listeners learn of the new application even
                // as this screen closes.
                EventBus.getDefault().post(new LoanEvent.applyed());
                finish();
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
            }
        });
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
