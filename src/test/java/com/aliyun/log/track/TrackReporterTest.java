/*
 * Runs a TrackReporter against a local HTTP server and checks one event end to end. init must
 * store a uuid, track must send every field URL-encoded, and release must end the reporter's
 * worker thread and shut down the TaskQueue it was given.
 */
package com.aliyun.log.track;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackReporterTest {

    @Test
    public void track() throws Exception {
        StandInServer server = new StandInServer(new File("target"));
        Context app = RuntimeEnvironment.getApplication();
        // Cleared so the assertions below prove that init fills these fields.
        TrackConfig.packageName = TrackConfig.appName = TrackConfig.uuid = null;
        TrackConfig.trackUrl = server.url() + "/logstores/svideo/track";
        TaskQueue req = new TaskQueue("req");
        // t0 and t1 bracket the constructor; the test later looks for a thread whose name is a
        // millisecond time inside this window.
        long t0 = System.currentTimeMillis();
        TrackReporter reporter = new TrackReporter(req) {};
        long t1 = System.currentTimeMillis();
        reporter.init(app);
        String uuid = app.getSharedPreferences("aliyun_svideo_global_info", 0).getString("uuid", null);
        assertEquals(uuid, TrackConfig.uuid);

        reporter.track(Map.of("k", "v 1&"), "cat", "act", "data", 3);
        // Polls every 50 ms, for up to 10 s, until the server has recorded a track request.
        for (long end = System.currentTimeMillis() + 10000; server.tracks.isEmpty(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        Map<String, String> q = server.tracks.get(0);
        // A space and "&" arrive intact, which shows the value was encoded instead of splitting
        // the query.
        assertEquals("v 1&", q.get("k"));
        assertEquals("cat", q.get("eventCategory"));
        assertEquals("act", q.get("eventAction"));
        assertEquals("data", q.get("eventData"));
        assertEquals("3", q.get("eventValue"));
        assertEquals(reporter.getSessionId(), q.get("sessionId"));
        assertEquals(app.getPackageName(), q.get("packageName"));
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()), q.get("appName"));
        assertEquals(uuid, q.get("uuid"));

        Thread event = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            long n = t.getName().matches("\\d+") ? Long.parseLong(t.getName()) : 0;
            if (n >= t0 && n <= t1) event = t;
        }
        reporter.release();
        event.join(5000);
        assertFalse(event.isAlive());
        // A shut-down executor rejects new tasks, so this proves release stopped the queue.
        assertThrows(RejectedExecutionException.class, () -> req.post(() -> {}));
        server.stop();
    }
}
