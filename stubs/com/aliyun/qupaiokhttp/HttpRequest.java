package com.aliyun.qupaiokhttp;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the qupai okhttp wrapper (not served): a GET through okhttp3 on the calling thread.
 */
public class HttpRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void get(String url, BaseHttpRequestCallback callback) {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                callback.onSuccess(response.body().string());
            } else {
                callback.onFailure(response.code(), response.message());
            }
        } catch (IOException e) {
            callback.onFailure(-1, e.getMessage());
        }
    }
}
