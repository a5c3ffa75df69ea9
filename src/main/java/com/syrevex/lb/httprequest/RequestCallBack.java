/*
 * A generic callback contract: success receives two values of type T, failure receives one, and
 * upload progress receives the current and total sizes.
 */
package com.syrevex.lb.httprequest;

/**
 * 请求回调接口
 */
public interface RequestCallBack<T> {
    public void onSuccess(T result, T rspData);

    public void onFailure(T error);

    /**
     * 上传进度
     */
    public void onUpProgress(long currentSize, long totalSize);
}
