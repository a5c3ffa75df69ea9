package com.syrevex.lb.response;

/**
 * The app server's GetOSSInfo reply: what the STS AssumeRole request needs.
 */
public class OSSInfoResponse {

    private OssObjBean ossObj;

    public OssObjBean getOssObj() {
        return ossObj;
    }

    public static class OssObjBean {

        public String accessKeyId;
        public String accessKeySecret;
        public String roleArn;
        public String roleSessionName;
    }
}
