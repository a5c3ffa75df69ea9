package com.aliyun.log.track;

import android.util.Log;

import com.aliyun.qupaiokhttp.BaseHttpRequestCallback;

/**
 * Takes the answer of a track GET; a failure is logged.
 */
public class TrackGetCallback extends BaseHttpRequestCallback {

    private final TrackReporter reporter;

    public TrackGetCallback(TrackReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        Log.e("TrackReporter", "track failed in session " + reporter.getSessionId() + ": " + errorCode + " " + msg);
    }
}
