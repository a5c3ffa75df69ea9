/*
 * Tests the GetObjectSamples calls against a local StandInServer that serves files from a
 * temporary folder, through a real OSSClient built with fixed STS credentials. samples(String)
 * writes a 500-byte object at bkt/obj before it starts the server, and stop() shuts the server
 * down after each test. Rec takes the callback outcome and releases a latch, so async tests can
 * wait up to 60 seconds for it. The tests cover sync, async and range reads, a missing key and an
 * endpoint where nothing listens.
 */
package com.syrevex.lb.sample;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.alibaba.sdk.android.oss.*;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.*;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GetObjectSamplesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only by samples(String), so it stays null in tests that build their own URL, and stop()
     * checks for that.
     */
    StandInServer server;

    GetObjectSamples samples(String object) throws Exception {
        // The folder layout maps to the request path: bucket bkt and key obj become GET /bkt/obj,
        // so asking for "none" finds no file.
        File f = new File(tmp.getRoot(), "bkt/obj");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[500]);
        // The server starts only after the object file is written.
        server = new StandInServer(tmp.getRoot());
        return samples(server.url(), object);
    }

    static GetObjectSamples samples(String url, String object) {
        return new GetObjectSamples(new OSSClient(RuntimeEnvironment.getApplication(), url,
                new OSSStsTokenCredentialProvider("ak", "sk", "token")), "bkt", object);
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Keeps whichever callback fired; the latch counts down once on success or on failure.
     */
    static class Rec implements Callback<GetObjectRequest, GetObjectResult> {
        CountDownLatch done = new CountDownLatch(1);
        GetObjectResult result;
        ClientException ce;
        ServiceException se;

        public void onSuccess(GetObjectRequest r, GetObjectResult res) {
            result = res;
            done.countDown();
        }

        public void onFailure(GetObjectRequest r, ClientException c, ServiceException s) {
            ce = c;
            se = s;
            done.countDown();
        }

        /**
         * Fails the test if neither callback arrives within 60 seconds.
         */
        Rec await() throws Exception {
            assertTrue(done.await(60, SECONDS));
            return this;
        }
    }

    @Test
    public void syncRead() throws Exception {
        Rec r = new Rec();
        // Not awaited: the sync sample must have called back before it returns, since the result
        // is read straight away.
        samples("obj").getObjectSample(r);
        assertEquals(500, r.result.getContentLength());
        assertNull(r.ce);
        // The server logs each request as "METHOD /path".
        assertTrue(server.requests.contains("GET /bkt/obj"));
    }

    @Test
    public void asyncRead() throws Exception {
        Rec r = new Rec();
        samples("obj").asyncGetObjectSample(r);
        assertEquals(500, r.await().result.getContentLength());
        assertNull(r.ce);
    }

    @Test
    public void rangeRead() throws Exception {
        // The range sample takes no callback, so the loop polls the server's request log every 50
        // ms for up to 20 seconds until it sees the bytes=0-99 range.
        samples("obj").asyncGetObjectRangeSample();
        for (long end = System.currentTimeMillis() + 20000; !server.requests.contains("GET /bkt/obj bytes=0-99"); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    @Test
    public void missingObject() throws Exception {
        Rec r = new Rec();
        samples("none").getObjectSample(r);
        // A missing key arrives as a service error (404, NoSuchKey) and not as a client error.
        assertNull(r.ce);
        assertEquals(404, r.se.getStatusCode());
        assertEquals("NoSuchKey", r.se.getErrorCode());
    }

    @Test
    public void unreachable() throws Exception {
        // Binds a free loopback port and closes it at once, so nothing listens on that port when
        // the client connects.
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Rec sync = new Rec(), async = new Rec();
        samples("http://127.0.0.1:" + port, "obj").getObjectSample(sync);
        samples("http://127.0.0.1:" + port, "obj").asyncGetObjectSample(async);
        // The async Rec is awaited while the array is built; both paths must report a
        // ClientException and no ServiceException.
        for (Rec r : new Rec[]{sync, async.await()}) {
            assertNotNull(r.ce);
            assertNull(r.se);
        }
    }
}
