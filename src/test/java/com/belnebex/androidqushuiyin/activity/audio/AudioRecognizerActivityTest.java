/*
 * Checks the speech-to-text screen, using Robolectric's SpeechRecognizer shadow to inject
 * recognition results. VIP status comes from the "vipState" preference, and the record permission
 * is either granted up front or denied through the activity's permission callback. The tests cover
 * dictation into tv_txt, the VIP gate, the permission denial and copying empty text.
 */
package com.belnebex.androidqushuiyin.activity.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.EditText;

import com.belnebex.androidqushuiyin.R;
import com.belnebex.androidqushuiyin.activity.VipPayActivity;
import com.belnebex.androidqushuiyin.util.PermissionsUtils;
import com.belnebex.androidqushuiyin.util.PreventDoubleClickUtil;
import com.belnebex.androidqushuiyin.util.SharedPreferencesSettings;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioRecognizerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AudioRecognizerActivity open() {
        return Robolectric.buildActivity(AudioRecognizerActivity.class).setup().get();
    }

    /**
     * Wraps one sentence as the only recognition result and delivers it to the most recently
     * created recognizer. It then drains the main looper so the activity's result handling has run
     * before the caller asserts.
     */
    private void hear(String sentence) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(sentence)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vipDictatesWholeSentencesIntoTheText() {
        // VIP and the record permission are set before launch, so clicking cl_say starts listening
        // without opening the pay screen or asking for permission.
        new SharedPreferencesSettings(app).setPreferenceValue("vipState", "1");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecognizerActivity activity = open();
        activity.findViewById(R.id.cl_say).performClick();
        // Idling lets the recognizer be created before hear() looks up the latest one.
        shadowOf(Looper.getMainLooper()).idle();

        hear("今天天气很好。");
        // A result with no closing 。, ？ or ！ is dropped; the expected text is only the other three
        // sentences joined with no separator.
        hear("还没有说完");
        hear("你去吗？");
        hear("走吧！");
        assertEquals("今天天气很好。你去吗？走吧！",
                ((EditText) activity.findViewById(R.id.tv_txt)).getText().toString());
    }

    @Test
    public void notVipOpensVipPayDeniedRecordingToastsAndEmptyTextIsNotCopied() throws Exception {
        AudioRecognizerActivity activity = open();
        activity.findViewById(R.id.cl_say).performClick();
        // Without VIP, the first click on cl_say opens VipPayActivity instead of recording.
        assertEquals(VipPayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        new SharedPreferencesSettings(app).setPreferenceValue("vipState", "1");
        // With VIP set, the same click requests exactly RECORD_AUDIO. Denying it through
        // onRequestPermissionsResult with PermissionsUtils.REQUEST_CODE toasts the no-permission
        // message.
        activity.findViewById(R.id.cl_say).performClick();
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        assertEquals(Arrays.asList(perms),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        activity.onRequestPermissionsResult(PermissionsUtils.REQUEST_CODE, perms,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有录音权限!", ShadowToast.getTextOfLatestToast());

        // Sleeping past PreventDoubleClickUtil.MIN_CLICK_DELAY_TIME keeps the copy click from
        // being ignored as a repeat of the earlier click.
        Thread.sleep(PreventDoubleClickUtil.MIN_CLICK_DELAY_TIME + 10);
        activity.findViewById(R.id.btn_copy).performClick();
        assertEquals("可复制的内容为空", ShadowToast.getTextOfLatestToast());
    }
}
