/*
 * Mounts HomeNewFragment by hand into MainActivity and checks its layout: the first label of the
 * text entry, the video entry, and a banner loaded from /config/getBannerList. The one banner item
 * has goType "6", and both that item and the video entry open UrlParse_GetVideoActivity.
 */
package com.belnebex.androidqushuiyin.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.TestServer;
import com.belnebex.androidqushuiyin.activity.MainActivity;
import com.belnebex.androidqushuiyin.activity.video.UrlParse_GetVideoActivity;
import com.belnebex.androidqushuiyin.util.PreventDoubleClickUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeNewFragmentTest {

    @Test
    public void oldHomeShowsItsLayoutAndOpensTheOldVideoParser() throws Exception {
        try (TestServer server = new TestServer()) {
            // The banner list holds one item with goType "6"; its image path is served by
            // TestServer as PNG bytes with status 200, so the banner can finish loading.
            server.answer("/config/getBannerList", "{\"code\":\"200\",\"data\":[{\"id\":\"1\",\"imgUrl\":"
                    + "\"http://img.example:8099/b.png\",\"remarks\":\"r\",\"goContent\":\"\",\"goType\":\"6\"}]}")
                    .answer("/b.png", 200, TestServer.png());
            // a saved state keeps MainActivity from adding its own home tab
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
            SharedPreferencesSettings sps = new SharedPreferencesSettings(activity);
            // A token and phone are stored before the fragment is added, so the user counts as
            // logged in for the clicks below.
            sps.setPreferenceValue("tokenid", "t");
            sps.setPreferenceValue("userPhone", "13800000000");
            // commitNow attaches the fragment synchronously, so its views can be found right away.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HomeNewFragment.newInstance("")).commitNow();
            ViewGroup text = activity.findViewById(R.id.ll_get_text);
            // The first child of ll_get_text is its label.
            assertEquals("去字幕", ((TextView) text.getChildAt(0)).getText().toString());

            // Waits out the double-click delay so the video entry click is not ignored.
            Thread.sleep(PreventDoubleClickUtil.MIN_CLICK_DELAY_TIME + 10);
            activity.findViewById(R.id.ll_get_video).performClick();
            assertEquals(UrlParse_GetVideoActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            ViewGroup banner = activity.findViewById(R.id.banner);
            // The banner list and image load asynchronously; the banner has a child only once they
            // have arrived.
            TestServer.idleUntil(() -> banner.getChildCount() > 0);
            Thread.sleep(PreventDoubleClickUtil.MIN_CLICK_DELAY_TIME + 10);
            banner.performClick();
            assertEquals(UrlParse_GetVideoActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
