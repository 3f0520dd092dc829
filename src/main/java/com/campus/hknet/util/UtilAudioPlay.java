/*
 * Plays a sound resource through one shared SoundPool that keeps only the last requested resource
 * loaded. A new resource unloads the old sound, loads the new one and posts a play 100 ms later,
 * giving the asynchronous load time; a repeat request plays the loaded sound at once on a
 * background task.
 */
package com.campus.hknet.util;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;

import com.campus.conmon.AsyncTask;

public class UtilAudioPlay {

    private static UtilAudioPlay instance = new UtilAudioPlay();
    private static int soundId = -1;
    private static int loadedResource = 0;
    private static SoundPool soundPool = null;
    private UtilAudioPlay() {
    }

    public static synchronized void playAudioFile(Context context, int resource) {
        if (soundPool == null || resource != loadedResource) {
            // The pool is created only once, on the first call; the sound is loaded again
            // whenever resource differs from the one loaded last.
            if (soundPool == null) {
                soundPool = new SoundPool(10, 3, 100);
            } else if (-1 != soundId) {
                soundPool.unload(soundId);
            }
            loadedResource = resource;
            soundId = soundPool.load(context, resource, 1);
           // 强制需要在生成soundId之后才开启
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so callers need one, such as the
            // main thread.
            handler.postDelayed(instance.new DelayedPlayTask(), 100);
        } else if (-1 != soundId) {
            instance.new SoundTask().execute(new Integer[]{soundId});
        }
    }

    /*
     * 异步播放声音
     */
    private class SoundTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            soundPool.play(params[0], 1, 1, 1, 0, 1.0F);
            return null;
        }
    }

    private class DelayedPlayTask implements Runnable {

        @Override
        public void run() {
            // Reads soundId when it runs, so it plays the newest load.
            instance.new SoundTask().execute(new Integer[]{soundId});
        }
    }
}
