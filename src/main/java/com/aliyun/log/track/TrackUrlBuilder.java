/*
 * Turns one track event into a query fragment. The caller's extra keys come first, in the map's
 * iteration order, then the event fields and the session id, then the three TrackConfig device
 * fields as they stand at call time.
 */
package com.aliyun.log.track;

import android.net.Uri;

import java.util.Map;

/**
 * The URL-encoded "&name=value" pairs of one track event.
 */
public class TrackUrlBuilder {

    /**
     * Each pair begins with '&', so the result also starts with one and is meant to follow an
     * existing query; for keys {"k": "v 1&"} the output begins "&k=v%201%26&eventCategory=...". A
     * null keys map adds no pairs.
     */
    public static String build(Map<String, String> keys, String eventCategory, String eventAction,
                               String eventData, int eventValue, String sessionId) {
        StringBuilder url = new StringBuilder();
        if (keys != null) {
            for (Map.Entry<String, String> entry : keys.entrySet()) {
                append(url, entry.getKey(), entry.getValue());
            }
        }
        append(url, "eventCategory", eventCategory);
        append(url, "eventAction", eventAction);
        append(url, "eventData", eventData);
        append(url, "eventValue", String.valueOf(eventValue));
        append(url, "sessionId", sessionId);
        append(url, "packageName", TrackConfig.packageName);
        append(url, "appName", TrackConfig.appName);
        append(url, "uuid", TrackConfig.uuid);
        return url.toString();
    }

    private static void append(StringBuilder url, String name, String value) {
        // Names and values both go through Uri.encode; a null value is written as an empty string,
        // giving "name=".
        url.append('&').append(Uri.encode(name)).append('=').append(value == null ? "" : Uri.encode(value));
    }
}
