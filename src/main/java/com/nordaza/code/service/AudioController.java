/*
 * Plays audio through one static MediaPlayer shared by the whole app. It can play a single file, a
 * list in order, or the bundled prompt for a missing recording. Each public play call first
 * releases any current player, and start then creates, prepares and starts the new one. The
 * completion listener calls onTrackCompleted, which reports to the listener and, for a list,
 * starts the next index. mode, playList, currentIndex and fallback are shared static state, and
 * the single registered AudioListener gets both sets of callback names.
 */
package com.nordaza.code.service;

import android.content.Context;
import android.media.MediaPlayer;

import com.nordaza.homework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局唯一的放音: 单个文件、按顺序播放一组文件、没有录音时的提示音.
 * Mode: 0 idle, 1 playing, 2 paused, 3 finished or stopped (4 is only set by the caller).
 */
public class AudioController {

    /** Callbacks under both screens' names; true from one means "stop, handled". */
    public static abstract class AudioListener {
        /**
         * Every callback returns false by default. Only the ones called from onTrackCompleted use
         * the return value.
         */
        public boolean onItemStart(int currentPlayback) {
            return false;
        }

        public boolean onComplete(int currentPlayback) {
            return false;
        }

        public boolean onError(boolean error) {
            return false;
        }

        public boolean onStopped(boolean stopped) {
            return false;
        }

        public boolean onPlayStarted(boolean isPlayFallback) {
            return false;
        }

        public boolean onPlayProgress(int position) {
            return false;
        }

        public boolean onPlayCompleted(int index) {
            return false;
        }

        public boolean onPlayStopped(boolean isPlayFallback) {
            return false;
        }
    }

    /**
     * The current player, or null after release. A finished player is kept here until the next
     * play or stop.
     */
    public static MediaPlayer player = null;
    private static int mode = 0;
    private static AudioListener listener = null;
    private static List<String> playList = new ArrayList<String>();
    private static int currentIndex = 0;
    /**
     * Passed to onPlayStarted and onPlayStopped so the listener can tell the prompt apart from a
     * real recording.
     */
    private static boolean fallback = false;

    public static int getMode() {
        return mode;
    }

    public static int getPlayState() {
        return mode;
    }

    public static int getState() {
        return mode;
    }

    /**
     * This is the only way mode becomes 4. No method here checks the value set.
     */
    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static void setListener(AudioListener l) {
        listener = l;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /** Plays one file; its completion is reported with index -1. */
    public static void play(String path, Context context) {
        release();
        // An empty list means onTrackCompleted has nothing to advance to, and index -1 also blocks
        // advancing.
        playList = new ArrayList<String>();
        fallback = false;
        start(path, -1, context);
    }

    public static void playFile(String path, Context context) {
        play(path, context);
    }

    /** The prompt played when the user has no recording yet. */
    public static void playFallback(Context context) {
        release();
        playList = new ArrayList<String>();
        fallback = true;
        // A null path makes start use the bundled prompt resource.
        start(null, -1, context);
    }

    /** Plays the files in order, reporting each index. */
    public static void playAll(List<String> paths, Context context) {
        release();
        // Copies the paths, so later changes to the caller's list do not affect playback.
        playList = new ArrayList<String>(paths);
        fallback = false;
        currentIndex = 0;
        // With an empty list nothing plays, and mode and listener are left untouched.
        if (!playList.isEmpty()) {
            start(playList.get(0), 0, context);
        }
    }

    /** Resumes a paused play-all, or starts it again at the current index. */
    public static void continuePlayAll() {
        if (player != null && mode == 2) {
            resume();
        } else if (currentIndex < playList.size()) {
            release();
            start(playList.get(currentIndex), currentIndex, null);
        }
    }

    public static void pause() {
        // Only a player that is actually running is paused, so mode becomes 2 only when there is
        // something to resume.
        if (player != null && player.isPlaying()) {
            player.pause();
            mode = 2;
        }
    }

    public static void resume() {
        if (player != null && mode == 2) {
            player.start();
            mode = 1;
        }
    }

    public static void stop() {
        // Read before release clears player, so the listener is told only when a player really
        // existed.
        boolean stopped = player != null;
        release();
        // An idle controller stays at 0 rather than reporting stopped.
        if (mode != 0) {
            mode = 3;
        }
        if (stopped && listener != null) {
            listener.onStopped(true);
            listener.onPlayStopped(fallback);
        }
    }

    public static void stopPlay() {
        stop();
    }

    /** Back to idle with an empty play list. */
    public static void reset() {
        // Sends no callback and leaves fallback and the listener as they are.
        release();
        playList = new ArrayList<String>();
        currentIndex = 0;
        mode = 0;
    }

    /**
     * Holds the application context rather than the caller's, for starts that get a null context,
     * namely continuePlayAll and auto-advance.
     */
    private static Context appContext = null;

    private static void start(String path, final int index, Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        try {
            MediaPlayer mp;
            if (path == null) {
                // MediaPlayer.create returns null on failure. The next call then throws, and the
                // catch below reports the error.
                mp = MediaPlayer.create(appContext, R.raw.record_none);
            } else {
                mp = new MediaPlayer();
                mp.setDataSource(path);
                // prepare runs synchronously, so the calling thread waits until the file is ready.
                mp.prepare();
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    // Completions from a player that has already been replaced are ignored, so a
                    // stale event cannot advance the list.
                    if (m == player) {
                        onTrackCompleted(index);
                    }
                }
            });
            player = mp;
            mp.start();
            mode = 1;
            // Index -1, for a single file or the prompt, leaves currentIndex as it was.
            if (index >= 0) {
                currentIndex = index;
            }
        } catch (Exception e) {
            // On any failure mode is 3 and only onError fires. onItemStart and onPlayStarted are
            // not called.
            release();
            mode = 3;
            if (listener != null) {
                listener.onError(true);
            }
            return;
        }
        if (listener != null) {
            listener.onItemStart(index);
            listener.onPlayStarted(fallback);
        }
    }

    /** The finished player stays until the next play or stop, so its end can be seen. */
    private static void onTrackCompleted(int index) {
        mode = 3;
        AudioListener l = listener;
        // The non-short-circuit | calls both methods every time, and true from either one stops
        // the list from advancing.
        if (l != null && (l.onComplete(index) | l.onPlayCompleted(index))) {
            return;
        }
        // Advances only for list items that have a successor. For a list of 3, finishing index 1
        // starts index 2, while finishing index 2 stops, because 3 is not less than 3. The null
        // check stops advancing when a listener called stop during the callback.
        if (index >= 0 && index + 1 < playList.size() && player != null) {
            release();
            start(playList.get(index + 1), index + 1, null);
        }
    }

    private static void release() {
        if (player != null) {
            MediaPlayer mp = player;
            // Cleared first, so a completion that arrives during teardown fails the m == player
            // check.
            player = null;
            try {
                // stop throws IllegalStateException in some states. It is caught so that release
                // still runs.
                mp.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            mp.release();
        }
    }
}
