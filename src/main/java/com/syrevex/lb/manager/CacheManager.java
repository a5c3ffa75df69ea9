/*
 * Measures and clears the app's on-disk caches: the private "webview" directory from
 * Context.getDir, the Context cache directory, and two WebView database files. A single eagerly
 * created instance holds the Context given to initContext, and every other method reads mContext,
 * so initContext must run first. Sizes are summed recursively by getDirFilesSize, and deletions go
 * through FileUtils.delDir with a false flag.
 */
package com.syrevex.lb.manager;

import android.content.Context;

import com.syrevex.lb.utils.FileUtils;

import java.io.File;

public class CacheManager {


    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private final String WEBVIEW = "webview";


    private Context mContext;

    public void initContext(Context context) {
        mContext = context;
    }


    public long getWebViewCacheSize() {
        File file = getWebViewCacheDir();
        return getDirFilesSize(file);
    }

    public long getContextCacheDirSize() {
        // Yields 0 when the cache directory is null or does not exist.
        return mContext.getCacheDir() != null && mContext.getCacheDir().exists() ? getDirFilesSize(mContext.getCacheDir()) : 0;
    }

    /**
     * 获取webview的缓存目录
     */
    private File getWebViewCacheDir() {
        // Context.getDir creates the directory if it is missing.
        return mContext.getDir(WEBVIEW, Context.MODE_PRIVATE);
    }

    /**
     * 删除WebView缓存文件
     */
    public void deleteWebViewCacheDir() {
        if (getWebViewCacheDir().exists()) {
            FileUtils.delDir(getWebViewCacheDir().getAbsolutePath(), false);
        }
    }

    public void deleteContextCacheDir() {
        if (mContext.getCacheDir() != null && mContext.getCacheDir().exists()) {
            FileUtils.delDir(mContext.getCacheDir().getAbsolutePath(), false);
        }
    }

    /**
     * 删除所有的webview数据库
     */
    public void deleteWebViewDataBase() {
        try {
            // Each name is deleted independently; any exception is caught and logged so the method
            // returns normally.
            mContext.deleteDatabase("webview.db");
            mContext.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 递归查询文件
     */
    private long getDirFilesSize(File file) {
        // Sums file lengths depth-first, e.g. a directory holding files of 10 and 20 bytes plus a
        // subdirectory with a 5-byte file gives 35. A null or missing file gives 0.
        long size = 0;

        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                for (File f : file.listFiles()) {
                    size += getDirFilesSize(f);
                }
            } else {
                size = file.length();
            }
        }

        return size;
    }

}
