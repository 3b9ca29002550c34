/*
 * Robolectric tests for the Me tab, login, settings, coupons, invites and user info, run either as
 * account P or logged out. meTab starts the main screen and switches to the Me tab. loggedIn logs
 * in first and waits until that tab shows P's phone, and opened clicks a view and returns the
 * class that click asked to start. red tells whether the message button shows the unread icon, by
 * checking which resource its drawable came from.
 */
package com.norsavan.app;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.app.activity.Login.LoginActivity_;
import com.norsavan.app.activity.main.MainActivity_;
import com.norsavan.app.activity.person.*;
import com.norsavan.app.model.UserModel;
import com.norsavan.app.utils.PrefsUtil;

import org.junit.Test;
import org.litepal.crud.DataSupport;

public class PersonTest extends AppTest {
    private static final String P = "13800000001";

    /**
     * Joins the views' texts with "|" between them and none before the first, so one assertion
     * checks several fields in order.
     */
    private static String text(Activity a, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        return s.toString();
    }

    private static boolean red(Activity a) {
        ImageView v = a.findViewById(R.id.message_btn);
        // Compares the resource the drawable was created from, so a drawable set any other way
        // never matches.
        return shadowOf(v.getDrawable()).getCreatedFromResId() == R.mipmap.icon_news_red;
    }

    /**
     * Returns only the class name of the start request; its extras go unchecked.
     */
    private static String opened(Activity a, int id) {
        click(a, id);
        return nextStarted().getComponent().getClassName();
    }

    private static Activity meTab() {
        Activity m = start(MainActivity_.class);
        click(m, R.id.my);
        return m;
    }

    private static Activity loggedIn() throws Exception {
        login(P);
        Activity m = meTab();
        // Once the phone text shows, callers read the other Me tab fields straight away.
        waitFor(() -> text(m, R.id.phone_TV).equals(P));
        return m;
    }

