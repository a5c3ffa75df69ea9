package com.aliyun.recorder.audio;

import com.duanqu.transcode.NativeTranscode;

/**
 * The transcoder's callback: when the transcode ends, well or not, transcodeMusic may return.
 */
public class TranscodeCallback implements NativeTranscode.Callback {

    private final MusicTranscoder transcoder;

    public TranscodeCallback(MusicTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public void onComplete() {
        transcoder.finishLatch.countDown();
    }

    @Override
    public void onError(int errorCode) {
        transcoder.finishLatch.countDown();
    }
}
