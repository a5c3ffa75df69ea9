/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.syrevex.lb.utils;

import android.widget.Toast;

import com.syrevex.lb.MyApplication;

public class ViewUtils {

    public static void showMessage(String message) {
        Toast.makeText(MyApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
