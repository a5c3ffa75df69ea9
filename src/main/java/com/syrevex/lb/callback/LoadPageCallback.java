/*
 * A callback interface whose single method, loadFinish, signals that loading has ended.
 */
package com.syrevex.lb.callback;

public interface LoadPageCallback {
    // 加载结束
    public void loadFinish();
}
