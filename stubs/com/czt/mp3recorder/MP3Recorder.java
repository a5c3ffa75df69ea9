package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the MP3Recorder library (not served): records 44.1 kHz mono PCM from AudioRecord on
 * its own thread and encodes it to MP3 with jump3r.
 */
public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;

    private final File file;
    private volatile boolean recording;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        final FileOutputStream out = new FileOutputStream(file);
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            out.close();
            throw new IOException("AudioRecord not initialized");
        }
        // Encodes in Java with jump3r on the recording thread, where the public MP3Recorder
        // library encodes through its native LAME binding.
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                128, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        recording = true;
        audioRecord.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = new byte[Math.min(bufferSize, encoder.getPCMBufferSize())];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try {
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        if (read > 0) {
                            out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                        }
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    encoder.close();
                    audioRecord.stop();
                    audioRecord.release();
                }
            }
        }, "MP3Recorder");
        thread.start();
    }

    public boolean isRecording() {
        return recording;
    }

    public void stop() throws InterruptedException {
        recording = false;
        thread.join();
    }
}
