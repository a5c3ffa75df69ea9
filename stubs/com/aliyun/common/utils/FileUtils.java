package com.aliyun.common.utils;

/**
 * Stand-in for the media SDK's file helpers (not served).
 */
public class FileUtils {

    public static String getTempDirectoryPath() {
        return System.getProperty("java.io.tmpdir");
    }
}
