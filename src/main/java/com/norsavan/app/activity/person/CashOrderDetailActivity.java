/*
 * Read-only detail of one loan order. It fills money, days, status and add time from the
 * BorrowModel extra. The status label comes from CashOrderAdapter.statusText, so the list and this
 * screen show the same wording, and an unknown code shows as empty.
 */
package com.norsavan.app.activity.person;

import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.adapter.CashOrderAdapter;
import com.norsavan.app.model.BorrowModel;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_cash_order_detail)
public class CashOrderDetailActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_money;
    @ViewById
    TextView tv_days;
    @ViewById
    TextView tv_status;
    @ViewById
    TextView tv_time;

    @Extra
    BorrowModel borrowModel;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("借款详情");
        // Without the extra, every field keeps its layout text.
        if (borrowModel != null) {
            tv_money.setText(borrowModel.getMoney() + "元");
            tv_days.setText(borrowModel.getDays() + "天");
            tv_status.setText(CashOrderAdapter.statusText(borrowModel.getLoanStatus()));
            tv_time.setText(borrowModel.getAddTime());
        }
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
