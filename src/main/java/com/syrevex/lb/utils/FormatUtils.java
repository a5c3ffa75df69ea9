/*
 * The parameters sit in a TreeMap so they come out sorted by name, which fixes the canonical
 * query. That query is encoded again inside the string to sign and signed with HMAC-SHA1 under the
 * secret followed by "&". The Base64 signature is then added to the same map, so it is not part of
 * what was signed.
 */
package com.syrevex.lb.utils;

import android.util.Base64;

import com.syrevex.lb.response.OSSInfoResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the signed parameters of an STS AssumeRole request.
 */
public class FormatUtils {

    public static Map<String, String> format(OSSInfoResponse.OssObjBean ossObj) {
        try {
            return sign(ossObj);
        } catch (Exception e) {
            // Any failure, including a null field reaching percentEncode, surfaces as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> sign(OSSInfoResponse.OssObjBean ossObj) throws Exception {
        // A new formatter is made on each call and set to UTC, so the literal trailing 'Z' is
        // correct.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        TreeMap<String, String> params = new TreeMap<>();
        params.put("Action", "AssumeRole");
        params.put("Version", "2015-04-01");
        params.put("Format", "JSON");
        params.put("AccessKeyId", ossObj.accessKeyId);
        params.put("RoleArn", ossObj.roleArn);
        params.put("RoleSessionName", ossObj.roleSessionName);
        params.put("Timestamp", iso.format(new Date()));
        params.put("SignatureMethod", "HMAC-SHA1");
        params.put("SignatureVersion", "1.0");
        // A random nonce on each call makes two otherwise equal requests made in the same second
        // differ.
        params.put("SignatureNonce", UUID.randomUUID().toString());
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(percentEncode(e.getKey())).append('=').append(percentEncode(e.getValue()));
        }
        // The query is encoded a second time, so "=" becomes "%3D", "&" becomes "%26", and an
        // already encoded space "%20" becomes "%2520".
        String stringToSign = "POST&" + percentEncode("/") + "&" + percentEncode(query.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((ossObj.accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        params.put("Signature", Base64.encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        return params;
    }

    private static String percentEncode(String value) throws UnsupportedEncodingException {
        // URLEncoder does form encoding, and these replacements turn it into strict
        // percent-encoding: "a b*~" comes out of URLEncoder as "a+b*%7E" and leaves as
        // "a%20b%2A~". A literal "+" in the input was already encoded as "%2B" and is left alone.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
