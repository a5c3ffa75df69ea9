/*
 * Call order is setOutputFile, prepare, start, stop. prepare opens the microphone, empties the
 * file and writes a header with zero sizes. start spawns a thread that appends raw reads while
 * state is RECORDING. stop flips the state, waits for that thread, releases the microphone and
 * rewrites the header from the final file length. An exception in any of these steps moves state
 * to ERROR and goes to the configured listener.
 */
package com.syrevex.lb.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit mono PCM at 44.1 kHz from the microphone into a WAV file on its own thread. The
 * RIFF header is written on prepare and its sizes are fixed on stop.
 */
public class WAVRecorder {

    public enum State {
        INITIALIZING, READY, RECORDING, ERROR, STOPPED
    }

    public interface RecorderListener {
        void recordFailed(FailRecorder failRecorder);
    }

    private static final int SAMPLE_RATE = 44100;

    private final AuditRecorderConfiguration configuration;
    /**
     * Volatile because the record thread polls it to know when to leave its loop, while stop sets
     * it from another thread.
     */
    private volatile State state = State.INITIALIZING;
    private String outputFile;
    private AudioRecord audioRecord;
    private RandomAccessFile file;
    private int bufferSize;
    private Thread thread;

    public WAVRecorder(AuditRecorderConfiguration configuration) {
        this.configuration = configuration;
    }

    public State getState() {
        return state;
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    public void prepare() {
        try {
            // The minimum size for 44.1 kHz mono 16-bit serves both as AudioRecord's internal
            // buffer and as the size of each read in the record thread.
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("AudioRecord not initialized");
            }
            file = new RandomAccessFile(outputFile, "rw");
            // Truncates any earlier contents so bytes from an old recording can't follow the new
            // header.
            file.setLength(0);
            writeHeader(0);
            // READY is set only after every step above has succeeded, and start ignores the call
            // in any other state.
            state = State.READY;
        } catch (Exception e) {
            fail(FailRecorder.FailType.PREPARE, e);
        }
    }

    public void start() {
        if (state != State.READY) {
            return;
        }
        state = State.RECORDING;
        audioRecord.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try {
                    while (state == State.RECORDING) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        // A read of zero or an error code writes nothing, and the loop just reads
                        // again.
                        if (read > 0) {
                            file.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    fail(FailRecorder.FailType.RECORD, e);
                }
            }
        }, "WAVRecorder");
        thread.start();
    }

    public void stop() {
        state = State.STOPPED;
        try {
            // Waiting for the thread ensures its last write has landed before the file length is
            // measured for the header.
            thread.join();
            audioRecord.stop();
            audioRecord.release();
            // The data size is everything after the 44-byte header; one second of audio is 88200
            // bytes, so the header then gets 88236 as the RIFF size and 88200 as the data size.
            writeHeader((int) file.length() - 44);
            file.close();
        } catch (Exception e) {
            fail(FailRecorder.FailType.RECORD, e);
        }
    }

    private void writeHeader(int dataSize) throws IOException {
        byte[] header = new byte[44];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Little-endian fields: PCM format 1, one channel, 44100 samples per second, byte rate
        // 44100 × 2 = 88200, block align 2 and 16 bits per sample. The RIFF size of 36 plus the
        // data equals the file length minus 8.
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        file.seek(0);
        file.write(header);
        // Moves the pointer back to the end so later writes append after the samples.
        file.seek(file.length());
    }

    private void fail(final FailRecorder.FailType type, final Throwable throwable) {
        state = State.ERROR;
        final RecorderListener listener = configuration.recorderListener;
        if (listener == null) {
            return;
        }
        Runnable report = new Runnable() {
            @Override
            public void run() {
                listener.recordFailed(new FailRecorder(type, throwable));
            }
        };
        // With a handler the listener runs on that handler's thread; otherwise it runs on
        // whichever thread failed, such as the record thread for a read or write error.
        if (configuration.handler != null) {
            configuration.handler.post(report);
        } else {
            report.run();
        }
    }
}
