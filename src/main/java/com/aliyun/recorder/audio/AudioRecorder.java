/*
 * Records mono 16-bit PCM at 44.1 kHz from the microphone on a background thread and pushes each
 * chunk it reads into a NativeAudio sink under that sink's sound id. setNativeAudio should be
 * called before start, because the thread reports onError when no sink is set. start sizes the
 * buffer and launches a new RecordThread. stop clears the volatile recording flag so the loop
 * exits, and the thread then releases the AudioRecord and may call onStop. mark sets the time
 * origin that later chunk timestamps are measured from.
 */
package com.aliyun.recorder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duanqu.qupai.audio.NativeAudio;

public class AudioRecorder {

    /**
     * See the javadoc of Android AudioRecord class.
     */
    private AudioRecord audioRecord;

    /**
     * Handler that is attached to the main thread.
     */
    private Handler handler;

    private RecorderListener listener;


    /**
     * Volatile because stop writes it on the caller's thread while the record loop reads it on its
     * own thread.
     */
    private volatile boolean recording = false;

    /**
     * Read by the record thread only after its loop ends, to decide whether to call onStop.
     */
    private boolean notifyOnStop;


    /**
     * The JNI implementation that handles the audio stream.
     */
    private NativeAudio nativeAudio;

    public void setNativeAudio(NativeAudio audio) {
        this.nativeAudio = audio;
        if (null != this.nativeAudio) {
            // The sound id is copied once here; passing null keeps the previous id.
            soundId = nativeAudio.getSoundId();
        }
    }

    public int getSoundId() {
        return soundId;
    }


    private int soundId = 0;


    /**
     * Twice the minimum buffer size reported by AudioRecord,
     * computed each time {@link #start(RecorderListener)} is called.
     */
    private int bufferSize;

    /**
     * The buffer that stores the audio data read from AudioRecord.
     */
    private byte[] buffer;

    private RecordThread recordThread;

    public AudioRecorder() {

        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Start record audio.
     */
    public void start(RecorderListener listener) {
        this.listener = listener;

        recording = true;
        // 44.1 kHz, mono, 16 bit PCM
        bufferSize = 2 * AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code on failure, so the doubled value stays
        // negative and buffer keeps whatever it held before, which is null on the first start.
        if (bufferSize < 0) {
            //TODO 录音初始化错误
            Log.e("AudioRecorder", "audio buffer size error");
        } else {
            // create buffer here
            buffer = new byte[bufferSize];
        }

        // Each start creates a fresh thread; the field then points only at the newest one, which
        // is the one mark stamps.
        recordThread = new RecordThread();
        recordThread.start();
    }


    public void stop(boolean notifyOnStop) {
        this.notifyOnStop = notifyOnStop;
        recording = false;
    }

    /**
     * mark does nothing before the first start.
     */
    public void mark() {
        if (recordThread != null) {
            recordThread.recordTimestamp();
        }
    }


    private class RecordThread extends Thread {

        /**
         * Starts true and is cleared if AudioRecord cannot be built or started, or if no
         * NativeAudio sink is set.
         */
        private boolean initialized = true;

        private long timestamp;

        /**
         * Runs on the caller's thread; listener is not null-checked here, so start must have set
         * one.
         */
        public void recordTimestamp() {
            timestamp = System.nanoTime();
            listener.onTimestamp(timestamp);
        }


        @Override
        public void run() {

            try {
                audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        44100,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize);

                audioRecord.startRecording();
            } catch (Exception e) {
                initialized = false;
            }

            if (nativeAudio == null) {
                initialized = false;
            }

            // onStart or onError fires only while no mark has been stamped on this thread, that
            // is, when mark was not called between start and this point.
            if (timestamp == 0 && listener != null) {

                if (initialized) {
                    listener.onStart();
                } else {
                    listener.onError();
                }
            }


            while (recording) {
                // read errors are ignored and count as nothing read
                int numRead = 0;
                try {
                    numRead = audioRecord.read(buffer, 0, bufferSize);
                } catch (Exception e) {

                }

                // numRead counts bytes; 16-bit mono means two bytes per sample, so 4096 bytes give
                // 2048 samples. The timestamp is microseconds since mark; with no mark it is the
                // raw nanoTime divided by 1000.
                if (numRead > 0) {

                    long recordTimestamp = (System.nanoTime() - timestamp) / 1000;
                    if (nativeAudio != null) {
                        nativeAudio.addSound(soundId, numRead, numRead / 2, buffer, recordTimestamp);
                    }
                }
            }


            // stop and release are in separate try blocks so a failing stop still lets release
            // run.
            try {
                // may throw exception
                audioRecord.stop();
            } catch (Exception e) {
            }
            try {
                audioRecord.release();

                audioRecord = null;
            } catch (Exception e) {
            }

            if (listener != null && notifyOnStop) {
                Log.e("AliyunMediaRecorder", "onStop");
                listener.onStop();
            }

            timestamp = 0;
        }
    }

    /**
     * onTimestamp runs on the thread that calls mark; onStart, onError and onStop run on the
     * record thread.
     */
    public interface RecorderListener {

        void onTimestamp(final long timestamp);

        void onStart();

        void onError();

        void onStop();
    }


}
