package com.drarelin.DrareLinWatch.flickey.voice;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * What voice input needs of the field it types into.
 */
public class FieldContext {
    final InputConnection inputConnection;
    final EditorInfo editorInfo;
    final String language;

    public FieldContext(InputConnection inputConnection, EditorInfo editorInfo, String language) {
        this.inputConnection = inputConnection;
        this.editorInfo = editorInfo;
        this.language = language;
    }
}
