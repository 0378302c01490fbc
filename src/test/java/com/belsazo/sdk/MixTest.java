/*
 * Robolectric tests of AlbumActivity and the music lists, run against a live BackendServer. Mixes
 * are read from the server with the app's own RequestSynthesizer and NetParse. The tests then
 * play, favourite, download, delete and choose them through the screens, and check the server, the
 * local database and the files. Requests that only set up or inspect state go over plain
 * HttpURLConnection in get and fetch, outside the app's request tasks. Each test keeps its server
 * in a field so the After method stops it even when an assertion fails.
 */
package com.belsazo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.FileUtil;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.PropUtil;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.task.LoginThread;
import com.belsazo.sdk.task.MusicDownloadThread;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.SettingItem;
import com.belsazo.stub.server.BackendServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** AlbumActivity: play and pause a mix, favourite it, download it; the lists that show the results. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
        RealTabShadows.RealTabSpec.class, RealTabShadows.TabActivities.class})
public class MixTest {

    // A test that stops the server itself sets this to null.
    private BackendServer server;

    @After
    public void stopServer() {
        // Null when the test has already stopped the server, as
        // downloadWithServerStoppedShowsError does.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void mixPlaysAfterMobileDataWarningAndPauses() throws Exception {
        server = AppTestSupport.startServer();
        Music mix = mixFromServer(2);
        // Registers the mix's URL with ShadowMediaPlayer as an 8000 ms clip with no preparation
        // delay, so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mix.getUrl()), new ShadowMediaPlayer.MediaInfo(8000, 0));

        AlbumActivity album = album(mix).get();
        ImageView play = (ImageView) album.findViewById(R.id.album_play);
        play.performClick();
        // This test never calls onWifi, and the first click asks through this dialog. Nothing
        // plays until confirm is pressed.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(album.getString(R.string.downstream_control),
                ((TextView) warning.findViewById(R.id.content_text)).getText().toString());
        assertFalse(MyConfig.getInstance().getPlayer().getIsPlayed());
        warning.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> MyConfig.getInstance().getPlayer().isPlaying());
        // Two simulated seconds pass before the icon is checked, so the change made after playback
        // starts has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.drawable.album_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // A second click on the same button pauses playback and brings back the play icon.
        play.performClick();
        assertFalse(MyConfig.getInstance().getPlayer().isPlaying());
        assertEquals(R.drawable.album_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouriteThenUnfavouriteShowsInFavouritesList() throws Exception {
        server = AppTestSupport.startServer();
        onWifi();
        signIn();
        Music mix = mixFromServer(3);
        AlbumActivity album = album(mix).get();
        ImageView favourite = (ImageView) album.findViewById(R.id.favorite);

        favourite.performClick();
        // The InfoBar tip shows the server's reply has been handled, so the icon and both lists
        // are checked only after it.
        waitFor(() -> album.getString(R.string.album_add_favorite_tip).equals(infoBarText(album)));
        assertEquals(R.drawable.album_favorited, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // The mix is now on the server's favourites and in favourites page 4.
        assertEquals(Collections.singletonList(mix.getName()), serverFavourites());
        assertEquals(Collections.singletonList(mix.getName()), listNames(musicList(4)));

        // A second click removes it, with the remove tip and the unfavourited icon.
        favourite.performClick();
        waitFor(() -> album.getString(R.string.album_remove_favorite_tip).equals(infoBarText(album)));
        assertEquals(R.drawable.album_unfavorited, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertTrue(serverFavourites().isEmpty());
        assertTrue(listNames(musicList(4)).isEmpty());
    }

    @Test
    public void favouriteOfAUserWhoJustRegisteredShowsLocally() throws Exception {
        server = AppTestSupport.startServer();
        onWifi();
        // The user is made through the register screen instead of signIn, so the app holds what
        // registration leaves rather than a login reply.
        EmailRegisteActivity registe = Robolectric.buildActivity(EmailRegisteActivity.class).setup().get();
        ((EditText) registe.findViewById(R.id.email_registe_username)).setText("Ann Runner");
        ((EditText) registe.findViewById(R.id.email_registe_email)).setText("ann@example.org");
        ((EditText) registe.findViewById(R.id.email_registe_password)).setText("secret1");
        registe.findViewById(R.id.email_registe_next).performClick();
        // The register screen finishes once the server has accepted the user.
        waitFor(registe::isFinishing);
        Music mix = mixFromServer(3);
        AlbumActivity album = album(mix).get();

        album.findViewById(R.id.favorite).performClick();
        waitFor(() -> album.getString(R.string.album_add_favorite_tip).equals(infoBarText(album)));
        assertEquals(Collections.singletonList(mix.getName()), serverFavourites());
        MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
        // The history screen's favourites item shows the count, 1, and the favourites page lists
        // the mix.
        assertEquals("1", ((SettingItem) history.findViewById(R.id.btn_favorite)).getSummary());
        assertEquals(Collections.singletonList(mix.getName()), listNames(musicList(4)));
    }

    @Test
    public void serverFavouritesComeBackWhenSigningInOnAFreshInstall() throws Exception {
        server = AppTestSupport.startServer();
        // The first signIn registers and logs in. The favourite for mix 3 is then added directly
        // on the server, so the local database never receives it.
        signIn();
        get(RequestSynthesizer.getInstance().getAddToFavoriteString(MyConfig.getInstance().getPersonInfo().getId(), 3));
        // Signing in again gives a new login reply. The register call inside signIn repeats, and
        // its reply is not checked.
        signIn();

        // LoginThread's sync brings the server favourite into the local database, and the wait
        // ends when mix 3 is there.
        new LoginThread(new Handler(Looper.getMainLooper())).start();
        waitFor(() -> MyConfig.getInstance().getDatabase().getMusicById(3) != null);
        assertEquals(Collections.singletonList(mixFromServer(3).getName()), listNames(musicList(4)));
    }

    @Test
    public void downloadReachesHundredPercentThenMixIsInDownloadedListAndDatabase() throws Exception {
        server = AppTestSupport.startServer();
        onWifi();
        signIn();
        Music mix = mixFromServer(4);
        AlbumActivity album = album(mix).get();
        ImageView download = (ImageView) album.findViewById(R.id.download);

        download.performClick();
        // The downloading tip shows at once, before the thread has read anything.
        assertEquals(album.getString(R.string.downloading), infoBarText(album));
        waitFor(() -> album.getString(R.string.album_downloaded_finish).equals(infoBarText(album)));
        // The album keeps its download thread in the private field mMusicDownloadThread, which is
        // read here by reflection.
        MusicDownloadThread thread = ReflectionHelpers.getField(album, "mMusicDownloadThread");
        assertEquals(100, thread.getDownloadPercent());
        // The finished file is at the path getCacheFilePath gives for this URL and id with 1, the
        // same call downloaded() uses.
        File file = new File(BelsazoUtil.getInstance().getCacheFilePath(mix.getUrl(), mix.getId(), 1));
        // The file holds exactly the server's bytes, and its length equals the byte count the
        // thread kept.
        assertArrayEquals(fetch(mix.getUrl()), Files.readAllBytes(file.toPath()));
        assertEquals(thread.getTotalDownload(), file.length());
        assertEquals(R.drawable.album_download_finish, shadowOf(download.getDrawable()).getCreatedFromResId());

        // The mix now appears on downloaded page 2 and among the database's downloaded rows.
        assertEquals(Collections.singletonList(mix.getName()), listNames(musicList(2)));
        assertEquals(mix.getId(), MyConfig.getInstance().getDatabase().getDownloadedMusics(null).get(0).getId());
    }

    @Test
    public void downloadWithServerStoppedShowsError() throws Exception {
        server = AppTestSupport.startServer();
        onWifi();
        signIn();
        Music mix = mixFromServer(5);
        AlbumActivity album = album(mix).get();
        // Stopping the server after the screen is built makes the download request fail. The field
        // is nulled so the After method does not stop the server twice.
        server.stop();
        server = null;

        album.findViewById(R.id.download).performClick();
        waitFor(() -> album.getString(R.string.rsp_error_unknown_error).equals(infoBarText(album)));
        // The failed download leaves no file, no downloaded row and no task in the download
        // manager.
        assertFalse(new File(BelsazoUtil.getInstance().getCacheFilePath(mix.getUrl(), mix.getId(), 1)).exists());
        assertTrue(MyConfig.getInstance().getDatabase().getDownloadedMusics(null).isEmpty());
        assertEquals(0, MyConfig.getInstance().getDownloadManager().getCount());
    }

    @Test
    public void interruptedDownloadResumesFromDownloadingList() throws Exception {
        server = AppTestSupport.startServer();
        onWifi();
        Music mix = mixFromServer(8);
        MyConfig.getInstance().getDatabase().SynchronizeMusic(mix, 0);
        byte[] audio = fetch(mix.getUrl());
        // For a 1000-byte clip half is 500. Integer division rounds an odd length down.
        int half = audio.length / 2;
        // What a download stopped half way leaves: the full-size .down file with the first half, and its record.
        String local = BelsazoUtil.getInstance().getCacheFilePath(mix.getUrl(), mix.getId(), 1);
        byte[] part = new byte[audio.length];
        System.arraycopy(audio, 0, part, 0, half);
        // The .down file is full length, with zeros after the first half.
        Files.write(new File(local + ".down").toPath(), part);
        PropUtil record = PropUtil.getInstance();
        record.setFilename(MyConfig.getInstance().getDownloadingPropName());
        String tag = new File(local).getName();
        // The record is keyed by the file name. Its value joins id, bytes done and total size: mix
        // 8 with 500 of 1000 bytes gives 8_500.1000_0.0_0.0.
        record.setStringValue(tag, mix.getId() + "_" + half + "." + audio.length + "_0.0_0.0");
        // saveProp writes the record before any screen is built, so the history screen below finds
        // it.
        record.saveProp();

        MyHistoryActivity history = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
        // Opening the history screen takes up the record, and the download manager then holds one
        // task.
        waitFor(() -> MyConfig.getInstance().getDownloadManager().getCount() == 1);
        history.findViewById(R.id.btn_downloading).performClick();
        Intent downloading = shadowOf(history).getNextStartedActivity();
        ListMainActivity lists = Robolectric.buildActivity(ListMainActivity.class, downloading).setup().get();
        MusicListActivity list = (MusicListActivity) lists.getLocalActivityManager().getCurrentActivity();
        ListView view = (ListView) list.findViewById(R.id.listView);
        // getHeaderViewsCount is the adapter position of the first mix row.
        View row = view.getAdapter().getView(view.getHeaderViewsCount(), null, view);
        assertEquals(mix.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The restored task shows as paused, with bytes done and total size formatted by FileUtil.
        assertEquals(list.getString(R.string.pause_downloading), ((TextView) row.findViewById(R.id.state)).getText().toString());
        FileUtil sizes = FileUtil.getInstance();
        assertEquals(sizes.FormetFileSize(half) + "/" + sizes.FormetFileSize(audio.length),
                ((TextView) row.findViewById(R.id.info)).getText().toString());

        // The downloading_pause button resumes the paused task.
        row.findViewById(R.id.downloading_pause).performClick();
        // The loop only polls the count, for up to about 5 s, and leaves the main looper alone.
        for (int i = 0; i < 250 && MyConfig.getInstance().getDownloadManager().getCount() != 0; i++) {
            Thread.sleep(20);   // the download ends before the list's next reload
        }
        // After the download ends, the first row still shows the mix.
        View done = view.getAdapter().getView(view.getHeaderViewsCount(), null, view);
        assertEquals(mix.getName(), ((TextView) done.findViewById(R.id.name)).getText().toString());
        waitFor(() -> MyConfig.getInstance().getDownloadManager().getCount() == 0);
        // The finished file equals the server's bytes.
        assertArrayEquals(audio, Files.readAllBytes(new File(local).toPath()));
        // checkDownloadParamValid now returns false for this path, and the mix is a downloaded
        // row.
        assertFalse(BelsazoUtil.getInstance().checkDownloadParamValid(local, false));
        assertEquals(mix.getId(), MyConfig.getInstance().getDatabase().getDownloadedMusics(null).get(0).getId());
    }

    @Test
    public void slidingDownloadedMixAwayDeletesItsFileAndRow() throws Exception {
        server = AppTestSupport.startServer();
        Music mix = mixFromServer(6);
        File file = downloaded(mix);
        MusicListActivity list = musicList(2);
        assertEquals(Collections.singletonList(mix.getName()), listNames(list));

        ListView view = (ListView) list.findViewById(R.id.listView);
        // getChildAt takes an index among the laid-out children, so the first data row's adapter
        // position is offset by the first visible position.
        View row = view.getChildAt(view.getHeaderViewsCount() - view.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        // A drag at the row's mid-height moves from x 10 through 40 to 80% of the width, with 20
        // ms of looper time after each step. The list treats this horizontal slide as a delete.
        touch(view, MotionEvent.ACTION_DOWN, 10, y);
        touch(view, MotionEvent.ACTION_MOVE, 40, y);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() * 0.8f, y);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() * 0.8f, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(listNames(list).isEmpty());
        TextView tip = (TextView) list.findViewById(R.id.delete_msg);
        // The row leaves the list at once and a tip counts one deletion, but the file still
        // exists.
        assertEquals(String.format(list.getString(R.string.delete_tip_text), 1), tip.getText().toString());
        assertTrue(file.exists());

        // Four more simulated seconds let the deferred delete run, and then the file and the
        // downloaded row are gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(file.exists());
        assertTrue(MyConfig.getInstance().getDatabase().getDownloadedMusics(null).isEmpty());
    }

    @Test
    public void musicSettingsChooseExpertMixNoMusicAndMetronome() throws Exception {
        server = AppTestSupport.startServer();
        Music mix = mixFromServer(7);
        downloaded(mix);
        // The controller is kept so the screen can be paused at the end.
        ActivityController<SettingMusicActivity> controller = Robolectric.buildActivity(SettingMusicActivity.class).setup();
        SettingMusicActivity settings = controller.get();

        View item = settings.findViewById(R.id.setting_mix);
        item.performClick();
        // The mix chooser is started for a result, and its intent builds the lists screen.
        Intent choose = shadowOf(settings).getNextStartedActivityForResult().intent;
        ListMainActivity lists = Robolectric.buildActivity(ListMainActivity.class, choose).setup().get();
        MusicListActivity list = (MusicListActivity) lists.getLocalActivityManager().getCurrentActivity();
        ListView view = (ListView) list.findViewById(R.id.listView);
        int position = view.getHeaderViewsCount();
        // Clicking the first mix row picks that mix and closes the chooser.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
        assertTrue(list.isFinishing());
        // The code sent back is RESULT_CANCELED, yet the setting shows the mix. The choice is
        // already in UserConfig, and the summary is updated once the result arrives.
        shadowOf(settings).receiveResult(choose, Activity.RESULT_CANCELED, null);
        assertEquals(mix.getId(), MyConfig.getInstance().getUserConfig().getExpertMusic());
        assertEquals(mix.getName(), ((TextView) item.findViewById(R.id.summary)).getText().toString());

        CheckBox noMusic = (CheckBox) settings.findViewById(R.id.settings_no_music);
        // No music starts out checked, and one click turns the expert no-music setting off.
        assertTrue(noMusic.isChecked());
        noMusic.performClick();
        assertFalse(MyConfig.getInstance().getUserConfig().getExpertNoMusic());
        settings.findViewById(R.id.setting_data).findViewById(R.id.switchBtn).performClick();
        // The metronome setting is checked only after pause(), the point where the screen is left.
        controller.pause();
        assertTrue(MyConfig.getInstance().getUserConfig().getUseMetronome());
    }

    // ---------------------------------------------------------------- helpers

    private static ActivityController<AlbumActivity> album(Music mix) {
        // The Music object goes into the musicinfo extra, which AlbumActivity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        intent.putExtra("musicinfo", mix);
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup();
    }

    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager now reports a connected wifi network. checkNetwork
        // then refreshes MyConfig's view of the network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MyConfig.getInstance().checkNetwork();
    }

    /** The mix as the server describes it, read by the app's own parser. */
    private static Music mixFromServer(int id) throws Exception {
        String reply = get(RequestSynthesizer.getInstance().getMusicInfoStringByList(Collections.singletonList(id)));
        // get(0) throws if the server describes no mix with that id.
        return NetParse.getInstance().getMusicListByFind(reply).get(0);
    }

    /** Registers a user on the server and signs the app in with the server's answer. */
    private static void signIn() throws Exception {
        RequestSynthesizer requests = RequestSynthesizer.getInstance();
        get(requests.getRegisteString("runner", "runner@example.com", "secret1"));
        String reply = get(requests.getLoginString("runner@example.com", "secret1"));
        // The reply is stored as the signed-in user. No LoginThread runs here.
        assertTrue(NetParse.getInstance().setLoginInfoByRequestResult(reply));
    }

    /** A tab of the music lists (2 downloaded, 4 favourites), as the history page opens it. */
    private static MusicListActivity musicList(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMainActivity.class);
        // type 1 with currentPage selects the music lists and the page to show.
        intent.putExtra("type", 1);
        intent.putExtra("currentPage", page);
        ListMainActivity lists = Robolectric.buildActivity(ListMainActivity.class, intent).setup().get();
        // The page's activity is the current activity of the lists screen's LocalActivityManager.
        return (MusicListActivity) lists.getLocalActivityManager().getCurrentActivity();
    }

    /** The mix names the list shows. */
    private static List<String> listNames(MusicListActivity list) {
        ListView view = (ListView) list.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        // Header and footer views are skipped, so only mix rows are read.
        for (int i = view.getHeaderViewsCount(); i < view.getCount() - view.getFooterViewsCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The names in the signed-in user's favourites page on the server. */
    private static List<String> serverFavourites() throws Exception {
        // Reads page 0 of this user's favourites on the server.
        String reply = get(RequestSynthesizer.getInstance().getFavoriteListString(
                MyConfig.getInstance().getPersonInfo().getId(), 0, null));
        List<String> names = new ArrayList<>();
        for (Music music : NetParse.getInstance().getMusicList(reply)) {
            names.add(music.getName());
        }
        return names;
    }

    /** The mix as a finished download leaves it: its file in the music folder, its row marked downloaded. */
    private static File downloaded(Music mix) throws Exception {
        File file = new File(BelsazoUtil.getInstance().getCacheFilePath(mix.getUrl(), mix.getId(), 1));
        // The bytes are fetched from the server, so the file equals what a download would write.
        Files.write(file.toPath(), fetch(mix.getUrl()));
        MyConfig.getInstance().getDatabase().SynchronizeMusic(mix, 1);
        MyConfig.getInstance().getDatabase().downMusic(mix, false);
        return file;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The event is recycled once dispatched, and 20 ms
        // of looper time follows so the list's posted handling runs between steps.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static String get(String url) throws Exception {
        return new String(fetch(url), "UTF-8");
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // disconnect runs after the stream has closed, whether or not the read failed.
            connection.disconnect();
        }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 250 tries 20 ms apart, about 5 s, idling the main looper each time so handlers can
        // deliver worker-thread results.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final check after the loop turns a timeout into a failed assertion.
        assertTrue(done.call());
    }

    private static String infoBarText(Activity activity) {
        // getMessage is the text the InfoBar shows. Tests compare it with string resources to know
        // an action has finished.
        return ((InfoBar) activity.findViewById(R.id.infobar)).getMessage();
    }
}
