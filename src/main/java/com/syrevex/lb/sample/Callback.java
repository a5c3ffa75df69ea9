/*
 * Generic listener receiving the request with either its result or the OSS ClientException and
 * ServiceException.
 */
package com.syrevex.lb.sample;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface Callback<T1, T2> {
    void onSuccess(T1 request, T2 result);

    void onFailure(T1 request, ClientException clientExcepion, ServiceException serviceException);
}
