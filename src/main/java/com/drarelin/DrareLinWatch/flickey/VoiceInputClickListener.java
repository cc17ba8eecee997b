/*
 * Starts voice recognition on click, passing the keyboard's currently selected language as text.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.view.View;

class VoiceInputClickListener implements View.OnClickListener {

    final SoftKeyboard softKeyboard;

    VoiceInputClickListener(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    @Override
    public void onClick(View v) {
        // curLanguage must be a valid index into Languages, or the click throws.
        softKeyboard.mVoiceRecognitionTrigger.startVoiceRecognition(SoftKeyboard.Languages[SoftKeyboard.curLanguage].toString());
    }
}
