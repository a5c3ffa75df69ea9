/*
 * Plain data holder for a security-token response: the request id, the assumed-role id and Arn,
 * and temporary credentials with key id, key secret, expiration and security token, all as public
 * fields.
 */
package com.syrevex.lb.bean;

/**
 * sts model
 */

public class StsModel {

    public AssumedRoleUser AssumedRoleUser;
    public Credentials Credentials;
    public String RequestId;

    public static class AssumedRoleUser {

        public String AssumedRoleId;
        public String Arn;
    }

    public static class Credentials {

        public String AccessKeyId;
        public String AccessKeySecret;
        public String Expiration;
        public String SecurityToken;

    }
}
