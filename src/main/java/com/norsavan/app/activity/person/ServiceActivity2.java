/*
 * Opens a customer service web page inside a WebView. The WebView is configured first, then the
 * basic info API is asked for a QQService URL, which is loaded when it is present. The refresh
 * layout is only told to finish on each reply; no refresh callbacks are set up here.
 */
package com.norsavan.app.activity.person;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_service2)
public class ServiceActivity2 extends AppCompatActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TwinklingRefreshLayout refresh;
    @ViewById
    WebView my_web;

    @AfterViews
    void initServiceView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("联系客服");

    }
    @AfterViews
    void init() {
        WebSettings webSettings = my_web.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true); // 保存表单数据
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // JavaScript and DOM storage are turned on so the loaded page can run its scripts and use
        // local storage; file access is turned off.
        webSettings.setDomStorageEnabled(true);
        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);

        // setMixedContentMode exists only from Lollipop on, hence the version check. Compatibility
        // mode lets an HTTPS page load some plain-HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        getBaseInfo();

    }

    void getBaseInfo(){
        APIManager.getInstance().getBasicInfo(this, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // Both finish calls are made on success and on failure, so the layout is not left
                // in a loading state.
                refresh.finishLoadmore();
                refresh.finishRefreshing();
                String data;
                try {
                    // getString throws if data or QQService is missing; the exception is only
                    // printed, and nothing is loaded into the WebView.
                    data = response.getString("data");
                    String QQService= new JSONObject(data).getString("QQService");
                    Log.e("zz", "Success: "+QQService );
                    if(!QQService.isEmpty()){
                        my_web.loadUrl(QQService);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();                }

            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                refresh.finishLoadmore();
                refresh.finishRefreshing();
            }
        });
    }
}
