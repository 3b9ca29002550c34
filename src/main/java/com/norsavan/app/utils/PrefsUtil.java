/*
 * Reads and writes strings in the private "norsavan" SharedPreferences file; the login token lives
 * under the key "token".
 */
package com.norsavan.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("norsavan", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Gives null for a key never set, which callers read as not logged in.
        return prefs(context).getString(key, null);
    }

    // A null value removes the key.
    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        (value == null ? editor.remove(key) : editor.putString(key, value)).apply();
    }
}
