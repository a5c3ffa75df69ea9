package com.duanqu.qupai.audio;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native audio engine (JNI, not served): gives each instance a sound id and
 * takes the PCM handed to it without mixing it anywhere.
 */
public class NativeAudio {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int soundId = NEXT_ID.getAndIncrement();

    public int getSoundId() {
        return soundId;
    }

    public void addSound(int soundId, int byteCount, int sampleCount, byte[] buffer, long timestampUs) {
    }
}
