/*
 * Lets the user leave a message for support and, when the basic info API supplies a phone number,
 * call it directly. initData fills phone and reveals the phone and service time rows. Tapping the
 * phone row asks for the call permission through AndPermission; the result comes back through
 * onRequestPermissionsResult to listener, which places the call. submitButton sends the typed text
 * and closes the screen on success.
 */
package com.norsavan.app.activity.person;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.app.utils.MyToast;
import com.norsavan.common.LoginEditText;
import com.norsavan.common.ui.BaseActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_suggest)
public class SuggestActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{


    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    LoginEditText edit_msg;
    @ViewById
    LinearLayout ll_phone;
    @ViewById
    TextView tv_phone;
    @ViewById
    LinearLayout ll_serviceTime;
    @ViewById
    TextView tv_service_time;

    /**
     * Set by initData; ll_phone is made visible only once it holds a non-empty number.
     */
    String phone;
    /**
     * Request code passed to AndPermission for the call permission.
     */
    private final int CALL_PHONE = 101;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("留言");

        initData();
    }

    void initData(){
        APIManager.getInstance().getBasicInfo(this, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // Only a result of 1 is treated as usable data; other values leave both rows as
                // the layout defines them.
                if(result == 1){
                    try {
                        String data = response.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        // getString throws if Tel or ServiceTime is missing. The catch shows the
                        // exception text, and anything set before the throw stays shown.
                        phone = jsonData.getString("Tel");
                        if(phone!=null && !phone.isEmpty()){
                            ll_phone.setVisibility(View.VISIBLE);
                            tv_phone.setText(phone);
                        }
                        String ServiceTime = jsonData.getString("ServiceTime");
                        // The service time row is shown only together with a non-empty phone
                        // number.
                        if(!ServiceTime.isEmpty() && !phone.isEmpty()){
                            ll_serviceTime.setVisibility(View.VISIBLE);
                            tv_service_time.setText("服务时间:" + ServiceTime);
                        }
                    } catch (JSONException e) {
                        MyToast.showToast(context, e.getMessage());
                    }
                }

            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {

            }
        });
    }

    @Click
    void ll_phone(){
        // Permission is requested on every tap; the call itself is placed only from listener once
        // the permission is granted.
        AndPermission.with(this)
                .permission(Manifest.permission.CALL_PHONE)
                .requestCode(CALL_PHONE)
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to AndPermission, which then calls onSucceed or onFailed on
        // listener.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, listener);
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode) {
            // ACTION_CALL dials straight away, which is why the CALL_PHONE permission is requested
            // first.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            startActivity(intent);
        }

        @Override
        public void onFailed(int requestCode) {
            MyToast.showToast(SuggestActivity.this, "获取拨打电话权限失败", Toast.LENGTH_SHORT);
        }
    };

    @Click
    void submitButton() {
        String msg = edit_msg.getText().toString();
        // An empty message is rejected locally and no request is sent.
        if (msg.isEmpty()) {
            MyToast.showToast(this,"请输入留言内容");
        }else {
            showBlackLoading();
            APIManager.getInstance().tool_addMsg(this,msg, new APIManager.APIManagerInterface.baseBlock() {
                @Override
                public void Success(Context context,JSONObject response, int result) {
                    hideProgressDialog();
                    try {
                        // If the response has no message key, the exception is ignored and finish
                        // still runs, so a successful send closes the screen either way.
                        MyToast.showToast(context,response.getString("message"));
                    } catch (JSONException e) {

                    }
                    finish();
                }

                @Override
                public void Failure(Context context,JSONObject response, int result) {
                    // On failure the screen stays open and the typed message is kept.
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
