/*
 * Runnable that issues one GET to its fixed URL through HttpRequest, handing the reply to a
 * TrackGetCallback bound to the same reporter so a failure is logged with that reporter's session
 * id.
 */
package com.aliyun.log.track;

import com.aliyun.qupaiokhttp.HttpRequest;

/**
 * Sends one track GET off the main thread.
 */
public class TrackSendTask implements Runnable {

    private final TrackReporter reporter;
    private final String url;

    public TrackSendTask(TrackReporter reporter, String url) {
        this.reporter = reporter;
        this.url = url;
    }

    @Override
    public void run() {
        HttpRequest.get(url, new TrackGetCallback(reporter));
    }
}
