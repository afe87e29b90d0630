package com.norrolio.testamcatlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.norrolio.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The host's part of running the app under Robolectric, shared by the start runner and the job
 * tests: the stand-in backend, the manifest's content providers (created before any screen, as
 * Android does), the launcher intent, and running a screen until the app starts the next one.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the stand-in backend on a free port and points the app's network code at it. */
    public static StubServer startBackend() {
        StubServer server = StubServer.start(0);
        System.setProperty("amcat.backend.url", server.baseUrl());
        return server;
    }

    /** Creates the content providers the manifest declares, and gives the launcher intent. */
    @SuppressWarnings("unchecked")
    public static Intent boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        }
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The controller of the screen opened last, to pause or stop it as the system would. */
    public static ActivityController<? extends Activity> opened;

    /** Creates, starts and resumes the screen an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        opened = Robolectric.buildActivity(cls, intent).setup();
        return opened.get();
    }

    /**
     * Runs the app for up to maxMillis of its time (waiting for the backend's replies) and gives
     * the intent of the next screen the activity starts, or null.
     */
    public static Intent nextScreen(Activity activity, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
