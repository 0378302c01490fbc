/*
 * Runs QQ, Weibo and WeChat sign-in from LoginActivity and a Weibo share from RunLogDetailActivity
 * against a local BackendServer. A click makes the screen start AuthShareHelper for a result.
 * startHelper builds that helper from the request, and for WeChat runWechat also builds the
 * WXEntryActivity the helper started. handBack then waits until the helper finishes and passes its
 * result code and intent to the screen that asked. Answers are preset on the SDK classes
 * (Tencent.setNextLogin, SsoHandler.setNextAuth, WXAPIFactory.setNextResp,
 * WeiboShareSDK.setNextResponse) before the helper is started. Every test stops the server in
 * finally.
 */
package com.belsazo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belsazo.sdk.base.MyConfig;
import com.belsazo.sdk.base.NetParse;
import com.belsazo.sdk.base.RequestSynthesizer;
import com.belsazo.sdk.base.RunLogInfo;
import com.belsazo.sdk.utils.AuthShareHelper;
import com.belsazo.sdk.utils.HttpCore;
import com.belsazo.sdk.wxapi.WXEntryActivity;
import com.belsazo.stub.server.BackendServer;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** QQ, WeChat and Weibo sign-in from LoginActivity, and sharing a run log, on the services' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInShareTest {

    /**
     * Polls at most 200 times, 20 ms apart, about four seconds, idling the main looper each time;
     * on timeout it just returns, so callers assert the condition afterwards.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The AuthShareHelper the screen asked for, started. */
    private static ActivityController<AuthShareHelper> startHelper(IntentForResult request) {
        assertEquals(AuthShareHelper.class.getName(), request.intent.getComponent().getClassName());
        // Built from the request's own intent, so whatever extras the screen put there reach the
        // helper.
        return Robolectric.buildActivity(AuthShareHelper.class, request.intent).setup();
    }

    /** Waits for the helper's answer and hands it back to the screen that asked. */
    private static void handBack(Activity screen, IntentForResult request, final Activity helper) throws Exception {
        // The helper must have finished first, so its result code and result intent are final when
        // read.
        idleUntil(helper::isFinishing);
        // The screen's onActivityResult gets the request code it used and the helper's result;
        // screen must be the activity that made the request.
        shadowOf(screen).callOnActivityResult(request.requestCode, shadowOf(helper).getResultCode(), shadowOf(helper).getResultIntent());
        // Runs main-thread work that handling the result posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat answers through WXEntryActivity, which the WeChat stand-in starts. */
    private static void runWechat(AuthShareHelper helper) {
        // Idling lets the helper start WXEntryActivity, whose intent is read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent fromWechat = shadowOf(helper).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), fromWechat.getComponent().getClassName());
        // Building WXEntryActivity with setup() runs its handling of the WeChat answer.
        Robolectric.buildActivity(WXEntryActivity.class, fromWechat).setup();
    }

    private static String infoBarText(Activity screen) {
        // The info bar's text is read from its R.id.msg TextView.
        return ((TextView) screen.findViewById(R.id.msg)).getText().toString();
    }

    private static LoginActivity signIn(int button) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        AuthShareHelper helper = startHelper(request).get();
        // Only WeChat needs the WXEntryActivity step before the helper's result is handed back.
        if (button == R.id.wechat) {
            runWechat(helper);
        }
        handBack(login, request, helper);
        return login;
    }

    @Test
    public void qqSignInEndsSignedIn() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            // The preset login is answered as openid qq-openid-123456; the expected name qq_123456
            // is "qq_" plus the openid's last six characters.
            Tencent.setNextLogin("qq-openid-123456", "qq-token-1", 7200);
            LoginActivity login = signIn(R.id.qq);
            idleUntil(login::isFinishing);
            assertTrue(login.isFinishing());
            assertTrue(MyConfig.getInstance().getSystemConfig().getLoginSuccess());
            assertEquals("qq_123456", MyConfig.getInstance().getPersonInfo().getName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void weiboSignInEndsSignedIn() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            // Same pattern for Weibo: uid wb-uid-654321 leads to the name wb_654321.
            SsoHandler.setNextAuth("wb-uid-654321", "wb-token-1", 7200);
            LoginActivity login = signIn(R.id.weibo);
            idleUntil(login::isFinishing);
            assertTrue(login.isFinishing());
            assertTrue(MyConfig.getInstance().getSystemConfig().getLoginSuccess());
            assertEquals("wb_654321", MyConfig.getInstance().getPersonInfo().getName());
        } finally {
            server.stop();
        }
    }

    /** WeChat gives a code; WXEntryActivity exchanges it for the openid at the WeChat API setting. */
    @Test
    public void wechatSignInEndsSignedIn() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            // The code exchange goes to the local server instead of the WeChat API default.
            MyConfig.getInstance().getSystemConfig().setWechatApiServer("http://127.0.0.1:" + server.getPort());
            SendAuth.Resp answer = new SendAuth.Resp();
            answer.token = "wx-code-1";
            WXAPIFactory.setNextResp(answer);
            LoginActivity login = signIn(R.id.wechat);
            idleUntil(login::isFinishing);
            assertTrue(login.isFinishing());
            // The openid comes from the wechat_oauth preferences, since the test does not choose
            // it.
            String openid = login.getSharedPreferences("wechat_oauth", 0).getString("openid", "");
            // Longer than six characters so the substring below is valid; the openid itself is the
            // failure message.
            assertTrue(openid, openid.length() > 6);
            // The name follows the same rule as QQ and Weibo: "wx_" plus the openid's last six
            // characters.
            assertEquals("wx_" + openid.substring(openid.length() - 6), MyConfig.getInstance().getPersonInfo().getName());
        } finally {
            server.stop();
        }
    }

    /** The user backs out of WeChat: the login screen stays, with WeChat's cancel message in its info bar. */
    @Test
    public void cancelledWechatSignInStaysOnLoginScreen() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            // No WeChat response is preset for this sign-in, and the login screen must stay open.
            LoginActivity login = signIn(R.id.wechat);
            assertFalse(login.isFinishing());
            // "取消微信授权登录" (WeChat sign-in cancelled), as WXEntryActivity writes it
            assertEquals("\u53d6\u6d88\u5fae\u4fe1\u6388\u6743\u767b\u5f55", infoBarText(login));
            assertFalse(MyConfig.getInstance().getSystemConfig().getLoginSuccess());
        } finally {
            server.stop();
        }
    }

    /** WeChat hands over a code the token server has already taken: the login screen stays, with the failure message. */
    @Test
    public void refusedWechatCodeStaysOnLoginScreen() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            String api = "http://127.0.0.1:" + server.getPort();
            MyConfig.getInstance().getSystemConfig().setWechatApiServer(api);
            // This direct exchange spends wx-code-2 before the sign-in, so the same code sent
            // later by WXEntryActivity is refused.
            HttpCore.get(api + "/sns/oauth2/access_token?appid=a&secret=s&code=wx-code-2&grant_type=authorization_code");
            SendAuth.Resp answer = new SendAuth.Resp();
            answer.token = "wx-code-2";
            WXAPIFactory.setNextResp(answer);
            LoginActivity login = signIn(R.id.wechat);
            assertFalse(login.isFinishing());
            // "微信授权登录失败" (WeChat sign-in failed), as WXEntryActivity writes it
            assertEquals("\u5fae\u4fe1\u6388\u6743\u767b\u5f55\u5931\u8d25", infoBarText(login));
            assertFalse(MyConfig.getInstance().getSystemConfig().getLoginSuccess());
        } finally {
            server.stop();
        }
    }

    /** Share from a run log: the screenshot is uploaded, and the link the server gives goes to Weibo with the picture. */
    @Test
    public void sharedRunLogReachesServer() throws Exception {
        BackendServer server = AppTestSupport.startServer();
        try {
            MyConfig config = MyConfig.getInstance();
            // A QQ login sent straight to the server sets the person info, whose id owns the run
            // log.
            String signIn = RequestSynthesizer.getInstance().getLoginByQQString("t", "share-openid");
            assertTrue(NetParse.getInstance().setLoginInfoByRequestResult(HttpCore.get(signIn)));
            RunLogInfo log = new RunLogInfo();
            log.setUid(config.getPersonInfo().getId());
            log.setStartTime(1400000000000L);
            log.setRunTime(600000);
            log.setDistance(2000);
            config.getDatabase().addRunLog(log);

            // The detail screen finds its log by the uid and startTime extras, which must match
            // the stored log.
            Intent intent = new Intent().putExtra("uid", log.getUid()).putExtra("startTime", log.getStartTime());
            RunLogDetailActivity detail = Robolectric.buildActivity(RunLogDetailActivity.class, intent).setup().get();
            detail.findViewById(R.id.btn_share).performClick();
            // The share dialog may appear only after background work, so the wait covers both its
            // showing and its Weibo option.
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_to_weibo) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_to_weibo).performClick();

            // The Weibo answer is preset after the share choice but before the helper that sends
            // the post is started.
            WeiboShareSDK.setNextResponse(WBConstants.ErrorCode.ERR_OK);
            IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
            ActivityController<AuthShareHelper> helper = startHelper(request);
            shadowOf(Looper.getMainLooper()).idle();
            // The helper's started intent is Weibo's reply and is delivered back to it through
            // newIntent.
            helper.newIntent(shadowOf(helper.get()).getNextStartedActivity()); // Weibo's answer
            handBack(detail, request, helper.get());
            assertEquals(detail.getString(R.string.errcode_success), infoBarText(detail));

            // The post checked is the last request recorded by WeiboShareSDK.
            WeiboMultiMessage post = WeiboShareSDK.sentRequests.get(WeiboShareSDK.sentRequests.size() - 1).multiMessage;
            // The link is taken as the text after the post's last space.
            String link = post.textObject.text.substring(post.textObject.text.lastIndexOf(' ') + 1);
            assertTrue(link, link.startsWith("http://127.0.0.1:" + server.getPort() + "/"));
            // The screenshot is read from the data folder, named uid_startTime.jpg.
            File shot = new File(config.getDataPath() + log.getUid() + "_" + log.getStartTime() + ".jpg");
            File fromServer = File.createTempFile("shared", ".jpg");
            try (InputStream shared = new URL(link).openStream()) {
                Files.copy(shared, fromServer.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The picture downloaded from the link must equal the screenshot byte for byte,
            // proving the upload reached the server unchanged.
            assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(fromServer.toPath()));
            // The post also carries the picture itself as non-empty image data.
            assertTrue(post.imageObject.imageData.length > 0);
        } finally {
            server.stop();
        }
    }
}
