// Stand-in for DialogUI's DialogUIUtils (com.dou361.dialogui), not served by Maven Central:
// a small working replacement written for this project, built on android.app.AlertDialog.
package com.dou361.dialogui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUIUtils {

    // The caller shows it: showCustomAlert(ctx, view).show().
    public static AlertDialog.Builder showCustomAlert(Context context, View view) {
        return new AlertDialog.Builder(context).setView(view);
    }

    public static void dismiss(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
