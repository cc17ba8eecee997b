/*
 * Runs the app under Robolectric. launch walks breadth-first from the Tutorial activity through
 * every activity started by an explicit intent. The test then opens the practice screen, types the
 * gestures from a system property through a KeyboardHost, and prints the field's text and the
 * suggestion list. replay turns one gesture word into synthetic touches on the keyboard view or
 * the suggestion strip and idles the main looper so delayed handlers run. screen draws an
 * activity, optionally with the keyboard window at its bottom, into a bitmap that save writes as
 * PNG.
 */
package com.drarelin.DrareLinWatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.drarelin.DrareLinWatch.flickey.CandidateView;
import com.drarelin.DrareLinWatch.flickey.KeyboardHost;
import com.drarelin.DrareLinWatch.flickey.SoftKeyboard;
import com.drarelin.DrareLinWatch.flickey.tutorial.Tutorial;
import com.drarelin.DrareLinWatch.flickey.tutorial.practice_edittext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host, Robolectric: opens the launcher and the screens it starts,
 * then types on the practice screen with the keyboard. Run it as the README says:
 * -Dgestures="e:3 t:0 space:0 pick:1" (key e|t|i|del|space|mode, direction 0-8; ":hold" holds
 * there for the popup and ":hold:D" then flicks toward D in it; pick:N taps suggestion N),
 * -Dshots=DIR for the screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Gesture key names in the order of the keyboard's key list, so a name's index picks its key.
     */
    private static final String[] KEYS = {"e", "t", "i", "del", "space", "mode"};
    /**
     * Unit steps for directions 0 to 8, with y growing downward: 0 stays put, 1 left, 2 up, 3
     * right, 4 down, 5 down-right, 6 down-left, 7 up-left and 8 up-right.
     */
    private static final int[][] DIRECTIONS = {{0, 0}, {-1, 0}, {0, -1}, {1, 0}, {0, 1}, {1, 1}, {-1, 1}, {-1, -1}, {1, -1}};

    @Test
    public void start() throws Exception {
        File shots = new File(System.getProperty("shots", "target/shots"));
        shots.mkdirs();
        Activity waiting = launch();
        System.out.println("waiting for the user: " + waiting.getClass().getSimpleName());
        save(screen(waiting, null), new File(shots, "launcher.png"));

        practice_edittext practice = Robolectric.setupActivity(practice_edittext.class);
        EditText field = practice.findViewById(R.id.editTextPlainTextInput);
        KeyboardHost host = new KeyboardHost(field);
        String gestures = System.getProperty("gestures", "").trim();
        if (!gestures.isEmpty()) {
            host.type(gestures);
        }
        System.out.println("text: " + field.getText());
        System.out.println("suggestions: " + SoftKeyboard.suggestionsList);
        // The keyboard draws in the input method's own window, so that window's decor view is
        // passed to screen separately.
        save(screen(practice, host.ime.getWindow().getWindow().getDecorView()), new File(shots, "keyboard.png"));
    }

    /** Opens the launcher and, in turn, every screen that it and they start; returns the last. */
    private static Activity launch() {
        Activity last = Robolectric.buildActivity(Tutorial.class).setup().get();
        Deque<Activity> open = new ArrayDeque<>();
        open.add(last);
        while (!open.isEmpty()) {
            Activity activity = open.poll();
            Deque<Intent> started = new ArrayDeque<>();
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                started.push(next);  // the host hands them newest first
            }
            // Pushing reversed the newest-first order, so this loop opens the activities in the
            // order they were started.
            for (Intent intent : started) {
                next = intent;
                // Implicit intents name no component and cannot be built here, so they are
                // skipped.
                if (next.getComponent() == null) {
                    continue;
                }
                System.out.println("opens " + next.getComponent().getShortClassName());
                // Each opened activity is queued as well, so the screens it starts are opened
                // later.
                last = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
                open.add(last);
            }
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One gesture: key:direction[:hold] on the keys, or pick:N on the suggestion strip. */
    public static void replay(KeyboardHost host, String gesture) throws Exception {
        String[] part = gesture.split(":");
        long now = SystemClock.uptimeMillis();
        if (part[0].equals("pick")) {
            CandidateView strip = host.ime.mCandidateView;
            // Taps the middle of word N at half the strip's height, with a down and an up 50 ms
            // apart and no movement between them, so the strip takes it as a tap.
            float x = wordMiddle(strip, Integer.parseInt(part[1]));
            strip.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, strip.getHeight() / 2f, 0));
            strip.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, strip.getHeight() / 2f, 0));
            ShadowLooper.idleMainLooper();
            return;
        }
        int keyIndex = java.util.Arrays.asList(KEYS).indexOf(part[0]);
        View view = host.ime.mInputView;
        Keyboard.Key key = host.ime.mInputView.getKeyboard().getKeys().get(keyIndex);
        // a finger lands low on a key: its top band hands upward flicks to the key above
        float[] at = {key.x + key.width / 2f, key.y + key.height * 3 / 4f};
        long[] t = {now};
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // A flick reaches 40% of the key's width from the landing point; on a 106 px key,
        // direction 3 ends 42.4 px to the right.
        flick(view, now, t, at, Integer.parseInt(part[1]), key.width * 0.4f);
        if (part.length > 2 && part[2].equals("hold")) {
            // held still, the popup opens; a second direction picks from it
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            // The event clock moves on by the same 1500 ms the looper was idled, so event times
            // keep pace with the handlers' clock.
            t[0] += 1500;
            if (part.length > 3) {
                flick(view, now, t, at, Integer.parseInt(part[3]), key.width * 0.4f);
            }
        }
        // The release comes 20 ms after the last move, at the final finger position; 600 ms of
        // looper time then let delayed key work run.
        view.onTouchEvent(MotionEvent.obtain(now, t[0] + 20, MotionEvent.ACTION_UP, at[0], at[1], 0));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Moves the finger from where it is toward a direction, in four quick steps. */
    private static void flick(View view, long down, long[] t, float[] at, int direction, float reach) {
        float fromX = at[0], fromY = at[1];
        // Direction 0 skips the loop, so a tap sends no moves; any other direction sends four
        // moves 20 ms apart that reach 1/4, 2/4, 3/4 and all of the reach.
        for (int step = 1; step <= 4 && direction != 0; step++) {
            t[0] += 20;
            at[0] = fromX + DIRECTIONS[direction][0] * reach * step / 4;
            at[1] = fromY + DIRECTIONS[direction][1] * reach * step / 4;
            view.onTouchEvent(MotionEvent.obtain(down, t[0], MotionEvent.ACTION_MOVE, at[0], at[1], 0));
        }
    }

    /** The middle of word i on the strip, from the right ends that its drawing records. */
    @SuppressWarnings("unchecked")
    private static float wordMiddle(CandidateView strip, int index) throws Exception {
        // Drawing fills mWordEnds; the size is at least 1 by 1 because createBitmap rejects zero
        // sizes before layout.
        strip.draw(new Canvas(Bitmap.createBitmap(Math.max(1, strip.getWidth()), Math.max(1, strip.getHeight()),
                Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field field = CandidateView.class.getDeclaredField("mWordEnds");
        field.setAccessible(true);
        java.util.List<Float> ends = (java.util.List<Float>) field.get(strip);
        // Word i spans from the previous word's end, or from 0 for the first word, to its own end;
        // ends of 60 and 130 put word 1's middle at 95.
        return ((index == 0 ? 0 : ends.get(index - 1)) + ends.get(index)) / 2;
    }

    private static Bitmap screen(Activity activity, View keyboard) {
        View root = activity.getWindow().getDecorView();
        int width = 320, height = 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layout(root, width, height);
        root.draw(canvas);
        if (keyboard != null) {
            layout(keyboard, width, height);
            canvas.save();
            // Shifts the keyboard down so its bottom sits on the bitmap's bottom edge, over the
            // activity, where an input method window appears.
            canvas.translate(0, height - keyboard.getHeight());
            keyboard.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
