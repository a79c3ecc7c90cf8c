/*
 * Checks app start against a TestServer that answers the banner list with one entry and serves a
 * small PNG for that entry's image. After launching MainActivity it expects the home fragment to
 * come first and waits until the banner's first child shows a drawable. It then verifies that the
 * list was fetched with POST and that the image was requested.
 */
package com.belnebex.androidqushuiyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnebex.androidqushuiyin.activity.MainActivity;
import com.belnebex.androidqushuiyin.fragment.HomeQiNiuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheHomeTabAndFillsTheBanner() throws Exception {
        try (TestServer server = new TestServer()) {
            // The image URL is plain http, so it goes through the proxy to the HTTP server, which
            // matches it by the path /b1.png alone.
            server.answer("/config/getBannerList", "{\"code\":\"200\",\"data\":[{\"id\":\"1\","
                    + "\"imgUrl\":\"http://img.example:8099/b1.png\",\"remarks\":\"r\",\"goContent\":\"\",\"goType\":\"6\"}]}")
                    .answer("/b1.png", 200, TestServer.png());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeQiNiuFragment);
            ViewGroup banner = activity.findViewById(R.id.banner);
            TestServer.idleUntil(() -> banner.getChildCount() > 0
                    && ((ImageView) banner.getChildAt(0)).getDrawable() != null);

            assertEquals("POST", server.last("/config/getBannerList").method);
            assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());
            assertNotNull(server.last("/b1.png"));
        }
    }
}
