/*
 * Signs the user in with phone and password. Both fields are checked for being empty, the phone
 * first, and then sent through APIManager.member_Login behind a loading dialog. On success, the
 * returned token is saved under "token", which APIManager.post attaches to every later request. A
 * loginEvent is then posted on EventBus and the screen closes with RESULT_OK. On failure, only the
 * dialog is dismissed, since APIManager already toasts the server's message.
 */
package com.norsavan.app.activity.Login;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.event.UserEvent;
import com.norsavan.app.utils.MyToast;
import com.norsavan.app.utils.PrefsUtil;
import com.norsavan.common.LoginEditText;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    LoginEditText edt_phone;
    @ViewById
    LoginEditText edt_pwd;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("登录");
    }

    @Click
    void btn_login() {
        String phone = edt_phone.getText().toString();
        String pwd = edt_pwd.getText().toString();
        if (phone.isEmpty()) {
            MyToast.showToast(this, "请输入手机号");
        } else if (pwd.isEmpty()) {
            MyToast.showToast(this, "请输入密码");
        } else {
            // The dialog is hidden first in both callbacks, so it never outlives the request.
            showDialogLoading();
            APIManager.getInstance().member_Login(this, phone, pwd, new APIManager.APIManagerInterface.baseBlock() {
                @Override
                public void Success(Context context, JSONObject response, int result) {
                    hideProgressDialog();
                    try {
                        // "data" is JSON text carrying the token; if it or the key is missing, the
                        // JSONException path toasts an error and the screen stays open.
                        String token = new JSONObject(response.getString("data")).getString("token");
                        // The token is stored before the event is posted, so anything reacting to
                        // loginEvent already finds it in preferences.
                        PrefsUtil.setString(context, "token", token);
                        EventBus.getDefault().post(new UserEvent.loginEvent());
                        setResult(RESULT_OK);
                        finish();
                    } catch (JSONException e) {
                        MyToast.showToast(context, "登录出现异常");
                    }
                }

                @Override
                public void Failure(Context context, JSONObject response, int result) {
                    hideProgressDialog();
                }
            });
        }
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
