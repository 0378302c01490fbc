/*
 * Robolectric tests of the Bolt and Shine headset screens, run over a shadow Bluetooth adapter
 * that setUp enables and grants permissions for. The adapter's A2DP proxy is HeadsetAudio, which
 * flips the adapter's connection state when the screens connect or disconnect. Bolt display
 * commands are read back from GaiaLink.sentCommands and checked byte by byte with assertShows. The
 * Shine screen's sounds are caught by the HeardSoundPool shadow, whose static list assertHeard
 * compares in order. Both static lists outlive a test, so setUp clears them. Main-looper time is
 * advanced only through idle.
 */
package com.belsazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsazo.sdk.view.AbstractWheel;
import com.belsazo.sdk.view.InfoBar;
import com.csr.gaia.android.library.GaiaCommand;
import com.csr.gaia.android.library.GaiaLink;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The headsets: the Bolt is found, listed, paired and sent texts and emojis over GAIA; the Shine
 * hears the colour it is set to; a disconnect shows on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadsetTest.HeardSoundPool.class)
public class HeadsetTest {

    /**
     * Device addresses the tests use for the Bolt and the Shine; the scan results and saved
     * settings refer to them.
     */
    private static final String BOLT = "00:11:22:33:44:55";
    private static final String SHINE = "00:11:22:33:44:66";
    /**
     * The GAIA command id that assertShows requires of every display command.
     */
    private static final int LED_DISPLAY = 0x6e0;

    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Gives each test fresh app singletons before permissions and the adapter are set up.
        AppTestSupport.resetApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The screens' A2DP requests reach HeadsetAudio, which changes the adapter's profile state
        // in turn.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, new HeadsetAudio());
        GaiaLink.sentCommands.clear();
        HeardSoundPool.heard.clear();
    }

    @Test
    public void foundBoltIsListedPairsAndShowsTextAndEmojiInEachLightMode() {
        Activity accessories = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
        ((ListView) accessories.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent open = shadowOf(accessories).getNextStartedActivity();
        assertEquals(PairBluetoothActivity.class.getName(), open.getComponent().getClassName());

        PairBluetoothActivity pair = Robolectric.buildActivity(PairBluetoothActivity.class, open).setup().get();
        // Running the tasks already posted starts discovery and shows the device-picking dialog.
        idle(0);
        assertTrue(adapter.isDiscovering());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A device named "Phone" is found as well, but only the Bolt is listed, which gives a
        // count of 1.
        found(pair, "66:77:88:99:AA:BB", "Phone");
        found(pair, BOLT, "Geekery Bolt 01");
        ListView devices = (ListView) dialog.findViewById(R.id.list);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("Geekery Bolt 01", ((TextView) row.findViewById(R.id.tv_btname)).getText().toString());

        devices.performItemClick(row, 0, 0);
        // Confirming closes the dialog, stops discovery and connects A2DP through
        // HeadsetAudio.connect.
        dialog.findViewById(R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(adapter.isDiscovering());
        assertEquals(BluetoothProfile.STATE_CONNECTED, adapter.getProfileConnectionState(BluetoothProfile.A2DP));
        // Two seconds later, the screen shows itself connected and has saved the Bolt's address
        // under "bt_address".
        idle(2000);
        assertTrue(pair.findViewById(R.id.connected_tip).isShown());
        assertEquals(BOLT, pair.getSharedPreferences("config", Context.MODE_PRIVATE).getString("bt_address", ""));

        ((EditText) pair.findViewById(R.id.txt_push_text)).setText("GO");
        pair.findViewById(R.id.btn_send).performClick();
        pair.findViewById(R.id.bright_forever).performClick();
        pair.findViewById(R.id.radio_emoji).performClick();
        GridView emojis = (GridView) pair.findViewById(R.id.gv_push_emoji);
        assertTrue(emojis.isShown());
        emojis.performItemClick(null, 2, 2);
        pair.findViewById(R.id.btn_send).performClick();

        // Three commands go out: "DATA OK" once connected, then the typed "GO", then the emoji.
        // Texts carry cmd 5, flag 0, format 0 and count 5. The emoji at grid position 2 goes as
        // data byte 3, with cmd 9, flag 1, format 2 and count 200.
        assertEquals(3, GaiaLink.sentCommands.size());
        assertShows(GaiaLink.sentCommands.get(0), 5, 0, 0, 5, "DATA OK".getBytes());
        assertShows(GaiaLink.sentCommands.get(1), 5, 0, 0, 5, "GO".getBytes());
        assertShows(GaiaLink.sentCommands.get(2), 9, 1, 2, 200, new byte[] {3});
    }

    @Test
    public void cancelledSearchConnectsNoBolt() {
        PairBluetoothActivity pair = Robolectric.buildActivity(PairBluetoothActivity.class).setup().get();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        found(pair, BOLT, "Geekery Bolt 01");
        // Cancelling before a choice, then letting discovery finish, must leave A2DP disconnected
        // and no address saved.
        dialog.findViewById(R.id.cancel_button).performClick();
        pair.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(2000);
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, adapter.getProfileConnectionState(BluetoothProfile.A2DP));
        assertEquals("", pair.getSharedPreferences("config", Context.MODE_PRIVATE).getString("bt_address", ""));
    }

    @Test
    public void withoutBluetoothBothHeadsetScreensSaySoAndClose() {
        // With Bluetooth reported unsupported, each screen must show bt_not_supported. Each
        // controller is destroyed before the next screen is built.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        for (Class<? extends Activity> screen : Arrays.asList(PairBluetoothActivity.class, ShineHeadsetActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            idle(0);
            assertEquals(controller.get().getString(R.string.bt_not_supported),
                    ((InfoBar) controller.get().findViewById(R.id.infobar)).getMessage());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void connectedShineHearsTheCommandOfEachColourPicked() throws Exception {
        // A saved Shine address plus a connected A2DP state make the screen report the headset
        // connected.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("shine_bt_address", SHINE).commit();
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        ShineHeadsetActivity shine = Robolectric.buildActivity(ShineHeadsetActivity.class).setup().get();
        idle(0);
        assertEquals(shine.getString(R.string.shine_headset_connected),
                ((TextView) shine.findViewById(R.id.tv_connect_status)).getText().toString());

        shine.findViewById(R.id.btn_send).performClick();
        // Send plays a framed sequence, jing, digits, jing, for the wheel's current colour; here
        // the digits are seven, nine, one.
        assertHeard(R.raw.jing, R.raw.seven, R.raw.nine, R.raw.one, R.raw.jing);

        ((AbstractWheel) shine.findViewById(R.id.wheel)).setCurrentItem(0, true);
        idle(1000);
        shine.findViewById(R.id.btn_send).performClick();
        assertHeard(R.raw.jing, R.raw.eight, R.raw.one, R.raw.zero, R.raw.jing);
    }

    @Test
    public void tappingTheShineItConnectedDisconnectsIt() {
        // Only the address is saved here; after a second, the status reads connected, and tapping
        // the Shine switches it to disconnected.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("shine_bt_address", SHINE).commit();
        ShineHeadsetActivity shine = Robolectric.buildActivity(ShineHeadsetActivity.class).setup().get();
        idle(1000);
        TextView status = (TextView) shine.findViewById(R.id.tv_connect_status);
        assertEquals(shine.getString(R.string.shine_headset_connected), status.getText().toString());

        shine.findViewById(R.id.shine).performClick();
        idle(1000);
        assertEquals(shine.getString(R.string.shine_headset_disconnected), status.getText().toString());
    }

    @Test
    public void disconnectingTheBoltShowsItDisconnected() {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("bt_address", BOLT).commit();
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        PairBluetoothActivity pair = Robolectric.buildActivity(PairBluetoothActivity.class).setup().get();
        idle(1000);
        assertTrue(pair.findViewById(R.id.connected_tip).isShown());

        pair.findViewById(R.id.iv_gaia_connect_status).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        assertEquals(pair.getString(R.string.gaia_diconnect_query),
                ((TextView) query.findViewById(R.id.content_text)).getText().toString());
        query.findViewById(R.id.confirm_button).performClick();
        idle(1000);

        assertEquals(pair.getString(R.string.gaia_disconnected),
                ((InfoBar) pair.findViewById(R.id.infobar)).getMessage());
        assertTrue(pair.findViewById(R.id.disconnected_tip).isShown());
        assertFalse(pair.findViewById(R.id.connected_tip).isShown());
        // The null default shows that the address is stored as an empty string rather than
        // removed.
        assertEquals("", pair.getSharedPreferences("config", Context.MODE_PRIVATE).getString("bt_address", null));
    }

    /**
     * Gives the shadow device a name, broadcasts ACTION_FOUND with it, and idles so the screen's
     * receiver handles it before the test goes on.
     */
    private void found(Activity activity, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle(0);
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due; 0 runs only
     * the tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A Bolt_gaia_t LED display command: cmd, flag, colour format, count, then the data. */
    private static void assertShows(GaiaCommand command, int cmd, int flag, int colorFormat, int count, byte[] data) {
        assertEquals(LED_DISPLAY, command.getCommand());
        byte[] p = command.getPayload();
        assertEquals(cmd, p[0]);
        assertEquals(flag, p[4]);
        assertEquals(colorFormat, p[5]);
        assertEquals((byte) count, p[9]);
        assertEquals(Arrays.toString(data), Arrays.toString(Arrays.copyOfRange(p, 10, p.length)));
    }

    /** Waits until the headset has heard as many sounds as expected and the player is done. */
    private static void assertHeard(Integer... sounds) throws InterruptedException {
        for (int i = 0; i < 800 && HeardSoundPool.heard.size() < sounds.length; i++) {
            idle(0);
            Thread.sleep(10);
        }
        // The player keeps its last sound's 500 ms, then makes a new pool.
        Thread.sleep(1000);
        assertEquals(Arrays.asList(sounds), new ArrayList<Integer>(HeardSoundPool.heard));
        HeardSoundPool.heard.clear();
    }

    /** The headset's audio side: it accepts the A2DP connection the phone asks for. */
    public static class HeadsetAudio implements BluetoothProfile {
        /**
         * Connects whatever device is asked for by marking A2DP connected on the default adapter's
         * shadow; disconnect reverses it. getConnectionState reads that same state back, so the
         * proxy and the adapter always agree.
         */
        public boolean connect(BluetoothDevice device) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(A2DP, STATE_CONNECTED);
            return true;
        }

        public boolean disconnect(BluetoothDevice device) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(A2DP, STATE_DISCONNECTED);
            return true;
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return Collections.emptyList();
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            return Collections.emptyList();
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(A2DP);
        }

        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        /**
         * Nothing to do in these callbacks.
         */
        public void onServiceConnected(IBinder service) {
        }

        public void onServiceDisconnected() {
        }
    }

    /** The phone's audio as the Shine headset hears it: sounds load at once, each one played is noted. */
    @Implements(SoundPool.class)
    public static class HeardSoundPool extends ShadowSoundPool {
        /**
         * Resource ids in the order they were played. It is shared across instances and
         * synchronized, because plays and the test's reads may come from different threads.
         */
        static final List<Integer> heard = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * The shadowed pool, which is handed back to the screen's load listener.
         */
        @RealObject
        private SoundPool pool;
        private volatile SoundPool.OnLoadCompleteListener loadListener;
        /**
         * Maps each sound id that load returns to its raw resource id, so a play can be recorded
         * as the resource.
         */
        private final Map<Integer, Integer> resources = new ConcurrentHashMap<Integer, Integer>();

        @Implementation
        @Override
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            // The shadow's own handling is kept; the listener is also held here so that load can
            // call it.
            super.setOnLoadCompleteListener(listener);
            loadListener = listener;
        }

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            final int sound = super.load(context, resId, priority);
            resources.put(sound, resId);
            // Reports every load as finished, with status 0, once the main looper next runs,
            // instead of waiting on real decoding.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onLoadComplete(pool, sound, 0);
                    }
                }
            });
            return sound;
        }

        @Override
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
            // Plays of sound ids that were never loaded through this shadow are not recorded.
            // Every play is still passed to the shadow.
            Integer res = resources.get(soundID);
            if (res != null) {
                heard.add(res);
            }
            return super._play(soundID, leftVolume, rightVolume, priority, loop, rate);
        }
    }
}
