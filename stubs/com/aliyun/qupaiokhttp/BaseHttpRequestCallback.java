package com.aliyun.qupaiokhttp;

/**
 * Stand-in for the qupai okhttp wrapper's callback (not served): hears how a request ended.
 */
public class BaseHttpRequestCallback {

    public void onSuccess(String body) {
    }

    public void onFailure(int errorCode, String msg) {
    }
}
