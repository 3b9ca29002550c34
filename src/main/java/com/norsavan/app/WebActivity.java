/*
 * Shows a web page in a WebView under a toolbar with a back button. A non-empty url extra is
 * loaded directly. Without one, a pagePolicyCode extra asks the server for that page through
 * APIManager.getPage and renders the returned title and HTML inline. With neither extra, the
 * WebView stays blank.
 */
package com.norsavan.app;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.api.APIManager;
import com.norsavan.common.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    public enum PagePolicyCode { QQ, Liability, HT, AboutUs }

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    WebView webView;

    @Extra
    String url;
    @Extra
    PagePolicyCode pagePolicyCode;
    @Extra
    int loanID;

    @AfterViews
    void initView() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        if (pagePolicyCode != null) {
            // Titles are picked by the enum's ordinal, so this array must follow the order of
            // PagePolicyCode (QQ, Liability, HT, AboutUs); adding a constant without a title here
            // overruns the array.
            String[] titles = {"在线客服", "免责声明", "借款合同", "关于我们"};
            mToolbarTitleTV.setText(titles[pagePolicyCode.ordinal()]);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (pagePolicyCode != null) {
            // The constant's name() is sent as the page code, so the enum names must match what
            // the server expects; loanID is 0 unless the caller passed it.
            APIManager.getInstance().getPage(this, pagePolicyCode.name(), loanID, new APIManager.APIManagerInterface.baseBlock() {
                @Override
                public void Success(Context context, JSONObject response, int result) {
                    try {
                        // "data" holds JSON text; its Title replaces the ordinal-based title set
                        // above, and a parse error leaves the page blank.
                        JSONObject data = new JSONObject(response.getString("data"));
                        mToolbarTitleTV.setText(data.optString("Title"));
                        webView.loadDataWithBaseURL(null, data.optString("content"), "text/html", "utf-8", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Failure(Context context, JSONObject response, int result) {
                }
            });
        }
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
