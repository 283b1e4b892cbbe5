/*
 * Walks the app as a user would after launch, one screen per step, with no assertions and at most
 * six steps. Each step builds the activity named by the previous step's intent, answers its
 * permission request, runs the looper with settle, then prints and draws the screen. Intents
 * started meanwhile, by the activity or the application, are drained. Permission screens from
 * com.yanzhenjie.permission are answered on the spot. The first other intent with a component
 * becomes the next step, and later ones are only printed.
 */
package com.garnetix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import com.garnetix.config.DefaultConfig;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not a test (no *Test suffix, so a normal `mvn test` skips it):
 *   mvn -q test -Dtest=RunApp
 * Does the host's part: starts the backend replacement on a free port of 127.0.0.1, points
 * DefaultConfig.HOST at it, grants the permissions that SplashActivity asks for, launches the
 * manifest's launcher activity, lets the splash timer run out and follows each activity that the
 * app starts; each screen's views are printed and drawn to target/screenshots/run-N-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        // HOST is set before the first activity is built, so no step starts with the previous
        // value.
        DefaultConfig.HOST = server.url();
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            // The first launcher match is taken; if the manifest declares none the list is empty
            // and get(0) throws.
            String name = found.get(0).activityInfo.name;
            System.out.println("[run] application " + app.getClass().getName() + ", launcher " + name + ", HOST " + DefaultConfig.HOST);
            // The same intent, now given an explicit component, is what step 1 builds.
            Intent next = launch.setClassName(app.getPackageName(), name);
            for (int step = 1; next != null && step <= 6; step++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(cls, next).setup().get();
                // Any permission request made during setup is answered before settle runs the
                // looper.
                answerPermissions(activity);
                settle();
                show(activity, step);
                // next is cleared, so the walk ends when no drained intent names a component.
                next = null;
                // The activity's queue is tried before the application's; the loop ends only when
                // both are empty.
                for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null || (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                    System.out.println("[run] started " + i);
                    // Intents without a component are printed and skipped.
                    if (i.getComponent() == null) continue;
                    if (i.getComponent().getClassName().startsWith("com.yanzhenjie.permission")) {
                        // The permission library's screen is built and granted but never becomes a
                        // step.
                        answerPermissions(Robolectric.buildActivity(Activity.class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get());
                    } else if (next == null) {
                        // Only the first other started activity is followed.
                        next = i;
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The user grants what the permission screen asks for. */
    static void answerPermissions(Activity activity) {
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
    }

    /** The user answers what the permission screen asks for, all with one result (PERMISSION_GRANTED or PERMISSION_DENIED). */
    static void answerPermissions(Activity activity, int result) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // No request recorded means there is nothing to answer.
        if (asked == null) return;
        // One result per requested permission, all the same value.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        System.out.println("[run] " + (result == PackageManager.PERMISSION_GRANTED ? "granted " : "refused ")
                + String.join(", ", asked.requestedPermissions));
        // The results go straight to the activity's callback under the original request code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Lets the main looper run until the server's answers have come back and the timers ran out. */
    static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms real sleep and 500 ms of looper time give about 2 s of wall time
        // for answers from other threads and 10 s of clock for posted delays.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    static File snapshot(Activity activity, String name) throws Exception {
        // Pending main-thread work such as layout runs before the draw.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view not laid out still gets a
        // 1 × 1 bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        // The screenshots folder is created on first use.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    private static void show(Activity a, int step) throws Exception {
        // Files are named run-STEP-CLASS, so a later run overwrites the same names.
        File png = snapshot(a, "run-" + step + "-" + a.getClass().getSimpleName());
        System.out.println("[run] screen " + a.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        dump(a.getWindow().getDecorView(), "  ");
    }

    private static void dump(View v, String indent) {
        String id = "";
        // Only positive ids are looked up; an id with no resource entry throws here and leaves the
        // name empty.
        if (v.getId() > 0) try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception ignored) { }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Hidden views, and views with neither a name nor text, are not printed, but their
        // children are still visited.
        if (v.getVisibility() == View.VISIBLE && (!id.isEmpty() || !text.isEmpty()))
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
