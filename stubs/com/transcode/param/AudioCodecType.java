package com.transcode.param;

/**
 * Stand-in for the transcoder's audio codec ids (not served).
 */
public enum AudioCodecType {
    HardwareAAC(1);

    private final int value;

    AudioCodecType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
