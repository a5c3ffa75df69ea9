/*
 * Process-wide holder for the most recent STS TokenResponse and OSS object settings (OssObjBean).
 * One eagerly created instance keeps whatever was last set, and each getter returns null until its
 * setter has been called.
 */
package com.syrevex.lb.manager;

import com.syrevex.lb.response.OSSInfoResponse;
import com.syrevex.lb.response.TokenResponse;

public class OSSManager {
    private static  OSSManager ourInstance = new OSSManager();

    public static OSSManager getInstance() {
        return ourInstance;
    }
    private TokenResponse tokenResponse;

    private OSSInfoResponse.OssObjBean ossObjBean;

    public TokenResponse getTokenResponse() {
        return tokenResponse;
    }

    public void setTokenResponse(TokenResponse tokenResponse) {
        this.tokenResponse = tokenResponse;
    }

    public OSSInfoResponse.OssObjBean getOssObjBean() {
        return ossObjBean;
    }

    public void setOssObjBean(OSSInfoResponse.OssObjBean ossObjBean) {
        this.ossObjBean = ossObjBean;
    }

    private OSSManager() {
    }

}
