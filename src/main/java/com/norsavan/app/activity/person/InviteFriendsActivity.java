/*
 * Shows the user's invitation link and how many friends have been invited, fetched through
 * member_InviteInfo, and shares the link as plain text through the system chooser. Sharing reads
 * whatever tv_url shows at tap time. Before the reply arrives, or after a failure, that is the
 * layout's text.
 */
package com.norsavan.app.activity.person;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_invite_friends)
public class InviteFriendsActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_url;
    @ViewById
    TextView tv_count;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("邀请好友");
        APIManager.getInstance().member_InviteInfo(this, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                try {
                    // "data" is JSON text; a missing Url gives empty text and a missing Count
                    // gives 0.
                    JSONObject data = new JSONObject(response.getString("data"));
                    tv_url.setText(data.optString("Url"));
                    tv_count.setText("已邀请" + data.optInt("Count") + "位");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
            }
        });
    }

    @Click
    void btn_share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, tv_url.getText().toString());
        // Wrapping in a chooser shows the app picker on every share, titled "分享".
        startActivity(Intent.createChooser(intent, "分享"));
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
