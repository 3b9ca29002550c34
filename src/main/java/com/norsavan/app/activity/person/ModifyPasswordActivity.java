/*
 * Lets a user change their password. resetButton checks the three fields locally, then sends the
 * old and new password through APIManager and closes the screen when the server answers with a
 * message.
 */
package com.norsavan.app.activity.person;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.utils.MyToast;
import com.norsavan.common.LoginEditText;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_modifypassword)
public class ModifyPasswordActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    LoginEditText edt_pwd;
    @ViewById
    LoginEditText edt_repwd;
    @ViewById
    LoginEditText edt_old_pwd;

    @Extra
    String Phone,Code;


    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("修改密码");
    }

    @Click
    void resetButton(final View v) {
        String oldpwd = edt_old_pwd.getText().toString();
        String repwd = edt_repwd.getText().toString();
        String password = edt_pwd.getText().toString();

        // Checks run in this order and stop at the first one that fails, so only one toast shows.
        // The length bound is inclusive: 6 to 20 characters pass, so "abc12" (5) is rejected and a
        // 20-character password is accepted. The confirm field is compared only after the length
        // check.
        if (oldpwd.isEmpty()) {
            MyToast.showToast(this, "请输入原密码");
        } else if (password.isEmpty()) {
            MyToast.showToast(this, "密码不能为空");
        } else if (password.length() < 6 || password.length() > 20) {
            MyToast.showToast(this, "密码长度在6-20位字符");
        } else if (!repwd.equals(password)) {
            MyToast.showToast(this, "两次密码输入不一致");
        } else {
            showDialogLoading();
            // The old password goes first and the new one second; repwd is used only for the local
            // match and is not sent.
            new APIManager().member_UpPwd(ModifyPasswordActivity.this,oldpwd, password, new APIManager.APIManagerInterface.baseBlock() {
                @Override
                public void Success( Context context,JSONObject response, int result) {
                    hideProgressDialog();
                    v.setEnabled(true);
                    // If the response has no message key, getString throws. The fallback toast is
                    // shown and finish is skipped, so the user stays on the form.
                    try {
                        MyToast.showToast(context, response.getString("message"));
                        finish();
                    } catch (JSONException e) {
                        MyToast.showToast(context, "修改密码出现异常");
                    }

                }

                @Override
                public void Failure( Context context,JSONObject response, int result) {
                    // On failure only the loading dialog is hidden, and the typed fields are left
                    // as they were for another try.
                    hideProgressDialog();
                    v.setEnabled(true);
                }
            });
        }
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }


}
