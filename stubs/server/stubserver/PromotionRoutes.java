// Part of the seller server stand-in: the seller's promotions and the goods they cover.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.OrderRoutes.*;
import static stubserver.Store.str;

final class PromotionRoutes {
    static void register(SellerServer s) {
        s.route("GET", "v1/promotion", r -> {
            List<JsonObject> rows = where(mine(r, "promotions"), p -> is(p, "type", r.q("type")));
            rows.forEach(PromotionRoutes::status);
            rows.sort(desc("createTime"));
            return Store.page(rows, r.qi("pageSize", 20), r.qi("pageIndex", 1));
        });
        s.route("GET", "v1/promotion/(\\d+)", r -> {
            JsonObject p = find(r, r.groups[0]), d = new JsonObject();
            JsonArray cates = new JsonArray();
            if (i(p, "productRange") == 3) p.getAsJsonArray("products").forEach(c -> cates.add(st.find("cates", "id", c.getAsString())));
            d.add("promotion", p);
            d.addProperty("productRange", i(p, "productRange"));
            d.add("promotionProducts", cates);
            if (i(p, "type") == 2) d.add("sendProduct", gift(r, str(p, "content")));
            return d;
        });
        s.route("POST", "v1/promotion", r -> {
            JsonObject b = r.json(), p = b.getAsJsonObject("promotion");
            JsonArray items = b.getAsJsonArray("promotionProducts"), products = new JsonArray();
            if (p == null || items == null || items.isEmpty()) throw new ApiError(400, "活动信息不完整");
            if (str(p, "name") == null || str(p, "name").trim().isEmpty()) throw new ApiError(400, "请输入活动名称");
            if (i(p, "type") < 1 || i(p, "type") > 5) throw new ApiError(400, "活动类型错误");
            if (d(p, "endTime") <= d(p, "startTime")) throw new ApiError(400, "开始时间不能大于结束时间");
            if (d(p, "endTime") < Store.now()) throw new ApiError(400, "活动结束时间已过");
            int range = i(items.get(0).getAsJsonObject(), "productRange");
            if (range < 1 || range > 3) throw new ApiError(400, "活动商品范围错误");
            for (JsonElement e : items) {
                String c = str(e.getAsJsonObject(), "productContent");
                if (i(e.getAsJsonObject(), "productRange") != range || range != 2 && c == null) throw new ApiError(400, "活动商品范围错误");
                if (range == 1 && where(mine(r, "products"), g -> is(g, "productCode", c)).isEmpty()
                        || range == 3 && st.find("cates", "id", c) == null) throw new ApiError(404, "活动商品不存在：" + c);
                if (range != 2) products.add(c);
            }
            JsonElement rule;
            try {
                rule = JsonParser.parseString(str(p, "content"));
            } catch (RuntimeException e) {
                rule = null;
            }
            if (rule == null || !rule.isJsonObject() && !rule.isJsonArray()) throw new ApiError(400, "活动规则错误");
            if (i(p, "type") == 2 && gift(r, str(p, "content")) == null) throw new ApiError(404, "赠送商品不存在");
            JsonObject row = p.deepCopy();
            row.addProperty("sellerId", sid(r));
            row.addProperty("userId", sid(r));
            row.addProperty("userType", 2);
            row.addProperty("sourceName", Objects.requireNonNullElse(str(r.seller(), "sellerName"), "本店"));
            row.addProperty("status", 4);
            row.addProperty("createTime", Store.now());
            row.addProperty("productRange", range);
            row.add("products", products);
            st.insert("promotions", row).addProperty("promotionId", i(row, "id"));
            return true;
        });
        s.route("PUT", "v1/promotion", r -> {
            JsonObject b = r.json(), p = find(r, str(b, "promotionId"));
            if (i(b, "status") != 13) throw new ApiError(400, "不支持的操作");
            if (status(p) != 4 && status(p) != 5) throw new ApiError(409, "该活动已结束或已取消");
            p.addProperty("status", 13);
            return true;
        });
    }

    static JsonObject find(Req r, String id) {
        return mine(r, "promotions").stream().filter(p -> Objects.equals(str(p, "promotionId"), id)).findFirst().orElseThrow(() -> new ApiError(404, "活动不存在"));
    }

    /** Goods a promotion covers: its products (range 1), the whole shop (2) or its categories (3). */
    static Predicate<JsonObject> covers(JsonObject p) {
        Set<String> in = new HashSet<>();
        p.getAsJsonArray("products").forEach(e -> in.add(e.getAsString()));
        int range = i(p, "productRange");
        return g -> range == 2 || in.contains(str(g, range == 1 ? "productCode" : "productCateId"));
    }

    /** Running states (4 upcoming, 5 running, 6 ended) follow the clock; others (cancelled 13, ...) stay. */
    private static int status(JsonObject p) {
        int v = i(p, "status");
        if (v >= 4 && v <= 6) p.addProperty("status", v = Store.now() < d(p, "startTime") ? 4 : Store.now() > d(p, "endTime") ? 6 : 5);
        return v;
    }

    /** The gift of a "buy and get" rule: content.content.goodsName holds its barcode. */
    private static JsonObject gift(Req r, String content) {
        String code;
        try {
            code = str(JsonParser.parseString(content).getAsJsonObject().getAsJsonObject("content"), "goodsName");
        } catch (RuntimeException e) {
            return null;
        }
        return where(mine(r, "products"), g -> code != null && is(g, "productCode", code)).stream().findFirst().orElse(null);
    }
}
