/*
 * Stand-in for the voice-input trigger library, which no package registry serves. Written from
 * the keyboard's calls alone: it finds an installed input method with a "voice" subtype through
 * InputMethodManager, switches to it on request, and tells the listener when the list of enabled
 * input methods changes.
 */
package com.google.android.voiceime;

import android.content.Context;
import android.database.ContentObserver;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

public class VoiceRecognitionTrigger {

    public interface Listener {
        void onVoiceImeEnabledStatusChange();
    }

    private static final String VOICE_MODE = "voice";
    private final InputMethodService mService;
    private ContentObserver mObserver;
    private Listener mListener;

    public VoiceRecognitionTrigger(InputMethodService service) {
        mService = service;
    }

    private InputMethodManager manager() {
        return (InputMethodManager) mService.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** The first voice subtype of an installed input method, or null. */
    private InputMethodSubtype voiceSubtype(InputMethodInfo info) {
        for (int i = 0; i < info.getSubtypeCount(); i++) {
            if (VOICE_MODE.equals(info.getSubtypeAt(i).getMode())) {
                return info.getSubtypeAt(i);
            }
        }
        return null;
    }

    private InputMethodInfo findVoiceIme(boolean enabledOnly) {
        InputMethodManager imm = manager();
        for (InputMethodInfo info : enabledOnly ? imm.getEnabledInputMethodList() : imm.getInputMethodList()) {
            if (voiceSubtype(info) != null) {
                return info;
            }
        }
        return null;
    }

    public boolean isInstalled() {
        return findVoiceIme(false) != null;
    }

    public boolean isEnabled() {
        return findVoiceIme(true) != null;
    }

    public void startVoiceRecognition(String language) {
        InputMethodInfo info = findVoiceIme(true);
        if (info != null) {
            mService.switchInputMethod(info.getId(), voiceSubtype(info));
        }
    }

    /** The enabled list may have changed while the keyboard was hidden. */
    public void onStartInputView() {
        if (mListener != null) {
            mListener.onVoiceImeEnabledStatusChange();
        }
    }

    public void register(final Listener listener) {
        mListener = listener;
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                listener.onVoiceImeEnabledStatusChange();
            }
        };
        mService.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, mObserver);
    }

    public void unregister(Context context) {
        if (mObserver != null) {
            context.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        mListener = null;
    }
}
