/*
 * Robolectric tests for the loan-order, repayment and message screens. Each test logs in with a
 * fixed phone number whose data the assertions expect, starts an activity and drives its views.
 * The helpers are layered: list waits until a ListView has rows, next checks which activity the
 * last start request named, and pullUp scrolls to the end and fakes a drag on the refresh view,
 * which failedPageLoadsNext uses twice around a swapped token. Results are checked on screen and
 * also in the JSON that api returns.
 */
package com.norsavan.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.app.activity.loan.*;
import com.norsavan.app.activity.main.MainActivity_;
import com.norsavan.app.activity.person.*;
import com.norsavan.app.model.*;
import com.norsavan.app.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrdersTest extends AppTest {
    /**
     * Returns only once the list reports at least one row, so callers never read a count before
     * the rows arrive.
     */
    private static ListView list(Activity a) throws Exception {
        ListView l = a.findViewById(R.id.listView);
        waitFor(() -> l.getCount() > 0);
        return l;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Takes the next recorded start request and fails unless its component class name equals c's
     * exactly, for example the underscore-suffixed class.
     */
    private static Intent next(Class<?> c) {
        Intent i = nextStarted();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Selecting the last row and idling the main looper lets the list settle at its end before the
     * gesture starts.
     */
    private static void pullUp(Activity a, ListView l) {
        l.setSelection(l.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Actions 0, 2 and 1 are down, move and up. Down is at y 300, while move and up are at y
        // 100, so the result is a 200-pixel upward drag at x 10 on the refresh view.
        for (int e : new int[] {0, 2, 1}) {
            a.findViewById(R.id.refresh).dispatchTouchEvent(MotionEvent.obtain(0, 0, e, 10, e == 0 ? 300 : 100, 0));
        }
    }

    /** A load more whose request fails, then one that goes through: the failed page comes, none is skipped. */
    private static void failedPageLoadsNext(Activity a, ListView l, int count) throws Exception {
        // The real token is kept to restore later; with "expired" in its place, the next page
        // request is refused, as the expected toast shows.
        String token = PrefsUtil.getString(app(), "token");
        PrefsUtil.setString(app(), "token", "expired");
        pullUp(a, l);
        // Waiting for the login toast makes sure the refused page has finished before the good
        // token is put back.
        waitFor(() -> "请先登录".equals(toast()));
        PrefsUtil.setString(app(), "token", token);
        pullUp(a, l);
        // count is the earlier rows plus exactly the page that failed, so a skipped or repeated
        // page would change it.
        waitFor(() -> l.getCount() == count);
    }

    /**
     * Reads the HTML last given to loadDataWithBaseURL; a page loaded by plain URL would never
     * satisfy this wait.
     */
    private static String page(WebView w) throws Exception {
        waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
        return shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    /** A lent order's row repays, opens its contract and its detail. */
    @Test
    public void loanRecords() throws Exception {
        login("13800000004");
        // Leaving the records before their reply comes is no crash.
        Robolectric.buildActivity(CashOrderActivity_.class).create().start().resume().pause().stop().destroy();
        Thread.sleep(300);
        ListView l = list(start(CashOrderActivity_.class));
        // Row 0 is built through the adapter, so its buttons can be clicked without the list being
        // laid out.
        View r = l.getAdapter().getView(0, null, l);
        assertEquals("1000元待还款", text(r.findViewById(R.id.tv_money)) + text(r.findViewById(R.id.tv_status)));
        r.findViewById(R.id.btn_action).performClick();
        // Loan 5 belongs to this account; the same id must reach repayment, contract and detail.
        assertEquals(5, next(RepaymentActivity_.class).getIntExtra("loanid", 0));
        r.findViewById(R.id.btn_contract).performClick();
        Intent i = next(WebActivity_.class);
        assertEquals(WebActivity.PagePolicyCode.HT, i.getSerializableExtra("pagePolicyCode"));
        assertEquals(5, i.getIntExtra("loanID", 0));
        r.findViewById(R.id.btn_detail).performClick();
        assertEquals(5, ((BorrowModel) next(CashOrderDetailActivity_.class).getSerializableExtra("borrowModel")).getID());
    }

    /** An order under audit is cancelled once confirmed; a failed load more is asked for again. */
    @Test
    public void cancelOrder() throws Exception {
        login("13800000002");
        ListView l = list(start(CashOrderActivity_.class));
        l.getAdapter().getView(0, null, l).findViewById(R.id.btn_action).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling sets LoanStatus to 5, which is checked in the list's model, in the row's
        // status text and in the api reply.
        waitFor(() -> ((BorrowModel) l.getItemAtPosition(0)).getLoanStatus() == 5);
        assertEquals("已取消", text(l.getAdapter().getView(0, null, l).findViewById(R.id.tv_status)));
        assertEquals(5, api("myLoanInfo", "").getJSONArray("list").getJSONObject(0).getInt("LoanStatus"));
        // Ten orders are applied for and cancelled through api. A fresh list then shows 10 rows,
        // one page, and with the earlier cancelled order there are 11 in all, so load more must
        // bring exactly one.
        for (int k = 0; k < 10; k++) api("cancelLoan", "id=" + api("applyLoan", "money=500&days=7").getInt("ApplyID"));
        Activity b = start(CashOrderActivity_.class);
        ListView m = list(b);
        assertEquals(10, m.getCount());
        failedPageLoadsNext(b, m, 11);
    }

    /** Due amounts, then a WeChat transfer whose remark is required; both screens close. */
    @Test
    public void repayment() throws Exception {
        login("13800000004");
        Activity r = start(RepaymentActivity_.class, new Intent().putExtra("loanid", 5));
        waitFor(() -> text(r.findViewById(R.id.tv_total)).length() > 0);
        // The fine is 0.00 and the total 1014.00, which is the amount the transfer page must
        // repeat.
        assertEquals("0.00 1014.00", text(r.findViewById(R.id.tv_fine)) + " " + text(r.findViewById(R.id.tv_total)));
        click(r, R.id.btn_repay);
        // Robolectric only records start requests, so the intent the repay button sent is started
        // here by hand.
        Activity p = start(RepaymentRechargeActivity_.class, next(RepaymentRechargeActivity_.class));
        WebView w = p.findViewById(R.id.wv_detail);
        assertTrue(page(w).matches("(?s).*官方账号:  pay@norsavan.example.*1014.00元.*备注:  借款人姓名\\+手机号后四位"));
        click(p, R.id.ll_select_date);
        // Item 1 of the pay method dialog switches both the label and the account shown in the
        // page.
        shadowOf((android.app.AlertDialog) dialog()).clickOnItem(1);
        assertEquals("微信支付", text(p.findViewById(R.id.tv_payStyle)));
        assertTrue(page(w).contains("官方账号:  norsavan_pay"));
        click(p, R.id.btn_submit);
        Dialog d = dialog();
        assertEquals("微信还款确认", text(d.findViewById(R.id.tv_inputTitle)));
        // An empty remark is refused with a toast and the dialog stays open; only filled text lets
        // submit go on.
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入转账备注", toast());
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(R.id.edit_input)).setText("赵六0004");
        d.findViewById(R.id.btn_ok).performClick();
        // Both the transfer screen and the repayment screen behind it must finish, and api then
        // reports LoanStatus 4.
        waitFor(() -> p.isFinishing() && r.isFinishing());
        assertEquals(4, api("myLoanInfo", "").getJSONArray("list").getJSONObject(0).getInt("LoanStatus"));
    }

    /** Page 1 replaces, load more appends, also after a failed one; reading one and all lowers the loan tab's badge; the service entry. */
    @Test
    public void messages() throws Exception {
        login("13800000001");
        // The main screen's badge starts at 4 and is kept to watch it fall as messages are read.
        View badge = start(MainActivity_.class).findViewById(R.id.tv_num);
        waitFor(() -> text(badge).equals("4"));
        Activity a = start(MessageActivity_.class);
        ListView l = list(a);
        assertEquals(10, l.getCount());
        // Ten rows make one page; after the failed and retried load more there are 12, so page two
        // holds two.
        failedPageLoadsNext(a, l, 12);
        // The titles of row 0 and row 11 are joined, checking the head of page one and the tail of
        // page two in one assertion.
        assertEquals("额度提升注册成功", ((MessageModel) l.getItemAtPosition(0)).getTitle() + ((MessageModel) l.getItemAtPosition(11)).getTitle());
        // Reading row 0 lowers the badge to 3 and hides that row's unread mark; api shows Status 3
        // in memberInfo and 1 on the message.
        shadowOf(l).performItemClick(0);
        waitFor(() -> text(badge).equals("3"));
        assertFalse(shown(l.getAdapter().getView(0, null, l).findViewById(R.id.tv_read)));
        assertEquals(3, api("memberInfo", "").getInt("Status"));
        assertEquals(1, api("messages", "pageSize=1").getJSONArray("list").getJSONObject(0).getInt("Status"));
        // The toolbar's right button marks all messages read: the list reloads to page one's ten
        // rows, the badge hides, and memberInfo Status becomes 0.
        click(a, R.id.mToolbarRightIB);
        waitFor(() -> l.getCount() == 10 && !shown(badge));
        assertEquals(0, api("memberInfo", "").getInt("Status"));
        click(a, R.id.fl_kefu);
        next(ServiceActivity_.class);
    }
}
