/*
 * STAND-IN for the product's service (NetService.SERVER), which can't be had here.
 * A small HTTP server on 127.0.0.1 that answers the calls NetApis makes from its data files in
 * stubs/data and serves the placeholder video in stubs/media with Range support. Sign-in and
 * billing are plain stand-ins: the SMS "sent" is printed to the log, and billing answers unpaid
 * unless a test's own call to setPaid(true) says otherwise.
 */
package stubs;

import com.dalretra.book.c000000553203.util.MdspUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStandIn {

    public static final File DATA = new File("stubs/data");
    public static final File MEDIA = new File("stubs/media/episode.mp4");

    private static final String SERVICE_PATH = "/cartoonbook/service";
    private static final String MEDIA_PATH = "/cartoonbook/media/";
    /** Pace of the media replies, about 80 KB/s, so a download takes a moment as on a phone. */
    private static final int MEDIA_CHUNK_DELAY_MS = 100;

    private final HttpServer server;
    private final String opusCode;
    private final JSONObject content;
    private final JSONObject single;
    private final Map<String, JSONObject> packages = new LinkedHashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** msisdn -> productID -> {isOrder, residual} */
    private final Map<String, Map<String, String[]>> orders = new HashMap<>();
    /** msisdn -> content codes bought or counted against a package */
    private final Map<String, Set<String>> owned = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> playLogs = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private volatile boolean paid = false;

    /** Starts on 127.0.0.1:port (0: any free port) with the data in stubs/data. */
    public static ServiceStandIn start(int port) throws IOException {
        return start(port, new File(DATA, "catalogue.json"));
    }

    /** Starts with another catalogue file. */
    public static ServiceStandIn start(int port, File catalogue) throws IOException {
        return new ServiceStandIn(port, catalogue);
    }

    private ServiceStandIn(int port, File catalogue) throws IOException {
        try {
            JSONObject opus = new JSONObject(read(catalogue));
            opusCode = opus.getString("opusCode");
            content = opus.getJSONObject("content");
            JSONObject billing = new JSONObject(read(new File(DATA, "billing.json")));
            single = billing.getJSONObject("single");
            JSONArray list = billing.getJSONArray("packages");
            for (int i = 0; i < list.length(); i++) {
                packages.put(list.getJSONObject(i).getString("productID"), list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad data file: " + e.getMessage(), e);
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(DATA, "accounts.properties"))) {
            props.load(in);
        }
        for (String msisdn : props.stringPropertyNames()) {
            accounts.put(msisdn, props.getProperty(msisdn));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(SERVICE_PATH, this::service);
        server.createContext(MEDIA_PATH, this::media);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "service-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        log("started at " + serviceUrl());
    }

    public String serviceUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + SERVICE_PATH;
    }

    /** Billing answers unpaid until a test's own call sets this. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public List<String> log() {
        return new ArrayList<>(log);
    }

    public List<Map<String, String>> playLogs() {
        return new ArrayList<>(playLogs);
    }

    public void stop() {
        server.stop(0);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[service stand-in] " + line);
    }

    private void service(HttpExchange exchange) throws IOException {
        Map<String, String> p = query(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] form = exchange.getRequestBody().readAllBytes();
            p.putAll(query(new String(form, StandardCharsets.UTF_8)));
        }
        String m = p.getOrDefault("m", "");
        log(m + " " + p);
        JSONObject reply;
        try {
            reply = answer(m, p);
        } catch (JSONException e) {
            reply = result("999998", "bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String m, Map<String, String> p) throws JSONException {
        String msisdn = p.getOrDefault("msisdn", "");
        switch (m) {
            case "viewContent":
                if (!opusCode.equals(p.get("contentCode"))) {
                    return result("200404", "作品不存在");
                }
                return result("200000", "").put("content", content);
            case "authenticateUser":
                if (p.getOrDefault("password", "").equals(accounts.get(msisdn))) {
                    return result("000000", "登录成功");
                }
                return result("100002", "手机号或密码错误");
            case "retrievePassword":
                return sendSms(msisdn, "");
            case "sendSms":
                return sendSms(msisdn, p.getOrDefault("validateCode", ""));
            case "authSubscription":
                return authSubscription(msisdn, p.getOrDefault("contentCode", ""));
            case "subscribeProduct":
                return subscribeProduct(msisdn, p.getOrDefault("productID", ""),
                        p.getOrDefault("contentCode", ""), "1".equals(p.get("isplayURL")));
            case "unsubscribeProduct":
                String[] order = orders(msisdn).get(p.getOrDefault("productID", ""));
                if (order == null || !"1".equals(order[0])) {
                    return result("100005", "未订购该产品，无法退订");
                }
                order[0] = "2";
                return result("000000", "退订成功");
            case "getPkgQuotaCountList":
                JSONArray counts = new JSONArray();
                for (String id : new String[] {p.get("thProductID"), p.get("fiProductID")}) {
                    String[] o = orders(msisdn).getOrDefault(id, new String[] {"0", "0"});
                    counts.put(new JSONObject().put("productID", id).put("isOrder", o[0])
                            .put("residual", o[1]));
                }
                return result("000000", "").put("pkgQuotaCounts", counts);
            case "playlog":
                playLogs.add(p);
                return result("000000", "记录成功");
            default:
                return result("999999", "unknown method: " + m);
        }
    }

    private JSONObject sendSms(String msisdn, String code) throws JSONException {
        if (code.isEmpty()) {
            String newCode = digits();
            smsCodes.put(msisdn, newCode);
            log("SMS to " + msisdn + ": verify code " + newCode);
            return result("000000", "验证码已发送");
        }
        if (!code.equals(smsCodes.get(msisdn))) {
            return result("100003", "验证码错误");
        }
        smsCodes.remove(msisdn);
        String password = digits();
        accounts.put(msisdn, MdspUtil.sha256Encode(password));
        log("SMS to " + msisdn + ": password " + password);
        return result("000000", "密码已通过短信发送，请查收");
    }

    private JSONObject authSubscription(String msisdn, String contentCode) throws JSONException {
        JSONObject item = item(contentCode);
        if (item == null) {
            return result("100004", "内容不存在");
        }
        if (!isAuthorised(msisdn, item)) {
            return result("000000", "").put("productInfoEx", new JSONArray().put(single));
        }
        return result("000000", "").put("content", new JSONObject()
                .put("sequence", item.getInt("sequence"))
                .put("contentCode", contentCode)
                .put("contentName", item.getString("contentName"))
                .put("playURL", playUrl(contentCode)));
    }

    /** Free, already bought, or counted now against an ordered package with quota left. */
    private boolean isAuthorised(String msisdn, JSONObject item) throws JSONException {
        String code = item.getString("contentCode");
        if ("0".equals(item.getString("isFree")) || owned(msisdn).contains(code)) {
            return true;
        }
        for (String[] order : orders(msisdn).values()) {
            int residual = Integer.parseInt(order[1]);
            if ("1".equals(order[0]) && residual > 0) {
                order[1] = String.valueOf(residual - 1);
                owned(msisdn).add(code);
                return true;
            }
        }
        return false;
    }

    private JSONObject subscribeProduct(String msisdn, String productID, String contentCode,
            boolean withPlayUrl) throws JSONException {
        boolean isSingle = single.getString("productID").equals(productID);
        JSONObject item = item(contentCode);
        if (!isSingle && !packages.containsKey(productID) || isSingle && item == null) {
            return result("100006", "产品不存在");
        }
        if (!paid) {
            return result("100001", "支付未完成，订购失败");
        }
        if (isSingle) {
            owned(msisdn).add(contentCode);
        } else {
            String[] order = orders(msisdn).get(productID);
            if (order != null && "1".equals(order[0])) {
                return result("100007", "已订购该套餐");
            }
            orders(msisdn).put(productID,
                    new String[] {"1", String.valueOf(packages.get(productID).getInt("quota"))});
            if (item != null) {
                isAuthorised(msisdn, item);
            }
        }
        JSONObject reply = result("000000", "订购成功");
        if (withPlayUrl && item != null) {
            reply.put("playURL", playUrl(contentCode));
        }
        return reply;
    }

    private JSONObject item(String contentCode) throws JSONException {
        JSONArray items = content.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("contentCode").equals(contentCode)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private Map<String, String[]> orders(String msisdn) {
        return orders.computeIfAbsent(msisdn, k -> new HashMap<>());
    }

    private Set<String> owned(String msisdn) {
        return owned.computeIfAbsent(msisdn, k -> new HashSet<>());
    }

    private String playUrl(String contentCode) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + MEDIA_PATH + contentCode
                + ".mp4";
    }

    /** The episode's video (one placeholder serves all), with Range for resumed downloads. */
    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length());
        JSONObject item;
        try {
            item = item(name.replaceFirst("\\.mp4$", ""));
        } catch (JSONException e) {
            item = null;
        }
        if (item == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long total = MEDIA.length();
        long from = 0;
        long to = total - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Long.parseLong(parts[0]);
            if (!parts[1].isEmpty()) {
                to = Math.min(Long.parseLong(parts[1]), total - 1);
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + to + "/" + total);
        }
        log("media " + name + " bytes " + from + "-" + to + "/" + total);
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        try (RandomAccessFile file = new RandomAccessFile(MEDIA, "r");
                OutputStream out = exchange.getResponseBody()) {
            file.seek(from);
            byte[] buffer = new byte[8192];
            long left = to - from + 1;
            while (left > 0) {
                int n = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                left -= n;
                Thread.sleep(MEDIA_CHUNK_DELAY_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading (a paused download)
        }
    }

    private static JSONObject result(String code, String message) {
        try {
            return new JSONObject().put("resultCode", code).put("resultMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private String digits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
