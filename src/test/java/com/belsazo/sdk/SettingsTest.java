/*
 * Drives the settings screens under Robolectric and checks that choices are stored, survive an app
 * reset and are shown again. Every test but the ringtone one starts with AppTestSupport.resetApp,
 * builds screens with setup(), clicks their views and follows each started intent through next.
 * next asserts the target class and builds that screen from the same intent. Persistence is
 * checked by destroying a screen, resetting again and rebuilding it to read switch states and
 * summaries. Dialogs are answered through confirmDialog. The ringtone test points Migu requests at
 * a local BackendServer and drains its network thread with waitForMigu between steps.
 */
package com.belsazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoConstant;
import com.belsazo.sdk.base.Dictionary;
import com.belsazo.sdk.base.Music;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.UserConfig;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.sdk.view.SettingItem;
import com.belsazo.stub.server.BackendServer;
import com.tencent.open.utils.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps the switch that the setting item shows. */
    private static void toggle(Activity screen, int itemId) {
        View item = screen.findViewById(itemId);
        // A setting item carries two switch layouts, switchBtn1 and switchBtn2; switchBtn1 is used
        // only when it is VISIBLE, otherwise switchBtn2, whether or not that one is shown.
        View button = item.findViewById(R.id.switchBtn1).getVisibility() == View.VISIBLE
                ? item.findViewById(R.id.switchBtn1) : item.findViewById(R.id.switchBtn2);
        // The click goes to the inner switchBtn view, not to the item or the layout around it.
        button.findViewById(R.id.switchBtn).performClick();
    }

    /**
     * The cast means itemId must name a SettingItem view; any other view type throws
     * ClassCastException.
     */
    private static boolean state(Activity screen, int itemId) {
        return ((SettingItem) screen.findViewById(itemId)).getState();
    }

    /**
     * Reads the summary TextView inside the item, which the tests compare with resource strings
     * and formatted sizes.
     */
    private static String summary(Activity screen, int itemId) {
        return ((TextView) screen.findViewById(itemId).findViewById(R.id.summary)).getText().toString();
    }

    /** Starts the screen that the last click asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each click can be
        // followed once; with no started activity the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built from the started intent itself, so any extras the click put there
        // reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void confirmDialog() {
        // getLatestDialog is the most recently created dialog, which must still be showing and
        // must contain a confirm_button view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void mainSwitchesAndSportTypeAreKeptAndShownAgain() throws Exception {
        // Clears state left by earlier tests, so the defaults checked next are the app's own.
        AppTestSupport.resetApp();
        ActivityController<SettingMainActivity> controller = Robolectric.buildActivity(SettingMainActivity.class).setup();
        SettingMainActivity main = controller.get();
        // Fresh defaults: the enviroment switch starts on and the pause switch starts off.
        assertTrue(state(main, R.id.enviroment));
        assertFalse(state(main, R.id.pause));

        toggle(main, R.id.enviroment);
        toggle(main, R.id.pause);
        toggle(main, R.id.healty);
        // The sport type row opens a separate screen whose radio buttons are looked up by view id,
        // so id 3 is the same number later passed to getSceneById.
        main.findViewById(R.id.type).performClick();
        SettingTypeActivity type = next(main, SettingTypeActivity.class);
        ((RadioButton) type.findViewById(3)).performClick();
        // Picking a type closes the type screen by itself; no back press is needed.
        assertTrue(type.isFinishing());
        // The first screen is taken through pause, stop and destroy before the reset, so its
        // lifecycle has run before anything is read back.
        controller.pause().stop().destroy();

        AppTestSupport.resetApp();
        main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        // After the reset each tapped switch reads the opposite of its starting value.
        assertFalse(state(main, R.id.enviroment));
        assertTrue(state(main, R.id.pause));
        assertFalse(state(main, R.id.healty));
        // expert was never tapped, yet it is expected on once healty has been switched off.
        assertTrue(state(main, R.id.expert));
        // The type summary is the scene name the Dictionary gives for id 3, and reopening the type
        // screen must show that radio checked.
        assertEquals(Dictionary.getInstance().getSceneById(3), summary(main, R.id.type));
        main.findViewById(R.id.type).performClick();
        assertTrue(((RadioButton) next(main, SettingTypeActivity.class).findViewById(3)).isChecked());
    }

    @Test
    public void everyItemOpensItsScreen() throws Exception {
        AppTestSupport.resetApp();
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        // items and screens are parallel arrays of eight entries each: tapping items[i] must start
        // screens[i], so both must keep the same order and length.
        int[] items = {R.id.siri, R.id.music, R.id.other, R.id.cache_manager, R.id.device, R.id.faq, R.id.about, R.id.version};
        Class<?>[] screens = {SettingSiriActivity.class, SettingMusicActivity.class, OtherSettingActivity.class,
                SettingCacheManagerActivity.class, AccessoriesActivity.class, LocaleFAQActivity.class,
                AboutUsActivity.class, AboutVersionActivity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            // asSubclass only narrows the Class<?> so it fits next's bound; next still checks the
            // started class name.
            assertNotNull(next(main, screens[i].asSubclass(Activity.class)));
        }

        AccessoriesActivity accessories = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
        ListView list = (ListView) accessories.findViewById(R.id.list);
        // The accessories list has five rows; a click on position 0, passed with a null view, must
        // start PairBluetoothActivity.
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(PairBluetoothActivity.class.getName(),
                shadowOf(accessories).getNextStartedActivity().getComponent().getClassName());

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        String version = MyConfig.getInstance().getSystemConfig().getAppVersion();
        // The version label must end with a space and then the configured app version, whatever
        // text comes before it.
        assertTrue(((TextView) about.findViewById(R.id.tv_app_version)).getText().toString().endsWith(" " + version));
    }

    @Test
    public void logOutForgetsTheLoginAndOpensTheLoginScreen() throws Exception {
        AppTestSupport.resetApp();
        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        // Without a login the logout row is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.logout).getVisibility());

        MyConfig.getInstance().getSystemConfig().setLoginSuccess(true);
        MyConfig.getInstance().getSystemConfig().setAutoLogin(true);
        // The screen is rebuilt after setting the login flags, so this new instance is built with
        // them already set.
        main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        main.findViewById(R.id.logout).performClick();
        // Logout goes through a confirmation dialog before the login screen is started.
        confirmDialog();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login flag is checked at once; auto-login is checked only after a reset, so its
        // cleared value must hold beyond the reset.
        assertFalse(MyConfig.getInstance().getSystemConfig().getLoginSuccess());
        AppTestSupport.resetApp();
        assertFalse(MyConfig.getInstance().getSystemConfig().getAutoLogin());
    }

    @Test
    public void voicePromptChoicesAreKeptAndShownAgain() throws Exception {
        AppTestSupport.resetApp();
        ActivityController<SettingSiriActivity> controller = Robolectric.buildActivity(SettingSiriActivity.class).setup();
        SettingSiriActivity siri = controller.get();
        // Voice prompts start switched on.
        assertTrue(state(siri, R.id.siri));

        siri.findViewById(R.id.time).performClick();
        // The voice screen is paused while the frequency screen is in front and resumed after it
        // closes.
        controller.pause();
        SettingSiriFrequencyActivity frequency = next(siri, SettingSiriFrequencyActivity.class);
        // Opened from the time row, the frequency screen hides the distance choices.
        assertEquals(View.GONE, frequency.findViewById(R.id.radiogroup_siri_distance_frequency).getVisibility());
        frequency.findViewById(R.id.radio_ten_minutes).performClick();
        assertTrue(frequency.isFinishing());
        controller.resume();

        siri.findViewById(R.id.distance).performClick();
        frequency = next(siri, SettingSiriFrequencyActivity.class);
        frequency.findViewById(R.id.radio_quarter_km).performClick();
        siri.findViewById(R.id.tone).performClick();
        next(siri, SettingSiriToneActivity.class).findViewById(R.id.radio_male_tone).performClick();
        // The three summaries are read only after a pause and resume of the voice screen.
        controller.pause().resume();
        assertEquals(siri.getString(R.string.ten_minutes), summary(siri, R.id.time));
        assertEquals(siri.getString(R.string.quarter_km), summary(siri, R.id.distance));
        assertEquals(siri.getString(R.string.male_tone), summary(siri, R.id.tone));

        toggle(siri, R.id.siri);
        // Turning voice prompts off hides the time row; after the reset the tone row is hidden
        // too.
        assertEquals(View.GONE, siri.findViewById(R.id.time).getVisibility());
        controller.pause().stop().destroy();

        AppTestSupport.resetApp();
        controller = Robolectric.buildActivity(SettingSiriActivity.class).setup();
        siri = controller.get();
        assertFalse(state(siri, R.id.siri));
        assertEquals(View.GONE, siri.findViewById(R.id.tone).getVisibility());
        toggle(siri, R.id.siri);
        // Switching prompts back on shows the rows again with the earlier time, distance and tone
        // choices unchanged.
        assertEquals(View.VISIBLE, siri.findViewById(R.id.tone).getVisibility());
        assertEquals(siri.getString(R.string.ten_minutes), summary(siri, R.id.time));
        assertEquals(siri.getString(R.string.quarter_km), summary(siri, R.id.distance));
        assertEquals(siri.getString(R.string.male_tone), summary(siri, R.id.tone));
        siri.findViewById(R.id.time).performClick();
        assertTrue(((RadioButton) next(siri, SettingSiriFrequencyActivity.class).findViewById(R.id.radio_ten_minutes)).isChecked());

        SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        // The main settings screen summarizes the voice item with the "open" string, since prompts
        // were switched back on before this check.
        assertEquals(main.getString(R.string.open), summary(main, R.id.siri));
    }

    @Test
    public void otherSettingsAreKeptAndShownAgain() throws Exception {
        AppTestSupport.resetApp();
        OtherSettingActivity other = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
        assertTrue(state(other, R.id.other_settings_btn_location));
        toggle(other, R.id.other_settings_btn_location);
        toggle(other, R.id.other_settings_btn_notification);
        // The done button closes the screen; both toggles happen before it.
        other.findViewById(R.id.other_setting_done).performClick();
        assertTrue(other.isFinishing());

        AppTestSupport.resetApp();
        other = Robolectric.buildActivity(OtherSettingActivity.class).setup().get();
        assertFalse(state(other, R.id.other_settings_btn_location));
        // The trail switch was not touched and still reads on after the reset.
        assertTrue(state(other, R.id.other_settings_btn_trail));
        assertFalse(state(other, R.id.other_settings_btn_notification));
    }

    /**
     * Creates any missing parent folders, then fills the file with the given number of zero bytes,
     * so each file's size is known exactly for the sums checked later.
     */
    private static File write(String path, int bytes) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    @Test
    public void cacheManagerClearsWhatItSaysItClears() throws Exception {
        AppTestSupport.resetApp();
        MyConfig config = MyConfig.getInstance();
        // Every file is 100 bytes except the 2000-byte 5.mp3, so each total below points to
        // exactly which files were counted.
        File smallPicture = write(config.getDataPath() + "5_small.jpg", 100);
        File bigPicture = write(config.getDataPath() + "5_big.gif", 100);
        File runPhoto = write(config.getDataPath() + "3_1400000000000.jpg", 100);
        File userPhoto = write(config.getDataPath() + "3_photo.jpg", 100);
        File music = write(config.getMusicPath() + "5.mp3", 2000);
        File downloading = write(config.getMusicPath() + "6.mp3.down", 100);
        File trail = write(config.getTrailPath() + "3_1400000000000.json", 100);
        File trailBeforeLogin = write(config.getTrailPath() + "0_1400000000001.json", 100);
        File voice = write(BelsazoConstant.PATH_RUN_VOICE + "1.amr", 100);
        Music m = new Music();
        m.setId(5);
        m.setName("Five");
        // Music 5 is added to the database and flagged as downloaded, so clearing everything must
        // also leave the downloaded list empty.
        config.getDatabase().addMusicList(Collections.singletonList(m));
        config.getDatabase().setDownFlagForList(Arrays.asList(5));

        SettingCacheManagerActivity cache = Robolectric.buildActivity(SettingCacheManagerActivity.class).setup().get();
        // Worked sizes: 5_small.jpg plus 5_big.gif give 100 + 100 = 200 bytes for the picture
        // item, while the music item counts only 5.mp3 (2000) and leaves out 6.mp3.down.
        assertEquals(android.text.format.Formatter.formatFileSize(cache, 200), summary(cache, R.id.delete_music_logo));
        assertEquals(android.text.format.Formatter.formatFileSize(cache, 2000), summary(cache, R.id.delete_music));
        cache.findViewById(R.id.delete_music_logo).performClick();
        confirmDialog();
        assertFalse(smallPicture.exists() || bigPicture.exists());
        // Clearing pictures removes only the two files of music 5; the run photo and the mp3 stay,
        // and the picture total drops to 0.
        assertTrue(runPhoto.exists() && music.exists());
        assertEquals(android.text.format.Formatter.formatFileSize(cache, 0), summary(cache, R.id.delete_music_logo));

        cache.findViewById(R.id.delete_all).performClick();
        confirmDialog();
        // delete_all removes the mp3, the trail and run photo named 3_1400000000000, and the voice
        // file.
        assertFalse(music.exists() || trail.exists() || runPhoto.exists() || voice.exists());
        // It keeps the .down file, the trail whose name starts with 0_, and 3_photo.jpg.
        assertTrue(downloading.exists() && trailBeforeLogin.exists() && userPhoto.exists());
        assertTrue(config.getDatabase().getDownloadedMusics(null).isEmpty());
    }

    @Test
    public void faqListsItsEntries() throws Exception {
        AppTestSupport.resetApp();
        LocaleFAQActivity faq = Robolectric.buildActivity(LocaleFAQActivity.class).setup().get();
        ListView list = (ListView) faq.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        // The list is measured and laid out 480 by 4000 pixels so all seven rows become child
        // views; without a layout getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(7, list.getChildCount());
        // Child 1 is the second entry, so its title starts with "2." and its answer stays hidden
        // until the title is tapped.
        View row = list.getChildAt(1);
        TextView title = (TextView) row.findViewById(R.id.tv_faq_title);
        TextView answer = (TextView) row.findViewById(R.id.tv_faq_content);
        assertTrue(title.getText().toString().startsWith("2."));
        assertEquals(View.GONE, answer.getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().length() > 0);
    }

    /** Waits until the Migu requests queued so far are answered and their answers handled. */
    private static void waitForMigu() throws Exception {
        // Three rounds let an answer handled on the main thread send a further request that is
        // then waited for too.
        for (int i = 0; i < 3; i++) {
            // Runs work already posted to the main thread, which may queue new network tasks.
            shadowOf(Looper.getMainLooper()).idle();
            final CountDownLatch done = new CountDownLatch(1);
            // The latch task is queued behind whatever the network thread already holds, so its
            // countdown means those tasks ran if that executor takes tasks in order.
            ThreadManager.executeOnNetWorkThread(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            // Fails the test if the network thread has not reached the latch within ten seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        // A last idle lets the main thread handle the answers that the final round brought back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringtoneIsOpenedOnTheMiguStandIn() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            // Migu requests go to the local server's port instead of the default.
            MyConfig.getInstance().getSystemConfig().setMiguServerPort(server.getPort());
            TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The shadow TelephonyManager gets a subscriber id before any settings screen is
            // built.
            shadowOf(phone).setSubscriberId("460001234567890");

            SettingMainActivity main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
            // Requests sent when the screen opens are drained before the switch is touched.
            waitForMigu();
            toggle(main, R.id.ringtone);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // While ringtone is not opened, the switch shows a dialog with the not_open_ringtone
            // text instead of flipping.
            assertEquals(main.getString(R.string.not_open_ringtone),
                    ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
            confirmDialog();
            waitForMigu();
            assertEquals(main.getString(R.string.open_ringtone_success), ((InfoBar) main.findViewById(R.id.infobar)).getMessage());
            // A successful opening shows its message in the info bar but leaves the user's
            // ringtone setting off.
            assertFalse(UserConfig.getInstance().getRingtone());

            main = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
            waitForMigu();
            // On a new screen the switch works and writes ringtone = true into the config_0
            // preferences.
            toggle(main, R.id.ringtone);
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config_0", Context.MODE_PRIVATE)
                    .getBoolean("ringtone", false));
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop();
        }
    }
}
