/*
 * Hosts the loan record list by putting a CashOrderFragment into fl_content, with order status 0,
 * under a back-button toolbar.
 */
package com.norsavan.app.activity.person;

import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.fragment.person.CashOrderFragment;
import com.norsavan.app.fragment.person.CashOrderFragment_;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_cash_order)
public class CashOrderActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("借款记录");
        CashOrderFragment f = CashOrderFragment_.builder().build();
        // The status is set before the transaction commits, so the fragment holds it before its
        // own lifecycle starts.
        f.setOrderStatus(0);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, f).commit();
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
