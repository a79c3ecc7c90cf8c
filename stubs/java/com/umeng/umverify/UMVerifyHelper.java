// Stand-in for UMVerify one-key login (not served here): only the members this app calls.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * One-key login helper. Instead of a carrier round trip, the token is built from the SIM's own
 * number (read through TelephonyManager) plus a random nonce; no auth page is drawn.
 */
public class UMVerifyHelper {
    private static final String CODE_TOKEN_SUCCESS = "600000";
    private static final String CODE_TOKEN_FAILED = "600011";
    // "获取token成功" / "获取token失败：未读取到本机号码"
    private static final String MSG_TOKEN_SUCCESS = "获取token成功";
    private static final String MSG_NO_NUMBER =
            "获取token失败：未读取到本机号码";

    private static UMVerifyHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile UMTokenResultListener listener;
    private volatile String authSDKInfo;
    private volatile UMAuthUIConfig authUIConfig;

    private UMVerifyHelper() {
    }

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secretInfo) {
        this.authSDKInfo = secretInfo;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        this.authUIConfig = config;
    }

    /**
     * Answers later on the main thread through the current listener. The timeout is accepted for
     * the caller's sake; reading the local number does not wait on anything.
     */
    public void getLoginToken(Context context, int timeout) {
        final Context ctx = context.getApplicationContext();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(readLineNumber(ctx));
            }
        });
    }

    // The auth page is not drawn by this stand-in, so there is nothing to close.
    public void quitLoginPage() {
    }

    private void deliver(String number) {
        UMTokenResultListener current = listener;
        if (current == null) {
            return;
        }
        try {
            JSONObject answer = new JSONObject();
            if (TextUtils.isEmpty(number)) {
                answer.put("code", CODE_TOKEN_FAILED);
                answer.put("msg", MSG_NO_NUMBER);
                current.onTokenFailed(answer.toString());
            } else {
                answer.put("code", CODE_TOKEN_SUCCESS);
                answer.put("msg", MSG_TOKEN_SUCCESS);
                answer.put("token", buildToken(number));
                current.onTokenSuccess(answer.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String buildToken(String number) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("phone", number);
        payload.put("nonce", UUID.randomUUID().toString());
        byte[] bytes = payload.toString().getBytes(Charset.forName("UTF-8"));
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String readLineNumber(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
