/*
 * Plays raw sound resources through one shared SoundPool, loading each resource on first use and
 * caching its sample id. Playback is skipped when Config has sound off or the ringer is silent or
 * vibrating. Volume follows the music stream's level. Three minutes after the single instance is
 * created, a main-thread task pauses all active streams once.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.lorrarex.doraemon.DoraemonApplication;

import java.util.HashMap;
import java.util.Map;

public class SoundHelper {

    private static SoundHelper instance;
    SoundPool soundPool;
    /**
     * Maps a raw resource id to its loaded sample id; filled only from the load-complete callback.
     */
    Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    /**
     * Maps the sample id returned by load to its raw resource id until loading completes; locked
     * because the caller and the completion callback both use it.
     */
    private final Map<Integer, Integer> pendingLoads = new HashMap<Integer, Integer>();

    private SoundHelper() {
        // Up to five streams play at once, on the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 50);
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        soundPool.autoPause();
                    }
                });
            }
        }, 3 * 60 * 1000L);
    }

    public static synchronized SoundHelper getInstance() {
        if (instance == null) {
            instance = new SoundHelper();
        }
        return instance;
    }

    public void playSound(final int soundRawId) {

        if (!Config.isOpenSound()) {
            return;
        }

        AudioManager audioManager = (AudioManager) DoraemonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);

        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return;
        }

        if (soundIds.containsKey(soundRawId)) {
            playAtVolume(soundPool, soundIds.get(soundRawId));
        } else {
            // The sample id is cached only after loading completes, so calls made before then load
            // the resource again. The completion listener finds each resource by its sample id.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Integer rawId;
                    synchronized (pendingLoads) {
                        rawId = pendingLoads.remove(sampleId);
                    }
                    // A sample id with no pending entry wasn't started here, so nothing plays.
                    if (rawId == null) {
                        return;
                    }
                    playAtVolume(soundPool, sampleId);
                    soundIds.put(rawId, sampleId);
                }
            });
            synchronized (pendingLoads) {
                pendingLoads.put(soundPool.load(DoraemonApplication.getContext(), soundRawId, 1), soundRawId);
            }
        }
    }

    static void playAtVolume(SoundPool soundPool, int soundId) {
        AudioManager audioManager = (AudioManager) DoraemonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Plays on both channels at the music stream's current level over its maximum, e.g. 7 of
        // 15 gives about 0.47, with priority 0, no loop and normal rate.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        soundPool.play(soundId, volume, volume, 0, 0, 1);
    }

}
