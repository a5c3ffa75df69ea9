/*
 * An Application subclass that stores itself in a static field during onCreate so that getInstance
 * can return it from anywhere.
 */
package com.syrevex.lb.context;

import android.app.Application;

public class GlobalContext extends Application {

    private static GlobalContext mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    public static GlobalContext getInstance() {
        // Before onCreate has run, this builds a plain instance that the framework has not
        // attached and keeps it.
        if (mContext == null) {
            mContext = new GlobalContext();
        }
        return mContext;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
