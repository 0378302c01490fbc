/*
 * Robolectric tests that drive the account screens against a stub backend server, checking what
 * each screen shows, which screen it starts next and what lands in the MyConfig singleton. Every
 * test gets its own server in setUp, and the helpers build request URLs from that server's port.
 * Replies arrive asynchronously, so tests poll with waitFor, which sleeps and drains the main
 * looper until a condition holds. Activity results are handed back by hand with receiveResult, in
 * the order the screens would close. To imitate a later launch of the app, a test calls nextStart
 * between phases: it resets the app and points it at the current server.
 */
package com.belsazo.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsazo.sdk.base.BelsazoUtil;
import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.PersonInfo;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.view.AbstractWheel;
import com.belsazo.sdk.view.InfoBar;
import com.belsazo.stub.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The account: register, e-mail login, auto-login, forgotten password, profile and log out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
        RealTabShadows.RealTabSpec.class, RealTabShadows.TabActivities.class})
public class AccountTest {
    // The stub backend for the running test. One test swaps it for a new instance partway through,
    // so tearDown stops whichever instance is current.
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // the guide pages were seen on an earlier start
        MyConfig.getInstance().getSystemConfig().setFirstStartup(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Walks the whole sign-up path: main screen to login, login to register, then back through
    // both screens to the prompt that opens the profile.
    @Test
    public void registerSignsInAndOffersTheProfile() throws Exception {
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        // With no account signed in, the main screen has started the login screen by the time one
        // second of main-looper time has run; start below asserts that target.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = start(toLogin, LoginActivity.class);
        login.findViewById(R.id.registe).performClick();
        Intent toRegiste = shadowOf(login).getNextStartedActivity();
        final EmailRegisteActivity registe = start(toRegiste, EmailRegisteActivity.class);
        type(registe, R.id.email_registe_username, "Ann Runner");
        type(registe, R.id.email_registe_email, "ann@example.org");
        type(registe, R.id.email_registe_password, "secret1");
        registe.findViewById(R.id.email_registe_next).performClick();
        // The register request finishes off the main thread, so the test polls until the screen
        // closes itself with RESULT_OK.
        waitFor(() -> registe.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(registe).getResultCode());
        assertEquals("Ann Runner", MyConfig.getInstance().getPersonInfo().getName());

        // Results go back in closing order: register to login, which then finishes, and login to
        // main, which then shows the profile prompt.
        shadowOf(login).receiveResult(toRegiste, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.complete_setting), text(prompt, R.id.content_text));
        prompt.findViewById(R.id.confirm_button).performClick();
        // Confirming the prompt opens the profile with the name just registered already filled in.
        PersonInfoActivity profile = start(shadowOf(main).getNextStartedActivity(), PersonInfoActivity.class);
        assertEquals("Ann Runner", text(profile, R.id.person_info_name));

        // the new account signs in with the same e-mail and password
        nextStart();
        final EmailLoginActivity again = login("ann@example.org", "secret1");
        waitFor(() -> again.isFinishing());
    }

    // The first three inputs are rejected on the phone, so their message is read at once. The
    // fourth needs the server's duplicate check, so the test waits for its reply.
    @Test
    public void registerChecksNameEmailPasswordAndTakenEmail() throws Exception {
        // Made beforehand so that the fourth registration hits an e-mail the server already holds.
        createAccount("taken+1@example.org", "Taken", "secret1");
        final EmailRegisteActivity registe = Robolectric.buildActivity(EmailRegisteActivity.class).setup().get();
        // A one-character name ("A") fails the name length check. "a@example" is rejected as an
        // e-mail, and "12345" (five characters) fails the password length check.
        register(registe, "A", "a@example.org", "secret1");
        assertEquals(registe.getString(R.string.rsp_error_username_length_error), message(registe));
        register(registe, "Al", "a@example", "secret1");
        assertEquals(registe.getString(R.string.rsp_error_email_error), message(registe));
        register(registe, "Al", "a@example.org", "12345");
        assertEquals(registe.getString(R.string.rsp_error_password_length_error), message(registe));
        register(registe, "Al", "taken+1@example.org", "secret1");
        waitFor(() -> message(registe).equals(registe.getString(R.string.rsp_error_email_exist)));
        assertFalse(registe.isFinishing());
    }

