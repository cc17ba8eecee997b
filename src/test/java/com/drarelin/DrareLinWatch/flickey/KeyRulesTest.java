/*
 * Starts the keyboard on the practice screen before each test and checks it through the static
 * state of SoftKeyboard and LatinKeyboardView. Some tests type gesture strings through
 * KeyboardHost and read the field's text back. The last two feed hand-built one- and two-finger
 * MotionEvents straight to the keyboard view and idle the looper after each event.
 */
package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarelin.DrareLinWatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The rules the key jobs rest on: the key tables, the shift states, the word bounds, the timing. */
@RunWith(RobolectricTestRunner.class)
public class KeyRulesTest {
    private KeyboardHost host;

    @Before
    public void startKeyboard() throws Exception {
        host = KeyboardHost.onPracticeScreen();
    }

    private String type(String gestures) throws Exception {
        return host.type(gestures);
    }

    @Test
    public void keyTablesGiveEachDirectionsCharacter() {
        android.inputmethodservice.Keyboard letters = host.ime.mInputView.getKeyboard();
        // getCharFromKey maps a key code and a direction from 0 to 8 to the code typed. The
        // negative inputs are the platform's delete (-5) and mode-change (-2) codes, and some
        // directions map them, or space, to negative results.
        assertEquals('s', SoftKeyboard.getCharFromKey('e', 0, letters));
        assertEquals('e', SoftKeyboard.getCharFromKey('e', 8, letters));
        assertEquals('\'', SoftKeyboard.getCharFromKey('i', 8, letters));
        assertEquals(-98, SoftKeyboard.getCharFromKey(-5, 1, letters));
        assertEquals(-97, SoftKeyboard.getCharFromKey(' ', 3, letters));
        assertEquals(-96, SoftKeyboard.getCharFromKey(-2, 8, letters));
        assertEquals('1', SoftKeyboard.getCharFromKey('5', 7, SoftKeyboard.mSymbolsKeyboard));
        // Code 1 at direction 0 yields a code point above 0xFFFF, so the result is compared as an
        // int, not a char.
        assertEquals(0x1F604, SoftKeyboard.getCharFromKey(1, 0, letters));
        // a position outside 0..8 leaves the code as it is
        assertEquals('e', SoftKeyboard.getCharFromKey('e', 9, letters));
    }

    @Test
    public void shiftAndCapsLockMoveBetweenTheLetterKeyboards() throws Exception {
        type("e:0");
        android.inputmethodservice.Keyboard plain = host.ime.mInputView.getKeyboard();
        // del flicked up turns shift on, and a single letter then returns to the plain keyboard
        // object; del flicked down locks caps.
        type("del:2");
        assertTrue(SoftKeyboard.shiftFlag);
        type("e:1");
        assertSame(plain, host.ime.mInputView.getKeyboard());
        type("del:4");
        assertTrue(SoftKeyboard.mCapsLock);
        // With caps lock on, mode brings up the shifted symbols keyboard, and two more mode taps
        // return to the first letter keyboard.
        type("e:1 mode:0");
        assertSame(SoftKeyboard.mSymbolsShiftedKeyboard, host.ime.mInputView.getKeyboard());
        type("mode:0 mode:0");
        assertSame(plain, host.ime.mInputView.getKeyboard());
    }

    @Test
    public void aSlowSecondSpaceStaysASpace() throws Exception {
        type("e:0 space:0");
        // With 600 ms between them, the second space stays a plain space; the next test shows that
        // a quicker pair becomes ". ".
        Thread.sleep(600);
        assertEquals("S  ", type("space:0"));
    }

