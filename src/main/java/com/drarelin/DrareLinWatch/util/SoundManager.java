/*
 * All state is static. initSounds must run first, to set the context and create a pool of four
 * streams; loadSounds then registers the click under index 1. playSound plays a loaded index at
 * full volume, and cleanup releases the pool.
 */
package com.drarelin.DrareLinWatch.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.drarelin.DrareLinWatch.R;

import java.util.HashMap;

/**
 * Plays the keyboard's sounds from one SoundPool; sound 1 is the key click.
 */
public class SoundManager {
    private static SoundManager mInstance;
    private static SoundPool mSoundPool;
    private static Context mContext;
    /**
     * Maps this class's sound index to the id that SoundPool.load returns; cleared whenever a pool
     * is created or released, because ids belong to one pool.
     */
    private static final HashMap<Integer, Integer> mSoundIds = new HashMap<>();

    public static synchronized SoundManager getInstance() {
        if (mInstance == null) {
            mInstance = new SoundManager();
        }
        return mInstance;
    }

    public static void initSounds(Context context) {
        mContext = context;
        mSoundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        mSoundIds.clear();
    }

    public static void loadSounds() {
        mSoundIds.put(1, mSoundPool.load(mContext, R.raw.keystroke, 1));
    }

    public static void playSound(int index, float speed) {
        Integer id = mSoundIds.get(index);
        // Unknown indexes, and calls made before initSounds or after cleanup, play nothing.
        if (mSoundPool != null && id != null) {
            mSoundPool.play(id, 1.0f, 1.0f, 1, 0, speed);
        }
    }

    public static void cleanup() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        mSoundPool = null;
        mSoundIds.clear();
    }
}
