package com.syrevex.lb.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes everything below the folder, and the folder itself when deleteSelf is true.
     */
    public static void delDir(String path, boolean deleteSelf) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delDir(child.getAbsolutePath(), true);
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }
}
