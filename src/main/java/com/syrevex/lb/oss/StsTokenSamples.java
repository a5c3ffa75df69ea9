/*
 * Holds a Handler only through a WeakReference and exposes STS_SERVER_API, an http URL ending in
 * the path /sts/getsts.
 */
package com.syrevex.lb.oss;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class StsTokenSamples {


    private WeakReference<Handler> handler;


    public StsTokenSamples(Handler handler) {
        this.handler = new WeakReference<Handler>(handler);
    }


    public static final String STS_SERVER_API = "http://本地ip:sts服务端口号/sts/getsts";
}
