/*
 * Returns a fresh random UUID in its 36-character hyphenated text form.
 */
package com.aliyun.log.utils;

import java.util.UUID;

public class UuidGenerator {

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
