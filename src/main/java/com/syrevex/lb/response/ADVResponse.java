package com.syrevex.lb.response;

/**
 * The stored ad JSON.
 */
public class ADVResponse {

    private String version;

    public String getVersion() {
        return version;
    }
}
