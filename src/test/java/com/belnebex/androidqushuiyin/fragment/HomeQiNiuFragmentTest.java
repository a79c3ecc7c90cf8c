/*
 * Covers the default home tab that MainActivity adds itself: banner taps that check login and then
 * dispatch on goType, and tool entries that check login and VIP. Login is simulated by writing
 * "tokenid" and "userPhone", and VIP by setting "vipState" to "1". The image-text and speech
 * entries open their screens even for a user who is not logged in.
 */
package com.belnebex.androidqushuiyin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.TestServer;
import com.belnebex.androidqushuiyin.activity.LoginMainActivity;
import com.belnebex.androidqushuiyin.activity.MainActivity;
import com.belnebex.androidqushuiyin.activity.ProgressWebActivity;
import com.belnebex.androidqushuiyin.activity.VipPayActivity;
import com.belnebex.androidqushuiyin.activity.audio.AudioRecognizerActivity;
import com.belnebex.androidqushuiyin.activity.image.ImageOcrActivity;
import com.belnebex.androidqushuiyin.activity.video.RotationActivity;
import com.belnebex.androidqushuiyin.activity.video.UrlParse_GetVideoNewActivity;
import com.belnebex.androidqushuiyin.activity.video.VideoCutActivity;
import com.belnebex.androidqushuiyin.util.PreventDoubleClickUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeQiNiuFragmentTest {
    /**
     * Shares the application's preference store with the activity, so login() and the VIP flag
     * take effect without restarting the activity.
     */
    private final SharedPreferencesSettings sps = new SharedPreferencesSettings(RuntimeEnvironment.getApplication());

    private void login() {
        sps.setPreferenceValue("tokenid", "t1");
        sps.setPreferenceValue("userPhone", "13800000000");
    }

    /** Reloads the home tab's banner as a one-entry list, taps it, returns what it started. */
    private Intent tapBanner(TestServer server, MainActivity activity, String goType, String goContent) throws Exception {
        // goType and goContent are spliced into the one banner item, and "标题" as remarks becomes
        // the web page title.
        server.answer("/config/getBannerList", "{\"code\":\"200\",\"data\":[{\"id\":\"1\",\"imgUrl\":"
                + "\"http://img.example:8099/b.png\",\"remarks\":\"标题\",\"goContent\":\"" + goContent
                + "\",\"goType\":\"" + goType + "\"}]}");
        ViewGroup banner = activity.findViewById(R.id.banner);
        // The previous first child is kept so the wait below can tell the reloaded banner from the
        // one already shown.
        View old = banner.getChildAt(0);
        ((HomeQiNiuFragment) activity.getSupportFragmentManager().getFragments().get(0)).doStart();
        TestServer.idleUntil(() -> banner.getChildCount() > 0 && banner.getChildAt(0) != old);
        Thread.sleep(PreventDoubleClickUtil.MIN_CLICK_DELAY_TIME + 10);
        banner.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits out the double-click delay, clicks the view and returns the next started intent, or
     * null if the click started nothing.
     */
    private Intent click(MainActivity activity, int id) throws Exception {
        Thread.sleep(PreventDoubleClickUtil.MIN_CLICK_DELAY_TIME + 10);
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bannerTapNeedsLoginThenDispatchesOnGoType() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Before login, a banner tap opens LoginMainActivity whatever its goType.
            assertEquals(LoginMainActivity.class.getName(),
                    tapBanner(server, home, "1", "http://page.example/a").getComponent().getClassName());
            login();
            // goType "1" opens ProgressWebActivity with the remarks as title and goContent as url.
            Intent web = tapBanner(server, home, "1", "http://page.example/a");
            assertEquals(ProgressWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("标题", web.getStringExtra("title"));
            assertEquals("http://page.example/a", web.getStringExtra("url"));
            // goType "2" hands goContent to an ACTION_VIEW intent, and goType "3" builds a store
            // details URI from the package name in goContent, with no target package set.
            Intent view = tapBanner(server, home, "2", "http://page.example/b");
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://page.example/b", view.getDataString());
            Intent market = tapBanner(server, home, "3", "com.example.app");
            assertEquals("market://details?id=com.example.app", market.getDataString());
            assertNull(market.getPackage());
            // goType "6" ignores goContent and opens UrlParse_GetVideoNewActivity.
            assertEquals(UrlParse_GetVideoNewActivity.class.getName(),
                    tapBanner(server, home, "6", "").getComponent().getClassName());
        }
    }

    @Test
    public void toolEntriesCheckLoginAndVipButOcrAndSpeechOpenForAll() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Image text and speech entries open their screens without login; rotation first sends
            // the user to LoginMainActivity.
            assertEquals(ImageOcrActivity.class.getName(),
                    click(activity, R.id.ll_get_image_text).getComponent().getClassName());
            assertEquals(AudioRecognizerActivity.class.getName(),
                    click(activity, R.id.ll_tools_speek).getComponent().getClassName());
            assertEquals(LoginMainActivity.class.getName(),
                    click(activity, R.id.bt_rotation).getComponent().getClassName());
            login();
            assertEquals(RotationActivity.class.getName(),
                    click(activity, R.id.bt_rotation).getComponent().getClassName());

            // Logged in but not VIP, the split entry starts nothing and shows the VIP dialog; its
            // positive button, after the looper is idled, opens VipPayActivity.
            assertNull(click(activity, R.id.bt_split));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("开通VIP会员，解锁功能",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(VipPayActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // With "vipState" set to "1", the same entry opens VideoCutActivity.
            sps.setPreferenceValue("vipState", "1");
            assertEquals(VideoCutActivity.class.getName(),
                    click(activity, R.id.bt_split).getComponent().getClassName());
        }
    }
}
