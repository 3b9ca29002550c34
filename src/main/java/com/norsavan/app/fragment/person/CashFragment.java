/*
 * Shows a server-supplied title and HTML body in a WebView under a pull-to-refresh layout. init
 * sets up the refresh listener and WebView settings, then fetches. onResume and each
 * pull-to-refresh fetch again, all through getFindInfo. Its callbacks stop the refresh indicator;
 * on success they parse a JSON string nested inside the response.
 */
package com.norsavan.app.fragment.person;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsavan.app.R;
import com.norsavan.app.api.APIManager;
import com.norsavan.common.ui.BaseFragment;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_cash)
public class CashFragment extends BaseFragment {

    @ViewById
    ImageButton mToolbarLeftIB;

    @ViewById
    TextView mToolbarTitleTV;

    @ViewById
    TextView find_title_tv;

    @ViewById
    WebView my_web;

    @ViewById
    TwinklingRefreshLayout refresh;

    @AfterViews
    void init() {
        // A pull gesture runs the same getFindInfo as the initial load.
        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getFindInfo();
            }
        });

        mToolbarLeftIB.setVisibility(View.GONE);
        mToolbarTitleTV.setText("发现");

        WebSettings webSettings = my_web.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);

        // setMixedContentMode exists only from API 21 (LOLLIPOP), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // With onResume also calling getFindInfo, the content is requested on first display and
        // again on every resume.
        getFindInfo();
    }


    @Override
    public void onResume() {
        super.onResume();
        getFindInfo();
    }

    void getFindInfo() {
        APIManager.getInstance().getFindInfo(getContext(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // Both indicators are stopped on every response, whichever gesture started the
                // request.
                refresh.finishLoadmore();
                refresh.finishRefreshing();
                try {
                    // The data field is itself a JSON string, parsed twice. For example,
                    // {"data":"{\"Title\":\"T\",\"content\":\"<p>x</p>\"}"} gives title T and
                    // content <p>x</p>. A missing key throws before any view is touched, so
                    // nothing is updated.
                    String data = response.getString("data");
                    String title = new JSONObject(data).getString("Title");
                    String content = new JSONObject(data).getString("content");

                    // An empty title or content keeps whatever the view already shows.
                    if (!title.isEmpty()) {
                        find_title_tv.setText(title);
                    }
                    if (!content.isEmpty()) {
                        // Loaded as an in-memory HTML string with no base URL, decoded as UTF-8.
                        my_web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                refresh.finishLoadmore();
                refresh.finishRefreshing();
            }
        });
    }

}
