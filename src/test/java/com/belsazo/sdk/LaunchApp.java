/*
 * Launches the app the way its launcher does, against a BackendServer on fixed port 8765, and
 * prints each screen it reaches. Each screen is built from the intent the previous one started,
 * idled so its timers fire, and printed with its visible texts. The walk stops after the launch
 * screen plus four more, or as soon as a screen starts nothing.
 */
package com.belsazo.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsazo.stub.server.BackendServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command: starts the backend stand-in on this machine, launches the app from
 * its launcher and prints each screen it reaches with what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
        RealTabShadows.RealTabSpec.class, RealTabShadows.TabActivities.class})
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(8765);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.belsazo.sdk");
            Activity screen = show(launch);
            for (int i = 0; i < 4 && screen != null; i++) {
                // Six simulated seconds let timed screen changes fire before the next started
                // activity is read.
                shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
                Intent next = shadowOf(screen).getNextStartedActivity();
                screen = next == null ? null : show(next);
            }
        } finally {
            server.stop();
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        // The started class is loaded by name, so any Activity the app starts can be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        StringBuilder shown = new StringBuilder();
        describe(activity.getWindow().getDecorView(), shown);
        System.out.println("== " + type.getSimpleName() + "\n" + shown);
        return activity;
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are printed too, since they extend TextView. Empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
