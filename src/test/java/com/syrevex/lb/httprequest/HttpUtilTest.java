/*
 * Exercises HttpUtil's GET, multipart POST, upload, download and cancel paths against a
 * MockWebServer bound to loopback, with Rec capturing what each callback receives. Callbacks
 * arrive through the main looper, which Robolectric runs only when told to, so await keeps idling
 * it. Signed requests are checked by recomputing the apiKeyData header from timeStampData.
 */
package com.syrevex.lb.httprequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.syrevex.lb.service.GuardService;

import java.io.File;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * A fresh server for each test, started on a free loopback port in start and shut down in
     * stop.
     */
    final MockWebServer server = new MockWebServer();
    final Map<String, String> a = Collections.singletonMap("a", "1");
    final List<File> none = Collections.emptyList();
    String url;

    /** Records what the app's callback got; onFailure still toasts. */
    static class Rec extends CallBackAdapter {
        /**
         * ok holds the data passed to onSuccess and err the error passed to onFailure; up and
         * total keep the latest progress values.
         */
        Object ok, err;
        long up, total;

        Rec() { super(RuntimeEnvironment.getApplication()); }
        @Override public void onSuccess(Object r, Object data) { ok = data; }
        /**
         * Calls through so the app's failure toast still shows, which failuresToastError counts.
         */
        @Override public void onFailure(Object e) { err = e; super.onFailure(e); }
        @Override public void onUpProgress(long c, long t) { up = c; total = t; }
    }

    @Before public void start() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        url = "http://127.0.0.1:" + server.getPort() + "/x";
    }

    @After public void stop() throws Exception { server.shutdown(); }

    /** Runs the main looper until done, at most 10 s. */
    static void await(BooleanSupplier done) throws Exception {
        // Idles the looper before each check so posted callbacks run, and gives up after 10 s; the
        // final assert fails the test if done is still false.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) break;
        }
        assertTrue(done.getAsBoolean());
    }

    static void assertSigned(RecordedRequest q) throws Exception {
        // apiKeyData must be characters 8 to 23 of the hex MD5 of the fixed key string followed by
        // the timeStampData header.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("YOUR_ENCODE_KEY" + q.getHeader("timeStampData")).getBytes());
        // %032x restores the leading zeros that BigInteger drops; for a digest of
        // "0123456789abcdef0123456789abcdef" the expected header is "89abcdef01234567".
        assertEquals(String.format("%032x", new BigInteger(1, md5)).substring(8, 24), q.getHeader("apiKeyData"));
    }

    /**
     * Queues one 200 reply with the body "ok" for the next request.
     */
    Rec ok() {
        server.enqueue(new MockResponse().setBody("ok"));
        return new Rec();
    }

    @Test public void signedGet() throws Exception {
        Rec r = ok();
        // The test instance serves as the request tag.
        HttpUtil.toGet(url, this, a, r);
        await(() -> r.ok != null);
        assertEquals("ok", r.ok);
        RecordedRequest q = server.takeRequest();
        // GET parameters travel in the query string, not in the body.
        assertEquals("GET /x?a=1", q.getMethod() + " " + q.getPath());
        assertSigned(q);
    }

    @Test public void multipartPost() throws Exception {
        Rec r = ok();
        HttpUtil.toPost(url, this, a, r);
        await(() -> r.ok != null);
        RecordedRequest q = server.takeRequest();
        assertTrue(q.getHeader("Content-Type").startsWith("multipart/form-data"));
        // POST parameters go as a multipart form part named "a" with the value 1.
        assertTrue(q.getBody().readUtf8().matches("(?s).*name=\"a\".*\r\n\r\n1\r\n.*"));
    }

    @Test public void uploadWithProgress() throws Exception {
        File f = File.createTempFile("upl", ".txt");
        Files.write(f.toPath(), "hello".getBytes());
        Rec r = ok();
        HttpUtil.uploadFile(url, this, a, "file", Collections.singletonList(f), r);
        await(() -> r.ok != null);
        RecordedRequest q = server.takeRequest();
        assertSigned(q);
        // The form field comes before the file part, which carries the file's name and its
        // contents.
        assertTrue(q.getBody().readUtf8().matches("(?s).*name=\"a\".*name=\"file\"; filename=\"" + f.getName() + "\".*hello.*"));
        // The last progress report must cover the whole recorded body.
        assertEquals(q.getBodySize(), r.total);
        assertEquals(r.total, r.up);
    }

    @Test public void download() throws Exception {
        // The "sub" folder does not exist yet, so downloadFile must create it.
        File dir = new File(Files.createTempDirectory("dl").toFile(), "sub");
        Rec r = ok();
        HttpUtil.downloadFile(url, this, a, dir.getPath(), "f.bin", r);
        await(() -> r.ok != null);
        // The success data is the written File at dir/f.bin.
        assertEquals(new File(dir, "f.bin"), r.ok);
        assertEquals("ok", new String(Files.readAllBytes(((File) r.ok).toPath())));
        assertEquals("/x?a=1", server.takeRequest().getPath());
    }

    @Test public void cancelByTagThenAll() throws Exception {
        // Two requests that never get an answer, so only cancelling can end them.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Rec r1 = new Rec(), r2 = new Rec();
        HttpUtil.toGet(url, "t1", null, r1);
        HttpUtil.toGet(url, "t2", null, r2);
        HttpUtil.cancelRequest("t1");
        await(() -> r1.err != null);
        // After 300 ms and another idle, r2 must still have no error, which shows that cancelling
        // "t1" left "t2" running.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(r2.err);
        HttpUtil.cancelAllRequest();
        await(() -> r2.err != null);
        for (Rec x : new Rec[] {r1, r2}) assertFalse(x.err instanceof InterruptedIOException); // not a timeout
    }

    @Test public void failuresToastError() throws Exception {
        Rec[] r = {new Rec(), new Rec(), new Rec(), new Rec()};
        // One 500 reply for each call, so each of the four paths fails.
        for (Rec x : r) server.enqueue(new MockResponse().setResponseCode(500));
        HttpUtil.toGet(url, this, a, r[0]);
        HttpUtil.toPost(url, this, a, r[1]);
        // An empty file list must still end in onFailure.
        HttpUtil.uploadFile(url, this, a, "file", none, r[2]);
        HttpUtil.downloadFile(url, this, a, Files.createTempDirectory("dl").toString(), "f", r[3]);
        for (Rec x : r) await(() -> x.err != null);
        // Each failure must show one toast, and the text of the last toast comes from the 500
        // status.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("ERROR HTTP 500 Server Error", ShadowToast.getTextOfLatestToast());
    }

    @Test public void unparseableOssInfoMakesNoTokenRequest() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>"));
        // Both endpoints share one path, so a token request would show up in the request count.
        HttpUtil.URL_GET_OSS_INFO = url;
        HttpUtil.URL_TOKEN = url;
        Robolectric.buildService(GuardService.class).create();
        // The first request the service makes must go to the OSS info URL with the query from=2.
        assertEquals("/x?from=2", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        await(() -> d.runningCallsCount() == 0);
        // One more idle runs anything still posted to the main looper before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, d.runningCallsCount() + d.queuedCallsCount());
        // With an unparseable body, only the OSS info request may reach the server, and no
        // broadcast may go out.
        assertEquals(1, server.getRequestCount());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
