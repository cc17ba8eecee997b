/*
 * Creates a speech recognizer on each startListening call and shows its progress on a small panel
 * whose button cancels. startListening sends a free-form request for up to five results with this
 * object as the listener. The callbacks then move the status text from ready to working, or to an
 * error message. A non-empty result list goes to the UiListener before the recognizer is released;
 * cancel releases the recognizer and then tells the listener.
 */
package com.drarelin.DrareLinWatch.flickey.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarelin.DrareLinWatch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyboard's own voice input: listens with the platform's SpeechRecognizer in the field's
 * language, shows its state in layout recognition_status and hands the results on.
 */
public class VoiceInput implements RecognitionListener {

    /**
     * Callbacks to the owner: the recognized phrases together with an alternatives map, which
     * VoiceInput always passes empty, or a cancel from the panel's button.
     */
    public interface UiListener {
        void onVoiceResults(List<String> recognitionResults,
                Map<String, List<CharSequence>> alternatives);

        void onCancelVoice();
    }

    private final Context mContext;
    private final UiListener mListener;
    private final View mView;
    private final TextView mStatus;
    /**
     * Null until startListening creates it, and null again after release, which checks it before
     * cancelling and destroying the recognizer.
     */
    private SpeechRecognizer mRecognizer;

    public VoiceInput(Context context, UiListener listener) {
        mContext = context;
        mListener = listener;
        // Inflated without a parent; the caller attaches the panel through getView.
        mView = LayoutInflater.from(context).inflate(R.layout.recognition_status, null);
        mStatus = (TextView) mView.findViewById(R.id.text);
        mView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void startListening(FieldContext context, boolean swipe) {
        mStatus.setText(R.string.voice_initializing);
        // Without a recognition service, the panel shows a not-installed message and no recognizer
        // is created.
        if (!SpeechRecognizer.isRecognitionAvailable(mContext)) {
            mStatus.setText(R.string.voice_not_installed);
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Locale names such as en_US become language tags such as en-US, the form that
        // EXTRA_LANGUAGE takes.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, context.language.replace('_', '-'));
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        mRecognizer.setRecognitionListener(this);
        mRecognizer.startListening(intent);
    }

    public View getView() {
        return mView;
    }

    public void onConfigurationChanged() {
        mView.requestLayout();
    }

    private void release() {
        if (mRecognizer != null) {
            // cancel stops any session in progress before destroy frees the recognizer.
            mRecognizer.cancel();
            mRecognizer.destroy();
            mRecognizer = null;
        }
    }

    private void cancel() {
        release();
        // The listener hears of the cancel only after the recognizer is gone.
        mListener.onCancelVoice();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        mStatus.setText(R.string.voice_listening);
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
        mStatus.setText(R.string.voice_working);
    }

    @Override
    public void onError(int error) {
        // Maps each error code to a status message; network and network-timeout errors share one
        // message, and any code not listed falls to the general one.
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                mStatus.setText(R.string.voice_network_error);
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                mStatus.setText(R.string.voice_audio_error);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                mStatus.setText(R.string.voice_server_error);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                mStatus.setText(R.string.voice_no_match);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                mStatus.setText(R.string.voice_speech_timeout);
                break;
            default:
                mStatus.setText(R.string.voice_error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        // RESULTS_RECOGNITION holds the phrases ordered by confidence; a missing or empty list is
        // shown as no match.
        ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (words == null || words.isEmpty()) {
            onError(SpeechRecognizer.ERROR_NO_MATCH);
            return;
        }
        // the listener types the first result and brings the keys back
        mListener.onVoiceResults(words, new HashMap<String, List<CharSequence>>());
        release();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
