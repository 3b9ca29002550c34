/*
 * Helpers for the update flow: strip HTML tags from text, download a file into the cache dir while
 * reporting progress, and read the installed version name.
 */
package com.norsavan.app.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionUtils {

    public static String delHTMLTag(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
    }

    // Downloads url into the cache dir, showing the progress in KB on pd.
    public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        // Max and progress are both whole KB. With no Content-Length the length is -1, and -1 /
        // 1024 gives a max of 0.
        pd.setMax(conn.getContentLength() / 1024);
        // A fixed name, so each download overwrites the last one.
        File file = new File(pd.getContext().getCacheDir(), "update.apk");
        // Both streams close even when a read or write throws, and the exception then reaches the
        // caller.
        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int total = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                total += n;
                pd.setProgress(total / 1024);
            }
        }
        return file;
    }

    public static String getVersionName(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
