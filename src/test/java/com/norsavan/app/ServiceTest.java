/*
 * Robolectric tests for password change, customer service, leaving a message, policy web pages and
 * the help centre. reset fills the three password fields and presses reset; page starts the web
 * screen with an intent and returns the HTML it loaded. contactService stops the server to reach
 * the failure path and then starts it again, and its later checks rely on that restart.
 */
package com.norsavan.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.norsavan.app.WebActivity.PagePolicyCode;
import com.norsavan.app.activity.person.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class ServiceTest extends AppTest {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertStarted(String action, String data) {
        Intent i = nextStarted();
        // Action and data are joined in one assertion, so a mismatch shows both.
        assertEquals(action + " " + data, i.getAction() + " " + i.getData());
    }

    /**
     * pwds needs at least three values, in the order old, new and repeat; a fourth, the expected
     * toast in cases, is ignored here.
     */
    private static void reset(Activity a, String... pwds) {
        int[] ids = {R.id.edt_old_pwd, R.id.edt_pwd, R.id.edt_repwd};
        for (int i = 0; i < 3; i++) ((TextView) a.findViewById(ids[i])).setText(pwds[i]);
        click(a, R.id.resetButton);
    }

    private static String page(Intent i) throws Exception {
        WebView w = start(WebActivity_.class, i).findViewById(R.id.webView);
        waitFor(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
        return shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    /** The four checks, each before the next, with their toasts. */
    @Test
    public void passwordChecks() throws Exception {
        login("13800000001");
        Activity a = start(ModifyPasswordActivity_.class);
        // Each row fails exactly one check, with earlier fields valid enough to pass the checks
        // before it. Row 1's short new password is never reached, since the empty old one fails
        // first. Rows 3 and 4 use 5 and 21 characters, just outside 6 to 20.
        String[][] cases = {{"", "1234", "1", "请输入原密码"}, {"123456", "", "1", "密码不能为空"},
            {"123456", "12345", "1", "密码长度在6-20位字符"}, {"1", "123456789012345678901", "", "密码长度在6-20位字符"},
            {"1", "654321", "654320", "两次密码输入不一致"}};
        for (String[] c : cases) {
            reset(a, c);
            assertEquals(c[3], toast());
        }
        assertFalse(a.isFinishing());
    }

    /** The server refuses a wrong old password, then changes it. */
    @Test
    public void passwordChange() throws Exception {
        login("13800000001");
        Activity a = start(ModifyPasswordActivity_.class);
        // A well-formed request with a wrong old password is refused by the server; only the toast
        // shows this.
        reset(a, "000000", "654321", "654321");
        waitFor(() -> "原密码错误".equals(toast()));
        assertFalse(a.isFinishing());
        reset(a, "123456", "654321", "654321");
        waitFor(a::isFinishing);
        assertEquals("修改成功", toast());
        // Logging in through api with the new password and getting a token proves the change.
        assertTrue(api("login", "phone=13800000001&password=654321").has("token"));
    }

    /** WeChat ID refused until known, then copied; dial, QQ chat, QR image. */
    @Test
    public void contactService() throws Exception {
        // With the server down the WeChat ID is unknown, so tapping it shows the failure toast
        // instead of copying.
        stopServer();
        click(start(ServiceActivity_.class), R.id.tv_weixin);
        assertEquals("获取微信号失败", toast());
        startServer();
        Activity a = start(ServiceActivity_.class);
        waitFor(() -> text(a, R.id.tv_weixin).equals("微信ID:norsavan_kf"));
        click(a, R.id.tv_weixin);
        assertEquals("复制成功", toast());
        // The clipboard holds the ID alone, without the label the view shows.
        assertEquals("norsavan_kf", ((ClipboardManager) a.getSystemService("clipboard")).getText().toString());
        click(a, R.id.tv_kfMobile);
        assertStarted(Intent.ACTION_DIAL, "tel:400-800-0000");
        click(a, R.id.tv_kefuqq);
        assertStarted(Intent.ACTION_VIEW, "mqqwpa://im/chat?chat_type=wpa&uin=800000000&version=1");
        assertTrue(shown(a.findViewById(R.id.iv_wx)));
    }

    /** The online service loads the server's QQService address. */
    @Test
    public void onlineService() throws Exception {
        WebView w = start(ServiceActivity2_.class).findViewById(R.id.my_web);
        waitFor(() -> shadowOf(w).getLastLoadedUrl() != null);
        // This page is loaded by URL, so getLastLoadedUrl is read rather than loaded data.
        assertEquals(app().getString(R.string.host_url) + "static/service.html", shadowOf(w).getLastLoadedUrl());
    }

    /** Phone and service time; calling asks for the permission; empty message refused, one stored. */
    @Test
    public void leaveMessage() throws Exception {
        login("13800000001");
        Activity a = start(SuggestActivity_.class);
        waitFor(() -> shown(a.findViewById(R.id.ll_serviceTime)));
        assertEquals("400-800-0000服务时间:9:00-18:00", text(a, R.id.tv_phone) + text(a, R.id.tv_service_time));
        click(a, R.id.ll_phone);
        // Calling first asks for CALL_PHONE. The same request is answered denied (-1), then
        // granted (0), and only the grant starts ACTION_CALL.
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, r.requestedPermissions);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {-1});
        assertEquals("获取拨打电话权限失败", toast());
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {0});
        assertStarted(Intent.ACTION_CALL, "tel:400-800-0000");
        // An empty message is refused; with text, submit finishes the screen.
        click(a, R.id.submitButton);
        assertEquals("请输入留言内容", toast());
        ((TextView) a.findViewById(R.id.edit_msg)).setText("请尽快放款");
        click(a, R.id.submitButton);
        waitFor(a::isFinishing);
        assertEquals("留言成功", toast());
    }

    /** About us, a loan's contract, a given address. */
    @Test
    public void webPages() throws Exception {
        login("13800000004");
        assertTrue(page(WebActivity_.intent(app()).pagePolicyCode(PagePolicyCode.AboutUs).get()).contains("安时代为您提供"));
        // The contract for loan 5 comes as HTML holding its number, borrower and amount, in that
        // order.
        assertTrue(page(WebActivity_.intent(app()).pagePolicyCode(PagePolicyCode.HT).loanID(5).get()).matches("(?s).*HT000005.*赵六.*1000元.*"));
        String url = app().getString(R.string.host_url) + "static/service.html";
        WebView w = start(WebActivity_.class, WebActivity_.intent(app()).url(url).get()).findViewById(R.id.webView);
        // A given URL is read right after start, with no wait.
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
    }

    /** The help centre leads to leave a message and both service screens. */
    @Test
    public void helpCentre() {
        Activity a = start(HelpCentreActivity_.class);
        int[] ids = {R.id.ll_suggest, R.id.ll_service2, R.id.ll_service};
        Class<?>[] to = {SuggestActivity_.class, ServiceActivity2_.class, ServiceActivity_.class};
        // ids and to pair by index; each click's start request must name the matching screen.
        for (int i = 0; i < 3; i++) {
            click(a, ids[i]);
            assertEquals(to[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
