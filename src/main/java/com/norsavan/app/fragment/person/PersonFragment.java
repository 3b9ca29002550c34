/*
 * Shows the user's profile summary (avatar, phone, real name, coupon and invite counts, message
 * icon) and routes menu taps. getUserData works in two steps. It first draws a cached UserModel
 * found in LitePal by the stored user_id. When a token exists, it then fetches from the server,
 * saves or updates the local row and posts updateUserInfoEvent. This fragment receives that event
 * to redraw. Loading runs when the fragment is first shown, on pull-to-refresh and on login or
 * register events. Entries that need an account open the login screen when no token is stored.
 */
package com.norsavan.app.fragment.person;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.WebActivity;
import com.norsavan.app.WebActivity_;
import com.norsavan.app.activity.Login.LoginActivity_;
import com.norsavan.app.activity.person.CashOrderActivity_;
import com.norsavan.app.activity.person.CouponActivity_;
import com.norsavan.app.activity.person.HelpCentreActivity_;
import com.norsavan.app.activity.person.InviteFriendsActivity_;
import com.norsavan.app.activity.person.SettingActivity_;
import com.norsavan.app.activity.person.UserInfoActivity_;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.event.UserEvent;
import com.norsavan.app.fragment.common.BaseLazyFragment;
import com.norsavan.app.model.UserModel;
import com.norsavan.app.utils.PrefsUtil;
import com.norsavan.app.utils.VersionUtils;
import com.norsavan.common.ImageLoadTool;
import com.norsavan.common.widget.CircleImageView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

@EFragment(R.layout.fragment_person)
public class PersonFragment extends BaseLazyFragment {

    @ViewById
    CircleImageView img_head;

    @ViewById
    TextView phone_TV;

    @ViewById
    ImageView iv_shiming;

    @ViewById
    TwinklingRefreshLayout refresh;

    @ViewById
    ImageView message_btn;

    @ViewById
    TextView name_TV;

    @ViewById
    TextView coupon_tv;

    @ViewById
    TextView yaoqing_tv;

    @ViewById
    TextView banben_text;

