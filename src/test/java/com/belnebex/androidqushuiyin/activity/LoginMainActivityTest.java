/*
 * Exercises the login chooser screen under Robolectric against a TestServer that returns a canned
 * JSON answer per path and records each request it receives. One-key login is driven by setting
 * the emulated phone number and clicking the one-key button. WeChat login is driven by building a
 * WXEntryActivity and feeding it a SendAuth response. Each outcome is checked through the
 * preferences read back with SharedPreferencesSettings, the latest toast, the next started
 * activity and whether the screen is finishing.
 */
package com.belnebex.androidqushuiyin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.TestServer;
import com.belnebex.androidqushuiyin.ZZApplication;
import com.belnebex.androidqushuiyin.util.PreventDoubleClickUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.umverify.listener.UMTokenResultListener;

import java.lang.reflect.Field;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginMainActivityTest {
    /**
     * User record embedded as userInfo in the successful login answers; its userCode "u9",
     * userPhone "13800000009" and gender "1" are the values the tests later expect to find in the
     * preferences.
     */
    private static final String USER = "{\"userCode\":\"u9\",\"userPhone\":\"13800000009\",\"userName\":\"n\","
            + "\"userUrl\":\"\",\"vipState\":\"0\",\"vipTime\":\"\",\"vipDay\":\"0\",\"gender\":\"1\",\"birthDay\":\"\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Wraps the test application so assertions read back the preference values the login flow
     * saved, such as "tokenid" and "userCode".
     */
    private final SharedPreferencesSettings sps = new SharedPreferencesSettings(app);

    /**
     * setup() runs the activity through create, start and resume and returns the live instance;
     * each call yields a new screen, which is why the failure test launches three of them.
     */
    private LoginMainActivity launch() {
        return Robolectric.buildActivity(LoginMainActivity.class).setup().get();
    }

    /**
     * Sets the line-one number that Robolectric's TelephonyManager shadow reports; passing null
     * leaves the device with no number, which the failure test uses to force the one-key fallback.
     */
    private void setNumber(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    /**
     * Plays back the WeChat auth callback: a freshly set-up WXEntryActivity receives a
     * SendAuth.Resp carrying the given errCode and code. The tests show errCode 0 storing the code
     * and broadcasting it, and -2 doing neither.
     */
    private void wxAnswers(int errCode, String code) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
    }

    @Test
    public void oneKeyLoginSendsTheSimTokenAndStoresTheUser() throws Exception {
        try (TestServer server = new TestServer()) {
            // The quick-login answer carries code "200", token "tk-1" and the USER record, which
            // together make up the success case.
            server.answer("/user/quickLogin", "{\"code\":\"200\",\"data\":{\"token\":\"tk-1\",\"userInfo\":" + USER + "}}");
            setNumber("13800000009");
            LoginMainActivity a = launch();
            a.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
            // The request completes asynchronously, so the test waits until the screen finishes
            // before it reads anything the request produced.
            TestServer.idleUntil(a::isFinishing);

            // The token posted to /user/quickLogin is URL-safe Base64 of a JSON object; decoding
            // it must give back the number set on the SIM, here 13800000009.
            String token = new JSONObject(server.last("/user/quickLogin").body).getString("token");
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(token), "UTF-8"));
            assertEquals("13800000009", payload.getString("phone"));
            // The answer's token goes to "tokenid", and the fields of userInfo are stored under
            // their own keys.
            assertEquals("tk-1", sps.getPreferenceValue("tokenid", ""));
            assertEquals("u9", sps.getPreferenceValue("userCode", ""));
            assertEquals("13800000009", sps.getPreferenceValue("userPhone", ""));
            assertEquals("1", sps.getPreferenceValue("gender", ""));
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void oneKeyFailuresFallBackCloseOrShowTheMessage() throws Exception {
        try (TestServer server = new TestServer()) {
            // With no phone number, one-key login fails locally: the screen toasts the fallback
            // message, starts LoginActivity and finishes.
            setNumber(null);
            LoginMainActivity a = launch();
            a.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
            TestServer.idleUntil(a::isFinishing);
            assertEquals("一键登录失败切换到其他登录方式", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());

            LoginMainActivity b = launch();
            // Reflection reaches the private mTokenResultListener so that onTokenFailed can be
            // called directly with code "700000"; for this code the screen closes without starting
            // any other screen.
            Field f = LoginMainActivity.class.getDeclaredField("mTokenResultListener");
            f.setAccessible(true);
            ((UMTokenResultListener) f.get(b)).onTokenFailed("{\"code\":\"700000\",\"msg\":\"x\"}");
            assertTrue(b.isFinishing());
            assertNull(shadowOf(b).getNextStartedActivity());

            // A "500" answer with a message makes the screen toast that message and stay open, and
            // it stores no token, so "tokenid" stays at its "" default.
            server.answer("/user/quickLogin", "{\"code\":\"500\",\"message\":\"令牌无效\"}");
            setNumber("13800000009");
            LoginMainActivity c = launch();
            c.findViewById(R.id.shanyan_view_bt_one_key_login).performClick();
            // The server call is asynchronous, so the test waits for the error toast rather than
            // for the screen to finish.
            TestServer.idleUntil(() -> "令牌无效".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("令牌无效", ShadowToast.getTextOfLatestToast());
            assertFalse(c.isFinishing());
            assertEquals("", sps.getPreferenceValue("tokenid", ""));
        }
    }

    @Test
    public void weChatAuthCodeLogsTheBoundUserIn() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/user/weChatCodeLogin",
                    "{\"code\":\"200\",\"data\":{\"isLogin\":true,\"token\":\"tk-wx\",\"userInfo\":" + USER + "}}");
            LoginMainActivity a = launch();
            a.findViewById(R.id.btn_weixin_login).performClick();
            // Before the agreement checkbox is ticked, the WeChat button only toasts the reminder
            // to accept both agreements.
            assertEquals("请勾选并阅读理解平台《用户协议》和《隐私协议》", ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.checkBox_check).performClick();
            // Clears the recorded toasts so that the null at the next assertion proves the second
            // click showed no toast.
            ShadowToast.reset();
            a.findViewById(R.id.btn_weixin_login).performClick();
            assertNull(ShadowToast.getTextOfLatestToast());

            // A successful callback saves the code under "code" in the "WX_SP" preferences and
            // sends a broadcast with the auth action, limited to this app's package.
            wxAnswers(0, "wx-code-1");
            assertEquals("wx-code-1", app.getSharedPreferences("WX_SP", Context.MODE_PRIVATE).getString("code", null));
            Intent sent = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals("com.ls.sjdtbz.authlogin", sent.getAction());
            assertEquals(app.getPackageName(), sent.getPackage());
            TestServer.idleUntil(a::isFinishing);
            // The code posted to /user/weChatCodeLogin is exactly the code the callback delivered.
            assertEquals("wx-code-1", new JSONObject(server.last("/user/weChatCodeLogin").body).getString("code"));
            assertEquals("tk-wx", sps.getPreferenceValue("tokenid", ""));
            assertEquals("13800000009", sps.getPreferenceValue("userPhone", ""));
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void weChatUnboundRegistersErrorsShowAndFailedAuthSendsNothing() throws Exception {
        try (TestServer server = new TestServer()) {
            // A callback with errCode -2 stores no code and sends no broadcast.
            wxAnswers(-2, "wx-denied");
            assertFalse(app.getSharedPreferences("WX_SP", Context.MODE_PRIVATE).contains("code"));
            assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

            // An answer with isLogin false marks an unbound WeChat account: the screen starts
            // WxRegisterActivity and finishes instead of logging the user in.
            server.answer("/user/weChatCodeLogin", "{\"code\":\"200\",\"data\":{\"isLogin\":false,"
                    + "\"userInfo\":{\"openId\":\"o-1\"},\"getAccessTime\":\"t1\",\"accessToken\":\"at\","
                    + "\"refreshToken\":\"rt\",\"expiresInTime\":\"7200\"}}");
            // The controller is kept so this instance can be destroyed after its checks, before
            // the next screen is launched.
            ActivityController<LoginMainActivity> ca = Robolectric.buildActivity(LoginMainActivity.class).setup();
            LoginMainActivity a = ca.get();
            wxAnswers(0, "wx-new");
            TestServer.idleUntil(a::isFinishing);
            Intent reg = shadowOf(a).getNextStartedActivity();
            assertEquals(WxRegisterActivity.class.getName(), reg.getComponent().getClassName());
            // Each extra is copied verbatim from the answer, so openId "o-1" and expiresInTime
            // "7200" come through as strings.
            assertEquals("o-1", reg.getStringExtra("openId"));
            assertEquals("t1", reg.getStringExtra("getAccessTime"));
            assertEquals("at", reg.getStringExtra("accessToken"));
            assertEquals("rt", reg.getStringExtra("refreshToken"));
            assertEquals("7200", reg.getStringExtra("expiresInTime"));
            assertEquals("", sps.getPreferenceValue("tokenid", ""));
            ca.destroy();

            server.answer("/user/weChatCodeLogin", "{\"code\":\"500\",\"message\":\"code无效\"}");
            LoginMainActivity b = launch();
            // An empty code is still sent. The "500" answer's message is toasted, the latest
            // dialog is no longer showing, and the screen stays open.
            wxAnswers(0, "");
            TestServer.idleUntil(() -> "code无效".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("code无效", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(b.isFinishing());
        }
    }

    @Test
    public void otherWaysAndLinksOpenTheirScreens() throws Exception {
        LoginMainActivity a = launch();
        // Both the password and SMS entries start their screen and finish this one.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        LoginMainActivity b = launch();
        b.findViewById(R.id.btn_sms).performClick();
        assertEquals(LoginSmsActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());

        LoginMainActivity c = launch();
        // The two agreement links open ProgressWebActivity with a title from string resources and
        // a URL from the ZZApplication constants, and they leave the chooser open.
        c.findViewById(R.id.tv_protocol).performClick();
        Intent web = shadowOf(c).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(c.getString(R.string.privacy_protocol_content1), web.getStringExtra("title"));
        assertEquals(ZZApplication.YhXieYi, web.getStringExtra("url"));
        c.findViewById(R.id.tv_protocol2).performClick();
        web = shadowOf(c).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(c.getString(R.string.privacy_protocol_content2), web.getStringExtra("title"));
        assertEquals(ZZApplication.YsXieYi, web.getStringExtra("url"));
        assertFalse(c.isFinishing());
        // iv_left acts as back and closes the chooser.
        c.findViewById(R.id.iv_left).performClick();
        assertTrue(c.isFinishing());
    }
}
