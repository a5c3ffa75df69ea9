package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's Platform (a social sharing service, not served): the platform a share
 * went out through. Nothing of it is called.
 */
public class Platform {

    public static final int ACTION_SHARE = 9;
}
