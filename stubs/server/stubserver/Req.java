// Stands in for the seller server's view of one request: path groups, query, JSON or multipart body, session.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {
    public final String method, path;
    public final String[] groups;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final String body;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    final String sessionId;
    private final Store store;

    Req(HttpExchange ex, String path, String[] groups, byte[] raw, Store store) {
        this.method = ex.getRequestMethod();
        this.path = path;
        this.groups = groups;
        this.store = store;
        this.body = new String(raw, StandardCharsets.UTF_8);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        String sid = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) for (String line : cookies) for (String c : line.split(";"))
            if (c.trim().startsWith("JSESSIONID=")) sid = c.trim().substring(11);
        this.sessionId = sid;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("(?i)multipart/form-data;.*boundary=\"?([^\";]+)").matcher(type);
        if (m != null && m.find()) parseMultipart(raw, m.group(1));
    }

    public JsonElement jsonElement() {
        try {
            return JsonParser.parseString(body);
        } catch (JsonParseException e) {
            throw new ApiError(400, "参数格式错误");
        }
    }

    public JsonObject json() {
        JsonElement e = jsonElement();
        if (!e.isJsonObject()) throw new ApiError(400, "参数格式错误");
        return e.getAsJsonObject();
    }

    public String q(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public int qi(String name, int def) {
        String v = q(name);
        try {
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数错误：" + name);
        }
    }

    public JsonObject seller() {
        JsonObject s = sessionId == null ? null : store.find("sessions", "sessionId", sessionId);
        return s == null ? null : store.find("sellers", "id", Store.str(s, "sellerId"));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void parseMultipart(byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int p = indexOf(b, delim, 0);
        while (p >= 0 && p + delim.length + 1 < b.length && b[p + delim.length] != '-') {
            int start = p + delim.length + 2, next = indexOf(b, delim, start);
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) files.put(name, content);
                else fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            p = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
