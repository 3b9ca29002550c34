/*
 * Robolectric tests of the main screen against the stub server, covering tabs, the back-press
 * warning, the update offer, the amount and term bars, the status panel per loan stage, applying,
 * and the certification and discover tabs. Screens are opened through AppTest.start so they are
 * destroyed afterwards. Any value a reply fills is awaited on the main looper before it is
 * asserted.
 */
package com.norsavan.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.norsavan.app.activity.certification.NecessaryActivity_;
import com.norsavan.app.activity.loan.RepaymentActivity_;
import com.norsavan.app.activity.main.MainActivity_;
import com.norsavan.app.activity.person.ServiceActivity_;
import com.norsavan.app.customview.MySeekBar;
import com.norsavan.app.event.UserEvent;
import com.norsavan.app.model.LoanModel;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends AppTest {

    /** Opens on the loan tab; the radio buttons switch and colour the tabs; one back press warns. */
    @Test
    public void tabsSwitchAndBackWarns() {
        Activity a = start(MainActivity_.class);
        ViewPager pager = a.findViewById(R.id.main_VP);
        // ids are in pager order; order visits 0, 2, 1, 3 and back to 0, so forward jumps,
        // backward jumps and a return to the first tab are all checked.
        int[] ids = {R.id.borrowings, R.id.certification, R.id.duixian, R.id.my}, order = {0, 2, 1, 3, 0};
        int light = a.getResources().getColor(R.color.common_light_color), black = a.getResources().getColor(R.color.black);
        for (int k = 0; k < order.length; k++) {
            int i = order[k];
            if (k > 0) click(a, ids[i]);
            assertEquals(i, pager.getCurrentItem());
            for (int j = 0; j < 4; j++) {
                RadioButton b = a.findViewById(ids[j]);
                assertEquals(i == j, b.isChecked());
                // Only the checked tab uses common_light_color; the other three must be black.
                assertEquals(i == j ? light : black, b.getCurrentTextColor());
            }
        }
        // One press only warns with a toast; the activity must keep running.
        a.onBackPressed();
        assertEquals("再按一次就退出了哦", toast());
        assertFalse(a.isFinishing());
    }

    /** A newer server version offers the update; 暂不更新 closes it; 更新 downloads the .apk and installs it, or says the download failed. */
    @Test
    public void newerVersionOffersUpdate() throws Exception {
        // Lowering the installed versionName to 0.9 is what triggers the offer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        // Each update() call opens a fresh MainActivity_ and returns its dialog once it shows.
        AlertDialog d = update();
        assertEquals("发现新版本，是否更新？\n首个版本：借款、还款、消息与客服。", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(d.isShowing());
        AlertDialog u = update();
        // With the server stopped the download must fail, closing the progress dialog and showing
        // the failure toast.
        serverDown();
        u.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProgressDialog f = (ProgressDialog) dialog();
        waitFor(() -> !f.isShowing() && ShadowToast.showedToast("下载失败"));
        // Once restarted, the server lets the next attempt complete.
        startServer();
        update().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProgressDialog p = (ProgressDialog) dialog();
        assertTrue(p.isShowing());
        waitFor(() -> !p.isShowing());
        // After the progress dialog closes, the next started intent has the .apk MIME type and a
        // file named update.apk.
        Intent i = nextStarted();
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue(i.getData().getPath().endsWith("update.apk"));
    }

    /** The bars are filled from the server; a released bar snaps to the nearest entry, which 立即借款 carries. */
    @Test
    public void barsSnapToTheNearestEntry() throws Exception {
        login("13800000001");
        Activity a = start(MainActivity_.class);
        waitFor(() -> text(a, R.id.max_money).length() * text(a, R.id.max_day).length() > 0);
        assertEquals("500元3000元7天30天", text(a, R.id.min_money) + text(a, R.id.max_money) + text(a, R.id.min_day) + text(a, R.id.max_day));
        SeekBar m = a.findViewById(R.id.seekBar_money), t = a.findViewById(R.id.seekBar_term);
        assertEquals("500元7天", title(m) + title(t));
        // Each row is {touch percent, expected progress, expected value}; positive percents touch
        // the money bar, negative ones the term bar. Money entries sit at 0, 25, 50, 75 and 100,
        // so 63 snaps to 75 (12 away), not 50 (13 away). Term entries sit at 0, 33, 66 and 100, so
        // 50 snaps to 66 (16 away), not 33.
        int[][] cases = {{10, 0, 500}, {37, 25, 1000}, {60, 50, 1500}, {63, 75, 2000}, {90, 100, 3000},
                {-16, 0, 7}, {-40, 33, 14}, {-50, 66, 21}, {-84, 100, 30}};
        for (int[] c : cases) {
            SeekBar b = c[0] > 0 ? m : t;
            // A down and an up at the same spot, that is a tap released there.
            touch(b, Math.abs(c[0]));
            assertEquals(c[1], b.getProgress());
            assertEquals(c[2] + (b == m ? "元" : "天"), title(b));
            // After each snap, button_ljjk must carry the snapped value in its loanModel extra.
            click(a, R.id.button_ljjk);
            LoanModel l = (LoanModel) nextStarted().getSerializableExtra("loanModel");
            assertEquals(c[2], b == m ? l.getMoney() : l.getDays());
        }
    }

    /** Unread badge and status panel for users 4, 3, 2, 1 (repayment, approved, applying, no order), and the panel's button. */
    @Test
    public void statusPanelFollowsTheUsersOrder() throws Exception {
        login("13800000004");
        Activity a = start(MainActivity_.class);
        // Rows: {last phone digit, badge text or null for no badge, toolbar title, status text or
        // null for no panel, remark, button text}. User 1's row ends at the null status because
        // the loop skips the panel checks for it.
        String[][] exp = {
                {"4", "1", "还款", "待还款", "请于" + LocalDate.now().plusDays(11) + "前还款1014.00元", "现在就还"},
                {"3", null, "借款详情", "恭喜您审核成功", "您的申请已通过，请点击联系您的专属客服，了解放款事宜", "联系客服"},
                {"2", "1", "借款详情", "审核中", "稍后告诉您审核结果", "请耐心等候"},
                {"1", "4", "安时代", null}};
        for (int k = 0; k < 4; k++) {
            String[] e = exp[k];
            if (k > 0) {
                login("1380000000" + e[0]);
                // The same activity is reused; posting loginEvent makes it reload for the newly
                // stored token.
                EventBus.getDefault().post(new UserEvent.loginEvent());
            }
            View badge = a.findViewById(R.id.tv_num);
            // Badge and panel update asynchronously, so both must match before the rest is
            // asserted.
            waitFor(() -> (e[1] == null ? !shown(badge) : e[1].equals(text(a, R.id.tv_num)))
                    && shown(a.findViewById(R.id.refresh_status)) == (e[3] != null) && (e[3] == null || e[3].equals(text(a, R.id.tv_status))));
            assertEquals(e[2], text(a, R.id.mToolbarTitleTV));
            // The no-order views show exactly when there is no status panel.
            assertEquals(e[3] == null, shown(a.findViewById(R.id.rtl_unjk)) && shown(a.findViewById(R.id.refresh)));
            if (e[3] == null) continue;
            assertEquals(e[4], text(a, R.id.tv_remark));
            assertEquals(e[5], text(a, R.id.btn_status));
            click(a, R.id.btn_status);
            Intent i = nextStarted();
            // Repayment opens RepaymentActivity_, approval opens ServiceActivity_, and the
            // applying stage's button starts nothing.
            assertEquals(new String[]{RepaymentActivity_.class.getName(), ServiceActivity_.class.getName(), null}[k],
                    i == null ? null : i.getComponent().getClassName());
            // The repayment screen gets the loan id, 5 for user 4.
            if (k == 0) assertEquals(5, i.getIntExtra("loanid", 0));
        }
    }

    /** 立即借款 asks to log in; logged in it opens the confirmation, whose submit records the loan and shows it as applying. */
    @Test
    public void applyRecordsTheLoan() throws Exception {
        Activity a = start(MainActivity_.class);
        waitFor(() -> text(a, R.id.max_day).length() > 0);
        click(a, R.id.button_ljjk);
        assertEquals("请先登录", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        login("13800000001");
        click(a, R.id.button_ljjk);
        // Robolectric only queues the intent, so the confirmation screen is built from it here.
        Activity n = start(NecessaryActivity_.class, nextStarted());
        assertEquals("500元7天", text(n, R.id.tv_money) + text(n, R.id.tv_days));
        click(n, R.id.btn_apply);
        waitFor(n::isFinishing);
        // Read back from the server: status=1, the value of LoanStatus.Applying, lists the new
        // loan with the submitted amount and term.
        JSONObject o = api("myLoanInfo", "status=1").getJSONArray("list").getJSONObject(0);
        assertEquals("500 7", o.getInt("Money") + " " + o.getInt("Days"));
        waitFor(() -> "审核中".equals(text(a, R.id.tv_status)));
        assertTrue(shown(a.findViewById(R.id.refresh_status)));
    }

    /** The certification tab shows the user's certification state from the server. */
    @Test
    public void certificationTabShowsTheState() throws Exception {
        login("13800000001");
        Activity a = start(MainActivity_.class);
        click(a, R.id.certification);
        // show sets all four labels in one call, so waiting on one is enough.
        waitFor(() -> "已认证".equals(text(a, R.id.tv_idcard)));
        // User 1 has every check certified except the operator one.
        assertEquals("已认证已认证已认证未认证", text(a, R.id.tv_idcard) + text(a, R.id.tv_contact) + text(a, R.id.tv_bank) + text(a, R.id.tv_operator));
    }

    /** The discover tab shows the server's title and page; a pull loads them again. */
    @Test
    public void discoverTabLoadsAndRefreshes() throws Exception {
        Activity a = start(MainActivity_.class);
        click(a, R.id.duixian);
        View v = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(2).getView();
        TextView title = v.findViewById(R.id.find_title_tv);
        WebView web = v.findViewById(R.id.my_web);
        TwinklingRefreshLayout r = v.findViewById(R.id.refresh);
        for (int k = 0; k < 2; k++) {
            // Each round waits for the title and for the refresh to end.
            waitFor(() -> "发现".equals(title.getText().toString()) && !r.isRefreshing());
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("借款小贴士"));
            if (k > 0) return;
            // The pause and idle let the first load settle before the title and page are blanked,
            // so round two can pass only after a real reload.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            title.setText("");
            web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            // Sets the spinner; the next line then calls the listener held in the private
            // mListener field, as a pull would.
            r.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field(r, SwipeRefreshLayout.class, "mListener")).onRefresh();
        }
    }

    private static AlertDialog update() throws Exception {
        start(MainActivity_.class);
        waitFor(() -> dialog() instanceof AlertDialog && dialog().isShowing());
        return (AlertDialog) dialog();
    }

    private static void touch(SeekBar b, int p) {
        // Maps a percentage onto the padded track, e.g. width 400, padding 20 each side and p 25
        // give 20 + 360 × 0.25 = 110.
        float x = b.getPaddingLeft() + (b.getWidth() - b.getPaddingLeft() - b.getPaddingRight()) * p / 100f;
        for (int e : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) b.dispatchTouchEvent(MotionEvent.obtain(0, 0, e, x, 10, 0));
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField searches only class c, so the declaring class must be passed.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String title(SeekBar b) throws Exception {
        return (String) field(b, MySeekBar.class, "mTitleText");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
