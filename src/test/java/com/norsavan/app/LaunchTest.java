/*
 * Checks that the activity the launcher resolves for this package opens on the loan tab, with
 * limits from the stub server and the apply button visible.
 */
package com.norsavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensOnTheLoanTab() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // The first LAUNCHER match in the app's package, found without naming the class.
        ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class));
        TextView minMoney = activity.findViewById(R.id.min_money);
        // min_money stays empty until the server's reply is applied.
        waitFor(() -> minMoney.getText().length() > 0);
        assertEquals("500元", minMoney.getText().toString());
        assertEquals("30天", ((TextView) activity.findViewById(R.id.max_day)).getText().toString());
        assertTrue(shown(activity.findViewById(R.id.button_ljjk)));
    }
}
