/*
 * A base RequestCallBack used by every HttpUtil request: its success and progress hooks do
 * nothing, and its failure hook shows the error message as a short toast.
 */
package com.syrevex.lb.httprequest;

import android.content.Context;
import android.widget.Toast;

/**
 * Http请求回调适配器
 */
public class CallBackAdapter implements RequestCallBack {

    private Context context;

    public CallBackAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object responseInfo, Object rspData) {

    }

    @Override
    public void onFailure(Object error) {
        // A null error or context skips the toast; otherwise the error is cast to Exception, and
        // the toast uses the application context.
        if (error == null || context == null) {
            return;
        }
        Exception e = (Exception) error;
        Toast.makeText(context.getApplicationContext(), "ERROR " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpProgress(long currentSize, long totalSize) {

    }
}
