package com.aliyun.log.track;

/**
 * The device fields sent with every track event, and the log store's track address.
 */
public class TrackConfig {

    public static String packageName;
    public static String appName;
    public static String uuid;
    public static String trackUrl = "https://videocloud.cn-hangzhou.log.aliyuncs.com/logstores/svideo/track";
}
