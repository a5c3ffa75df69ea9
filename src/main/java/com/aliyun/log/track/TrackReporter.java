/*
 * Builds usage-tracking URLs and sends them as HTTP GET requests, each tagged with this reporter's
 * session id. init fills process-wide static fields in TrackConfig (package name, app label and a
 * device uuid kept in SharedPreferences) and then creates a session id, so it should run before
 * track. track forwards to sendTrack with the current session id. sendTrack picks a send path by
 * thread: on the main thread it queues a task, elsewhere it calls HttpRequest.get directly.
 * release stops both task queues and drops them.
 */
package com.aliyun.log.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aliyun.log.utils.UuidGenerator;
import com.aliyun.qupaiokhttp.HttpRequest;

import java.util.Map;

public class TrackReporter {
    protected TrackReporter(TaskQueue taskQueue) {
        requestQueue = taskQueue;
        // The event queue is named after the current time in milliseconds and is created and owned
        // by this reporter, unlike requestQueue, which the caller passes in.
        eventQueue = new TaskQueue(String.valueOf(System.currentTimeMillis()));
    }

    public void init(Context context) {
        initDeviceInfo(context);
        refreshSessionId();
    }

    private void initDeviceInfo(Context context) {
        // The package name and app label live in static fields, so only the first init in the
        // process fills them; later calls keep those values.
        if (TrackConfig.packageName == null) {
            TrackConfig.packageName = context.getPackageName();
            TrackConfig.appName = getAppName(context);
        }
        if (TrackConfig.uuid == null) {
            SharedPreferences sp = context.getSharedPreferences("aliyun_svideo_global_info", Context.MODE_PRIVATE);
            // A stored uuid is reused so the id survives restarts; a missing or null stored value
            // falls through to the next check, which generates a new one.
            if (sp.contains("uuid")) {
                TrackConfig.uuid = sp.getString("uuid", null);
            }
            if (TrackConfig.uuid == null) {
                TrackConfig.uuid = UuidGenerator.generate();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("uuid", TrackConfig.uuid);
                // commit writes synchronously; its boolean result is not checked.
                editor.commit();
            }
        }
    }

    public void refreshSessionId() {
        sessionId = UuidGenerator.generate();
    }

    public void track(Map<String, String> keys, String eventCategory, String eventAction,
                      String eventData, int eventValue) {
        sendTrack(keys, eventCategory, eventAction, eventData, eventValue, sessionId);
    }

    public void sendTrack(Map<String, String> keys, String eventCategory, String eventAction,
                          String eventData, int eventValue, String sessionId) {
        // The final URL is trackUrl, then the fixed APIVersion=0.6.0 query, then the encoded event
        // fields from TrackUrlBuilder.
        final String url = TrackConfig.trackUrl + "?APIVersion=0.6.0" +
                TrackUrlBuilder.build(keys, eventCategory, eventAction, eventData, eventValue, sessionId);
        // on the main thread the request is handed to the event queue instead of being sent directly
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            eventQueue.post(new TrackSendTask(this, url));
        } else {
            HttpRequest.get(url, new TrackGetCallback(this));
        }
    }

    public TaskQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * The null checks and resets let release be called more than once without stopping a queue
     * twice.
     */
    public void release() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        if (eventQueue != null) {
            eventQueue.stop();
            eventQueue = null;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    private TaskQueue requestQueue;
    private TaskQueue eventQueue;
    private String sessionId = null;

    /**
     * Looks up this package's ApplicationInfo with no flags and returns its display label cast to
     * String.
     */
    public String getAppName(Context context) {
        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return (String) pm.getApplicationLabel(info);
    }

}
