/*
 * Robolectric tests of the run history screens, run against a live BackendServer. Each test starts
 * the server, registers a user, uploads runs through RunLogUploadThread, signs in and waits for
 * LoginThread's sync. It then builds the statistics, list and detail activities and checks the
 * text they show. Every expected figure comes from the two fixed runs, one outdoor and one indoor
 * a month apart, so changing their numbers means recomputing the asserted strings. Replies arrive
 * on worker threads and are delivered to main-looper handlers, so the tests run the paused main
 * looper by hand through waitFor and idle.
 */
package com.belsazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.sdk.base.TrailInfo;
import com.belsazo.sdk.base.TrailManager;
import com.belsazo.sdk.task.BelsazoRequestTask;
import com.belsazo.sdk.task.LoginThread;
import com.belsazo.sdk.task.RunLogUploadThread;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.stub.server.BackendServer;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** History: the run statistics, the run log list, a run log's detail screens and delete. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    // an outdoor run in March and an indoor run in April of 2024
    private static final long OUTDOOR_START = time(2024, Calendar.MARCH, 9, 7, 30);
    /**
     * Both start times are built by time() as whole minutes in the JVM's default time zone. The
     * clock times asserted below, 07:30 and 18:05, are the minutes passed here.
     */
    private static final long INDOOR_START = time(2024, Calendar.APRIL, 2, 18, 5);

    @Test
    public void serverRunLogsAreListedWithTheirFigures() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            signInWithRuns("ann@example.com", outdoorRun(), indoorRun());

            Activity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
            // Advances the simulated clock two seconds so the statistics screen's queued and
            // delayed loading runs before its fields are read.
            idle(2000);
            // The name comes from signInWithRuns: the e-mail's first letter upper-cased plus its
            // next two, so ann gives Ann.
            assertEquals("Ann", text(history, R.id.my_name));
            // The totals add both runs. 6.25 km + 3.00 km = 9.25 km. 2200 s + 1500 s = 3700 s,
            // shown as 1 h 1 min with the leftover 40 s dropped. 9680 + 4200 = 13,880 steps, and
            // 500 + 180 = 680 kcal.
            assertEquals("9.25 km", text(history, R.id.total_distance));
            assertEquals("1 h 1 min", text(history, R.id.total_runtime));
            assertEquals("13,880", text(history, R.id.total_steps));
            assertEquals("680 kcal", text(history, R.id.total_calorie));

            history.findViewById(R.id.person_info_btn).performClick();
            assertEquals(PersonInfoActivity.class.getName(),
                    shadowOf(history).getNextStartedActivity().getComponent().getClassName());
            history.findViewById(R.id.btn_favorite).performClick();
            Intent lists = shadowOf(history).getNextStartedActivity();
            assertEquals(ListMainActivity.class.getName(), lists.getComponent().getClassName());
            // Page 4 of ListMainActivity is the page MixTest opens as the favourites list.
            assertEquals(4, lists.getIntExtra("currentPage", 0));

            history.findViewById(R.id.my_histroy_log).performClick();
            Intent open = shadowOf(history).getNextStartedActivity();
            assertEquals(RunLogActivity.class.getName(), open.getComponent().getClassName());
            // The list is built from the intent the click produced, so whatever the history screen
            // put in it reaches the list.
            Activity list = Robolectric.buildActivity(RunLogActivity.class, open).setup().get();
            ListView listView = (ListView) list.findViewById(R.id.listView);
            // newest first, each month under its header, and the footer counting the runs
            assertEquals(5, listView.getCount());
            // The positions are: 0 the April header, 1 the indoor run, 2 the March header, 3 the
            // outdoor run, and the fifth entry is the footer.
            assertEquals("2024 Apr", rowText(listView, 0, R.id.start_month));
            assertEquals("Apr 02", rowText(listView, 1, R.id.start_date));
            assertEquals("18:05", rowText(listView, 1, R.id.start_time));
            // 1500 s is exactly 25 min, and 3000 m shows as 3.00.
            assertEquals("00:25:00", rowText(listView, 1, R.id.run_time));
            assertEquals("3.00", rowText(listView, 1, R.id.run_distance));
            assertEquals("180", rowText(listView, 1, R.id.run_calorie));
            assertEquals("2024 Mar", rowText(listView, 2, R.id.start_month));
            // 2200 s is 36 min 40 s.
            assertEquals("00:36:40", rowText(listView, 3, R.id.run_time));
            assertEquals("6.25", rowText(listView, 3, R.id.run_distance));
            assertEquals("500", rowText(listView, 3, R.id.run_calorie));
            // list_summary is a format string filled with the run count, 2 here.
            assertEquals(String.format(list.getString(R.string.list_summary), 2), text(list, R.id.list_summary));
            assertFalse(list.findViewById(R.id.no_log).isShown());
        } finally {
            server.stop();
        }
    }

    @Test
    public void outdoorAndIndoorLogsOpenInTheirDetailScreens() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            signInWithRuns("bob@example.com", outdoorRun(), indoorRun());
            // No intent is passed here. The list shows the runs the sync stored locally, which the
            // test with the stopped server relies on too.
            Activity list = Robolectric.buildActivity(RunLogActivity.class).setup().get();
            ListView listView = (ListView) list.findViewById(R.id.listView);
            clickRow(listView, 0);   // a month's header row opens nothing
            assertNull(shadowOf(list).getNextStartedActivity());

            // Row 3, the outdoor run, opens RunLogDetailActivity. Row 1, the indoor run, opens
            // RunLogDetailIndoor below.
            clickRow(listView, 3);
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(RunLogDetailActivity.class.getName(), open.getComponent().getClassName());
            final Activity outdoor = Robolectric.buildActivity(RunLogDetailActivity.class, open).setup().get();
            assertEquals("2024-03-09 07:30", text(outdoor, R.id.run_starttime));
            assertEquals("00:36:40", text(outdoor, R.id.record_time));
            assertEquals("6.25", text(outdoor, R.id.record_distance));
            // The speed is in km/h: 6.25 km over 2200 s is 6.25 × 3600 / 2200 ≈ 10.227, shown as
            // 10.23.
            assertEquals("10.23", text(outdoor, R.id.record_speed));
            assertEquals("168", text(outdoor, R.id.record_bpm));
            assertEquals("500", text(outdoor, R.id.record_calorie));
            // the trail comes from the server and is drawn on the map, with start and end flags
            final MapView map = (MapView) outdoor.findViewById(R.id.map);
            // The trail arrives after the screen is built, so the test polls until the map has a
            // polyline instead of reading it at once.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !map.getMap().getPolylines().isEmpty();
                }
            });
            // Four points, one for each TrailInfo that writeTrail saves.
            assertEquals(4, map.getMap().getPolylines().get(0).getPoints().size());
            assertEquals(2, map.getMap().getMarkers().size());

            clickRow(listView, 1);
            open = shadowOf(list).getNextStartedActivity();
            assertEquals(RunLogDetailIndoor.class.getName(), open.getComponent().getClassName());
            Activity indoor = Robolectric.buildActivity(RunLogDetailIndoor.class, open).setup().get();
            assertEquals("2024-04-02 18:05", text(indoor, R.id.record_starttime));
            assertEquals("00:25:00", text(indoor, R.id.record_time));
            assertEquals("3.00", text(indoor, R.id.record_distance));
            // 3.00 km over 1500 s is 3 × 3600 / 1500 = 7.20 km/h.
            assertEquals("7.20", text(indoor, R.id.record_speed));
            // The steps field puts the total_steps text and a colon before 4200, the indoor run's
            // step count.
            assertEquals(indoor.getString(R.string.total_steps) + ":4200", text(indoor, R.id.record_steps));
        } finally {
            server.stop();
        }
    }

    @Test
    public void deletedLogIsGoneFromTheListAndTheServer() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            signInWithRuns("cyd@example.com", outdoorRun(), indoorRun());
            Activity list = Robolectric.buildActivity(RunLogActivity.class).setup().get();
            ListView listView = (ListView) list.findViewById(R.id.listView);
            clickRow(listView, 1);
            Intent open = shadowOf(list).getNextStartedActivity();
            final Activity indoor = Robolectric.buildActivity(RunLogDetailIndoor.class, open).setup().get();

            indoor.findViewById(R.id.btn_delete).performClick();
            // The delete button opens a dialog, and the delete goes ahead from its confirm button.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            // The detail screen finishes once the server's delete reply has been handled, so the
            // wait covers that round trip.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return indoor.isFinishing();
                }
            });
            assertEquals(Activity.RESULT_OK, shadowOf(indoor).getResultCode());
            // Robolectric does not pass the result back by itself, so the test hands RESULT_OK to
            // the list, which then reloads.
            shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);

            // Three entries remain: the March header, the outdoor row and the footer. The April
            // header went with its only run.
            assertEquals(3, listView.getCount());
            assertEquals("2024 Mar", rowText(listView, 0, R.id.start_month));
            assertEquals(String.format(list.getString(R.string.list_summary), 1), text(list, R.id.list_summary));
            // The server is checked directly: page 0 of this user's sport log holds one entry in
            // its new array, the outdoor run.
            JSONObject history = new JSONObject(request(RequestSynthesizer.getInstance()
                    .getSportLogString(MyConfig.getInstance().getPersonInfo().getId(), 0)));
            assertEquals(1, history.getJSONArray("new").length());
            assertEquals(OUTDOOR_START, history.getJSONArray("new").getJSONObject(0).getLong("startTime"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void deleteTheServerDoesNotConfirmKeepsTheLog() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            signInWithRuns("fay@example.com", indoorRun());
        } finally {
            server.stop();
        }
        Activity list = Robolectric.buildActivity(RunLogActivity.class).setup().get();
        clickRow((ListView) list.findViewById(R.id.listView), 1);
        final Activity indoor = Robolectric.buildActivity(RunLogDetailIndoor.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        indoor.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        final InfoBar infoBar = (InfoBar) indoor.findViewById(R.id.infobar);
        // On the failed request the detail screen shows task_error in its InfoBar and stays open.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return indoor.getString(R.string.task_error).equals(infoBar.getMessage());
            }
        });
        assertFalse(indoor.isFinishing());
        // The run is still in the local database, looked up by user id and start time.
        assertNotNull(MyConfig.getInstance().getDatabase()
                .getRunLogByPara(MyConfig.getInstance().getPersonInfo().getId(), INDOOR_START));
    }

    @Test
    public void emptyHistoryShowsNoLog() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            // No runs are uploaded, so the sync brings none back.
            signInWithRuns("dee@example.com");
            Activity list = Robolectric.buildActivity(RunLogActivity.class).setup().get();
            assertTrue(list.findViewById(R.id.no_log).isShown());
            // The footer with the run count is hidden altogether, not just left empty.
            assertEquals(View.GONE, list.findViewById(R.id.layout_foot).getVisibility());
        } finally {
            server.stop();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static RunLogInfo outdoorRun() {
        // 6250 m in 2200 s
        return new RunLogInfo(0, 1, BelsazoConstant.SPORT_MODE_OUTDOOR, 168, 160, 0, 0, 1, 2200000,
                OUTDOOR_START, OUTDOOR_START + 2200000, 6250, 31.2304, 31.2398, 121.4737, 121.4901, 9680, 500, null);
    }

    /**
     * The end time is the start plus the same millisecond figure passed as the duration: 1500000
     * ms, which is 25 min.
     */
    private static RunLogInfo indoorRun() {
        // 3000 m in 1500 s
        return new RunLogInfo(0, 1, BelsazoConstant.SPORT_MODE_INDOOR, 150, 150, 0, 0, 0, 1500000,
                INDOOR_START, INDOOR_START + 1500000, 3000, 0, 0, 0, 0, 4200, 180, null);
    }

    /**
     * Registers a user on the server, uploads the runs the way the run screen does, then signs in
     * the way the login screens do and waits for LoginThread's sync.
     */
    private static void signInWithRuns(String email, RunLogInfo... runs) throws Exception {
        NetParse parse = NetParse.getInstance();
        RequestSynthesizer requests = RequestSynthesizer.getInstance();
        // The user name is the e-mail's first letter upper-cased plus its next two letters. An
        // e-mail shorter than three characters would throw here.
        String user = request(requests.getRegisteString(email.substring(0, 1).toUpperCase() + email.substring(1, 3),
                email, "secret1"));
        assertEquals(0, parse.getRetCode(user));
        // The uid is read from the register reply's user object and set on each run, so the upload
        // files the run under this user.
        int uid = parse.getUID(new JSONObject(user).getString("user"));
        for (RunLogInfo run : runs) {
            run.setUid(uid);
            // The remote trail name joins the uid and the start time, so two runs of one user with
            // the same start would share a name.
            String sRemote = uid + "_" + run.getStartTime() + ".json";
            // The Recorder only receives the thread's messages; join below is what waits.
            RunLogUploadThread upload = new RunLogUploadThread(new Recorder(), 0);
            upload.setRunLog(run);
            if (run.getMode() == BelsazoConstant.SPORT_MODE_OUTDOOR) {
                // the trail as the run screen writes it, kept out of this device's trail folder
                File trail = new File(RuntimeEnvironment.getApplication().getCacheDir(), sRemote);
                writeTrail(trail, run);
                upload.setUploadParam(requests.getAddSportLogString(run), trail.getPath(), sRemote, "file");
            } else {
                // An indoor run uploads the log alone, with no trail file.
                upload.setUploadParam(requests.getAddSportLogString(run), null, null, null);
            }
            upload.start();
            // join gives up after 5 s without failing, so a slow upload shows up at the retcode
            // check instead.
            upload.join(5000);
            assertEquals(0, parse.getRetCode(upload.getResultString()));
        }

        String login = request(requests.getLoginString(email, "secret1"));
        // setLoginInfoByRequestResult stores the login reply as the app's signed-in user, whose
        // data LoginThread then syncs.
        assertTrue(parse.setLoginInfoByRequestResult(login));
        Recorder done = new Recorder();
        // The runs are read only after LoginThread has sent MSG_THREAD_FINISH to the Recorder.
        new LoginThread(done).start();
        done.await(BelsazoConstant.MSG_THREAD_FINISH);
    }

    private static void writeTrail(File file, RunLogInfo run) {
        TrailManager trail = new TrailManager();
        trail.setFilename(file.getPath());
        // Incremental save is set before any point is added. saveOverToFile then writes all points
        // to the file named above.
        trail.setIncreamSave(true);
        // The first and last points equal the outdoor run's start and end coordinates, so the log
        // and its trail agree.
        double[][] points = {{31.2304, 121.4737}, {31.2330, 121.4790}, {31.2371, 121.4850}, {31.2398, 121.4901}};
        for (int i = 0; i < points.length; i++) {
            TrailInfo info = new TrailInfo();
            // The points are 600000 ms (10 min) apart: at 0, 10, 20 and 30 min, all within the
            // run's 36 min 40 s.
            info.setTime(run.getStartTime() + i * 600000L);
            info.setLat(points[i][0]);
            info.setLng(points[i][1]);
            info.setAccuracy(10);
            info.setUsed(1);
            trail.addTrailInfoToArray(info);
        }
        trail.saveOverToFile();
    }

    /** Sends one request through the app's request task and returns the answer. */
    private static String request(String url) throws Exception {
        // The request goes through BelsazoRequestTask, the app's own client. The reply is read
        // from the resultString in the Bundle of the MSG_REQUEST_FINISH message.
        Recorder recorder = new Recorder();
        new BelsazoRequestTask(recorder, 0).execute(url);
        return recorder.await(BelsazoConstant.MSG_REQUEST_FINISH).getData().getString("resultString");
    }

    /** A main-thread handler that keeps the messages it gets. */
    private static class Recorder extends Handler {
        /**
         * Only the latest message is kept, so await sees a kind only while no later message has
         * replaced it.
         */
        private Message last;

        Recorder() {
            // Bound to the main looper, whose messages run only when a test idles it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original after handleMessage returns.
            last = Message.obtain(msg);
        }

        /**
         * Polls through waitFor, which idles the main looper so this handler can run. It fails
         * after about 5 s.
         */
        Message await(final int what) throws Exception {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return last != null && last.what == what;
                }
            });
            return last;
        }
    }

    private static void clickRow(ListView listView, int position) {
        // A new row view is made for the click. The item click listener gets the position, with id
        // 0.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, 0);
    }

    private static String rowText(ListView listView, int position, int id) {
        // The row is freshly built by the adapter, so its text can be read whether or not the row
        // is laid out on screen.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 tries 20 ms apart, about 5 s in all. Each try runs the main looper's due
        // messages so handlers can deliver results from worker threads.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails with the message
        // timed out.
        assertTrue("timed out", condition.call());
    }

    private static void idle(long ms) {
        // Moves the simulated clock ahead by ms and runs the messages that fall due in that span,
        // whereas the idle() in waitFor runs only messages due now.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static long time(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds so the result is an exact minute. Months are
        // the zero-based Calendar constants.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }
}
