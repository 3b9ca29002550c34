/*
 * App-wide helpers: the host URL from resources, a login prompt and two string formatters.
 */
package com.norsavan.common;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.norsavan.app.R;
import com.norsavan.app.activity.Login.LoginActivity_;

public class Global {

    /**
     * Set by init; getHostUrl reads it, so init must run first or getHostUrl throws
     * NullPointerException.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static String getHostUrl() {
        return context.getString(R.string.host_url);
    }

    public static void AlertLogin(final Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle("提示")
                .setMessage("请先登录")
                .setPositiveButton("去登录", (dialog, which) -> LoginActivity_.intent(ctx).start())
                .setNegativeButton("取消", null)
                .show();
    }

    public static String fmtMoney(float money) {
        // Two decimals in the default locale, e.g. 1014f gives 1014.00.
        return String.format("%.2f", money);
    }

    public static String clearNull(String s) {
        // The literal text "null" is treated like a real null and returns "".
        return s == null || s.equals("null") ? "" : s;
    }
}
