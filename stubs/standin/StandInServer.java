package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the servers that can't be reached here, on one loopback port: the app server's
 * GetOSSInfo, Aliyun STS AssumeRole (POST /), Aliyun OSS object reads (GET /bucket/object from a
 * folder) and the Aliyun log service's track store. It keeps what it was sent for a reader.
 */
public class StandInServer {

    /** The key the app signs GetOSSInfo with. */
    public static final String ENCODE_KEY = "YOUR_ENCODE_KEY";

    public final String accessKeyId = "LTAIstandin";
    public final String accessKeySecret = "standin-secret";
    public final String roleArn = "acs:ram::1000:role/app-oss";
    /** The request lines seen, with a Range header where one was sent. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The query parameters of each track event. */
    public final List<Map<String, String>> tracks = new CopyOnWriteArrayList<>();

    private final Gson gson = new Gson();
    private final File objects;
    private final HttpServer server;

    /**
     * Serves OSS objects from objects/bucket/object on a free loopback port.
     */
    public StandInServer(File objects) throws IOException {
        this.objects = objects;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
        try {
            if (path.equals("/api/common/GetOSSInfo")) {
                getOssInfo(exchange);
            } else if (path.equals("/logstores/svideo/track")) {
                tracks.add(decode(exchange.getRequestURI().getRawQuery()));
                send(exchange, 200, "{}");
            } else if (exchange.getRequestMethod().equals("POST")) {
                assumeRole(exchange);
            } else {
                getObject(exchange, path, range);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private void getOssInfo(HttpExchange exchange) throws Exception {
        String timeStamp = String.valueOf(exchange.getRequestHeaders().getFirst("timeStampData"));
        String md5 = hex(MessageDigest.getInstance("MD5").digest((ENCODE_KEY + timeStamp).getBytes(StandardCharsets.UTF_8)));
        if (!md5.substring(8, 24).equals(exchange.getRequestHeaders().getFirst("apiKeyData"))) {
            send(exchange, 401, "{\"message\":\"bad apiKeyData\"}");
            return;
        }
        Map<String, String> ossObj = new LinkedHashMap<>();
        ossObj.put("accessKeyId", accessKeyId);
        ossObj.put("accessKeySecret", accessKeySecret);
        ossObj.put("roleArn", roleArn);
        ossObj.put("roleSessionName", "app");
        send(exchange, 200, gson.toJson(Map.of("ossObj", ossObj)));
    }

    private void assumeRole(HttpExchange exchange) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        TreeMap<String, String> params = new TreeMap<>();
        Matcher part = Pattern.compile("name=\"([^\"]+)\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
        // Parameters are read only from a multipart body in this stub, so a form-encoded or
        // query-string call finds no AccessKeyId and gets SignatureDoesNotMatch. Real STS accepts
        // parameters in either of those forms.
        while (contentType != null && contentType.startsWith("multipart/") && part.find()) {
            params.put(part.group(1), part.group(2));
        }
        String signature = params.remove("Signature");
        // In this stub only the key id and the signature are checked; Action, Timestamp and
        // SignatureNonce are not checked, and a reused nonce is accepted. Real STS rejects these
        // cases.
        if (!accessKeyId.equals(params.get("AccessKeyId")) || !sign(params).equals(signature)) {
            send(exchange, 400, "{\"Code\":\"SignatureDoesNotMatch\",\"Message\":\"The request signature does not conform to Aliyun standards.\"}");
            return;
        }
        String session = params.get("RoleSessionName");
        long duration = Long.parseLong(params.getOrDefault("DurationSeconds", "3600"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("RequestId", UUID.randomUUID().toString());
        reply.put("AssumedRoleUser", Map.of("AssumedRoleId", "3000:" + session, "Arn", params.get("RoleArn") + "/" + session));
        reply.put("Credentials", Map.of("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""),
                "AccessKeySecret", UUID.randomUUID().toString().replace("-", ""),
                "SecurityToken", UUID.randomUUID().toString(),
                "Expiration", Instant.now().plusSeconds(duration).truncatedTo(ChronoUnit.SECONDS).toString()));
        send(exchange, 200, gson.toJson(reply));
    }

    /**
     * STS's RPC signature: HMAC-SHA1 over "POST&%2F&" and the sorted, percent-encoded parameters.
     */
    private String sign(TreeMap<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        params.forEach((k, v) -> query.append('&').append(encode(k)).append('=').append(encode(v)));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] digest = mac.doFinal(("POST&%2F&" + encode(query.substring(1))).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    private void getObject(HttpExchange exchange, String path, String range) throws IOException {
        // In this stub objects are served without checking any Authorization header; OSS requires
        // a valid signature to read from a private bucket.
        File file = new File(objects, path);
        if (!file.isFile()) {
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
            send(exchange, 404, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><RequestId>" + UUID.randomUUID() + "</RequestId></Error>");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Only the closed "bytes=from-to" form gets a 206 in this stub. An open-ended range such
        // as "bytes=100-" or a suffix range gets the whole object with 200, whereas OSS answers
        // those ranges with 206.
        Matcher bytesRange = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range == null ? "" : range);
        if (bytesRange.matches()) {
            int from = Integer.parseInt(bytesRange.group(1));
            int to = Math.min(Integer.parseInt(bytesRange.group(2)), bytes.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            send(exchange, 206, Arrays.copyOfRange(bytes, from, to + 1));
        } else {
            send(exchange, 200, bytes);
        }
    }

    private static Map<String, String> decode(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
