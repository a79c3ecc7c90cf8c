/*
 * Static dictation helper around one shared SpeechRecognizer. init must have run before
 * startDictation, or sRecognizer is null. Each startDictation installs a fresh listener wrapper,
 * so only the most recent DictationListener receives results. Partial results and other events are
 * ignored, and errors are only logged, never passed to the listener.
 */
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
 * 语音听写，基于系统 SpeechRecognizer。每次听写识别出一句就回调一次，init 时释放上一个识别器。
 */
public class SpeechUtil {

    private static final String TAG = "SpeechUtil";

    private static SpeechRecognizer sRecognizer;

    public static void init(Context context) {
        if (sRecognizer != null) {
            // The previous recognizer is destroyed before it is replaced, so repeated init calls
            // do not leave idle recognizers bound.
            sRecognizer.destroy();
        }
        // The application context is used so the static recognizer does not keep a screen alive.
        sRecognizer = SpeechRecognizer.createSpeechRecognizer(context.getApplicationContext());
    }

    /**
     * SpeechRecognizer must be driven from the main thread, so call this from UI code.
     */
    public static void startDictation(DictationListener listener) {
        sRecognizer.setRecognitionListener(new DictationRecognitionListener(listener));
        sRecognizer.startListening(buildIntent());
    }

    private static Intent buildIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The language is fixed to zh-CN. The free-form model suits dictation rather than short
        // commands.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        return intent;
    }

    private static class DictationRecognitionListener implements RecognitionListener {
        private final DictationListener listener;

        DictationRecognitionListener(DictationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> list = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the first, highest-ranked candidate is delivered. A null bundle, an empty list
            // or a null first entry delivers nothing, so the caller simply gets no callback.
            if (list != null && !list.isEmpty() && list.get(0) != null && listener != null) {
                listener.onResult(list.get(0));
            }
        }

        @Override
        public void onError(int error) {
            // error is one of the SpeechRecognizer.ERROR_* constants, logged as its number.
            Logger.e(TAG, "onError: " + error);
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
