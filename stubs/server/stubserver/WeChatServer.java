// Stands in for the WeChat token host api.weixin.qq.com: the sns/oauth2/access_token code exchange.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

public final class WeChatServer {
    public final int port;

    WeChatServer(Store store) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/sns/oauth2/access_token", ex -> {
            Req r = new Req(ex, ex.getRequestURI().getPath(), new String[0], ex.getRequestBody().readAllBytes(), store);
            // Any non-empty appid and secret are accepted, and a stored code can be exchanged
            // again and again without expiring, unlike WeChat, which checks the appid and secret
            // and takes each code only once.
            JsonObject known = r.q("code") == null ? null : store.find("wechat_codes", "code", r.q("code"));
            JsonObject out = new JsonObject();
            if (r.q("appid") == null) error(out, 41002, "appid missing");
            else if (r.q("secret") == null) error(out, 41004, "appsecret missing");
            else if (!"authorization_code".equals(r.q("grant_type"))) error(out, 40002, "invalid grant_type");
            else if (known == null) error(out, 40029, "invalid code");
            else {
                out.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
                out.addProperty("expires_in", 7200);
                out.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                out.addProperty("openid", Store.str(known, "openid"));
                out.addProperty("scope", Store.str(known, "scope"));
                out.addProperty("unionid", Store.str(known, "unionid"));
            }
            SellerServer.send(ex, 200, out.toString());
        });
        http.start();
        port = http.getAddress().getPort();
    }

    private static void error(JsonObject out, int code, String message) {
        out.addProperty("errcode", code);
        out.addProperty("errmsg", message);
    }
}