    @Click
    void login_Rela() {
        // A stored token is the logged-in test used throughout. Without one, login opens with
        // request code LOGIN_RESULT.
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            UserInfoActivity_.intent(getContext()).start();
        }
    }

    /**
     * The last known profile, set from the local table, the server or an event. null is drawn the
     * same as logged out.
     */
    private UserModel userModel;

    private static final int LOGIN_RESULT = 100;

    @Override
    public void onFirstUserVisible() {
        // Loading happens only on first visibility; onUserVisible is empty, so later showings do
        // not reload.
        getUserData();
        // A failed version lookup is caught, which leaves the label unset without stopping the
        // fragment.
        try {
            banben_text.setText("当前版本号：" + VersionUtils.getVersionName(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onUserInvisible() {

    }


    @AfterViews
    void init() {
        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull reruns both the local and the server step.
                getUserData();
            }
        });
    }

    void getUserData() {
        // The local step runs first so cached data appears before the server answers.
        getUserDataWithLocal();
        getUserDataWithAPI();
    }

    void getUserDataWithLocal() {
        String uid = PrefsUtil.getString(getContext(), "user_id");
        // Without a stored user_id the query is skipped. If no row is found the view is left as is
        // here; the API step redraws it when logged out.
        UserModel localModel = uid == null ? null : DataSupport.where("uid = ?", uid).findFirst(UserModel.class);
        if (localModel != null) {
            userModel = localModel;
            setUserInfoToView();
        }
    }

    void setUserInfoToView() {
        // The token is checked as well as the model, so a model left over after logout still shows
        // the logged-out placeholders.
        if (PrefsUtil.getString(getContext(), "token") == null || userModel == null) {
            phone_TV.setText("请点击登录");
            name_TV.setVisibility(View.GONE);
            iv_shiming.setVisibility(View.GONE);
            // An empty URI leaves the avatar to whatever the shared options show for an empty
            // image.
            ImageLoader.getInstance().displayImage("", img_head, ImageLoadTool.options);
            coupon_tv.setText("0张");
            yaoqing_tv.setText("已邀请0位");
            message_btn.setImageResource(R.mipmap.icon_news);
        } else {
            ImageLoader.getInstance().displayImage(userModel.getHeadImg(), img_head, ImageLoadTool.options);
            phone_TV.setText(userModel.getMobile());
            // The real name and its badge appear only when the name is non-empty.
            if (!TextUtils.isEmpty(userModel.getTrueName())) {
                name_TV.setText(userModel.getTrueName());
                name_TV.setVisibility(View.VISIBLE);
                iv_shiming.setVisibility(View.VISIBLE);
            } else {
                name_TV.setVisibility(View.GONE);
                iv_shiming.setVisibility(View.GONE);
            }
            coupon_tv.setText(userModel.getCouponSum() + "张");
            yaoqing_tv.setText("已邀请" + userModel.getFriendSum() + "位");
            // Status 0 shows the plain icon; any other value shows the red one.
            if (userModel.getStatus() == 0) {
                message_btn.setImageResource(R.mipmap.icon_news);
            } else {
                message_btn.setImageResource(R.mipmap.icon_news_red);
            }
        }
    }

    void getUserDataWithAPI() {
        // Logged out: no request is made; the view is reset and the refresh indicator stopped
        // here, since no callback will do it.
        if (PrefsUtil.getString(getContext(), "token") == null) {
            setUserInfoToView();
            refresh.finishRefreshing();
        } else {
            APIManager apiManager = new APIManager();
            apiManager.member_MemberInfo(getContext(), new APIManager.APIManagerInterface.common_object() {
                @Override
                public void Success(Context context, Object model) {
                    refresh.finishRefreshing();
                    // A null model still reaches the event below. The handler then sets userModel
                    // to null, and the view shows the logged-out state.
                    userModel = (UserModel) model;
                    if (userModel != null) {
                        // The row is looked up by UID. A new user is inserted and its id stored as
                        // user_id so the next local load finds it. An existing row is updated
                        // through its LitePal id, and user_id is left unchanged.
                        UserModel selectModel = DataSupport.where("uid = ?", "" + userModel.getUID()).findFirst(UserModel.class);
                        if (selectModel == null) {
                            userModel.save();
                            PrefsUtil.setString(context, "user_id", String.valueOf(userModel.getUID()));
                            Log.e("1", "添加--------->> user");
                        } else {
                            userModel.update(selectModel.getId());
                            Log.e("1", "修改-------->> user");
                        }
                    }
                    // The view is redrawn through this event on the main thread, not directly
                    // here; every other subscriber gets the new model too.
                    EventBus.getDefault().post(new UserEvent.updateUserInfoEvent(userModel));
                }

                @Override
                public void Failure(Context context, JSONObject response) {
                    // On failure, whatever was drawn from the cache stays on screen.
                    refresh.finishRefreshing();
                }
            });
        }
    }


    /**
     * Login and register both rerun the local and server steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.loginEvent loginEvent) {
        getUserData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.registerEvent registerEvent) {
        getUserData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(UserEvent.updateUserInfoEvent updateUserInfoEvent) {
        userModel = updateUserInfoEvent.userModel;
        setUserInfoToView();
    }


    @Click
    void invite_Liner() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            InviteFriendsActivity_.intent(getContext()).start();
        }
    }

    /**
     * This entry opens the same invite screen as invite_Liner.
     */
    @Click
    void share_Rela() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            InviteFriendsActivity_.intent(getContext()).start();
        }
    }

    @Click
    void coupon_linear() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            CouponActivity_.intent(getContext()).money(0.00f).start();
        }
    }

    @Click
    void MyBorrowings_Rela() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).startForResult(LOGIN_RESULT);
        } else {
            CashOrderActivity_.intent(getContext()).start();
        }
    }

    /**
     * The liability page, help and settings open without a login check.
     */
    @Click
    void law_Rela() {
        WebActivity_.intent(getContext()).pagePolicyCode(WebActivity.PagePolicyCode.Liability).start();
    }

    @Click
    void help_Rela() {
        HelpCentreActivity_.intent(this).start();
    }

    @Click
    void set_Rela() {
        SettingActivity_.intent(getContext()).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, from onCreate to onDestroy, so events arrive
        // even before it is first shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
