/*
 * Settings screen that routes to password change, the about page and logout. A null token in
 * PrefsUtil marks the user as logged out, and in that case password change and logout show the
 * login prompt instead.
 */
package com.norsavan.app.activity.person;

import android.content.DialogInterface;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.WebActivity;
import com.norsavan.app.WebActivity_;
import com.norsavan.app.event.UserEvent;
import com.norsavan.app.utils.PrefsUtil;
import com.norsavan.common.Global;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_phone;


    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("设置");

    }

    @Click
    void pass_area() {
        if (PrefsUtil.getString(this,"token") == null ) {
            Global.AlertLogin(this);
        } else{
            ModifyPasswordActivity_.intent(this).start();
        }
    }

    @Click
    void aboutus_area() {
        //关于我们
        WebActivity_.intent(this).pagePolicyCode(WebActivity.PagePolicyCode.AboutUs).start();
    }



    @Click
    void logoutButton() {
        if (PrefsUtil.getString(this,"token") == null) {
            Global.AlertLogin(this);

        } else {

            // Nothing changes until the dialog listener runs.
            showDialog("提示", "确认要退出么?",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Clearing the token to null makes the checks on this screen treat the
                            // user as logged out. loginEvent is posted to subscribers before this
                            // screen closes.
                            PrefsUtil.setString(SettingActivity.this,"token",null);
                            EventBus.getDefault().post(new UserEvent.loginEvent());
                            finish();
                        }

                    });
        }
    }




    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
