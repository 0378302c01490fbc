/*
 * Runs expert mode and the run screen under Robolectric, feeding "gps" fixes through
 * LocationManagerProxy.feed and accelerometer samples through the shadow SensorManager, and
 * advancing the main looper's clock with idleFor, the clock the run's timer follows. startRun
 * builds RunMainActivity and waits out its count-down; steps, feed and slide then act as the
 * runner's body, position and finger. Results are checked on screen, in the database MyConfig
 * holds, and on the BackendServer, which the test also calls directly through fetch with URLs from
 * RequestSynthesizer. The server is started and stopped around each test, and location permission
 * and an accelerometer are set up before any activity is built.
 */
package com.belsazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.stub.server.BackendServer;
import com.csr.gaia.android.library.GaiaCommand;
import com.csr.gaia.android.library.GaiaLink;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Expert mode's Go, the run screen (time, distance, pace, steps, pause), and the saved run. */
@RunWith(RobolectricTestRunner.class)
public class RunTest {

    /**
     * Start point of every fed trail; the longitude never changes, so fixes move only north.
     */
    private static final double LAT = 22.5, LNG = 113.9;
    // 0.001 degree of latitude is 111.19 m on the app's earth (radius 6371 km)
    private static final double STEP_LAT = 0.001;

    private BackendServer server;
    private MyConfig myconfig;
    /**
     * Kept so steps() can send sensor events to the listeners the run screen registers.
     */
    private SensorManager sensorManager;
    /**
     * Added to the shadow SensorManager in setUp, and named as the source of every sample steps()
     * sends.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        myconfig = MyConfig.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Once added, SensorManager.getDefaultSensor(TYPE_ACCELEROMETER) returns this sensor.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void goStartsTheRunWithTheChosenMixOrTheMetronome() throws Exception {
        // Mix 1 is fetched from the server and parsed the way the app parses a search result, then
        // stored so expert mode can find it by id.
        Music mix = NetParse.getInstance().getMusicListByFind(fetch(RequestSynthesizer.getInstance()
                .getMusicInfoStringByList(Collections.singletonList(1)))).get(0);
        myconfig.getDatabase().addMusicList(Collections.singletonList(mix));
        myconfig.getUserConfig().setExpertNoMusic(false);
        myconfig.getUserConfig().setExpertMusic(mix.getId());
        // Gives the shadow media player a length of 8000 ms and a prepare delay of 0 for the mix's
        // URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mix.getUrl()), new ShadowMediaPlayer.MediaInfo(8000, 0));

        ActivityController<ExpertActivity> expertTab = Robolectric.buildActivity(ExpertActivity.class).setup();
        ExpertActivity expert = expertTab.get();
        expert.findViewById(R.id.expert_go).performClick();
        // Go only records the intent; the test builds RunMainActivity from it itself.
        Intent go = shadowOf(expert).getNextStartedActivity();
        assertEquals(RunMainActivity.class.getName(), go.getComponent().getClassName());
        ActivityController<RunMainActivity> run = Robolectric.buildActivity(RunMainActivity.class, go).setup();
        // The count-down starts at 3 and is over within the 4000 ms of looper time that follow.
        assertEquals("3", text(run.get(), R.id.count_down_text));
        idle(4000);
        assertFalse(run.get().findViewById(R.id.count_down_text).isShown());
        assertEquals(mix.getName(), text(run.get(), R.id.run_album));
        assertTrue(myconfig.getPlayer().isPlaying());
        assertEquals(mix.getId(), myconfig.getPlayer().getCurrentMusic().getId());
        // Tearing the run screen down stops the player.
        run.pause().stop().destroy();
        assertFalse(myconfig.getPlayer().isPlaying());

        // With the metronome on, the same Go starts no music, and the bpm view shows the user's
        // rate.
        myconfig.getUserConfig().setUseMetronome(true);
        expert.findViewById(R.id.expert_go).performClick();
        run = Robolectric.buildActivity(RunMainActivity.class, shadowOf(expert).getNextStartedActivity()).setup();
        idle(4000);
        assertEquals("" + myconfig.getUserConfig().getUserDpm(), text(run.get(), R.id.bpm));
        assertFalse(myconfig.getPlayer().isPlaying());
        // The metronome's SoundPool is private, so it is reached by reflection through
        // voiceManager.
        Object metronome = field(field(run.get(), "voiceManager"), "metronome");
        SoundPool pool = (SoundPool) field(metronome, "mSoundPool");
        // Polled with plain sleeps, up to 50 times 20 ms apart, about 1 s, without running the
        // main looper.
        for (int i = 0; i < 50 && !shadowOf(pool).wasResourcePlayed(R.raw.step); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.step));
        run.pause().stop().destroy();
        expertTab.pause().stop().destroy();
    }

    @Test
    public void positionsAndStepsMoveTimeDistancePaceAndSteps() throws Exception {
        ActivityController<RunMainActivity> controller = startRun();
        RunMainActivity run = controller.get();
        assertEquals("00:00:00", text(run, R.id.run_time));
        idle(1000);
        steps(5);
        idle(1000);
        // The timer reads 2 s from 1000 + 1000 ms of looper time; the 5 x 8 x 40 ms = 1.6 s that
        // steps() spends sleeping is wall time and does not count.
        assertEquals("00:00:02", text(run, R.id.run_time));
        assertEquals("5", text(run, R.id.run_steps));
        for (int i = 0; i < 3; i++) {
            // Fixes 0.001 degree apart, one per second of looper time: three fixes make two gaps
            // of 111.19 m.
            feed(LAT + i * STEP_LAT);
            idle(1000);
        }
        // the steps' 7.2 m before the first position (5 steps at 300 a minute: 0.85 x 170 cm
        // each), then the trail's 2 x 111.19 m: 229 m in 5 s
        assertEquals("00:00:05", text(run, R.id.run_time));
        // 229 m shows as 0.22, not 0.23, so the km figure is cut to two places; 229 m in 5 s is
        // 45.8 m/s, or 164.88 km/h.
        assertEquals("0.22", text(run, R.id.run_distance));
        assertEquals("164.88", text(run, R.id.run_speed));
        // Fixes add no steps: the count stays at 5.
        assertEquals("5", text(run, R.id.run_steps));
        controller.pause().stop().destroy();
    }

    @Test
    public void slidePausesContinueRunsOnAndATooShortRunIsNotSaved() throws Exception {
        ActivityController<RunMainActivity> controller = startRun();
        RunMainActivity run = controller.get();
        idle(2000);
        // Sliding pauses the run: the pause panel shows and the slide is hidden.
        slide(run);
        View pausePanel = run.findViewById(R.id.slide_to_pause_dialog);
        assertTrue(pausePanel.isShown());
        assertFalse(run.findViewById(R.id.slide).isShown());
        // Steps and 3 s of looper time while paused leave the time at 2 s and the steps at 0.
        steps(2);
        idle(3000);
        assertEquals("00:00:02", text(run, R.id.run_time));
        assertEquals("0", text(run, R.id.run_steps));

        // Continue brings the slide back; the next 2 s and 2 steps count, giving 4 s and 2 steps.
        run.findViewById(R.id.run_continue).performClick();
        assertFalse(pausePanel.isShown());
        assertTrue(run.findViewById(R.id.slide).isShown());
        steps(2);
        idle(2000);
        assertEquals("00:00:04", text(run, R.id.run_time));
        assertEquals("2", text(run, R.id.run_steps));

        // 2 steps are less than the 10 m a run needs: leaving saves nothing
        slide(run);
        // Finishing a run under the distance limit shows a warning in place of a score, and
        // confirming it closes the run.
        run.findViewById(R.id.run_finish).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(run.getString(R.string.run_distance_too_short),
                ((TextView) warning.findViewById(R.id.content_text)).getText().toString());
        warning.findViewById(R.id.confirm_button).performClick();
        assertTrue(run.isFinishing());
        controller.pause().stop().destroy();
        // No run row was stored.
        assertNull(myconfig.getDatabase().getLastRunLog());
    }

    @Test
    public void finishSavesTheRunThatTheServerHoldsAndExpertShows() throws Exception {
        // Registers a user through the server and stores the result as the app does, so the saved
        // run has a user id to upload under.
        assertTrue(NetParse.getInstance().setRegisteInfoByRequestResult(fetch(RequestSynthesizer.getInstance()
                .getRegisteString("runner", "runner@example.com", "secret1"))));
        int uid = myconfig.getPersonInfo().getId();

        ActivityController<ExpertActivity> expert = Robolectric.buildActivity(ExpertActivity.class).setup();
        expert.get().findViewById(R.id.expert_go).performClick();
        // Expert is paused and stopped as it would be behind the run screen, and brought back with
        // restart further down.
        expert.pause().stop();
        RunMainActivity run = startRun(shadowOf(expert.get()).getNextStartedActivity()).get();
        // Two fixes one second apart make 111.19 m, shown as 0.11 and held by the server as 111.
        feed(LAT);
        idle(1000);
        feed(LAT + STEP_LAT);
        idle(1000);
        slide(run);
        run.findViewById(R.id.run_finish).performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("0.11", ((TextView) score.findViewById(R.id.record_distance)).getText().toString());
        String mark = run.getString(R.string.run_score_text1) + 100 + run.getString(R.string.run_score_text2);
        // The score title is polled up to 100 times, 20 ms apart, with the main looper run each
        // time, until it reads the two score strings around 100.
        for (int i = 0; i < 100 && !mark.equals(String.valueOf(shadowOf(score).getTitle())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(mark, String.valueOf(shadowOf(score).getTitle()));

        // Save only closes the run screen. The uploaded flag is then polled with plain sleeps for
        // up to 2 s, so the upload has to finish without main-looper runs.
        score.findViewById(R.id.save_only).performClick();
        assertTrue(run.isFinishing());
        for (int i = 0; i < 100 && myconfig.getDatabase().getLastRunLog().getUploaded() == 0; i++) {
            Thread.sleep(20);
        }
        RunLogInfo log = myconfig.getDatabase().getLastRunLog();
        assertEquals(1, log.getUploaded());
        assertEquals(100, log.getScore());
        // The server's sport log for uid, read straight from it, lists this run under "new", with
        // the same start time, the distance in whole metres and the saved trail.
        JSONArray held = new JSONObject(fetch(RequestSynthesizer.getInstance().getSportLogString(uid, 0)))
                .getJSONArray("new");
        assertEquals(1, held.length());
        assertEquals(log.getStartTime(), held.getJSONObject(0).getLong("startTime"));
        assertEquals(111, held.getJSONObject(0).getInt("distance"));
        assertEquals(log.getTrail(), held.getJSONObject(0).getString("detail"));
        assertFalse(log.getTrail().isEmpty());

        // Back on screen, expert shows the last run: 0.11 km and the 2 s of looper time from the
        // two idles.
        expert.restart().start().resume();
        assertEquals("0.11", text(expert.get(), R.id.record_distance));
        assertEquals("00:00:02", text(expert.get(), R.id.record_time));
        AMap map = ((MapView) expert.get().findViewById(R.id.map)).getMap();
        assertEquals(1, map.getPolylines().size());
        // A fix fed now moves the first circle to the new position.
        assertEquals(2, map.getMarkers().size());
        feed(LAT + 2 * STEP_LAT);
        assertEquals(LAT + 2 * STEP_LAT, map.getCircles().get(0).getCenter().latitude, 1e-9);

        // without the trail file here, Expert downloads it from the server
        File trail = new File(myconfig.getTrailPath() + uid + "_" + log.getStartTime() + ".json");
        // delete() returning true shows the file was written under trailPath + uid + "_" + start
        // time + ".json".
        assertTrue(trail.delete());
        // Clearing the map means any polyline after the resume comes from a new load.
        map.clear();
        expert.pause().resume();
        // Polled up to 100 times, 20 ms apart, running the main looper each time.
        for (int i = 0; i < 100 && map.getPolylines().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, map.getPolylines().size());
        expert.pause().stop().destroy();
    }

    @Test
    @Config(shadows = HeadsetTest.HeardSoundPool.class)
    public void theSavedBoltShowsItsTextWhileRunningAndItsSpeakButtonTellsTheRunSoFar() throws Exception {
        // The saved address and custom text are in the "config" preferences before the run starts;
        // commit() writes them at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("bt_address", "00:11:22:33:44:55").putString("bt_custom_text", "GO").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // sentCommands is static, so it is cleared before the run adds to it.
        GaiaLink.sentCommands.clear();
        ActivityController<RunMainActivity> controller = startRun();
        RunMainActivity run = controller.get();
        idle(0);
        String shown = null;
        // Copied to an array before looping; the last command with code 0x6e0 wins, and its
        // payload from byte 10 on is read as text with the platform charset.
        for (GaiaCommand command : GaiaLink.sentCommands.toArray(new GaiaCommand[0])) {
            if (command.getCommand() == 0x6e0) {
                shown = new String(Arrays.copyOfRange(command.getPayload(), 10, command.getPayload().length));
            }
        }
        assertEquals("GO", shown);

        HeadsetTest.HeardSoundPool.heard.clear();
        // After this device value is set, the loop waits up to 400 times 10 ms until
        // R.raw.female_have_sport has been heard.
        GaiaLink.setDeviceValue(0x670, new byte[] {5});
        for (int i = 0; i < 400 && !HeadsetTest.HeardSoundPool.heard.contains(R.raw.female_have_sport); i++) {
            Thread.sleep(10);
            idle(0);
        }
        // Cleared before the assert, so the value is reset even when the assert fails.
        GaiaLink.setDeviceValue(0x670, null);
        assertTrue(HeadsetTest.HeardSoundPool.heard.contains(R.raw.female_have_sport));

        // the run's end lets the headset go: it is polled no more
        feed(LAT);
        // The second fix, 111 m on, takes the run past the 10 m limit, so finishing does not stop
        // at the too-short warning.
        idle(1000);
        feed(LAT + STEP_LAT);
        slide(run);
        run.findViewById(R.id.run_finish).performClick();
        idle(0);
        // Cleared after finishing, so anything sent during the next 500 ms of wall time would show
        // up.
        GaiaLink.sentCommands.clear();
        Thread.sleep(500);
        idle(0);
        assertTrue(GaiaLink.sentCommands.isEmpty());
        controller.pause().stop().destroy();
    }

    /**
     * The intent starts the run screen with no extras.
     */
    private ActivityController<RunMainActivity> startRun() {
        return startRun(new Intent(RuntimeEnvironment.getApplication(), RunMainActivity.class));
    }

