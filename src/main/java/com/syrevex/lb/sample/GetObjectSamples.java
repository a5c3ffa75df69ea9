/*
 * Downloads one OSS object, with the bucket and key fixed by the constructor, in three ways: a
 * blocking getObject, an asyncGetObject, and an async ranged GET. The first two forward the
 * outcome to the caller's Callback, then drain the content stream in 2048-byte reads and close it.
 * The ranged variant takes no callback; it only drains the stream and logs failures. In the
 * blocking method each failure kind maps to onFailure: ClientException and ServiceException as
 * received, IOException wrapped in a new ClientException.
 */
package com.syrevex.lb.sample;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;

import java.io.IOException;
import java.io.InputStream;

public class GetObjectSamples {
    private OSS oss;
    private String testBucket;
    private String testObject;

    public GetObjectSamples(OSS client, String testBucket, String testObject) {
        this.oss = client;
        this.testBucket = testBucket;
        this.testObject = testObject;
    }


    /**
     * 同步方式
     */
    public void getObjectSample(Callback<GetObjectRequest, GetObjectResult> callback) {
        // The same request object is handed to the callback in both the success and the failure
        // paths.
        GetObjectRequest get = new GetObjectRequest(testBucket, testObject);
        GetObjectResult getResult = null;
        try {
            getResult = oss.getObject(get);
            // The callback gets the result before its content is read here, and the stream is
            // closed in finally once this method ends, so a callback must use the content
            // synchronously.
            callback.onSuccess(get, getResult);
            InputStream inputStream = getResult.getObjectContent();
            byte[] buffer = new byte[2048];
            // read returns -1 at end of stream; each pass overwrites the buffer, and no data is
            // kept.
            while (inputStream.read(buffer) != -1) {
                // process the buffer
            }
            // get the metadata
            getResult.getMetadata();
        } catch (ClientException e) {
            /**
             * 网络错误
             */
            e.printStackTrace();
            // Only one of the two exception arguments is non-null in each onFailure call made by
            // this method.
            callback.onFailure(get, e, null);
        } catch (ServiceException e) {
            /**
             * 服务端异常
             */
            callback.onFailure(get, null, e);
        } catch (IOException e) {
            /**
             * 读取文件异常
             */
            e.printStackTrace();
            // Wrapping the stream-read IOException in a ClientException fits it into the
            // callback's two-exception signature.
            callback.onFailure(get, new ClientException(e), null);
        } finally {
            // close the object stream
            if (getResult != null) {
                // getResult stays null if getObject threw, so there is no stream to close in that
                // case.
                try {
                    // Runs whether reading succeeded or failed; a close error is only logged.
                    getResult.getObjectContent().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 异步方式
     */
    public void asyncGetObjectSample(final Callback<GetObjectRequest, GetObjectResult> callback) {
        // Create a GetObjectRequest instance, settings bucket name、object name
        GetObjectRequest get = new GetObjectRequest(testBucket, testObject);

        // Get the object asynchronously
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // As in the blocking method, the callback runs first, and the stream is drained
                // and closed afterwards on the same callback thread.
                callback.onSuccess(request, result);
                // 读取Object内容
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                try {
                    while (inputStream.read(buffer) != -1) {
                        // process the buffer
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closes in finally so the stream is released even when a read throws.
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Forwards the failure unchanged; only a client-side exception is additionally
                // logged.
                callback.onFailure(request, clientExcepion, serviceException);
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
            }
        });
    }


    /**
     * 设置范围异步获取Object
     */
    public void asyncGetObjectRangeSample() {
        // Create a GetObjectRequest instance, settings bucket name、object name
        GetObjectRequest get = new GetObjectRequest(testBucket, testObject);
        // set range to GET ，下面代表获取file的0～99字节范围内容
        get.setRange(new Range(0, 99));
        // Get the object asynchronously
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            // The request's Range(0, 99) is inclusive at both ends, asking for the first 100 bytes
            // of the object.
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 读取Object内容
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                try {
                    while (inputStream.read(buffer) != -1) {
                        // process the buffer
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are only logged, and nothing is reported to the caller because this method
            // takes no callback.
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }

            }
        });
    }

}
