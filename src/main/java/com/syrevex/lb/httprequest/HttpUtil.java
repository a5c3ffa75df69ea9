/*
 * A static wrapper over OkGo for GET, multipart POST, file upload and file download requests. Each
 * request carries a tag so it can be cancelled, and each result goes to a CallBackAdapter. The
 * public entry points only pick a method and forward: sendRequest branches on whether a file key
 * is given, and startDownload handles downloads. GET and upload requests carry a timestamp header
 * and an apiKeyData header taken from an MD5 of ENCODE_KEY plus that timestamp; a plain POST sends
 * no headers. On success the callback gets the OkHttp Response and the body string or the saved
 * File; on error it gets the exception.
 */
package com.syrevex.lb.httprequest;

import com.syrevex.lb.utils.MD5Utility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class HttpUtil {

    /**
     * Method selectors for sendRequest; with no file key, any other value sends nothing.
     */
    private static final int GET = 1;

    private static final int POST = 2;

    private static final String BASE_URL = "http://m.appserver.example";

    /**
     * Endpoints are built on BASE_URL and are public and non-final, so other code can reassign
     * them.
     */
    public static String URL_GET_OSS_INFO = BASE_URL + "/api/common/GetOSSInfo";

    // 广告页相关接口
    public static String URL_GET_ADV_INFO = BASE_URL + "/api/common/GetAdvInfo";

    public static String URL_TOKEN = "https://sts.aliyuncs.com";

    /**
     * Prefix hashed together with each request's timestamp to form the apiKeyData header.
     */
    private static final String ENCODE_KEY = "YOUR_ENCODE_KEY";

    /**
     * 一般post请求
     *
     * @param url
     * @param tag 此次请求标记（用于取消此次请求）
     * @param postMap 提交参数
     * @param callBack 回调接口
     */
    public static void toPost(String url, Object tag, Map<String, String> postMap,
                              CallBackAdapter callBack) {
        // Parameters go out as multipart form fields with no signature headers.
        sendRequest(POST, url, tag, callBack, postMap, null, null);
    }

    /**
     * get请求
     *
     * @param url
     * @param tag 此次请求标记（用于取消此次请求）
     * @param getMap 提交参数
     * @param callBack 回调接口
     */
    public static void toGet(String url, Object tag, Map<String, String> getMap,
                             CallBackAdapter callBack) {
        sendRequest(GET, url, tag, callBack, getMap, null, null);
    }

    /**
     * 上传文件
     *
     * @param url
     * @param postMap 提交参数
     * @param fileKey 文件标识
     * @param fileList 上传文件列表
     * @param callBack 回调接口
     */
    public static void uploadFile(String url, Object tag, Map<String, String> postMap,
                                  String fileKey, List<File> fileList, CallBackAdapter callBack) {
        // A non-null fileKey sends the request down the upload branch of sendRequest.
        sendRequest(POST, url, tag, callBack, postMap, fileList, fileKey);
    }

    /**
     * The method argument is passed on but not read by startDownload, which always issues a GET.
     */
    public static void downloadFile(String url, Object tag, Map<String, String> getMap, String SDPath, String saveName,
                                    CallBackAdapter callBack) {
        startDownload(GET, url, tag, callBack, getMap, SDPath, saveName);
    }


    private static void sendRequest(final int method, final String url, Object tag, final CallBackAdapter callBackAdapter,
                                    Map<String, String> parameters, List<File> fileList, String fileKey) {
        // The timestamp is in milliseconds as a decimal string; the same string is hashed and sent
        // as timeStampData, so the server can recompute the signature.
        String timeStampData = System.currentTimeMillis() + "";
        if (fileKey == null) {
            if (method == GET) {
                // signed with the key and the timestamp sent along
                GetRequest task = OkGo.get(url).tag(tag)
                        .params(parameters)
                        .headers("apiKeyData", MD5Utility.enc32(ENCODE_KEY + timeStampData).substring(8, 24))
                        .headers("timeStampData", timeStampData);
                task.execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The OkHttp Response goes in as responseInfo and the body string as
                        // rspData.
                        callBackAdapter.onSuccess(response, s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        callBackAdapter.onFailure(e);
                    }
                });
            } else if (method == POST) {
                // isMultipart(true) makes the parameters go as multipart form data even when there
                // are no files.
                PostRequest task =  OkGo.post(url).tag(tag).isMultipart(true);
                task.params(parameters);
                task.execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        callBackAdapter.onSuccess(response, s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        callBackAdapter.onFailure(e);
                    }
                });
            }
        } else {
            PostRequest task = OkGo.post(url).tag(tag)
                    .isMultipart(true).params(parameters)
                    .addFileParams(fileKey, fileList)
                    .headers("apiKeyData", MD5Utility.enc32(ENCODE_KEY + timeStampData).substring(8, 24))
                    .headers("timeStampData", timeStampData)
                    .headers("imageType", "UserImg");
            task.execute(new StringCallback() {

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    callBackAdapter.onSuccess(response, s);
                }

                @Override
                public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    // Only the byte counts are forwarded; the progress fraction and network speed
                    // are dropped.
                    callBackAdapter.onUpProgress(currentSize, totalSize);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    callBackAdapter.onFailure(e);
                }
            });
        }

    }

    private static void startDownload(int method, String serverURL, Object tag, CallBackAdapter downLoadCallBack,
                                      Map<String, String> paramMap, String SDPath, String fileName) {
        // The timeout of 180000 ms, which is three minutes, is set on the shared OkGo instance, so
        // it also applies to every later request.
        OkGo.getInstance().setConnectTimeout(180000L);
        OkGo.get(serverURL).tag(tag).params(paramMap).execute(new FileCallback(SDPath, fileName) {
            @Override
            public void onSuccess(File file, Call call, Response response) {
                downLoadCallBack.onSuccess(response, file);
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                downLoadCallBack.onFailure(e);
            }
        });

    }

    public static void cancelRequest(Object tag) {
        // Cancels every pending request that was given this tag.
        OkGo.getInstance().cancelTag(tag);
    }

    public static void cancelAllRequest() {
        OkGo.getInstance().cancelAll();
    }

}
