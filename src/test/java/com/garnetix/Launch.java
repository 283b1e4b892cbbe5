package com.garnetix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import backend.BackendServer;
import com.garnetix.activity.SplashActivity;
import com.garnetix.application.AppApplication;
import com.garnetix.model.ConfigModel;
import com.yanzhenjie.permission.PermissionActivity;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: permissions granted, the splash's config fetched, its timer run out. */
final class Launch {
    private Launch() { }

    /** The splash after the user granted what it asks for and its timer; the screen it opened is in JobSupport.started(splash). */
    static SplashActivity splash(BackendServer server) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        SplashActivity splash = JobSupport.open(SplashActivity.class);
        Intent asked = JobSupport.started(splash);
        if (asked != null) RunApp.answerPermissions(Robolectric.buildActivity(PermissionActivity.class, asked).setup().get());
        JobSupport.waitFor("the config from " + server.url(), () -> {
            ConfigModel.InitConfig c = AppApplication.Companion.getInitConfigModel().getResult();
            return c != null && c.getUserAgreement().startsWith(server.url());
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }
}
