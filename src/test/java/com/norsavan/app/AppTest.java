/*
 * Base for the Robolectric tests. Around each test it runs the Python stub server on host_url's
 * port, and afterwards it destroys every activity opened through start before stopping the server.
 * Its static helpers idle the main looper until a condition holds, call the stub API with the
 * stored token and log a test user in. They also read the latest toast, dialog and started intent
 * from Robolectric's shadows. Screens must be opened through start, or teardown will not reach
 * them.
 */
package com.norsavan.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.norsavan.app.utils.PrefsUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each test gets a fresh stub server (stubs/server/server.py, seeded from its data.json) at the app's host_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced by every startServer call; serverDown stops whichever process is current.
     */
    private Process server;
    /**
     * Static because start is static; cleared after each test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        Uri host = Uri.parse(app().getString(R.string.host_url));
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "" + host.getPort()).inheritIO().start();
        // Tries up to 400 connections 25 ms apart, about 10 s; the first that opens proves the
        // server listens and is closed at once.
        for (int i = 0; i < 400; i++) {
            try (Socket ignored = new Socket(host.getHost(), host.getPort())) {
                return;
            } catch (Exception e) {
                Thread.sleep(25);
            }
        }
        fail("stub server did not start");
    }

    @After
    public void stopServer() throws Exception {
        // Destroyed, the screens leave the EventBus before the next test.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
        serverDown();
    }

    /** Stops the stub server, as a lost connection would; startServer brings it back. */
    void serverDown() throws Exception {
        // waitFor blocks until the process has exited, so a later startServer begins after the old
        // server is gone.
        server.destroy();
        server.waitFor();
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 5 s; the looper is idled before each check so posted callbacks have run.
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    static <T extends Activity> T start(Class<T> activity) {
        return start(activity, null);
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Calls the stub server directly, with the stored token: to log in, or to see what the server holds. */
    static JSONObject api(String name, String form) throws Exception {
        String token = PrefsUtil.getString(app(), "token");
        // e.g. host_url plus api/login; setDoOutput makes the request a POST with the form as its
        // body.
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.host_url) + "api/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The stored token, if any, goes along as one more form field.
            out.write((form + (token == null ? "" : "&token=" + token)).getBytes("UTF-8"));
        }
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        // data holds JSON as a string: an object is returned as is, and anything else is parsed
        // and put under list in the whole reply.
        String text = reply.optString("data");
        Object data = text.isEmpty() ? null : new org.json.JSONTokener(text).nextValue();
        return data instanceof JSONObject ? (JSONObject) data : reply.put("list", data);
    }

    static void login(String phone) throws Exception {
        // Every test user logs in with 123456, and the returned token is stored where the app
        // reads it.
        PrefsUtil.setString(app(), "token", api("login", "phone=" + phone + "&password=123456").getString("token"));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent nextStarted() {
        // Pops the next queued startActivity intent, or null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
