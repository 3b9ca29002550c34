/*
 * Shows customer service contacts fetched from the basic info API and turns each into an action:
 * copying the WeChat ID, opening the dialer, or opening a QQ chat link. getBaseInfo fills the wxh,
 * mobile and qqNum fields from the response. The click handlers read those fields later, so each
 * one has to cope with them still being null if the request has not succeeded yet.
 */
package com.norsavan.app.activity.person;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.common.Global;
import com.norsavan.common.ImageLoadTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_service)
public class ServiceActivity extends AppCompatActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_weixin;
    @ViewById
    TextView tv_copy;
    @ViewById
    TextView tv_kfMobile;
    @ViewById
    ImageView iv_wx;
    @ViewById
    TextView tv_kefuqq;

    /**
     * Null until getBaseInfo succeeds; after that, optString gives an empty string rather than
     * null for a missing key.
     */
    String wxh,mobile,qqNum;

    @AfterViews
    void initServiceView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("联系客服");
        getBaseInfo();
    }

    void getBaseInfo(){
        APIManager.getInstance().getBasicInfo(this, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                String info;
                try {
                    // The data field holds the info as a JSON string, so it is parsed again for
                    // each key.
                    info = response.optString("data");
                    wxh = new JSONObject(info).optString("WeChat");
                    qqNum = new JSONObject(info).optString("QQ");
                    if(!wxh.isEmpty()){
                        tv_weixin.setText("微信ID:"+wxh);
                    }
                    mobile = new JSONObject(info).optString("Tel");
                    tv_kfMobile.setText("客服电话-"+Global.clearNull(mobile));
                    // optString turns a JSON null into the text "null", so that string is treated
                    // like an empty value here and in tv_kefuqq.
                    if(!qqNum.isEmpty() && !qqNum.equals("null")){
                        tv_kefuqq.setText("客服QQ-"+Global.clearNull(qqNum));
                    }
                    // getString throws when WeChatQR is absent. The labels above are already set
                    // by then, and only the QR image is skipped.
                    ImageLoader.getInstance().displayImage(new JSONObject(info).getString("WeChatQR"), iv_wx, ImageLoadTool.options);
                } catch (JSONException e) {
                    e.printStackTrace();                }

            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
            }
        });
    }

    @Click
    void tv_weixin(){
        // Copying is refused until a non-empty WeChat ID has been loaded.
        if(wxh == null || wxh.isEmpty()){
            Toast.makeText(this, "获取微信号失败", Toast.LENGTH_LONG).show();
            return;
        }
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(wxh);
        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
    }
    /**
     * Same copy action as tv_weixin, bound to a second view.
     */
    @Click
    void tv_copy(){
        if(wxh == null || wxh.isEmpty()){
            Toast.makeText(this, "获取微信号失败", Toast.LENGTH_LONG).show();
            return;
        }
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(wxh);
        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
    }
    @Click
    void tv_kfMobile(){
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // requested here.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Global.clearNull(mobile)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    @Click
    void tv_kefuqq(){
        // Does nothing unless a usable QQ number was loaded; the number becomes the uin parameter
        // of the chat link.
        if(qqNum == null || qqNum.isEmpty() || qqNum.equals("null"))return;
        String url = "mqqwpa://im/chat?chat_type=wpa&uin="+ qqNum +"&version=1";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
