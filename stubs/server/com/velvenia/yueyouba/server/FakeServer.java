/*
 * Stand-in for the Yueyouba backend: a small HTTP server (the JDK's com.sun.net.httpserver) that keeps
 * its data in memory and computes every answer from what it was sent and what it holds.
 * It takes both request forms the app sends: a JSON body (VolleyUtils.postJson) and a form field
 * RequestJson holding JSON (VolleyUtils.postStringRequest), plus multipart uploads with the file in
 * field file1. Answers are {"resultstatus","reason","result"} as UTF-8 JSON; stored files are served
 * under /files/. The endpoints of each part of the app are registered by the Api classes beside it.
 */
package com.velvenia.yueyouba.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvenia.yueyouba.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FakeServer {
    /** One endpoint: computes the answer to a call; null answers HTTP 500, a failed request. */
    public interface Endpoint {
        JSONObject handle(Call call) throws Exception;
    }

    /** One web page: its HTML for a GET of path with the (decoded, possibly null) query. */
    public interface Page {
        String html(String path, String query) throws Exception;
    }

    private static FakeServer running;

    private final HttpServer http;
    public final String base;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    /** token -> member id */
    public final Map<String, String> tokens = new HashMap<>();
    private int nextId = 1;

    public FakeServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        //上传：multipart 的 file1，回答文件之后的地址
        Endpoint upload = call -> call.parts.containsKey("file1")
                ? ok(storeFile(call.parts.get("file1"), ".jpg")) : fail("没有上传文件");
        on("/api/common/updatephoto", upload);
        on("/api/common/uploadmemberphoto", upload);
        AccountApi.register(this);
        HomeApi.register(this);
        RendezvousApi.register(this);
        FootmarkApi.register(this);
        MineApi.register(this);
        EventApi.register(this);
        EntriesApi.register(this);
        http.start();
    }

    /** The server where Constants.SERVER_IP points, started once for this process. */
    public static synchronized FakeServer start() throws Exception {
        if (running == null) {
            running = new FakeServer(java.net.URI.create(Constants.SERVER_IP).getPort());
        }
        return running;
    }

    /** Serves path with endpoint; answers the endpoint it replaces (null if none). */
    public Endpoint on(String path, Endpoint endpoint) {
        return routes.put(path, endpoint);
    }

    /** Serves the pages whose path starts with prefix. */
    public void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    /** A parameter of a page's query; a missing one (or no query) is "". */
    public static String queryParam(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private Page pageFor(String path) {
        for (Map.Entry<String, Page> page : pages.entrySet()) {
            if (path.startsWith(page.getKey())) {
                return page.getValue();
            }
        }
        return null;
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Stores an uploaded file and answers the URL it is served at. */
    public synchronized String storeFile(byte[] data, String suffix) {
        String name = UUID.randomUUID().toString().replace("-", "") + suffix;
        files.put(name, data);
        return base + "/files/" + name;
    }

    /** The member signed in with this token, or null. */
    public synchronized JSONObject member(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("member", "member_id", id);
    }

    /** Makes a member in the shape of MemberEntity, with the private fields phone and password. */
    public synchronized JSONObject newMember(String phone, String password, String nickname, String sex) throws Exception {
        JSONObject member = new JSONObject();
        member.put("member_id", newId());
        member.put("phone", phone);
        member.put("password", password);
        member.put("member_nickname", nickname);
        member.put("member_sex", sex);
        member.put("member_pic", "");
        member.put("member_age", "");
        member.put("member_birthday", "");
        member.put("member_level", "1");
        member.put("member_property", "0");
        member.put("member_regdate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        member.put("consumable_coin", "0");
        table("member").add(member);
        return member;
    }

    /** Signs the member in: answers a new token. */
    public synchronized String signIn(JSONObject member) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, member.optString("member_id"));
        return token;
    }

    /** The member as others see it: without phone and password. */
    public static JSONObject shown(JSONObject member) throws Exception {
        JSONObject copy = new JSONObject(member.toString());
        copy.remove("phone");
        copy.remove("password");
        return copy;
    }

    public synchronized JSONObject find(String table, String key, String value) {
        return find(table, key, value, key, value);
    }

    /** The first row holding both values, or null. */
    public synchronized JSONObject find(String table, String key, String value, String key2, String value2) {
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.optString(key)) && value2 != null && value2.equals(row.optString(key2))) {
                return row;
            }
        }
        return null;
    }

    public static JSONObject ok(Object result) throws Exception {
        return answer("0", "操作成功", result);
    }

    public static JSONObject fail(String reason) throws Exception {
        return answer("1", reason, "");
    }

    public static JSONObject answer(String status, String reason, Object result) throws Exception {
        JSONObject json = new JSONObject();
        json.put("resultstatus", status);
        json.put("reason", reason);
        json.put("result", result == null ? "" : result);
        return json;
    }

    /** A page of rows, 0-based pages of the given size. */
    public static JSONArray page(List<JSONObject> rows, int page, int size) {
        JSONArray array = new JSONArray();
        for (int i = page * size; i >= 0 && i < rows.size() && i < (page + 1) * size; i++) {
            array.put(rows.get(i));
        }
        return array;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            byte[] request = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                synchronized (this) {
                    body = files.get(path.substring("/files/".length()));
                }
                type = "image/jpeg";
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            } else if (pageFor(path) != null) {
                synchronized (this) {
                    body = pageFor(path).html(path, exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
                }
                type = "text/html; charset=utf-8";
            } else {
                Endpoint endpoint = routes.get(path);
                JSONObject answer;
                if (endpoint == null) {
                    answer = fail("没有这个接口: " + path);
                } else {
                    Call call = new Call(exchange.getRequestHeaders().getFirst("Content-Type"), request);
                    synchronized (this) {
                        answer = endpoint.handle(call);
                    }
                }
                if (answer == null) {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                    return;
                }
                //上传的回答按字节读成字符，只用 ASCII
                body = ascii(answer.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = ("{\"resultstatus\":\"1\",\"reason\":\"" + ascii(String.valueOf(e.getMessage()).replace("\"", "'"))
                    + "\",\"result\":\"\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String ascii(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** What one request sent: its JSON parameters and any uploaded parts. */
    public static class Call {
        public final JSONObject params;
        /** multipart parts by field name (file1 holds the upload) */
        public final Map<String, byte[]> parts = new LinkedHashMap<>();

        Call(String contentType, byte[] body) throws Exception {
            String ct = contentType == null ? "" : contentType;
            String text = new String(body, StandardCharsets.UTF_8);
            if (ct.startsWith("multipart/form-data")) {
                params = new JSONObject();
                readParts(ct.substring(ct.indexOf("boundary=") + 9).trim(), body);
                for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                    if (!part.getKey().equals("file1")) {
                        params.put(part.getKey(), URLDecoder.decode(new String(part.getValue(), StandardCharsets.UTF_8), "UTF-8"));
                    }
                }
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                JSONObject json = new JSONObject();
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("RequestJson")) {
                        json = new JSONObject(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                params = json;
            } else {
                params = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            }
        }

        /** A parameter as text; a missing or null one is "". */
        public String param(String name) {
            return params.isNull(name) ? "" : params.optString(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private void readParts(String boundary, byte[] body) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String field = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                parts.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }
}
