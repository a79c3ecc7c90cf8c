/*
 * Base class that holds the activity and the UMVerifyHelper for subclasses to configure; release
 * sets the helper's UI config back to null.
 */
package com.belnebex.androidqushuiyin.util.umengOneKey.config;

import android.app.Activity;

import com.umeng.umverify.UMVerifyHelper;

/**
 * 一键登录授权页配置：configAuthPage 在取 token 前交给 SDK，release 在登录结束后收回。
 */
public abstract class AuthPageConfig {
    protected Activity mActivity;
    protected UMVerifyHelper mAuthHelper;

    public AuthPageConfig(Activity activity, UMVerifyHelper authHelper) {
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    public abstract void configAuthPage();

    //授权页没有随页面恢复而变的内容
    public void onResume() {
    }

    public void release() {
        mAuthHelper.setAuthUIConfig(null);
    }
}
