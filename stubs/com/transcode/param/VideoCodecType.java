package com.transcode.param;

/**
 * Stand-in for the transcoder's video codec ids (not served).
 */
public enum VideoCodecType {
    AlivcH264Codec(0);

    private final int value;

    VideoCodecType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
