/*
 * Robolectric tests walk the app's start sequence. The launch intent opens SplashActivity, which
 * after a delay starts MusicMainActivity. That screen opens StartPageActivity after a further
 * delay, and once the guide returns RESULT_OK it starts LoginActivity.
 */
package com.belsazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** The launcher shows the splash, then the four tabs, the guide on first start and the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class, RealTabShadows.TabActivities.class})
public class StartTest {

    @Test
    public void launcherShowsSplashThenTabsThenLogin() throws Exception {
        AppTestSupport.resetApp();
        // The entry screen is read from the manifest's launch intent rather than named directly,
        // so the test checks what the launcher would really open.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belsazo.sdk");
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TextView splashText = (TextView) splash.findViewById(R.id.splash_text);
        assertEquals(splash.getString(R.string.splash), splashText.getText().toString());

        // Advancing the main looper by six seconds of virtual time runs messages posted with
        // delays up to then; the test relies on the splash starting the next screen inside that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        // Started activities are only recorded, not launched, so the test builds the next screen
        // itself from the captured intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MusicMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<MusicMainActivity> main = Robolectric.buildActivity(MusicMainActivity.class, next).setup();
        TabHost tabs = main.get().getTabHost();
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        // The selected tab's content lives as a child activity in the LocalActivityManager, and
        // tab 0 is expected to hold MusicMixActivity.
        assertTrue(main.get().getLocalActivityManager().getCurrentActivity() instanceof MusicMixActivity);

        // One more second of looper time is expected to let the main screen open the guide.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent guide = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), guide.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartPageActivity.class, guide).setup().get();
        // Clicking iv3 moves the guide to the page whose start button must then be visible.
        start.findViewById(R.id.iv3).performClick();
        assertTrue(start.findViewById(R.id.start).isShown());
        start.findViewById(R.id.start).performClick();
        assertTrue(start.isFinishing());

        // Feeding RESULT_OK back through the shadow acts as if the guide returned, and only after
        // that is the login screen expected.
        shadowOf(main.get()).receiveResult(guide, Activity.RESULT_OK, null);
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void splashWithoutAChannelLogoStillOpensTheTabs() throws Exception {
        AppTestSupport.resetApp();
        // A channel value of 0 in the config preferences stands for no channel logo, and the
        // splash must still hand off to the tabs.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putInt("app_channel", 0).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(MusicMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideKeepsItsPageWhenRecreated() throws Exception {
        AppTestSupport.resetApp();
        ActivityController<StartPageActivity> guide = Robolectric.buildActivity(StartPageActivity.class).setup();
        guide.get().findViewById(R.id.iv3).performClick();
        // Recreation rebuilds the activity from its saved state, so a visible start button proves
        // the guide kept the page reached via iv3.
        guide.recreate();
        assertTrue(guide.get().findViewById(R.id.start).isShown());
    }
}
