/*
 * Starts SplashActivity under Robolectric against a local BackendServer, one per test, and checks
 * what happens once the start data has arrived. With androidVersion set to "2", a prompt appears,
 * and its confirm button opens the download address and finishes the splash. Otherwise no dialog
 * appears: after the init threads end and six seconds of looper time pass, MusicMainActivity
 * starts.
 */
package com.belsazo.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.PurchaseAddress;
import com.belsazo.stub.server.BackendServer;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** /init.json at start, and the upgrade prompt when the server offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerServerVersionOffersTheDownloadAfterTheStartData() throws Exception {
        server.set("androidVersion", "2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog shows up only after the start-up work in the background, so the test polls
        // for it rather than asserting straight after setup.
        AccountTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.new_version_tip), text(prompt, R.id.title_text));
        assertEquals("Smoother mix playback and a clearer run log.", text(prompt, R.id.content_text));

        // what /init.json brought before the prompt: purchase pages and the splash background
        assertEquals("https://shop.example/bag", PurchaseAddress.getInstance().getBagAddress());
        assertEquals("https://shop.example/bolt", PurchaseAddress.getInstance().getBoltAddress());
        // The expected address carries this run's server port, so it matches only a background URL
        // handed out by the server started in setUp.
        String splashUrl = "http://127.0.0.1:" + server.getPort() + "/image/splash.png";
        assertEquals(splashUrl, MyConfig.getInstance().getSystemConfig().getSplashBg());
        // File.length gives 0 for a missing file, so this fails unless the background image was
        // written to disk by the time the prompt is up.
        assertTrue(new File(BelsazoUtil.getInstance().getSplashBgFilename()).length() > 0);

        prompt.findViewById(R.id.confirm_button).performClick();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.example/runmusic.apk", download.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sameVersionGoesOnWithoutAPrompt() throws Exception {
        // InitThread threads alive before the activity starts. The wait below ends once every such
        // thread still alive was already in this set, so an empty set means it waits until none is
        // left.
        final Set<Thread> before = initThreads();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AccountTest.waitFor(() -> before.containsAll(initThreads()));
        // Moves the main looper's clock on by six seconds, so work the splash posted with a delay
        // up to then runs before the checks.
        shadowOf(getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MusicMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static Set<Thread> initThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("InitThread")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
