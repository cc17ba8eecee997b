package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.tutorial.practice_edittext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardStartTest {

    @Test
    public void keyboardStartsOnTheTextFieldAndShowsItsKeys() throws Exception {
        practice_edittext practice = Robolectric.setupActivity(practice_edittext.class);
        EditText field = practice.findViewById(R.id.editTextPlainTextInput);
        KeyboardHost host = new KeyboardHost(field);

        assertNotNull(host.ime.mInputView);
        assertTrue(host.ime.mInputView.isShown());
        assertEquals(View.VISIBLE, host.ime.mInputView.getVisibility());
        assertEquals(6, host.ime.mInputView.getKeyboard().getKeys().size());
    }
}
