// Stands in for the seller server's account endpoints: SellerApi, SellerApplyApi and UploadApi.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import static stubserver.Store.str;

final class SellerRoutes {
    static final double BROKERAGE = 0.006, MONEY_MIN = 1.0;
    static final int TRANSFERS_PER_DAY = 3;
    private static final long CODE_LIFETIME = 10 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(SellerServer s) {
        Store st = s.store;
        s.route("POST", "v1/seller/login", r -> {
            JsonObject b = r.json();
            JsonObject seller = blank(str(b, "name")) ? null : st.find("sellers", "name", str(b, "name"));
            if (seller == null || !Objects.equals(str(seller, "password"), str(b, "password"))) throw fail("用户名或密码错误");
            seller.addProperty("pushId", str(b, "pushId"));
            return login(st, seller);
        });
        s.route("PUT", "v1/seller/logout", r -> {
            r.seller().addProperty("state", 0);
            st.table("sessions").removeIf(x -> r.sessionId.equals(str(x, "sessionId")));
            return true;
        });
        s.route("GET", "v1/seller", r -> publicRow(r.seller()));
        s.route("PUT", "v1/seller", r -> {
            JsonObject b = r.json(), seller = r.seller();
            for (String k : new String[]{"sellerName", "sellerLogo"})
                if (b.has(k) && blank(str(b, k))) throw fail(k.equals("sellerName") ? "请输入店铺名称" : "请上传店铺logo");
            for (String k : new String[]{"initialFee", "initialDeliveryFee"})
                if (b.has(k) && b.get(k).getAsDouble() < 0) throw fail("金额不能小于0");
            if (b.has("isDelivery") && b.get("isDelivery").getAsInt() != 1 && b.get("isDelivery").getAsInt() != 2) throw fail("配送设置错误");
            boolean changed = false;
            for (String k : new String[]{"sellerName", "sellerLogo", "initialFee", "initialDeliveryFee", "isDelivery"})
                if (b.has(k) && !b.get(k).isJsonNull()) {
                    seller.add(k, b.get(k));
                    changed = true;
                }
            if (!changed) throw fail("没有修改内容");
            seller.addProperty("updateTime", Store.now());
            return true;
        });
        s.route("POST", "v1/seller/updatePassword", r -> {
            JsonObject b = r.json();
            String name = str(b, "name"), password = str(b, "password");
            JsonObject seller = blank(name) ? null : st.find("sellers", "name", name);
            if (seller == null) throw fail("该手机号未注册");
            if (password == null || password.length() < 6) throw fail("密码长度不能小于6位");
            useCode(st, name, 4, str(b, "code"));
            seller.addProperty("password", password);
            seller.addProperty("pushId", str(b, "pushId"));
            return login(st, seller);
        });
        s.route("GET", "v1/seller/license", r -> {
            JsonObject seller = r.seller(), out = new JsonObject();
            out.addProperty("licenseImg", Objects.toString(str(seller, "licenseImg"), ""));
            out.addProperty("status", seller.has("licenseStatus") ? seller.get("licenseStatus").getAsInt() : 0);
            return out;
        });
        s.route("PUT", "v1/seller/license", r -> {
            JsonObject seller = r.seller();
            String images = str(r.json(), "bussinessLicenseImage");
            if (blank(images)) throw fail("请至少保留一张图片");
            // The app treats status 1 as "under review" and locks editing, so a new submission enters 1.
            if (seller.has("licenseStatus") && seller.get("licenseStatus").getAsInt() == 1) throw fail("正在审核中，请耐心等待");
            seller.addProperty("licenseImg", images);
            seller.addProperty("licenseStatus", 1);
            return true;
        });
        s.route("PUT", "v1/seller/sellerApply", r -> {
            JsonObject b = r.json(), seller = r.seller();
            if (blank(str(b, "companyAdd"))) throw fail("详细地址不能为空");
            if (!b.has("latitude") || !b.has("longitude")) throw fail("请选择位置");
            seller.addProperty("companyadd", str(b, "companyAdd"));
            for (String k : new String[]{"companyCity", "companyArea", "companyTown", "latitude", "longitude"})
                if (b.has(k)) seller.add(k, b.get(k));
            return true;
        });
        s.route("PUT", "v1/seller/bindAliPay", r -> {
            JsonObject b = r.json(), seller = r.seller();
            if (blank(str(b, "alipay")) || blank(str(b, "alipayName"))) throw fail("请填写账号和姓名");
            confirm(st, seller, b);
            seller.addProperty("alipay", str(b, "alipay"));
            seller.addProperty("alipayName", str(b, "alipayName"));
            return true;
        });
        s.route("PUT", "v1/seller/bindWeChat", r -> {
            JsonObject b = r.json(), seller = r.seller();
            String openId = str(b, "openId");
            if (blank(openId)) throw fail("获取微信信息失败，请重试");
            JsonObject other = st.find("sellers", "openId", openId);
            if (other != null && other != seller) throw fail("该微信已绑定其他店铺");
            confirm(st, seller, b);
            for (String k : new String[]{"openId", "unionId", "wechatName", "wechatLogo"}) seller.addProperty(k, str(b, k));
            return true;
        });
        s.route("GET", "v1/seller/wechat", r -> purse(st, r.seller()));
        s.route("PUT", "v1/seller/transfers", r -> {
            JsonObject seller = r.seller(), purse = purse(st, seller);
            double money = purse.get("moneyOrder").getAsDouble();
            if (blank(str(seller, "openId"))) throw fail("请先绑定微信");
            if (money <= 0) throw fail("余额不足");
            if (money < MONEY_MIN) throw fail("可提现金额不能小于" + MONEY_MIN);
            if (purse.get("num").getAsInt() <= 0) throw fail("今日提现次数已用完");
            JsonObject t = new JsonObject();
            t.add("sellerId", seller.get("id"));
            t.addProperty("openId", str(seller, "openId"));
            t.addProperty("money", money);
            t.add("moneyReal", purse.get("moneyReal"));
            t.addProperty("createTime", Store.now());
            st.insert("transfers", t);
            seller.addProperty("moneyOrder", 0.0);
            return true;
        });
        s.route("POST", "v1/sms", r -> {
            JsonObject b = r.json();
            String mobile = str(b, "mobile");
            int type = b.has("type") ? b.get("type").getAsInt() : 0;
            if (!isMobile(mobile)) throw fail("请输入正确的手机号");
            if (type < 1 || type > 5) throw fail("验证码类型错误");
            boolean registered = st.find("sellers", "name", mobile) != null;
            if ((type == 1 || type == 5) && registered) throw fail("该手机号已注册");
            if (type >= 2 && type <= 4 && !registered) throw fail("该手机号未注册");
            JsonObject c = new JsonObject();
            c.addProperty("mobile", mobile);
            c.addProperty("type", type);
            c.addProperty("code", String.valueOf(100000 + RANDOM.nextInt(900000)));
            c.addProperty("createTime", Store.now());
            c.addProperty("used", false);
            st.insert("sms_codes", c);
            return true;
        });
        s.route("POST", "v1/seller/apply", r -> {
            JsonObject b = r.json();
            String mobile = str(b, "mobile"), password = str(b, "password");
            if (!isMobile(mobile)) throw fail("请输入正确的手机号码");
            if (st.find("sellers", "name", mobile) != null) throw fail("该手机号已注册");
            if (password == null || password.length() < 6) throw fail("请输入不少于六位的密码");
            if (blank(str(b, "company"))) throw fail("请输入商店名称");
            if (blank(str(b, "logo"))) throw fail("请上传店铺logo");
            if (blank(str(b, "bussinessLicenseImage"))) throw fail("请上传店铺营业执照");
            if (blank(str(b, "companyAdd"))) throw fail("请填写详细地址");
            for (JsonObject a : st.table("applications"))
                if (mobile.equals(str(a, "mobile")) && a.get("status").getAsInt() == 0) throw fail("该手机号已提交申请，请耐心等待审核");
            useCode(st, mobile, 5, str(b, "smsVerifyCode"));
            JsonObject a = b.deepCopy();
            a.remove("id");
            a.remove("smsVerifyCode");
            a.addProperty("status", 0);
            a.addProperty("createTime", Store.now());
            st.insert("applications", a);
            return true;
        });
        s.route("POST", "v1/upload/pics", r -> {
            if (r.fields.get("type") == null) throw fail("缺少上传类型");
            if (r.files.isEmpty()) throw fail("请选择要上传的图片");
            List<String> names = new ArrayList<>();
            for (byte[] file : r.files.values()) {
                if (file.length == 0) throw fail("图片内容为空");
                Path p = Files.createTempFile(s.uploads, "pic", ".jpg");
                Files.write(p, file);
                names.add(p.getFileName().toString());
            }
            return String.join(",", names);
        });
    }

