package com.belnebex.androidqushuiyin.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.belnebex.androidqushuiyin.util.log.Logger;

import java.util.ArrayList;

/**
 * 语音听写，基于系统 SpeechRecognizer。
 * 每识别出一句就回调一次，并自动继续听下一句，直到再次调用 init。
 */
public class SpeechUtil {

    private static final String TAG = "SpeechUtil";

    private static Context sContext;
    private static SpeechRecognizer sRecognizer;

    public static void init(Context context) {
        sContext = context;
        if (sRecognizer != null) {
            sRecognizer.destroy();
            sRecognizer = null;
        }
        sRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
    }

    public static void startDictation(DictationListener listener) {
        if (sRecognizer == null) {
            if (sContext == null) {
                Logger.e(TAG, "startDictation: init not called");
                return;
            }
            sRecognizer = SpeechRecognizer.createSpeechRecognizer(sContext);
        }
        final SpeechRecognizer recognizer = sRecognizer;
        recognizer.setRecognitionListener(new DictationRecognitionListener(recognizer, listener));
        recognizer.startListening(buildIntent());
    }

    private static Intent buildIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        return intent;
    }

    /**
     * 只有仍是当前识别器时才继续听写，init 之后旧的识别器不再重启
     */
    private static void listenAgain(SpeechRecognizer recognizer) {
        if (recognizer == sRecognizer) {
            recognizer.startListening(buildIntent());
        }
    }

    private static class DictationRecognitionListener implements RecognitionListener {
        private final SpeechRecognizer recognizer;
        private final DictationListener listener;

        DictationRecognitionListener(SpeechRecognizer recognizer, DictationListener listener) {
            this.recognizer = recognizer;
            this.listener = listener;
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> list = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (list != null && !list.isEmpty() && list.get(0) != null && listener != null) {
                listener.onResult(list.get(0));
            }
            listenAgain(recognizer);
        }

        @Override
        public void onError(int error) {
            Logger.e(TAG, "onError: " + error);
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                listenAgain(recognizer);
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }

    public interface DictationListener {
        void onResult(String result);
    }
}
