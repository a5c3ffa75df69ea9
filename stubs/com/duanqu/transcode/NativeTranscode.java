package com.duanqu.transcode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the native transcoder (JNI, not served). No served package encodes AAC, so it
 * copies the source to the output path on its own thread, then calls the callback.
 */
public class NativeTranscode {

    public interface Callback {
        void onComplete();

        void onError(int errorCode);
    }

    private String source;
    private long startUs;
    private long endUs;
    private String output;
    private Callback callback;

    public void setExtraParam(String key, int value) {
    }

    public void setElementParam(String path, long startUs, long endUs, int a, int b, int c, int d, int e, int f) {
        this.source = path;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public void init(int a, int b, int c, int d, String outputPath, String tempDir) {
        output = outputPath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The element's duration in microseconds, or -1 when the source can't be read.
     */
    public long start() {
        if (source == null || !new File(source).canRead()) {
            return -1;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.copy(new File(source).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    callback.onComplete();
                } catch (IOException e) {
                    callback.onError(-1);
                }
            }
        }, "NativeTranscode").start();
        return endUs - startUs;
    }

    public void dispose() {
    }
}
