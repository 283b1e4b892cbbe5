package com.garnetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.garnetix.activity.user.LoginActivity;
import com.garnetix.application.AppApplication;
import com.garnetix.config.DefaultConfig;
import com.garnetix.model.ConfigModel;
import com.garnetix.view.ReminderDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The host's part for the job tests: a fresh backend replacement per test, HOST pointing at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobSupport {
    protected BackendServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() {
        server = new BackendServer().start(0);
        DefaultConfig.HOST = server.url();
        AppApplication.Companion.setInitConfigModel(new ConfigModel());
    }

    @After
    public void stopServer() {
        // Screens left open would still hear EventBus posts from the next test.
        for (ActivityController<?> c : opened) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        opened.clear();
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Lets pending requests come back (for checks that something did not happen). */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        opened.add(controller);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, intent(cls));
    }

    /** An intent for the screen with string extras (name, value, ...). */
    protected static Intent intent(Class<?> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    /** The next activity that a screen started, by class name. */
    protected static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String startedClass(Activity from) {
        Intent next = started(from);
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Waits for a showing ReminderDialog, then taps the newest one's first button (dialog_ok). */
    protected static void confirmDialog() {
        Dialog[] shown = new Dialog[1];
        waitFor("the dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ReminderDialog && d.isShowing()) shown[0] = d;
            return shown[0] != null;
        });
        shown[0].findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View parent, int id) { return ((TextView) parent.findViewById(id)).getText().toString(); }

    protected static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /** Lays the list out and returns the view of one row. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a list up from its last row, as a user asks for the next page. */
    protected static void pullUp(SmartRefreshLayout layout) {
        RecyclerView list = (RecyclerView) layout.getChildAt(0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, from = layout.getHeight() * 0.8f, to = layout.getHeight() * 0.2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 5; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a user's action with no connection to the server, lets the failure come back, then brings the server back. */
    protected void withoutConnection(Runnable action) {
        int port = URI.create(server.url()).getPort();
        server.stop();
        action.run();
        settle();
        server.start(port);
    }

    /** The toast the app shows when a request gets no answer. */
    protected static final String NO_ANSWER = "访问接口失败";

    /** Form-posts fields (name, value, ...) to a server path; returns the whole answer {code, msg, result}. */
    protected JsonObject ask(String path, String... params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The order as the server now holds it (shipper/getOrderInfoById). */
    protected JsonObject order(String orderId) {
        return ask("shipper/getOrderInfoById", "orderId", orderId).getAsJsonObject("result");
    }

    /** Logs a user in as a person would: phone, the SMS code the server printed, log in. Returns the userId. */
    protected String login(String phone) {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        login.findViewById(R.id.tvGetYzm).performClick();
        waitFor("the SMS code", () -> server.issuedCode(phone) != null);
        ((EditText) login.findViewById(R.id.edit_yzm)).setText(server.issuedCode(phone));
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login", login::isFinishing);
        return server.userIdOf(phone);
    }
}