    @Test
    public void deleteWordTakesOnlyTheWordBeforeTheCursor() throws Exception {
        assertEquals("Sa. Aa", type("e:0 e:1 space:0 space:0 e:1 e:1"));
        // With the cursor at 2, just after "Sa", del:1 removes only that word and leaves the rest.
        host.field.setSelection(2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(". Aa", type("del:1"));
    }

    @Test
    @Config(qualifiers = "w200dp-h180dp")
    public void aSquareWatchTypesOnItsOwnLayout() throws Exception {
        assertTrue(SoftKeyboard.Smartwatch);
        assertEquals(host.ime.getResources().getDimensionPixelSize(R.dimen.key_height_aw_round),
                host.ime.mInputView.getKeyboard().getKeys().get(0).height);
        assertEquals("Sa", type("e:0 e:1"));
    }

    /**
     * One down time is shared by every touch in a test, so t in touch is the offset from the first
     * press.
     */
    private final long down = SystemClock.uptimeMillis();

    /** Sends one touch to the keyboard view: fingers ids at points at, t ms after the first. */
    private void touch(int action, int[] ids, float[][] at, long t) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        View view = host.ime.mInputView;
        // Each call builds a fresh event from every finger's position and idles the looper so that
        // posted work runs before the next touch.
        view.onTouchEvent(MotionEvent.obtain(down, down + t, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFlickTurningAcrossZeroDegreesTakesTheAverageAngleAndWeighsTheTap() {
        // keys are 106 x 90 px; on 't', out past the flick range at 10 degrees, then at 340
        touch(MotionEvent.ACTION_DOWN, new int[] {0}, new float[][] {{159, 60}}, 0);
        // minSlide is the flick range in pixels; y is subtracted because screen y grows downward,
        // so the angles are counted counter-clockwise from the right.
        double r = LatinKeyboardView.minSlide;
        double a = Math.toRadians(10), b = Math.toRadians(340);
        touch(MotionEvent.ACTION_MOVE, new int[] {0}, new float[][] {{(float) (159 + 1.2 * r * Math.cos(a)), (float) (60 - 1.2 * r * Math.sin(a))}}, 20);
        touch(MotionEvent.ACTION_MOVE, new int[] {0}, new float[][] {{(float) (159 + 1.3 * r * Math.cos(b)), (float) (60 - 1.3 * r * Math.sin(b))}}, 40);
        // 355 degrees lies near the border with direction 5, below the right
        assertEquals(5, LatinKeyboardView.directionCandidate);
        // within 1.5 flick ranges the tap stays a candidate, weighed within 0..0.25
        assertTrue(LatinKeyboardView.motionThresholdDistance >= 0 && LatinKeyboardView.motionThresholdDistance <= 0.25);
    }

    @Test
    public void aRollingSecondFingerIsMeasuredOnItsOwnKeyAndFlicksAtAnyIndex() throws Exception {
        // first finger on 'i', second near the right edge of 'e': its neighbour 't' is a candidate
        touch(MotionEvent.ACTION_DOWN, new int[] {0}, new float[][] {{265, 60}}, 0);
        // The pointer index is shifted into the action bits, so the event reports that the finger
        // at index 1 went down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[] {0, 1}, new float[][] {{265, 60}, {100, 60}}, 20);
        assertEquals('t', LatinKeyboardView.pressedcodeCandidate2);
        touch(MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, new float[][] {{265, 60}, {100, 60}}, 40);
        assertEquals("K", host.field.getText().toString());
        // a third finger lands on 't' at index 0 while the second, now at index 1, flicks down
        touch(MotionEvent.ACTION_POINTER_DOWN, new int[] {0, 1}, new float[][] {{159, 60}, {100, 60}}, 60);
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE, new int[] {0, 1}, new float[][] {{159, 60}, {100, 60 + 10 * step}}, 60 + 20 * step);
        }
        // The lift of index 1 after its 40 px downward move, followed by the last finger's up,
        // adds two letters to the field.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new int[] {0, 1}, new float[][] {{159, 60}, {100, 100}}, 160);
        touch(MotionEvent.ACTION_UP, new int[] {0}, new float[][] {{159, 60}}, 180);
        assertEquals("Khg", host.field.getText().toString());
    }
}
