/*
 * Lists the user's coupons. It fetches them through member_Coupons and adds each one as a line of
 * name, amount in yuan and end time to a simple ArrayAdapter. tv_empty is shown whenever no line
 * was added.
 */
package com.norsavan.app.activity.person;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_coupon)
public class CouponActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    ListView listView;
    @ViewById
    TextView tv_empty;

    @Extra
    float money;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("优惠券");
        // Final so the callback can add rows after the adapter is already attached to the list.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        showDialogLoading();
        APIManager.getInstance().member_Coupons(this, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                try {
                    // A JSONException partway through keeps the rows added so far; the empty check
                    // below still runs.
                    JSONArray array = new JSONArray(response.getString("data"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject c = array.getJSONObject(i);
                        // optInt truncates, so a Money of 10.5 shows as 10元; missing fields show
                        // as empty text or 0.
                        adapter.add(c.optString("Name") + " " + c.optInt("Money") + "元 有效期至" + c.optString("EndTime"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Visible for an empty array and also when "data" failed to parse before any row
                // was added.
                tv_empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
                // The server's message, if any, was already toasted by APIManager; here only the
                // empty view is shown.
                tv_empty.setVisibility(View.VISIBLE);
            }
        });
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
