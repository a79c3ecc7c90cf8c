/*
 * Holds app-wide static settings, a static handle to the running Application, and a list of
 * activities that finishAll can close in one pass. getInstance returns null until onCreate has
 * run. Activities join the list only through addActivity.
 */
package com.belnebex.androidqushuiyin;

import android.app.Activity;
import android.app.Application;

import com.belnebex.androidqushuiyin.util.network.SealHttpAction;

import java.util.ArrayList;
import java.util.List;

public class ZZApplication extends Application {

    //平台标识、渠道、友盟 key：发布时填入真实值
    public static String platSign = "YOUR_PLAT_SIGN";
    public static String qudao = "YOUR_CHANNEL";
    public static String umeng_App_Key = "YOUR_UMENG_APP_KEY";
    public static String umeng_one_key_login = "YOUR_UMENG_ONE_KEY_LOGIN_SECRET";
    //用户协议、隐私协议
    public static String YhXieYi = SealHttpAction.BXC_PRE_BASE_URL + "/page/user_agreement.html";
    public static String YsXieYi = SealHttpAction.BXC_PRE_BASE_URL + "/page/privacy.html";
    //收费功能要求开通VIP
    public static boolean isShowAd = true;

    private static ZZApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ZZApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice, so finishAll calls finish
        // at most once per instance.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    //关闭已打开的全部页面
    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied after the loop so a later finishAll does not visit activities that
        // are already finished.
        activities.clear();
    }
}
