/*
 * Gives the UMVerifyHelper a UI config with two privacy entries, each pairing text from a string
 * resource with a value held in ZZApplication; every other setting stays at the builder's default.
 */
package com.belnebex.androidqushuiyin.util.umengOneKey.config;

import android.app.Activity;

import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.ZZApplication;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

//授权页带上用户协议和隐私协议
public class BaseUIConfig extends AuthPageConfig {

    /**
     * Static factory that returns a new BaseUIConfig typed as its base class.
     */
    public static AuthPageConfig init(Activity activity, UMVerifyHelper authHelper) {
        return new BaseUIConfig(activity, authHelper);
    }

    public BaseUIConfig(Activity activity, UMVerifyHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage() {
        mAuthHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                .setAppPrivacyOne(mActivity.getString(R.string.privacy_protocol_content1), ZZApplication.YhXieYi)
                .setAppPrivacyTwo(mActivity.getString(R.string.privacy_protocol_content2), ZZApplication.YsXieYi)
                .create());
    }
}
