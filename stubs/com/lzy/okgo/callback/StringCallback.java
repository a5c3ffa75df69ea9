package com.lzy.okgo.callback;

import okhttp3.Response;

/**
 * Stand-in for OkGo's text callback (not served).
 */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}
