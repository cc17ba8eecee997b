package com.drarelin.DrareLinWatch.flickey;

import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Starts the keyboard on a text field as Android does: the service is created, input starts on
 * the field and the window shows, so the framework calls onCreateInputView and the rest.
 */
public final class KeyboardHost {
    public final SoftKeyboard ime;
    public final EditText field;
    public final ServiceController<SoftKeyboard> controller;

    public KeyboardHost(EditText field) throws Exception {
        this.field = field;
        // the keyboard keeps its state in statics, which outlive a test as they outlive a service
        SoftKeyboard.mCapsLock = false;
        SoftKeyboard.shiftFlag = false;
        SoftKeyboard.isAccentOn = false;
        SoftKeyboard.curLanguage = 0;
        SoftKeyboard.mComposing.setLength(0);
        SoftKeyboard.suggestionWord.setLength(0);
        SoftKeyboard.suggestionsList.clear();
        LatinKeyboardView.popUpTextEntryScheme = false;
        controller = Robolectric.buildService(SoftKeyboard.class);
        ime = controller.create().get();
        Field window = InputMethodService.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        Object softInputWindow = window.get(ime);
        Method setToken = softInputWindow.getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(softInputWindow, new Binder());
        EditorInfo info = new EditorInfo();
        InputMethod im = ime.onCreateInputMethodInterface();
        im.startInput(field.onCreateInputConnection(info), info);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
    }
}
