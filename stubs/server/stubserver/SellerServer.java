// Stands in for the seller server https://www.seller-shop.example/apiseller/, served on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SellerServer {
    public static final Set<String> OPEN = Set.of("v1/seller/login", "v1/seller/updatePassword", "v1/sms", "v1/seller/apply", "v1/upload/pics");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Paths whose next request fails with HTTP 500, as a broken server would answer; only a test's own call sets it. */
    public static final Set<String> FAIL_NEXT = ConcurrentHashMap.newKeySet();
    /** Paths whose next request waits for its latch, as a slow server would answer; only a test's own call sets it. */
    public static final Map<String, CountDownLatch> HOLD = new ConcurrentHashMap<>();
    private static SellerServer instance;

    public final Store store = new Store();
    /** Folder holding the files saved by v1/upload/pics. */
    public final Path uploads;
    public final int port;
    private final List<Route> routes = new ArrayList<>();

    private record Route(String method, Pattern regex, Handler handler) {}

    public static synchronized SellerServer start() {
        if (instance == null) {
            try {
                instance = new SellerServer();
                WeChatServer wx = new WeChatServer(instance.store);
                System.setProperty("seller.api", "http://127.0.0.1:" + instance.port + "/apiseller/");
                System.setProperty("weixin.api", "http://127.0.0.1:" + wx.port + "/");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private SellerServer() throws IOException {
        uploads = Files.createTempDirectory("seller-uploads");
        SellerRoutes.register(this);
        MemberRoutes.register(this);
        OrderRoutes.register(this);
        ProductRoutes.register(this);
        PromotionRoutes.register(this);
        StatisticRoutes.register(this);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.start();
        port = http.getAddress().getPort();
    }

    public void route(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), h));
    }

    /** The last SMS code issued to this mobile, as the user would read it from the message. */
    public static String lastCode(String mobile) {
        Store st = start().store;
        synchronized (st) {
            List<JsonObject> codes = st.table("sms_codes");
            for (int i = codes.size() - 1; i >= 0; i--)
                if (mobile.equals(Store.str(codes.get(i), "mobile"))) return Store.str(codes.get(i), "code");
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String full = ex.getRequestURI().getPath();
        String path = full.startsWith("/apiseller/") ? full.substring(11) : null;
        CountDownLatch hold = path == null ? null : HOLD.remove(path);
        if (hold != null) try {
            hold.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (path != null && FAIL_NEXT.remove(path)) {
            send(ex, 500, "{\"code\":500,\"message\":\"服务器内部错误\",\"data\":null}");
            return;
        }
        int status = 404, code = 404;
        String message = "接口不存在";
        Object data = null;
        for (Route route : routes) {
            Matcher m = path == null ? null : route.regex.matcher(path);
            if (m == null || !route.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
            String[] groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) groups[i] = m.group(i + 1);
            Req req = new Req(ex, path, groups, raw, store);
            synchronized (store) {
                if (!OPEN.contains(path) && req.seller() == null) {
                    status = code = 401;
                    message = "未登录";
                } else try {
                    data = route.handler.handle(req);
                    status = code = 200;
                    message = "success";
                } catch (ApiError e) {
                    status = 200;
                    code = e.code;
                    message = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    status = code = 500;
                    message = "服务器内部错误";
                }
            }
            break;
        }
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.add("data", GSON.toJsonTree(data));
        send(ex, status, GSON.toJson(env));
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
