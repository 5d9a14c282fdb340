/*
 * Process-wide singleton that holds at most one MediaPlayer. Every play releases the previous
 * player first, so a new prompt cuts off one still sounding. playNotice finds a raw resource by
 * name and plays it only if it exists. play and release share the instance lock.
 */
package com.meldavik.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.meldavik.utils.Logs;

/**
 * Plays the screen's sounds. A sound that cannot be played is skipped.
 */
public class MediaUtil {
    private static final MediaUtil INSTANCE = new MediaUtil();
    private MediaPlayer player;

    public static MediaUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void play(Context context, int rawResId) {
        release();
        try {
            player = MediaPlayer.create(context, rawResId);
            // MediaPlayer.create returns null when the resource cannot be prepared, and the sound
            // is then skipped.
            if (player != null) {
                player.start();
            }
        } catch (RuntimeException e) {
            Logs.e("MediaUtil", "play failed", e);
            player = null;
        }
    }

    /** Voice prompt for a state code; the prompts are raw/notice_&lt;state&gt; where present. */
    public void playNotice(Context context, int state) {
        int id = context.getResources().getIdentifier("notice_" + state, "raw", context.getPackageName());
        // getIdentifier returns 0 for a missing name; for example, state 7 with no notice_7
        // resource plays nothing.
        if (id != 0) {
            play(context, id);
        }
    }

    public synchronized void release() {
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException e) {
                Logs.e("MediaUtil", "release failed", e);
            }
            // Cleared even when release threw, so the next play starts from an empty slot.
            player = null;
        }
    }
}
