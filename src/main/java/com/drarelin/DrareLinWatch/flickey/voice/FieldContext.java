package com.drarelin.DrareLinWatch.flickey.voice;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * What voice input needs of the field it types into: the language to listen in.
 */
public class FieldContext {
    final String language;

    public FieldContext(InputConnection inputConnection, EditorInfo editorInfo, String language) {
        this.language = language;
    }
}
