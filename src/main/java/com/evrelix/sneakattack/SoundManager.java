/*
 * Wraps one SoundPool for game sound effects behind a lazily created singleton, whose pool, id map
 * and audio service live in static fields. initManager must run first to create the pool and the
 * map. loadSound then registers each raw resource under an index the caller chooses. playSound
 * looks that index up, scales the volume by pan and by the current music-stream level, and returns
 * the stream id that setLoop and stopSound take. cleanup releases the pool and drops the instance,
 * so initManager is needed again before further use.
 */
package com.evrelix.sneakattack;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundManager
{
    /**
     * This static state is shared by every getInstance() caller, and initManager replaces it as a
     * whole.
     */
    private static SoundManager _instance;
    private static SoundPool mSoundPool;
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager mAudioManager;
    private static Context mContext;

    private SoundManager()
    {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SoundManager getInstance()
    {
        if (_instance == null)
            _instance = new SoundManager();
        return _instance;
    }

    public void initManager(Context theContext, int maxAudio)
    {
        mContext = theContext;
        // maxAudio caps how many streams play at once. Sounds go to the music stream, with quality
        // value 0.
        mSoundPool = new SoundPool(maxAudio, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    // Load (into memory) the files as defined
    public void loadSound(int soundIndex, int soundID)
    {
        // Maps the caller's index to the id that SoundPool.load returns. Loading is asynchronous,
        // and reusing an index replaces the old entry.
        mSoundPoolMap.put(soundIndex, mSoundPool.load(mContext, soundID, 1));
    }

    // play a sound, return a playID if you need access later
    public int playSound(int soundIndex, float volDes, float pan, float playSpeed, int numLoops, int priority)
    {
        // Sound setup...
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The current level as a fraction from 0 to 1 of the maximum, e.g. 5 of 15 gives 0.333.
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / streamVolumeMax;
        float volumeLeft, volumeRight;

        // calculate pan volume...
        float panVolume = volDes - (volDes * Math.abs(pan));

        // validate panVolume
        if (panVolume > 1.0f) panVolume = 1.0f;
        else if (panVolume < 0.0f) panVolume = 0.0f;

        // determine left an right volumes...
        if (pan < 0.0f)
        {
            // Both sides are multiplied by the stream volume as a fraction of its maximum; with
            // stream volume 0 both are 0.
            volumeLeft = volDes * streamVolumeCurrent;
            // With volDes 1.0 and pan -0.5, panVolume is 0.5, so at a 0.333 stream level left is
            // 0.333 and right is 0.167. A negative pan favours the left side.
            volumeRight = panVolume * streamVolumeCurrent;
        }
        else if (pan > 0.0f)
        {
            // A positive pan mirrors this, keeping the right side at volDes.
            volumeRight = volDes * streamVolumeCurrent;
            volumeLeft = panVolume * streamVolumeCurrent;
        }
        else
        {
            // A zero pan gives both sides the same level.
            volumeLeft = volDes * streamVolumeCurrent;
            volumeRight = volDes * streamVolumeCurrent;
        }

        // validate left and right volumes...
        if (volumeLeft > streamVolumeMax) volumeLeft = streamVolumeMax;
        if (volumeRight > streamVolumeMax) volumeRight = streamVolumeMax;

        Log.w("PLAYSOUND", "LOOP: " + String.valueOf(numLoops) + " LVOL: " + String.valueOf(volumeLeft) + " RVOL: "
                + String.valueOf(volumeRight) + " STRMVOL: " + String.valueOf(streamVolumeCurrent) + " MAXVOL: "
                + String.valueOf(streamVolumeMax));
        // soundIndex must have been loaded first, since the Integer from the map is unboxed
        // directly. Per SoundPool, numLoops -1 loops forever and 0 plays once.
        int streamID = mSoundPool.play(mSoundPoolMap.get(soundIndex).intValue(), volumeLeft, volumeRight, priority, numLoops,
                playSpeed);
        return streamID;
    }

    /**
     * Takes the stream id returned by playSound, not the index or the loaded sample id.
     */
    public void setLoop(int soundID, int loop)
    {
        mSoundPool.setLoop(soundID, loop);
    }

    public void stopSound(int soundID)
    {
        mSoundPool.stop(soundID);
    }

    /**
     * Afterwards mSoundPool is null, so initManager must run again before any sound is loaded or
     * played.
     */
    public void cleanup()
    {
        mSoundPool.release();
        mSoundPool = null;
        mSoundPoolMap.clear();
        mAudioManager.unloadSoundEffects();
        _instance = null;
    }
}