    @Test
    public void emailLoginIsRememberedAndSignsInAgainOnTheNextStart() throws Exception {
        // The + and & in the e-mail and password must be URL-encoded on the way out to reach the
        // server unchanged, and must come back intact in the remembered fields.
        createAccount("bo+run@example.org", "Bo Stride", "run+fast&far");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        Intent toEmail = shadowOf(login).getNextStartedActivity();
        final EmailLoginActivity email = start(toEmail, EmailLoginActivity.class);
        type(email, R.id.edit_email, "bo+run@example.org");
        type(email, R.id.edit_password, "run+fast&far");
        // Ticking remember_password is what makes a later EmailLoginActivity prefill both fields
        // and the box.
        email.findViewById(R.id.remember_password).performClick();
        email.findViewById(R.id.btn_login).performClick();
        waitFor(() -> email.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        assertEquals("Bo Stride", MyConfig.getInstance().getPersonInfo().getName());
        shadowOf(login).receiveResult(toEmail, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        nextStart();
        // After the restart, the main screen signs in from the saved settings. The name returning
        // and no login screen being started show that the auto-login succeeded.
        final MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        waitFor(() -> "Bo Stride".equals(MyConfig.getInstance().getPersonInfo().getName()));
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(MyConfig.getInstance().getSystemConfig().getLoginSuccess());

        EmailLoginActivity remembered = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        assertEquals("bo+run@example.org", text(remembered, R.id.edit_email));
        assertEquals("run+fast&far", text(remembered, R.id.edit_password));
        assertTrue(((CheckBox) remembered.findViewById(R.id.remember_password)).isChecked());
    }

    @Test
    public void autoLoginThatFailsOpensTheLoginScreen() throws Exception {
        createAccount("gus@example.org", "Gus", "secret1");
        final EmailLoginActivity email = login("gus@example.org", "secret1");
        waitFor(() -> email.isFinishing());
        // BackendServer.start(0) lets the system choose a free port, and nextStart below points
        // the app at that new instance, where the auto-login is expected to fail.
        server.stop();
        server = BackendServer.start(0);   // the remembered login's server is gone

        nextStart();
        final MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        // peek does not consume the started intent, so getNextStartedActivity below still returns
        // it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // One screen is reused for all four attempts. Each attempt waits for its own message, so an
    // earlier message cannot satisfy a later check.
    @Test
    public void emailLoginShowsWhyItFails() throws Exception {
        createAccount("cy@example.org", "Cy", "goodpass");
        final EmailLoginActivity email = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        attempt(email, "cy@example.org", "badpass", R.string.rsp_error_password_error);
        attempt(email, "nobody@example.org", "goodpass", R.string.rsp_error_user_not_exist);
        // With both fields empty, the e-mail error is the one shown, and the password check comes
        // into play only once the e-mail is acceptable.
        attempt(email, "", "", R.string.rsp_error_email_error);
        attempt(email, "cy@example.org", "", R.string.rsp_error_password_length_error);
        assertFalse(email.isFinishing());
        // A person id of 0 means that no account is signed in; the logout test checks for the same
        // value.
        assertEquals(0, MyConfig.getInstance().getPersonInfo().getId());
    }

    @Test
    public void forgottenPasswordIsRequestedForAKnownEmail() throws Exception {
        createAccount("di+run@example.org", "Di", "secret12");
        EmailLoginActivity email = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        email.findViewById(R.id.btn_forget_password).performClick();
        final ForgetPasswordActivity forget = start(shadowOf(email).getNextStartedActivity(), ForgetPasswordActivity.class);
        // "di@example" is refused on the phone with no request sent, so the message is checked
        // without waiting. The unknown address needs the server's answer.
        type(forget, R.id.forget_password_email, "di@example");
        forget.findViewById(R.id.submit).performClick();
        assertEquals(forget.getString(R.string.rsp_error_email_error), message(forget));
        type(forget, R.id.forget_password_email, "nobody@example.org");
        forget.findViewById(R.id.submit).performClick();
        waitFor(() -> message(forget).equals(forget.getString(R.string.rsp_error_user_not_exist)));

        type(forget, R.id.forget_password_email, "di+run@example.org");
        forget.findViewById(R.id.submit).performClick();
        // The confirmation dialog appears only after the server accepts the known address, so the
        // test polls until the latest dialog has a confirm button.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(forget.getString(R.string.forget_password_message), text(done, R.id.content_text));
        done.findViewById(R.id.confirm_button).performClick();
        assertTrue(forget.isFinishing());
    }

    // The profile is saved to the server, the local photo file is deleted, and a restart must
    // restore both the fields and the exact photo bytes.
    @Test
    public void profileAndGalleryPhotoAreSavedAndComeBackOnTheNextStart() throws Exception {
        createAccount("eve@example.org", "Eve", "secret1");
        final EmailLoginActivity email = login("eve@example.org", "secret1");
        waitFor(() -> email.isFinishing());

        final PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        type(profile, R.id.person_info_name, "Eve Miles");
        // Wheel items count from each wheel's lowest value: age 33 is item 23 on a wheel starting
        // at 10, height 66 is item 27 from 39, and weight 130 is item 86 from 44.
        profile.findViewById(R.id.person_info_sex).findViewById(R.id.switchBtn).performClick();
        ((AbstractWheel) profile.findViewById(R.id.person_info_age)).setCurrentItem(33 - 10);
        ((AbstractWheel) profile.findViewById(R.id.person_info_height)).setCurrentItem(66 - 39);
        ((AbstractWheel) profile.findViewById(R.id.person_info_weight)).setCurrentItem(130 - 44);
        profile.findViewById(R.id.change_photo).performClick();
        // The change_photo popup offers a gallery pick. The chosen file URI is returned through
        // receiveResult as ACTION_GET_CONTENT's result.
        popupButton(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertTrue(((ImageView) profile.findViewById(R.id.photo)).getDrawable() != null);
        // The picked picture is written to the file named after the signed-in person's id. Its
        // bytes are kept here to compare with the copy fetched after the restart.
        File photo = new File(BelsazoUtil.getInstance().getPhotoFilename(MyConfig.getInstance().getPersonInfo().getId()));
        byte[] uploaded = Files.readAllBytes(photo.toPath());
        assertEquals(profile.getString(R.string.ok), ((Button) profile.findViewById(R.id.person_info_next)).getText().toString());
        profile.findViewById(R.id.person_info_next).performClick();
        waitFor(() -> profile.isFinishing());

        nextStart();
        // Deleting the local copy first means the file can reappear only if the restart downloads
        // it from the server.
        assertTrue(photo.delete());
        Robolectric.buildActivity(MusicMainActivity.class).setup();
        waitFor(() -> photo.exists());
        assertArrayEquals(uploaded, Files.readAllBytes(photo.toPath()));
        PersonInfo person = MyConfig.getInstance().getPersonInfo();
        assertEquals("Eve Miles", person.getName());
        // The sex switch toggled above is expected to come back as gender 2 and type 2.
        assertEquals(2, person.getGender());
        assertEquals(33, person.getAge());
        assertEquals(2, person.getType());
        assertEquals(66, person.getHeight(), 0);
        assertEquals(130, person.getWeight(), 0);
    }

    @Test
    public void heightAndWeightKeepTheirFractionWhenSigningIn() throws Exception {
        // Sends a profile change straight to the server with fractional metric values, then signs
        // in again and expects the same fractions back.
        createAccount("gil@example.org", "Gil", "secret1");
        final EmailLoginActivity first = login("gil@example.org", "secret1");
        waitFor(() -> first.isFinishing());
        // 67 in and 143 lb saved after a switch to metric units, as the profile sends them
        new URL(RequestSynthesizer.getInstance().getModifyString(MyConfig.getInstance().getPersonInfo().getId(),
                "Gil", 1, 30, 170.18, 64.86, 1)).openStream().close();
        final EmailLoginActivity again = login("gil@example.org", "secret1");
        waitFor(() -> again.isFinishing());
        // 170.18 is 67 × 2.54, and 64.86 is 143 lb in kilograms rounded to two places. The 1e-9
        // tolerance means the fraction must not be rounded away on the way back.
        assertEquals(170.18, MyConfig.getInstance().getPersonInfo().getHeight(), 1e-9);
        assertEquals(64.86, MyConfig.getInstance().getPersonInfo().getWeight(), 1e-9);
    }

    @Test
    public void profileChecksTheNameConvertsUnitsAndTakesACameraPhoto() throws Exception {
        // The profile is opened with no one signed in, so the photo below is saved under id 0.
        final PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        type(profile, R.id.person_info_name, "E");
        profile.findViewById(R.id.person_info_next).performClick();
        // A one-character name is refused on the phone, and the screen stays open.
        assertEquals(profile.getString(R.string.rsp_error_username_length_error), message(profile));
        assertFalse(profile.isFinishing());

        // 67 in and 143 lb (a man's defaults in English units) become 170 cm and 64 kg
        AbstractWheel height = (AbstractWheel) profile.findViewById(R.id.person_info_height);
        AbstractWheel weight = (AbstractWheel) profile.findViewById(R.id.person_info_weight);
        // The height wheel starts at 39 inches, so 67 inches is item 28.
        assertEquals(67 - 39, height.getCurrentItem());
        profile.findViewById(R.id.person_info_unit).findViewById(R.id.switchBtn).performClick();
        // After the unit switch, the height wheel starts at 100 cm and the weight wheel at 20 kg.
        // 170.18 cm becomes 170 (item 70) and 64.86 kg becomes 64 (item 44), so both values lose
        // their fraction.
        assertEquals(170 - 100, height.getCurrentItem());
        assertEquals(64 - 20, weight.getCurrentItem());

        profile.findViewById(R.id.photo).performClick();
        popupButton(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera's answer comes back as a Bitmap in the "data" extra, which the screen must
        // write to a non-empty photo file.
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertTrue(new File(BelsazoUtil.getInstance().getPhotoFilename(0)).length() > 0);
        assertTrue(((ImageView) profile.findViewById(R.id.photo)).getDrawable() != null);
    }

    // Logging out must clear the signed-in id now and also stop the next start from signing in
    // automatically.
    @Test
    public void logOutEndsTheAutoLogin() throws Exception {
        createAccount("fay@example.org", "Fay", "secret1");
        final EmailLoginActivity email = login("fay@example.org", "secret1");
        waitFor(() -> email.isFinishing());
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        // The logout entry is visible only here, while an account is signed in.
        assertTrue(settings.findViewById(R.id.logout).isShown());
        settings.findViewById(R.id.logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.logout_tip), text(ask, R.id.content_text));
        ask.findViewById(R.id.confirm_button).performClick();
        // Confirming the logout sends the user straight to the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, MyConfig.getInstance().getPersonInfo().getId());

        nextStart();
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    interface Check {
        /**
         * The condition that waitFor polls; it is evaluated on the test thread.
         */
        boolean ok();
    }

    // Up to 500 rounds of a 20 ms sleep and a main-looper drain, about ten seconds in all. The
    // sleep lets work on other threads progress, and the idle runs what those threads posted. The
    // final assert fails the test if the condition never held.
    static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 500 && !check.ok(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(check.ok());
    }

    /** An account made beforehand, as another phone would make it. */
    private void createAccount(String email, String name, String password) throws Exception {
        // Calls the server's register.json directly, with each parameter URL-encoded. Opening the
        // stream sends the GET request, and the body is not read.
        InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/belsazo/user/register.json?email="
                + URLEncoder.encode(email, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"))
                .openStream();
        in.close();
    }

    /** The app starting again: new singletons over the saved settings. */
    private void nextStart() throws Exception {
        // After the reset, the app is pointed at the current stub's port, which also covers a
        // server replaced mid-test.
        AppTestSupport.resetApp();
        MyConfig.getInstance().getSystemConfig().setWebMainServerPort(server.getPort());
    }

    // Returns without waiting; callers poll isFinishing to learn that the login succeeded.
    private static EmailLoginActivity login(String email, String password) {
        EmailLoginActivity activity = Robolectric.buildActivity(EmailLoginActivity.class).setup().get();
        type(activity, R.id.edit_email, email);
        type(activity, R.id.edit_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    private static void attempt(final EmailLoginActivity activity, String email, String password, final int message)
            throws InterruptedException {
        type(activity, R.id.edit_email, email);
        type(activity, R.id.edit_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> message(activity).equals(activity.getString(message)));
    }

    private static void register(EmailRegisteActivity activity, String name, String email, String password) {
        type(activity, R.id.email_registe_username, name);
        type(activity, R.id.email_registe_email, email);
        type(activity, R.id.email_registe_password, password);
        activity.findViewById(R.id.email_registe_next).performClick();
    }

    // Checking the intent's target before building the activity makes navigation to the wrong
    // screen fail here, with both class names shown.
    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // The InfoBar is where these screens show both phone-side validation errors and server errors.
    private static String message(Activity activity) {
        return ((InfoBar) activity.findViewById(R.id.infobar)).getMessage();
    }

    // The popup is read from the application's shadow as the latest popup window, and it must
    // still be showing.
    private static Button popupButton(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (Button) popup.getContentView().findViewById(id);
    }

    /** A picture in the gallery. */
    private static File picture() throws Exception {
        // A 400×300 PNG filled with one colour is written to the cache directory; its file URI
        // stands in for the gallery's answer.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
