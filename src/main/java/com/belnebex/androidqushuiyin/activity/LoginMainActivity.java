/*
 * Runs the login screen, which offers one-key phone login through the UMVerify SDK, WeChat
 * authorization, or a handoff to the password and SMS login screens. A click on the one-key button
 * configures the SDK's auth page and asks for a token, and mTokenResultListener passes a
 * successful token to getResultWithToken. That method fires request with the one-key code. For
 * WeChat, an auth request is sent, and a later broadcast makes getAccessToken read the saved code
 * and fire the WeChat request. doInBackground maps each request code to a network call using
 * values held in fields, and onSuccess parses the JSON reply, saves the token and user fields
 * through SharedPreferencesSettings, and leaves the screen.
 */
package com.belnebex.androidqushuiyin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.ZZApplication;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.util.log.Logger;
import com.belnebex.androidqushuiyin.util.network.SealHttpAction;
import com.belnebex.androidqushuiyin.util.network.http.HttpException;
import com.belnebex.androidqushuiyin.util.umengOneKey.config.AuthPageConfig;
import com.belnebex.androidqushuiyin.util.umengOneKey.config.BaseUIConfig;
import com.belnebex.androidqushuiyin.widgets.DialogMaker;

import org.json.JSONObject;

//登录入口
public class LoginMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_base_title;

    private ImageView iv_left;

    /**
     * Exceptions from finishing activities or starting this one are printed and swallowed, so a
     * caller never sees a failure.
     */
    public static void start(Context mContext) {
        try {
            Intent intent = new Intent(mContext, LoginMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This runs before startActivity, so a login screen already open is finished and not
            // reused by CLEAR_TOP/SINGLE_TOP. The new instance adds itself to the application's
            // list in its own onCreate.
            ZZApplication.getInstance().finishAll();
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set first by sdkInit with the activity context, then replaced in oneKeyLogin by an instance
     * built from the application context with the same listener.
     */
    private UMVerifyHelper mPhoneNumberAuthHelper;
    /**
     * Built in onCreate from the helper, resumed in onResume, and released after a successful
     * token or any failed token callback.
     */
    private AuthPageConfig mUIConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        // Registering here lets a later call to start close this screen through finishAll.
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();
        setStatusBarMode(LoginMainActivity.this, true);//设置状态栏黑色字体
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText("选择登录方式");
        initView();
        findViewById(R.id.iv_left).setOnClickListener(this);
        initListener();
        // Must be set before any reply reaches onSuccess, which writes every user field through
        // it.
        sps = new SharedPreferencesSettings(this);
        // Order matters: sdkInit assigns mPhoneNumberAuthHelper, which the next line hands to
        // BaseUIConfig.init; swapping them would pass null.
        sdkInit();
        mUIConfig = BaseUIConfig.init(LoginMainActivity.this, mPhoneNumberAuthHelper);
        // Sent with the one-key login request; it is an empty string when the version name can't
        // be read.
        versionId = getAppVersionName(this);
        //微信登录按钮
        btn_weixin_login = findViewById(R.id.btn_weixin_login);
        btn_weixin_login.setOnClickListener(this);
        //微信登录拿到code之后将code获取成access_token的广播
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ls.sjdtbz.authlogin");
        // On API 33 and above the export flag is passed, and RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiveBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiveBroadCast, intentFilter);
        }
        checkBox_check = findViewById(R.id.checkBox_check);
        // Only the WeChat button checks this flag; the other login buttons ignore it.
        checkBox_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isAgree = isChecked;
            }
        });
        tv_protocol = findViewById(R.id.tv_protocol);
        tv_protocol.setOnClickListener(this);
        tv_protocol2 = findViewById(R.id.tv_protocol2);
        tv_protocol2.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, which always runs first, so the receiver is
        // registered here.
        unregisterReceiver(receiveBroadCast);
    }


    /*
   微信授权成功后拿到code要发送给后台,后台会获取access_token
    */
    public void getAccessToken() {
        // The broadcast intent is ignored, so the code comes only from this preference; if the key
        // is absent, an empty string is sent to the server.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("WX_SP", Context.MODE_PRIVATE);
        wxAuthCode = prefs.getString("code", "");
        showLoadingDialog("请稍后..");
        // doInBackground takes no payload, so the code travels to it through the wxAuthCode field.
        request(SealHttpAction.REQUEST_CODE_WECHAT_LOGIN);
    }

    public void sdkInit() {
        // The listener field is initialised when the object is constructed, so it is already
        // non-null when onCreate calls this.
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(this, mTokenResultListener);//传入context上下文和mTokenResultListener监听类
        mPhoneNumberAuthHelper.setAuthSDKInfo(ZZApplication.umeng_one_key_login);//设置认证SDK信息
    }

    private void oneKeyLogin() {
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(getApplicationContext(), mTokenResultListener);
        mUIConfig.configAuthPage();
        // The token request waits at most 5000 ms before the SDK reports a result.
        getLoginToken(5000);
    }

    /**
     * 获取登录的token
     */
    public void getLoginToken(int timeOut) {
        // The spinner is shown after the request starts; each listener callback hides it again.
        mPhoneNumberAuthHelper.getLoginToken(this, timeOut);
        showLoadingDialog("正在唤起授权页");
    }

    private UMTokenResultListener mTokenResultListener = new UMTokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            // Both checks are independent: the "600001" code only logs that the auth page opened,
            // "600000" forwards the token, and any other code does nothing beyond hiding the
            // spinner.
            hideLoadingDialog();
            try {
                UMTokenRet umTokenRet = UMTokenRet.fromJson(s);
                if ("600001".equals(umTokenRet.getCode())) {
                    Log.e("xxx", "唤起授权页成功：" + s);
                }
                if ("600000".equals(umTokenRet.getCode())) {
                    Log.e("xxx", "获取token成功");
                    getResultWithToken(umTokenRet.getToken());
                    // Released only on the token branch, so the config stays in use after the
                    // auth-page callback.
                    mUIConfig.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTokenFailed(String s) {
            // The SDK page is closed before the code is parsed, so it is gone on every failure
            // path.
            Log.e("xxx", "获取token失败：" + s);
            hideLoadingDialog();
            mPhoneNumberAuthHelper.quitLoginPage();
            try {
                UMTokenRet umTokenRet = UMTokenRet.fromJson(s);
                // A "700000" code just closes this screen, while any other code falls back to
                // LoginActivity with a toast.
                if ("700000".equals(umTokenRet.getCode())) {
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "一键登录失败切换到其他登录方式", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoginMainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the config is released even when the failure JSON can't be
            // parsed and the screen stays open.
            mUIConfig.release();
        }
    };

    //登录获取token，然后将token传给后台
    private String oneKeyLoginToken;

    /**
     * The token is kept in a field because doInBackground receives only the request code and an
     * id.
     */
    public void getResultWithToken(String token) {
        oneKeyLoginToken = token;
        request(SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN);
    }

    private SharedPreferencesSettings sps;
    //获取微信的token，将code发给后台
    private String wxAuthCode;
    private String versionId;

    private IWXAPI api;

    /**
     * One dialog is created lazily and reused; later calls only change its message and show it
     * again.
     */
    public void showLoadingDialog(String msg) {
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    private ProgressDialog mProgressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // mUIConfig is assigned in onCreate, which always runs before the first onResume.
        mUIConfig.onResume();
    }

    private void handleMaterialStatusBar() {
        // Below API 21 the window is left unchanged; from 21 the translucent flag is cleared so
        // the status bar colour can be set to white.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
    }

    public static void setStatusBarMode(Activity mActivity, boolean useBlackIcon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = mActivity.getWindow();
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Only the light-status-bar bit is changed and the other visibility bits are kept;
                // for example, vis 0 with useBlackIcon becomes SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                // and passing false clears just that bit again.
                int vis = decorView.getSystemUiVisibility();
                if (useBlackIcon) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * The button that starts one-key login through oneKeyLogin.
     */
    private Button shanyan_view_bt_one_key_login;
    private Button btn_login;

    private Button btn_sms;

    private Button btn_weixin_login;//微信登录
    private ReceiveBroadCast receiveBroadCast; //接收微信登录code的广播


    private TextView tv_protocol, tv_protocol2;

    /**
     * Starts false, so WeChat login stays blocked until the checkbox is ticked.
     */
    private boolean isAgree = false;

    private CheckBox checkBox_check;

    private void initView() {
        shanyan_view_bt_one_key_login = findViewById(R.id.shanyan_view_bt_one_key_login);
        btn_login = findViewById(R.id.btn_login);
        iv_left = findViewById(R.id.iv_left);
        btn_sms = findViewById(R.id.btn_sms);
    }


    private void initListener() {
        iv_left.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        shanyan_view_bt_one_key_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_weixin_login:
                // The agreement check applies only to WeChat login; the one-key, password and SMS
                // buttons go ahead without it.
                if (!isAgree) {
                    Toast.makeText(LoginMainActivity.this, "请勾选并阅读理解平台《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
                    return;
                }
                weChatAuthLogin();
                break;
            case R.id.btn_login:
                // The password and SMS buttons both open their screen and finish this one, so back
                // navigation doesn't return here.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.btn_sms:
                startActivity(new Intent(this, LoginSmsActivity.class));
                finish();
                break;
            case R.id.shanyan_view_bt_one_key_login:
                oneKeyLogin();
                break;
            case R.id.tv_protocol:
                ProgressWebActivity.start(LoginMainActivity.this, getString(R.string.privacy_protocol_content1), ZZApplication.YhXieYi);
                break;
            case R.id.tv_protocol2:
                ProgressWebActivity.start(LoginMainActivity.this, getString(R.string.privacy_protocol_content2), ZZApplication.YsXieYi);
                break;
        }
    }

    //微信登录
    private void weChatAuthLogin() {
        // The WeChat API object is created on the first click and reused for later requests.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(LoginMainActivity.this, "YOUR_WECHAT_APP_ID", true);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login_duzun";
        // The authorization result does not come back to this method; the login goes on only when
        // the broadcast reaches ReceiveBroadCast.
        api.sendReq(req);
    }

    //接收微信登录授权成功后将code传给后台的广播
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are not read; any broadcast with the registered action starts
            // the WeChat code request.
            getAccessToken();
        }

    }


    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // The one-key token and WeChat code requests must match the cases in onSuccess.
        // Any other code returns null.
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN:
                // The one-key request sends the platform sign, the SDK token, the app key and the
                // version name, all read from fields or static values.
                return action.quickLogin(ZZApplication.platSign, oneKeyLoginToken, ZZApplication.umeng_App_Key, versionId);
            case SealHttpAction.REQUEST_CODE_WECHAT_LOGIN:
                return action.weChatCodeLogin(wxAuthCode, ZZApplication.platSign);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Both dialogs are dismissed before the null check, so a null result still clears the
        // spinner.
        DialogMaker.dismissProgressDialog();
        hideLoadingDialog();
        if (result == null)
            return;
        switch (requestCode) {
            case SealHttpAction.REQUEST_CODE_ONE_KEY_LOGIN:
                try {
                    String response = (String) result;
                    // A reply without "code", or with "200" but no "data", "token" or "userInfo",
                    // throws a JSONException that is caught and printed, so the user sees no
                    // message.
                    JSONObject object = new JSONObject(response);


                    String code = object.getString("code");
                    //返回成功，获取token，然后将所有用户信息存储到本地，实现自动登录
                    if (code.equals("200")) {
                        JSONObject data = object.getJSONObject("data");

                        String token = data.getString("token");
                        JSONObject userInfo = data.getJSONObject("userInfo");
                        // optString gives an empty string for an absent field, so missing user
                        // details are stored as empty strings, not skipped.
                        String userCode = userInfo.optString("userCode");
                        String userPhone = userInfo.optString("userPhone");
                        String userName = userInfo.optString("userName");
                        String userUrl = userInfo.optString("userUrl");
                        String vipState = userInfo.optString("vipState");
                        String vipTime = userInfo.optString("vipTime");
                        String vipDay = userInfo.optString("vipDay");
                        String gender = userInfo.optString("gender");
                        String birthDay = userInfo.optString("birthDay");
                        sps.setPreferenceValue("tokenid", token);
                        sps.setPreferenceValue("userCode", userCode);
                        sps.setPreferenceValue("userPhone", userPhone);
                        sps.setPreferenceValue("userName", userName);
                        sps.setPreferenceValue("userUrl", userUrl);
                        sps.setPreferenceValue("vipState", vipState);
                        sps.setPreferenceValue("vipTime", vipTime);
                        sps.setPreferenceValue("vipDay", vipDay);
                        sps.setPreferenceValue("gender", gender);
                        sps.setPreferenceValue("birthDay", birthDay);
                        // The SDK's auth page is closed before this screen finishes, so neither
                        // stays on screen.
                        mPhoneNumberAuthHelper.quitLoginPage();
                        finish();
                        Toast.makeText(LoginMainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    } else {
                        //返回不成功，弹出message信息
                        Toast.makeText(LoginMainActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SealHttpAction.REQUEST_CODE_WECHAT_LOGIN:
                try {
                    String response = (String) result;
                    JSONObject object = new JSONObject(response);
                    String code = object.getString("code");
                    //返回200，去获取isLogin是否登录，登录执行登录操作，未登录跳转至微信手机号注册页面
                    if (code.equals("200")) {
                        JSONObject data = object.getJSONObject("data");
                        // getBoolean throws when "isLogin" is missing, which ends handling in the
                        // catch block without a toast.
                        boolean isLogin = data.getBoolean("isLogin");
                        //登录
                        if (isLogin) {
                            // Stores the same preference keys as the one-key branch, so later
                            // screens read both login types the same way.
                            JSONObject userInfo = data.getJSONObject("userInfo");
                            String userCode = userInfo.optString("userCode");
                            String userPhone = userInfo.optString("userPhone");
                            String userName = userInfo.optString("userName");
                            String userUrl = userInfo.optString("userUrl");
                            String vipState = userInfo.optString("vipState");
                            String vipTime = userInfo.optString("vipTime");
                            String vipDay = userInfo.optString("vipDay");
                            String gender = userInfo.optString("gender");
                            String birthDay = userInfo.optString("birthDay");
                            String token = data.getString("token");
                            sps.setPreferenceValue("tokenid", token);
                            sps.setPreferenceValue("userCode", userCode);
                            sps.setPreferenceValue("userPhone", userPhone);
                            sps.setPreferenceValue("userName", userName);
                            sps.setPreferenceValue("userUrl", userUrl);
                            sps.setPreferenceValue("vipState", vipState);
                            sps.setPreferenceValue("vipTime", vipTime);
                            sps.setPreferenceValue("vipDay", vipDay);
                            sps.setPreferenceValue("gender", gender);
                            sps.setPreferenceValue("birthDay", birthDay);
                            Toast.makeText(LoginMainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // For an account that isn't registered yet, the openId and WeChat
                            // token fields go to WxRegisterActivity as string extras; if any
                            // required field is missing, getString throws and no navigation
                            // happens.
                            JSONObject userInfo = data.getJSONObject("userInfo");
                            String openId = userInfo.optString("openId");
                            String getAccessTime = data.getString("getAccessTime");
                            String accessToken = data.getString("accessToken");
                            String refreshToken = data.getString("refreshToken");
                            String expiresInTime = data.getString("expiresInTime");
                            Intent intent = new Intent(this, WxRegisterActivity.class);
                            intent.putExtra("openId", openId);
                            intent.putExtra("getAccessTime", getAccessTime);
                            intent.putExtra("accessToken", accessToken);
                            intent.putExtra("refreshToken", refreshToken);
                            intent.putExtra("expiresInTime", expiresInTime);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // A code other than "200" shows the server's message; if "message" is also
                        // missing, the exception is caught and nothing is shown.
                        Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
                default:
                    break;
        }
    }


    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        // No message is shown on failure; the dialogs and the SDK page are closed, and any
        // exception from that is printed.
        try {
            DialogMaker.dismissProgressDialog();
            hideLoadingDialog();
            mPhoneNumberAuthHelper.quitLoginPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the package lookup fails or the version name is null or empty,
     * never null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

}
