/*
 * Help menu whose three rows each open another screen (suggestions, ServiceActivity2,
 * ServiceActivity), while the toolbar button closes it.
 */
package com.norsavan.app.activity.person;

import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help_centre)
public class HelpCentreActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("帮助中心");
    }

    @Click
    void ll_suggest() {
        // The trailing-underscore classes are the AndroidAnnotations-generated activities, and
        // their intent builders start them.
        SuggestActivity_.intent(this).start();
    }

    @Click
    void ll_service2() {
        ServiceActivity2_.intent(this).start();
    }

    @Click
    void ll_service() {
        ServiceActivity_.intent(this).start();
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
