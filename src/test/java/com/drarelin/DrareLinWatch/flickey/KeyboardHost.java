package com.drarelin.DrareLinWatch.flickey;

import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.Start;
import com.drarelin.DrareLinWatch.flickey.tutorial.practice_edittext;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Starts the keyboard on a text field as Android does: the service is created, input starts on
 * the field and the window shows, so the framework calls onCreateInputView and the rest.
 */
public final class KeyboardHost {
    public final SoftKeyboard ime;
    public final EditText field;
    public final ServiceController<SoftKeyboard> controller;
    /** Set when the keyboard asks the system to switch to the next input method. */
    public boolean switchedToNextInputMethod;
    /** The name of the last request that the keyboard made to the system. */
    public String lastSystemRequest;

    /** The keyboard on the practice screen's text field, where the app lets one try it. */
    public static KeyboardHost onPracticeScreen() throws Exception {
        practice_edittext practice = Robolectric.setupActivity(practice_edittext.class);
        return new KeyboardHost((EditText) practice.findViewById(R.id.editTextPlainTextInput));
    }

    /** Replays gestures as the README's start does; returns the field's text. */
    public String type(String gestures) throws Exception {
        for (String gesture : gestures.trim().split("\\s+")) {
            Start.replay(this, gesture);
        }
        return field.getText().toString();
    }

    public KeyboardHost(EditText field) throws Exception {
        this.field = field;
        // the keyboard keeps its state in statics, which outlive a test as they outlive a service
        SoftKeyboard.Smartwatch = false;
        SoftKeyboard.Round = false;
        SoftKeyboard.mCapsLock = false;
        SoftKeyboard.alertShown = false;
        SoftKeyboard.dictionaryAlertStatus = SoftKeyboard.DICTIONARY_ALERT_DOES_NOT_EXIST;
        SoftKeyboard.shiftFlag = false;
        SoftKeyboard.isAccentOn = false;
        SoftKeyboard.curLanguage = 0;
        SoftKeyboard.mComposing.setLength(0);
        SoftKeyboard.suggestionWord.setLength(0);
        SoftKeyboard.suggestionsList.clear();
        LatinKeyboardView.popUpTextEntryScheme = false;
        LatinKeyboardView.accentPressed = false;
        controller = Robolectric.buildService(SoftKeyboard.class);
        ime = controller.create().get();
        Field window = InputMethodService.class.getDeclaredField("mWindow");
        window.setAccessible(true);
        Object softInputWindow = window.get(ime);
        Method setToken = softInputWindow.getClass().getDeclaredMethod("setToken", IBinder.class);
        setToken.setAccessible(true);
        Binder token = new Binder();
        setToken.invoke(softInputWindow, token);
        standInForTheSystem(token);
        // the field's window has the focus, as the screen being typed on does
        Object viewRoot = field.getViewRootImpl();
        viewRoot.getClass().getMethod("windowFocusChanged", boolean.class).invoke(viewRoot, true);
        ShadowLooper.idleMainLooper();
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        InputMethod im = ime.onCreateInputMethodInterface();
        im.startInput(field.onCreateInputConnection(info), info);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Answers the keyboard's requests to the system as Android's input method manager does: a
     * request to hide hides the window, and another input method is there to switch to.
     */
    private void standInForTheSystem(IBinder token) throws Exception {
        Field opsField = InputMethodService.class.getDeclaredField("mPrivOps");
        opsField.setAccessible(true);
        Object ops = opsField.get(ime);
        Class<?> iface = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        Object system = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, (proxy, method, args) -> {
            Object answer = null;
            lastSystemRequest = method.getName();
            if (method.getName().equals("hideMySoftInput")) {
                ime.hideWindow();
            } else if (method.getName().equals("shouldOfferSwitchingToNextInputMethod")) {
                answer = true;
            } else if (method.getName().equals("switchToNextInputMethod")) {
                switchedToNextInputMethod = true;
                answer = true;
            }
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg != null && arg.getClass().getSimpleName().equals("AndroidFuture")) {
                    arg.getClass().getMethod("complete", Object.class).invoke(arg, answer);
                }
            }
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
        ops.getClass().getMethod("set", iface).invoke(ops, system);
        Class.forName("com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry")
                .getMethod("put", IBinder.class, ops.getClass()).invoke(null, token, ops);
    }
}