    static ApiError fail(String message) {
        return new ApiError(500, message);
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static JsonObject publicRow(JsonObject seller) {
        JsonObject o = seller.deepCopy();
        o.remove("password");
        return o;
    }

    private static JsonObject login(Store st, JsonObject seller) {
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        JsonObject session = new JsonObject();
        session.addProperty("sessionId", sid);
        session.add("sellerId", seller.get("id"));
        session.addProperty("createTime", Store.now());
        st.insert("sessions", session);
        seller.addProperty("state", 1);
        JsonObject user = publicRow(seller);
        user.add("sellerId", seller.get("id"));
        user.addProperty("sessionId", sid);
        return user;
    }

    /** Checks the mobile, password and SMS code (type 4) that confirm a payee binding. */
    private static void confirm(Store st, JsonObject seller, JsonObject b) {
        if (!Objects.equals(str(seller, "name"), str(b, "name"))) throw fail("手机号与当前账号不符");
        if (!Objects.equals(str(seller, "password"), str(b, "password"))) throw fail("密码错误");
        useCode(st, str(seller, "name"), 4, str(b, "code"));
    }

    /** Accepts only the newest unused, unexpired code issued to this mobile for this type, and uses it up. */
    private static void useCode(Store st, String mobile, int type, String code) {
        List<JsonObject> codes = st.table("sms_codes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            JsonObject c = codes.get(i);
            if (!mobile.equals(str(c, "mobile")) || c.get("type").getAsInt() != type) continue;
            if (c.get("used").getAsBoolean() || Store.now() - c.get("createTime").getAsLong() > CODE_LIFETIME || !str(c, "code").equals(code)) break;
            c.addProperty("used", true);
            return;
        }
        throw fail("验证码错误或已过期");
    }

    private static JsonObject purse(Store st, JsonObject seller) {
        double balance = seller.has("moneyOrder") ? seller.get("moneyOrder").getAsDouble() : 0;
        int today = 0;
        for (JsonObject t : st.table("transfers"))
            if (str(t, "sellerId").equals(str(seller, "id")) && LocalDate.ofInstant(Instant.ofEpochMilli(t.get("createTime").getAsLong()), ZoneId.systemDefault()).equals(LocalDate.now()))
                today++;
        JsonObject p = new JsonObject();
        p.addProperty("brokerage", BROKERAGE);
        p.addProperty("moneyMin", MONEY_MIN);
        p.addProperty("moneyOrder", balance);
        p.addProperty("moneyReal", Math.round(balance * (1 - BROKERAGE) * 100) / 100.0);
        p.addProperty("num", Math.max(0, TRANSFERS_PER_DAY - today));
        p.addProperty("wechatName", str(seller, "wechatName"));
        p.addProperty("wechatLogo", str(seller, "wechatLogo"));
        return p;
    }
}