    private static void logIn(Activity l, String phone, String pwd) {
        ((EditText) l.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) l.findViewById(R.id.edt_pwd)).setText(pwd);
        click(l, R.id.btn_login);
    }

    /**
     * Clicks OK on the shown support AlertDialog, then idles the main looper so work posted by the
     * click runs before the caller checks.
     */
    private static void confirm() {
        ((AlertDialog) dialog()).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Log in from the Me tab; empty fields and a wrong password are refused. */
    @Test
    public void logIn() throws Exception {
        Activity m = meTab();
        click(m, R.id.login_Rela);
        Intent i = nextStarted();
        assertEquals(LoginActivity_.class.getName(), i.getComponent().getClassName());
        Activity l = start(LoginActivity_.class, i);
        // Refusals come in order: empty phone, empty password, then a wrong password, which goes
        // to the server and so is waited for.
        logIn(l, "", "123456");
        assertEquals("请输入手机号", toast());
        logIn(l, P, "");
        assertEquals("请输入密码", toast());
        logIn(l, P, "654321");
        waitFor(() -> "手机号或密码错误".equals(toast()));
        // A refused login leaves no token and keeps the login screen open.
        assertNull(PrefsUtil.getString(app(), "token"));
        assertFalse(l.isFinishing());
        logIn(l, P, "123456");
        waitFor(l::isFinishing);
        // A successful login finishes with RESULT_OK and saves a token; the Me tab that opened the
        // login screen then shows the phone.
        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        assertNotNull(PrefsUtil.getString(app(), "token"));
        waitFor(() -> text(m, R.id.phone_TV).equals(P));
    }

    /** The Me tab shows the member info, saves it, and next time shows the saved user before the reply. */
    @Test
    public void meTabShowsSavedUserFirst() throws Exception {
        Activity m = loggedIn();
        assertEquals("张三|2张|已邀请3位|当前版本号：1.0",
                text(m, R.id.name_TV, R.id.coupon_tv, R.id.yaoqing_tv, R.id.banben_text));
        assertTrue(shown(m.findViewById(R.id.iv_shiming)) && red(m));
        // messageStatus changes the server behind the app. The next Me tab first shows the saved
        // user with the red icon, then the reply without it.
        api("messageStatus", "id=0");
        Activity n = meTab();
        assertEquals(P + "|张三|2张|已邀请3位", text(n, R.id.phone_TV, R.id.name_TV, R.id.coupon_tv, R.id.yaoqing_tv));
        assertTrue(red(n));
        waitFor(() -> !red(n));
        // The reply is stored locally: the LitePal row with uid 1 now holds Status 0.
        assertEquals(0, DataSupport.where("uid = ?", "1").findFirst(UserModel.class).getStatus());
    }

    /** The Me tab entries, those needing login open it when logged out. */
    @Test
    public void meTabEntries() throws Exception {
        Activity m = meTab();
        // These five entries need login. Logged out, each opens the login screen; after login each
        // opens the class at the same index in to.
        int[] guarded = {R.id.login_Rela, R.id.invite_Liner, R.id.share_Rela, R.id.coupon_linear, R.id.MyBorrowings_Rela};
        for (int id : guarded) assertEquals(LoginActivity_.class.getName(), opened(m, id));
        assertEquals(HelpCentreActivity_.class.getName(), opened(m, R.id.help_Rela));
        assertEquals(SettingActivity_.class.getName(), opened(m, R.id.set_Rela));
        click(m, R.id.law_Rela);
        // Only the Liability policy code in the request is checked here, not its target class.
        assertEquals(WebActivity.PagePolicyCode.Liability, nextStarted().getSerializableExtra("pagePolicyCode"));
        login(P);
        Class<?>[] to = {UserInfoActivity_.class, InviteFriendsActivity_.class, InviteFriendsActivity_.class,
                CouponActivity_.class, CashOrderActivity_.class};
        for (int k = 0; k < to.length; k++) assertEquals(to[k].getName(), opened(m, guarded[k]));
    }

    /** Settings asks to log in for the password, opens about us, logs out after confirming. */
    @Test
    public void settings() throws Exception {
        Activity s = start(SettingActivity_.class);
        click(s, R.id.pass_area);
        // Logged out, the password entry shows a dialog whose text is read from the framework
        // message view; OK then leads to login.
        assertEquals("请先登录", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());
        click(s, R.id.aboutus_area);
        assertEquals(WebActivity.PagePolicyCode.AboutUs, nextStarted().getSerializableExtra("pagePolicyCode"));
        Activity m = loggedIn();
        Activity t = start(SettingActivity_.class);
        // Confirmed logout removes the token and finishes settings. It also resets the Me tab
        // underneath to logged-out texts, with the name hidden and no red icon, and its guarded
        // entries lead to login again.
        click(t, R.id.logoutButton);
        confirm();
        assertNull(PrefsUtil.getString(app(), "token"));
        assertTrue(t.isFinishing());
        assertEquals("请点击登录|0张|已邀请0位", text(m, R.id.phone_TV, R.id.coupon_tv, R.id.yaoqing_tv));
        assertFalse(shown(m.findViewById(R.id.name_TV)) || red(m));
        assertEquals(LoginActivity_.class.getName(), opened(m, R.id.coupon_linear));
    }

    /** The coupon list holds the user's two coupons. */
    @Test
    public void coupons() throws Exception {
        login(P);
        Activity c = start(CouponActivity_.class);
        ListView l = c.findViewById(R.id.listView);
        // The adapter's count is waited on; once it holds rows the empty label must be hidden.
        waitFor(() -> l.getAdapter().getCount() > 0);
        assertEquals(2, l.getAdapter().getCount());
        assertTrue(l.getAdapter().getItem(0).toString().startsWith("新人券 50元 有效期至"));
        assertFalse(shown(c.findViewById(R.id.tv_empty)));
    }

    /** The invite link and count from the server, shared through a chooser. */
    @Test
    public void inviteFriends() throws Exception {
        login(P);
        Activity a = start(InviteFriendsActivity_.class);
        waitFor(() -> text(a, R.id.tv_count).length() > 0);
        // The link is built from the host_url resource plus the invite code, so it follows
        // whatever host the build uses.
        String url = app().getString(R.string.host_url) + "invite?code=ZS0001";
        assertEquals(url + "|已邀请3位", text(a, R.id.tv_url, R.id.tv_count));
        click(a, R.id.btn_share);
        Intent c = nextStarted();
        // Sharing goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the link as
        // EXTRA_TEXT.
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, c.getAction() + send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** User info shows the saved user. */
    @Test
    public void userInfo() throws Exception {
        Activity m = loggedIn();
        click(m, R.id.login_Rela);
        // User info is started from the Me tab's own request, so it gets the same extras the app
        // sent.
        Activity u = start(UserInfoActivity_.class, nextStarted());
        assertEquals(P + "|张三|2张|已邀请3位", text(u, R.id.tv_mobile, R.id.tv_name, R.id.tv_coupon, R.id.tv_friend));
    }
}
