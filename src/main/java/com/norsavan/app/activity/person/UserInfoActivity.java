/*
 * Shows the profile from the local LitePal store rather than the network. It looks up the
 * UserModel whose uid equals the "user_id" preference. If no id is stored or no row matches, the
 * fields keep their layout text.
 */
package com.norsavan.app.activity.person;

import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.model.UserModel;
import com.norsavan.app.utils.PrefsUtil;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.litepal.crud.DataSupport;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_mobile;
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_coupon;
    @ViewById
    TextView tv_friend;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("个人信息");
        String uid = PrefsUtil.getString(this, "user_id");
        // The null check skips the query when no user id is stored, and findFirst yields null when
        // no row matches.
        UserModel u = uid == null ? null : DataSupport.where("uid = ?", uid).findFirst(UserModel.class);
        if (u != null) {
            tv_mobile.setText(u.getMobile());
            // Null or empty true name shows "未实名".
            tv_name.setText(TextUtils.isEmpty(u.getTrueName()) ? "未实名" : u.getTrueName());
            tv_coupon.setText(u.getCouponSum() + "张");
            tv_friend.setText("已邀请" + u.getFriendSum() + "位");
        }
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
