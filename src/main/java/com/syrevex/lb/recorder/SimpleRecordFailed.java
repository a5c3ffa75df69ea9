/*
 * Implements WAVRecorder.RecorderListener with a recordFailed handler that ignores every failure.
 */
package com.syrevex.lb.recorder;

public class SimpleRecordFailed implements WAVRecorder.RecorderListener {
    @Override
    public void recordFailed(FailRecorder failRecorder) {

    }
}
