/*
 * Drives ImagesResultFragment inside a Robolectric MainActivity, with two image items whose URLs a
 * local TestServer answers. host attaches the fragment and finds the grid, layout idles the main
 * looper and forces a fixed-size measure and layout so view holders exist, and cell and shown read
 * one bound row; all of these need host to have run first. login writes the preference values that
 * the save button's checks respond to, and albumRows counts matching MediaStore images, so a save
 * can be followed from the button to the album.
 */
package com.belnebex.androidqushuiyin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.TestServer;
import com.belnebex.androidqushuiyin.activity.LoginMainActivity;
import com.belnebex.androidqushuiyin.activity.MainActivity;
import com.belnebex.androidqushuiyin.activity.VipPayActivity;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;
import com.belnebex.androidqushuiyin.util.entity.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagesResultFragmentTest {
    /**
     * The fragment is handed this same list, so a tap's selection shows up in these objects
     * (checked at 95); JUnit makes a new test instance for each test, so no selection carries
     * over.
     */
    private final List<ImageItem> images = Arrays.asList(
            new ImageItem("http://img.example:8099/a.png"), new ImageItem("http://img.example:8099/b.png"));
    private MainActivity activity;
    private RecyclerView rv;

    private void host() {
        ImagesResultFragment fragment = new ImagesResultFragment();
        fragment.setImages(images);
        activity = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
        // commitNow creates the fragment's view at once, so findViewById on the next line can
        // already find the grid.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitNow();
        rv = activity.findViewById(R.id.rv_images);
        layout();
    }

    private void layout() {
        // Idling first runs posted work such as adapter updates; the explicit 720×1200 measure and
        // layout then make the RecyclerView bind its rows, without which
        // findViewHolderForAdapterPosition gives null and cell throws.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1200);
    }

    private View cell(int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean shown(int position) {
        return ((ImageView) cell(position).findViewById(R.id.iv_image)).getDrawable() != null;
    }

    private int albumRows() {
        // In SQL LIKE the underscore matches any one character, so the pattern counts every image
        // whose display name has at least one character before b.png.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"%_b.png"}, null)) {
            return c.getCount();
        }
    }

    private void login(String vipState) {
        SharedPreferencesSettings sps = new SharedPreferencesSettings(activity);
        sps.setPreferenceValue("tokenid", "t");
        sps.setPreferenceValue("userPhone", "13800000000");
        sps.setPreferenceValue("vipState", vipState);
    }

    @Test
    public void gridShowsImagesATapSelectsAndVipSavesTheSelectionToTheAlbum() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/a.png", 200, TestServer.png()).answer("/b.png", 200, TestServer.png());
            host();
            assertEquals(2, rv.getChildCount());
            TestServer.idleUntil(() -> shown(0) && shown(1));
            assertTrue(shown(0) && shown(1));

            // layout is run again after the tap so the rebound rows are read, not the ones drawn
            // before the click.
            cell(1).performClick();
            layout();
            assertTrue(images.get(1).isSelected());
            assertFalse(images.get(0).isSelected());
            assertEquals(View.VISIBLE, cell(1).findViewById(R.id.tv_selected).getVisibility());
            assertEquals(View.GONE, cell(0).findViewById(R.id.tv_selected).getVisibility());

            login("1");
            // Requests from the initial grid load are counted here so the check at 107 looks only
            // at what the save fetched.
            int seen = server.requests.size();
            activity.findViewById(R.id.btn_save).performClick();
            // The dialog is read as soon as the click returns, before the album row is awaited, so
            // it must be up without waiting for the saved file.
            assertEquals("图片下载完成，已保存到手机相册",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            TestServer.idleUntil(() -> albumRows() > 0);
            // Exactly one matching row: the selected image was written to the album once.
            assertEquals(1, albumRows());
            assertTrue(server.requests.subList(seen, server.requests.size()).stream()
                    .anyMatch(r -> r.path.equals("/b.png")));
        }
    }

    @Test
    public void saveAsksForLoginThenVipThenASelection() throws Exception {
        host();
        // Only a token is stored, yet the login screen still opens, so the login check needs more
        // than tokenid; login below also stores the phone.
        new SharedPreferencesSettings(activity).setPreferenceValue("tokenid", "t");
        View save = activity.findViewById(R.id.btn_save);
        save.performClick();
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login("0");
        save.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开通会员解锁功能", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog button clicks reach their listener through a posted message, so the looper
        // is idled before looking for the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login("1");
        save.performClick();
        assertEquals("请选择您要保存的图片", ShadowToast.getTextOfLatestToast());
    }
}
