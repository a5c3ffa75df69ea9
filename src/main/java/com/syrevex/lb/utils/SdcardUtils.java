/*
 * Gives the absolute path of the primary external storage directory.
 */
package com.syrevex.lb.utils;

import android.os.Environment;

public class SdcardUtils {

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
