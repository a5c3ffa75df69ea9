/*
 * Tests BaseActivity through Screen, a subclass that records each result hook as a string in got.
 * setUp builds the activity, registers the Media provider under authority "t" and feeds
 * AudioRecord a steady stream of byte 42, so recordings have known content. The helpers add fake
 * handler apps through the shadow package manager, take the next intent started for a result and
 * deliver answers to it. The tests cover photo, gallery, video and file picking, WAV and MP3
 * recording, toolbar colour, sharing, JavaScript calls into a WebView and WebView housekeeping.
 */
package com.syrevex.lb.ui;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.syrevex.lb.recorder.WAVRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Each hook appends in call order, so a test can compare the whole list, including that
     * nothing was called.
     */
    public static class Screen extends BaseActivity {
        final List<String> got = new ArrayList<>();
        @Override protected void takePhotoResult(String p) { got.add("photo " + p); }
        @Override protected void pickPhotoResult(String p) { got.add("pick " + p); }
        @Override protected void takeVideoResult(String p, String portrait) { got.add("video " + p + " " + portrait); }
        @Override protected void recorderFail() { got.add("fail"); }
    }

    /** Answers any query with one row: _data = /sd/<last path segment>. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {"/sd/" + u.getLastPathSegment()});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    Screen a;
    String root;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Screen.class).setup().get();
        // The expected paths append "image/", "video/" and "music/" straight onto root, so root
        // must end with a separator.
        root = a.getRootPath();
        Robolectric.setupContentProvider(Media.class, "t");
        // Each read fills the requested range with 42 and sleeps 10 ms, so recording threads write
        // data gradually and grow() can wait on the file size.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                Arrays.fill(b, off, off + len, (byte) 42);
                try { Thread.sleep(10); } catch (InterruptedException e) { }
                return len;
            }
        });
    }

    /**
     * Fails with a NullPointerException when nothing was started for a result.
     */
    Intent next() { return shadowOf(a).getNextStartedActivityForResult().intent; }

    void answer(Intent req, int code, Intent data) { shadowOf(a).receiveResult(req, code, data); }

    /**
     * Registers an activity in package "other.app" with a DEFAULT-category filter for the action,
     * plus the MIME type if one is given, so an intent with that action resolves to a handler;
     * before this call, none does.
     */
    void app(String action, String type) throws Exception {
        ComponentName c = new ComponentName("other.app", action);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) f.addDataType(type);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /**
     * Reads the file path the activity asked the other app to write to.
     */
    static String out(Intent i) { return ((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(); }

    @Test
    public void takePhotoCancelledThenOk() throws Exception {
        app(MediaStore.ACTION_IMAGE_CAPTURE, null);
        a.takePhoto();
        // A cancelled capture calls no hook.
        answer(next(), RESULT_CANCELED, null);
        assertEquals(List.of(), a.got);
        a.takePhoto();
        Intent req = next();
        String path = out(req);
        // The photo goes to root/image/<digits>.png.
        assertTrue(path, path.matches(root + "image/\\d+\\.png"));
        // OK with null data still reports the path sent in EXTRA_OUTPUT.
        answer(req, RESULT_OK, null);
        assertEquals(List.of("photo " + path), a.got);
    }

    @Test
    public void pickPhotoReadsDataColumn() {
        a.pickPhoto();
        Intent req = next();
        assertEquals(Intent.ACTION_PICK, req.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, req.getData());
        answer(req, RESULT_CANCELED, new Intent().setData(Uri.parse("content://t/0.png")));
        answer(req, RESULT_OK, new Intent().setData(Uri.parse("content://t/1.png")));
        assertEquals(List.of("pick /sd/1.png"), a.got);
    }

    /**
     * Runs the two-step video flow: takeVideo starts RecordWXVideoActivity, built here from that
     * request, which starts the camera with root/video/<a.timeMillis>.mp4 as output. The camera's
     * answer goes to the recorder, and the recorder's own result is relayed to a. makeFile creates
     * the output file before the camera answers.
     */
    void video(boolean makeFile, int cameraCode) throws Exception {
        app(MediaStore.ACTION_VIDEO_CAPTURE, null);
        a.takeVideo();
        Intent req = next();
        RecordWXVideoActivity r = Robolectric.buildActivity(RecordWXVideoActivity.class, req).setup().get();
        Intent cam = shadowOf(r).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.getAction());
        assertEquals(root + "video/" + a.timeMillis + ".mp4", out(cam));
        if (makeFile) new File(out(cam)).createNewFile();
        shadowOf(r).receiveResult(cam, cameraCode, null);
        answer(req, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
    }

    @Test
    public void takeVideoNeedsOkAndTheFile() throws Exception {
        // No hook fires when OK comes without the file or the file comes with a cancel; only OK
        // with the file reports the path and "true" as the second argument.
        video(false, RESULT_OK);
        video(true, RESULT_CANCELED);
        assertEquals(List.of(), a.got);
        video(true, RESULT_OK);
        assertEquals(List.of("video " + root + "video/" + a.timeMillis + ".mp4 true"), a.got);
    }

    @Test
    public void pickFileFromFileAndContentUri() {
        a.pickFile();
        Intent req = next();
        assertEquals(Intent.ACTION_GET_CONTENT, req.getAction());
        assertEquals("*/*", req.getType());
        assertArrayEquals(new String[] {"video/*", "image/*"}, req.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // A file URI gives its path directly; a content URI is resolved through the provider's
        // _data column.
        answer(req, RESULT_OK, new Intent().setData(Uri.parse("file:///x/a.mp4")));
        assertEquals("/x/a.mp4", a.takeFilePath);
        answer(req, RESULT_OK, new Intent().setData(Uri.parse("content://t/b.mp4")));
        assertEquals("/sd/b.mp4", a.takeFilePath);
    }

    /**
     * Polls every 10 ms, at most 500 times (about 5 s), until the file is longer than 44 bytes,
     * the size of a WAV header.
     */
    static void grow(String p) throws Exception {
        for (int i = 0; i < 500 && new File(p).length() <= 44; i++) Thread.sleep(10);
    }

    /**
     * Reads the private wavRecorder field by reflection to get the recorder's state.
     */
    WAVRecorder.State wavState() throws Exception {
        Field f = BaseActivity.class.getDeclaredField("wavRecorder");
        f.setAccessible(true);
        return ((WAVRecorder) f.get(a)).getState();
    }

    @Test
    public void wavHeaderMatchesMicrophoneBytes() throws Exception {
        // Stopping before any start leaves the recorder in INITIALIZING.
        a.stopWAVRecoder();
        assertEquals(WAVRecorder.State.INITIALIZING, wavState());
        a.startWAVRecoder();
        grow(a.wavRecorderPath);
        a.stopWAVRecoder();
        File f = new File(a.wavRecorderPath);
        assertTrue(f.getPath().matches(root + "music/\\d+\\.wav"));
        byte[] w = Files.readAllBytes(f.toPath());
        // WAV header fields are little-endian.
        ByteBuffer h = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(w, 0, 4));
        assertEquals("data", new String(w, 36, 4));
        // The RIFF size at offset 4 is the total minus 8, and the data size at offset 40 is the
        // total minus the 44-byte header; for 1044 bytes these are 1036 and 1000.
        assertEquals(w.length - 8, h.getInt(4));
        assertEquals(w.length - 44, h.getInt(40));
        assertTrue(w.length > 44);
        // Every sample byte is the 42 from the fake source, so the PCM is written unchanged.
        for (int i = 44; i < w.length; i++) assertEquals(42, w[i]);
        // A second stop sets STOPPED and leaves the file byte for byte the same.
        a.stopWAVRecoder();
        assertEquals(WAVRecorder.State.STOPPED, wavState());
        assertArrayEquals(w, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void mp3FramesAndStartFailure() throws Exception {
        File music = new File(root + "music");
        // A plain file named "music" where the directory belongs makes the start fail, which fires
        // recorderFail.
        assertTrue(music.createNewFile());
        a.startMP3Recorder();
        assertEquals(List.of("fail"), a.got);
        music.delete();
        a.startMP3Recorder();
        grow(a.mp3RecoderPath);
        a.stopMP3Recorder();
        assertTrue(a.mp3RecoderPath.matches(root + "music/\\d+\\.mp3"));
        byte[] m = Files.readAllBytes(new File(a.mp3RecoderPath).toPath());
        assertTrue(m.length > 100);
        // The file must begin with an MPEG frame sync: 0xFF, then a byte whose top three bits are
        // set.
        assertEquals((byte) 0xFF, m[0]);
        assertEquals(0xE0, m[1] & 0xE0);
        // The successful recording adds no second "fail".
        assertEquals(List.of("fail"), a.got);
    }

    @Test
    public void barColour() {
        Toolbar t = new Toolbar(a);
        // "#123456" becomes the opaque colour 0xFF123456 on the toolbar, and the
        // translucent-status flag is set on the window.
        a.setNavagationBarColor("#123456", t);
        assertEquals(0xFF123456, ((ColorDrawable) t.getBackground()).getColor());
        assertNotEquals(0, a.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Test
    public void shareFailsWithoutAppThenSucceeds() throws Exception {
        a.showShare("T", "D", "http://i", "http://u");
        // Runs the work posted to the main looper so that the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // With no ACTION_SEND handler, only the failure toast appears and no activity starts.
        assertNull(shadowOf(a).getNextStartedActivity());
        app(Intent.ACTION_SEND, "text/plain");
        a.showShare("T", "D", "http://i", "http://u");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("T", s.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the description and the page URL joined by a space; the image URL is
        // not sent.
        assertEquals("D http://u", s.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageCallsEscapeArguments() {
        WebView w = new WebView(a);
        a.uploadSoundSuc(w, "a'b\\c\nd\re", "9");
        // Quotes, backslashes, newlines and carriage returns are escaped inside the single-quoted
        // JavaScript arguments: a'b becomes a\'b.
        assertEquals("javascript:uploadSoundSuc('a\\'b\\\\c\\nd\\re','9')", shadowOf(w).getLastLoadedUrl());
        a.thirdPartLoginSuc(w, 2, "u", "n'", "i");
        // The int 2 is passed as the quoted string '2'.
        assertEquals("javascript:thirdPartLoginSuc('2','u','n\\'','i')", shadowOf(w).getLastLoadedUrl());
        a.goback(w);
        // goback passes an empty string argument, while updatePage passes none.
        assertEquals("javascript:GoBack('')", shadowOf(w).getLastLoadedUrl());
        a.updatePage(w);
        assertEquals("javascript:UpdatePage()", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void webViewHousekeeping() {
        WebView w = new WebView(a);
        a.cancelLongClick(w);
        // The listener returns true, so long presses are consumed.
        assertTrue(shadowOf(w).getOnLongClickListener().onLongClick(w));
        a.clearCache(w);
        assertTrue(shadowOf(w).wasClearCacheCalled());
        // clearCache clears the cache including disk files and also clears the history.
        assertTrue(shadowOf(w).didClearCacheIncludeDiskFiles());
        assertTrue(shadowOf(w).wasClearHistoryCalled());
    }
}
