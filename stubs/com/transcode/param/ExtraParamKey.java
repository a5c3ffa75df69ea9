package com.transcode.param;

/**
 * Stand-in for the transcoder's parameter keys (not served).
 */
public enum ExtraParamKey {
    VideoCodecIdKey("video_codec_id"), AudioCodecIdKey("audio_codec_id");

    private final String key;

    ExtraParamKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
