/*
 * Runs a background job that refreshes OSS credentials on a timer. Each run fetches OSS info,
 * stores it in OSSManager, and then posts the formatted OSS object to get a token. It stores that
 * token and broadcasts the action "android.provider.GuardService" so listeners know fresh
 * credentials are ready. The timer starts in onCreate and is cancelled in onDestroy.
 */
package com.syrevex.lb.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.syrevex.lb.httprequest.CallBackAdapter;
import com.syrevex.lb.httprequest.HttpUtil;
import com.syrevex.lb.manager.OSSManager;
import com.syrevex.lb.response.OSSInfoResponse;
import com.syrevex.lb.response.TokenResponse;
import com.syrevex.lb.utils.FormatUtils;
import com.syrevex.lb.utils.GsonUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GuardService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Returns a plain Binder with no methods, so a bound client gets no calls into the
        // service.
        return new Binder();
    }

    /**
     * Runs on the Timer's own background thread, not the main thread. The token request is chained
     * inside the first success callback, so it needs the OSS info from that response.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();
            params.put("from", "2");
            HttpUtil.toGet(HttpUtil.URL_GET_OSS_INFO, this, params, new CallBackAdapter(GuardService.this) {
                @Override
                public void onSuccess(Object response, Object responseData) {
                    super.onSuccess(response, responseData);
                    OSSInfoResponse ossInfoResponse = GsonUtils.jsonToObject(responseData.toString(), OSSInfoResponse.class);
                    // If the OSS info can't be parsed, the token request is skipped for this run
                    // and the next tick retries.
                    if (null != ossInfoResponse) {
                        OSSManager.getInstance().setOssObjBean(ossInfoResponse.getOssObj());
                        HttpUtil.toPost(HttpUtil.URL_TOKEN, GuardService.this, FormatUtils.format(ossInfoResponse.getOssObj()), new CallBackAdapter(GuardService.this) {
                            @Override
                            public void onSuccess(Object response, Object responseData) {
                                super.onSuccess(response, responseData);
                                TokenResponse tokenResponse = GsonUtils.jsonToObject(responseData.toString(), TokenResponse.class);
                                OSSManager.getInstance().setTokenResponse(tokenResponse);
                                Intent intent = new Intent();
                                intent.setAction("android.provider.GuardService");
                                GuardService.this.sendBroadcast(intent);
                            }
                        });
                    }
                }
            });
        }
    };
    /**
     * Shared by onCreate and onDestroy; cancelling it stops every later run of the task.
     */
    Timer timer = new Timer();
    /**
     * 延时执行给定的时间
     */
    long delay = 0;

    /// 循环执行任务的周期
    long intervalPeriod = 1 * 60 * 60 * 500;

    @Override
    public void onCreate() {
        super.onCreate();
        // With delay 0 the first refresh runs at once. At a fixed rate, runs that fall behind are
        // run back to back to catch up.
        timer.scheduleAtFixedRate(task,delay,intervalPeriod);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(timer != null){
            timer.cancel();
        }
    }
}
