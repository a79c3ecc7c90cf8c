/*
 * Drives the picture-to-text screen through the full chain: a bottom sheet of three recognition
 * modes, the system content picker, an upload to /file/uploadFile, then a recognition call to
 * /peiyin/aliOCR, both answered by TestServer. The file URL returned by the upload becomes imgUrl
 * in the OCR request, and the recognised text lands in tv_txt, which the copy button puts on the
 * clipboard. The tests cover the VIP path, the VIP dialog for other users, and mode "1" result
 * joining along with its error toasts.
 */
package com.belnebex.androidqushuiyin.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.TestServer;
import com.belnebex.androidqushuiyin.activity.VipPayActivity;
import com.belnebex.androidqushuiyin.util.PreventDoubleClickUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageOcrActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ImageOcrActivity open() {
        return Robolectric.buildActivity(ImageOcrActivity.class).setup().get();
    }

    /** Taps the picture area and then the sheet's item named item; returns the sheet's items. */
    private List<String> pickMode(ImageOcrActivity activity, String item) throws Exception {
        // The picture area sits behind the double-click guard, so the method waits out its delay
        // before clicking.
        Thread.sleep(PreventDoubleClickUtil.MIN_CLICK_DELAY_TIME + 10);
        activity.findViewById(R.id.rl_tip_select_image).performClick();
        // The sheet is the latest dialog; its lLayout_content holds one TextView per mode, in
        // display order.
        LinearLayout content = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView view = (TextView) content.getChildAt(i);
            items.add(view.getText().toString());
            // Every label is still collected after the match is clicked, so the returned list
            // always holds the whole sheet.
            if (item.equals(view.getText().toString())) {
                view.performClick();
            }
        }
        return items;
    }

    /**
     * Writes TestServer's PNG bytes into the cache as a.png, giving the picker result a real file.
     * Its name is what later appears in the multipart upload.
     */
    private File png() throws Exception {
        File file = new File(app.getCacheDir(), "a.png");
        Files.write(file.toPath(), TestServer.png());
        return file;
    }

    private String text(Activity activity) {
        return ((EditText) activity.findViewById(R.id.tv_txt)).getText().toString();
    }

    @Test
    public void vipPicksPictureUploadsItAndShowsAndCopiesItsText() throws Exception {
        // VIP status and the storage and camera permissions are set up front, so choosing a mode
        // goes straight to the picker.
        new SharedPreferencesSettings(app).setPreferenceValue("vipState", "1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        try (TestServer server = new TestServer()) {
            server.answer("/file/uploadFile", "{\"code\":200,\"data\":[{\"fileUrl\":\"https://upload.example:8099/files/a.png\"}]}")
                    .answer("/peiyin/aliOCR", "{\"code\":200,\"data\":{\"content\":\"识别的文字\"}}");
            ImageOcrActivity activity = open();
            // Picking the second entry, the general mode, is what later sends mode "2" in the OCR
            // request.
            assertEquals(Arrays.asList("手写文字识别", "通用文字识别", "全文识别高精准版"),
                    pickMode(activity, "通用文字识别"));
            // The picker is an ACTION_GET_CONTENT request with request code 1, the same code the
            // mode "1" test passes when it calls onActivityResult directly.
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            assertEquals(1, picker.requestCode);

            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(png())));
            // Upload and recognition run asynchronously, so the test waits until tv_txt is no
            // longer empty.
            TestServer.idleUntil(() -> !text(activity).isEmpty());

            assertEquals("识别的文字", text(activity));
            TestServer.Request upload = server.last("/file/uploadFile");
            // Upload and recognition go to two different hosts; the message argument prints the
            // actual upload URI if this check fails.
            assertTrue(upload.uri, upload.uri.startsWith("https://upload.example:8099/"));
            assertTrue(server.last("/peiyin/aliOCR").uri.startsWith("https://ocr.example:8099/"));
            assertEquals("POST", upload.method);
            // The upload is a multipart POST whose part named "file" carries the filename a.png.
            assertTrue(upload.contentType.startsWith("multipart/form-data"));
            assertTrue(upload.body.contains("name=\"file\"; filename=\"a.png\""));
            JSONObject ocr = new JSONObject(server.last("/peiyin/aliOCR").body);
            // The fileUrl from the upload answer's first data entry is passed on unchanged as
            // imgUrl.
            assertEquals("https://upload.example:8099/files/a.png", ocr.getString("imgUrl"));
            assertEquals("2", ocr.getString("mode"));

            activity.findViewById(R.id.btn_copy).performClick();
            assertEquals("识别的文字", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                    .getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void notVipGetsTheVipDialogAndEmptyTextIsNotCopied() throws Exception {
        ImageOcrActivity activity = open();
        // For a non-VIP user, picking any mode shows an AlertDialog with the VIP unlock message
        // instead of opening the picker.
        pickMode(activity, "手写文字识别");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("开通VIP会员，解锁功能",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action only takes effect once the main looper is idled, so the
        // test drains it before checking for VipPayActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipPayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_copy).performClick();
        assertEquals("可复制的内容为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeOneJoinsResultTextsAndErrorsShowAsToasts() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/file/uploadFile", "{\"code\":200,\"data\":[{\"fileUrl\":\"https://upload.example:8099/files/a.png\"}]}")
                    .answer("/peiyin/aliOCR", "{\"code\":200,\"data\":{\"data\":{\"results\":"
                            + "[{\"text\":\"第一行\"},{\"text\":\"第二行\"}]}}}");
            ImageOcrActivity activity = open();
            // Sets the mode field directly and calls onActivityResult with request code 1, which
            // skips the sheet and the picker.
            activity.mode = "1";
            Intent picked = new Intent().setData(Uri.fromFile(png()));
            activity.onActivityResult(1, Activity.RESULT_OK, picked);
            TestServer.idleUntil(() -> !text(activity).isEmpty());
            // In mode "1" the texts in data.data.results are concatenated with no separator, so
            // "第一行" and "第二行" become "第一行第二行".
            assertEquals("第一行第二行", text(activity));

            // A recognition answer with code 500 shows its message as a toast.
            server.answer("/peiyin/aliOCR", "{\"code\":500,\"message\":\"图片无法识别\"}");
            activity.onActivityResult(1, Activity.RESULT_OK, picked);
            TestServer.idleUntil(() -> "图片无法识别".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("图片无法识别", ShadowToast.getTextOfLatestToast());

            // A non-JSON upload answer toasts the upload-failure message and leaves the progress
            // dialog dismissed.
            server.answer("/file/uploadFile", "<html>error</html>");
            activity.onActivityResult(1, Activity.RESULT_OK, picked);
            TestServer.idleUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            // A URI pointing at a missing file is asserted without waiting, so the picture-read
            // failure toast appears before any request is made.
            activity.onActivityResult(1, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "none.png"))));
            assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
        }
    }
}
