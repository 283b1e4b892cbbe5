/*
 * Checks what the splash screen does on start. A first launch goes to the introduction and records
 * the day, and a later launch goes straight home. Refused permissions, or a cancelled permission
 * rationale, show the refusal hint, and a failed config request still lets the splash move on.
 * Permission screens the splash starts are built and answered one by one in a loop until the
 * splash starts nothing more. Delayed splash work is released by moving the main looper's clock
 * forward.
 */
package com.garnetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.garnetix.activity.IntroductionActivity;
import com.garnetix.activity.MainActivity;
import com.garnetix.activity.SplashActivity;
import com.garnetix.application.AppApplication;
import com.garnetix.utils.MyUtils;
import com.yanzhenjie.permission.PermissionActivity;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartJobTest extends JobSupport {

    @Test
    public void firstLaunchShowsIntroductionThenHomeNextLaunchGoesHome() {
        // The first-launch flag flips only once the splash has run: it is true before and false
        // after.
        assertTrue(MyUtils.INSTANCE.isFirstLanch());
        SplashActivity splash = Launch.splash(server);
        assertTrue(splash.isFinishing());
        Intent next = started(splash);
        assertEquals(IntroductionActivity.class.getName(), next.getComponent().getClassName());
        // The day is stored under "ZhiYinTime" in yyyyMMdd form, computed here the same way.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                AppApplication.preferences.getString("ZhiYinTime", ""));
        assertFalse(MyUtils.INSTANCE.isFirstLanch());

        IntroductionActivity intro = open(IntroductionActivity.class, next);
        View pager = intro.findViewById(R.id.viewPager), toMain = intro.findViewById(R.id.tvNowToMain);
        // After one swipe the jump-to-home button is still hidden, and after two it shows, so it
        // appears only from the third page.
        swipeLeft(pager);
        assertEquals(View.GONE, toMain.getVisibility());
        swipeLeft(pager);
        assertEquals(View.VISIBLE, toMain.getVisibility());
        toMain.performClick();
        assertEquals(MainActivity.class.getName(), startedClass(intro));
        assertTrue(intro.isFinishing());

        SplashActivity again = Launch.splash(server);
        assertEquals(MainActivity.class.getName(), startedClass(again));
    }

    @Test
    public void refusedPermissionsShowTheHintAndLeaveTheSplashOnce() {
        SplashActivity splash = open(SplashActivity.class);
        // Each pass builds the permission screen the splash asked for and denies everything; the
        // loop ends when started gives null.
        for (Intent screen; (screen = started(splash)) != null; ) {
            RunApp.answerPermissions(Robolectric.buildActivity(PermissionActivity.class, screen).setup().get(),
                    PackageManager.PERMISSION_DENIED);
        }
        waitFor("the config", () -> AppApplication.Companion.getInitConfigModel().getResult() != null);
        // Advances the main looper by 3 seconds so the splash's delayed step can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message).startsWith("您拒绝了权限授权"));
        assertEquals(IntroductionActivity.class.getName(), startedClass(splash));
        // Nothing else was started, so the splash moved on only once even though it also showed
        // the refusal hint.
        assertNull(started(splash));
    }

    @Test
    public void aFailedConfigRequestStillLeavesTheSplash() {
        // Stopped before the splash opens, so the config request is the call that fails.
        server.stop();
        // Granting the four permissions beforehand keeps the refusal path of the previous test out
        // of this one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SplashActivity splash = open(SplashActivity.class);
        for (Intent screen; (screen = started(splash)) != null; ) {
            RunApp.answerPermissions(Robolectric.buildActivity(PermissionActivity.class, screen).setup().get());
        }
        waitFor("the error", () -> "获取数据异常".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(IntroductionActivity.class.getName(), startedClass(splash));
    }

    @Test
    public void cancellingThePermissionRationaleShowsTheRefusalHint() {
        // Makes the permission screen show its rationale dialog for fine location before it asks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        SplashActivity splash = open(SplashActivity.class);
        Robolectric.buildActivity(PermissionActivity.class, started(splash)).setup();
        // Cancelling the rationale must lead to the same refusal hint as a denied request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message).startsWith("您拒绝了权限授权"));
    }

    /**
     * Simulates a finger dragging right to left across most of the view, at half its height. It
     * goes down at 90% of the width, makes five moves 20 ms apart that each cover a fifth of the
     * way, and lifts at 5% after 120 ms. For a 720 px wide view the x values are 648, 525.6,
     * 403.2, 280.8, 158.4 and 36. A view not yet laid out has width 0, so every point is 0 and
     * nothing moves.
     */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, from = v.getWidth() * 0.9f, to = v.getWidth() * 0.05f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the pager finish settling on the new page before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
