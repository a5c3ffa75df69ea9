package com.syrevex.lb.sample;

public interface ProgressCallback<T1, T2> extends Callback<T1, T2> {
    /**
     * Reports progress for the request alongside the success and failure callbacks.
     */
    void onProgress(T1 request, long currentSize, long totalSize);
}
