/*
 * Drives AudioRecorder and MusicTranscoder under Robolectric with a shadow microphone that returns
 * blocks filled with the byte 7 after a 10 ms pause. Each CountDownLatch starts at 1, so a
 * getCount() still at 1 shows that the matching listener call never happened.
 */
package com.aliyun.recorder.audio;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.duanqu.qupai.audio.NativeAudio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Volatile because these are set on recorder or audio threads and read on the test thread.
     */
    volatile AudioRecord mic;
    volatile Thread thread;
    /**
     * Copy-on-write so the recorder thread can add entries while the test thread reads the size
     * and copies the list.
     */
    List<long[]> sounds = new CopyOnWriteArrayList<>();
    CountDownLatch start = new CountDownLatch(1), error = new CountDownLatch(1), stop = new CountDownLatch(1), mark = new CountDownLatch(1);
    AudioRecorder.RecorderListener listener = new AudioRecorder.RecorderListener() {
        public void onTimestamp(long t) { mark.countDown(); }
        public void onStart() { start.countDown(); }
        // Records which thread reported the error so the test can wait for that thread to end.
        public void onError() { thread = Thread.currentThread(); error.countDown(); }
        public void onStop() { stop.countDown(); }
    };

    @Before
    public void feed() {
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                try { Thread.sleep(10); } catch (InterruptedException e) { }
                Arrays.fill(b, off, off + len, (byte) 7);
                return len;
            }
        };
        // Every AudioRecord the recorder builds gets this source, and the last one is kept in mic
        // for the format checks.
        ShadowAudioRecord.setSourceProvider(r -> { mic = r; return source; });
    }

    @Test
    public void record() throws Exception {
        AudioRecorder rec = new AudioRecorder();
        NativeAudio audio = new NativeAudio() {
            public void addSound(int id, int bytes, int samples, byte[] buf, long ts) {
                sounds.add(new long[]{id, bytes, samples, ts});
            }
        };
        rec.setNativeAudio(audio);
        rec.start(listener);
        assertTrue(start.await(10, SECONDS));
        // Waits, for up to 10 s, until at least three sounds have arrived before taking a
        // snapshot.
        for (long end = System.currentTimeMillis() + 10000; sounds.size() < 3; Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        List<long[]> got = List.copyOf(sounds);
        rec.mark();
        assertTrue(mark.await(10, SECONDS));
        rec.stop(true);
        assertTrue(stop.await(10, SECONDS));
        assertEquals(44100, mic.getSampleRate());
        assertEquals(1, mic.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, mic.getAudioFormat());
        for (int i = 0; i < got.size(); i++) {
            long[] s = got.get(i);
            assertEquals(audio.getSoundId(), s[0]);
            assertTrue(s[1] > 0);
            // 16-bit mono means two bytes per sample, so a 4096-byte block must report 2048
            // samples.
            assertEquals(s[1], 2 * s[2]);
            // Timestamps must rise strictly from one sound to the next.
            if (i > 0) assertTrue(s[3] > got.get(i - 1)[3]);
        }
        // No error may be reported during a normal recording.
        assertEquals(1, error.getCount());
    }

    @Test
    public void noNativeAudioThenQuietStop() throws Exception {
        AudioRecorder rec = new AudioRecorder();
        // Without setNativeAudio the recorder is expected to report onError instead of onStart.
        rec.start(listener);
        assertTrue(error.await(10, SECONDS));
        rec.stop(false);
        // The thread that reported the error must end within 10 s after stop(false), and neither
        // onStart nor onStop may fire.
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertEquals(1, start.getCount());
        assertEquals(1, stop.getCount());
    }

    @Test
    public void transcodeMusic() throws Exception {
        File mp3 = tmp.newFile("a.mp3"), out = new File(tmp.getRoot(), "a.aac"), txt = tmp.newFile("a.txt");
        Files.write(mp3.toPath(), "ID3 and frames".getBytes());
        Files.write(txt.toPath(), "not audio".getBytes());
        MusicTranscoder t = new MusicTranscoder();
        // Transcoding the range from 1000 to 2000 must succeed and leave a non-empty output file.
        assertTrue(t.transcodeMusic(mp3.getPath(), out.getPath(), 1000, 2000));
        assertTrue(out.length() > 0);
        // A text file must fail and leave no output file behind.
        assertFalse(new MusicTranscoder().transcodeMusic(txt.getPath(), tmp.getRoot() + "/b.aac", 0, 1000));
        assertFalse(new File(tmp.getRoot(), "b.aac").exists());
    }
}