    /** Starts the run screen and waits out its count-down of 3 s, to the moment the run starts. */
    private ActivityController<RunMainActivity> startRun(Intent intent) {
        // setup() takes the activity to resumed; the loop then runs looper time 10 ms at a time,
        // up to 4 s, until the count-down view is hidden.
        ActivityController<RunMainActivity> controller = Robolectric.buildActivity(RunMainActivity.class, intent).setup();
        View countDown = controller.get().findViewById(R.id.count_down_text);
        for (int i = 0; i < 400 && countDown.isShown(); i++) {
            idle(10);
        }
        assertFalse(countDown.isShown());
        return controller;
    }

    private void idle(long ms) {
        // idleFor moves the main looper's clock on by ms and runs whatever falls due on the way; 0
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** One step is one cycle of 8 samples, 40 ms apart, of a 4 m/s² swing around gravity. */
    private void steps(int count) throws InterruptedException {
        // i / 8 walks the sine through one full cycle per step; with the 40 ms sleeps, 5 steps
        // take 1.6 s of wall time.
        for (int i = 0; i < count * 8; i++) {
            float z = (float) (SensorManager.GRAVITY_EARTH + 4 * Math.sin(2 * Math.PI * i / 8));
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0, 0, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            Thread.sleep(40);
        }
    }

    private void feed(double lat) {
        // Accuracy 10 m and speed 3 m/s on every fix; the time is wall-clock time, not the
        // looper's.
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(LNG);
        location.setAccuracy(10);
        location.setSpeed(3);
        location.setTime(System.currentTimeMillis());
        LocationManagerProxy.feed(location);
        // Runs what the delivery posted, with no move of the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the slide to the right, as the finger does: through the window, from the slide's left end. */
    private void slide(Activity activity) {
        View slide = activity.findViewById(R.id.slide);
        int[] at = new int[2];
        // getLocationInWindow gives the slide's left and top in window pixels, the same
        // coordinates the decor view's touches use.
        slide.getLocationInWindow(at);
        float y = at[1] + slide.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // Down at the left end, then a move and an up 300 px to the right, 10 ms apart in event
        // time, all sent through the decor view so the layout routes them to the slide as a real
        // touch would.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at[0] + 300, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at[0] + 300, y, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so the search climbs superclasses
        // until getSuperclass returns null past Object.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response body; try-with-resources closes the stream even when reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end; the buffer is never empty, so 0 does not occur.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Turned into text as UTF-8 only after all bytes are in, so a character split across
            // reads stays whole.
            return out.toString("UTF-8");
        }
    }
}
