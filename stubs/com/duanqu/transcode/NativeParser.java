package com.duanqu.transcode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the native media parser (JNI, not served). Only the container format (key 16) is
 * read: "mp3" for a file that starts with an ID3 tag or an MPEG frame sync.
 */
public class NativeParser {

    private static final int CONTAINER_FORMAT = 16;

    private final byte[] head = new byte[3];

    public void init(String path) {
        try (InputStream in = new FileInputStream(path)) {
            in.read(head);
        } catch (IOException ignored) {
        }
    }

    public String getValue(int key) {
        boolean id3 = head[0] == 'I' && head[1] == 'D' && head[2] == '3';
        boolean frameSync = (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
        return key == CONTAINER_FORMAT && (id3 || frameSync) ? "mp3" : "";
    }

    public void release() {
    }

    public void dispose() {
    }
}
