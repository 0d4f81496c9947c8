// Part of the seller server stand-in: categories, the seller's products, the standard goods library and barcode lookup.
package stubserver;

import com.google.gson.JsonObject;

import java.util.*;
import java.util.function.Predicate;

import static stubserver.OrderRoutes.*;
import static stubserver.Store.str;

final class ProductRoutes {
    /** Fields a product body may set. */
    private static final List<String> EDIT = List.of("name", "normName", "masterImg", "packing", "brandName", "productCateId",
            "productBrandId", "productCode", "price", "isTop", "sku");
    /** Fields a library sync copies: a shop copy differing in any of them is outdated. */
    private static final List<String> SYNC = EDIT.subList(0, 7);

    static void register(SellerServer s) {
        s.route("GET", "v1/cates", r -> where(st.table("cates"), c -> is(c, "grade", r.q("grade"))));
        s.route("GET", "v1/products", r -> {
            String state = r.q("state"), name = r.q("name"), sort = r.q("sort"), prom = r.q("promotionId");
            Predicate<JsonObject> inProm = prom == null ? p -> true : PromotionRoutes.covers(PromotionRoutes.find(r, prom));
            List<JsonObject> sold = lines(r, 0, Long.MAX_VALUE), rows = new ArrayList<>();
            Map<Integer, Double> sales = sum(sold, "productId", "number"), promSales = sum(where(sold, l -> is(l, "activityId", prom)), "productId", "number");
            for (JsonObject p : mine(r, "products")) {
                int ps = i(p, "state");
                // 7 (off shelf) also lists 3 (waiting for sale); 4 (refused) also lists 8 (refused for good).
                if ((state == null || state.equals("" + ps) || state.equals("7") && ps == 3 || state.equals("4") && ps == 8)
                        && is(p, "productCateId", r.q("middleCateId")) && (name == null || str(p, "name").contains(name)) && inProm.test(p)) {
                    JsonObject c = p.deepCopy();
                    if (prom != null) c.addProperty("promotionSales", promSales.getOrDefault(i(p, "id"), 0.0).intValue());
                    rows.add(c);
                }
            }
            rows.sort("1".equals(sort) ? Comparator.comparingDouble((JsonObject p) -> -sales.getOrDefault(i(p, "id"), 0.0))
                    : "2".equals(sort) ? desc("upTime") : "3".equals(sort) ? desc("updateTime")
                    : Comparator.comparingInt((JsonObject p) -> -i(p, "isTop")).thenComparing(desc("upTime")));
            return Store.page(rows, r.qi("pageSize", 20), r.qi("pageIndex", 1));
        });
        s.route("PUT", "v1/products", r -> {
            JsonObject b = r.json(), p = own(r, i(b, "id"), true);
            int from = i(p, "state"), to = i(b, "state");
            if (from == 8) throw new ApiError(403, "该商品不予审核，不可修改");
            if (b.has("state") && !(to == 6 ? from == 7 || from == 3 : to == 7 ? from == 6 : to == 2 && (from == 2 || from == 4)))
                throw new ApiError(409, "商品状态已改变，请刷新后重试");
            check(r, b, p);
            copy(b, p);
            if (b.has("state")) {
                p.addProperty("state", to);
                if (to == 6) p.addProperty("upTime", Store.now());
                if (to == 2) p.addProperty("errMsg", "");
            }
            return true;
        });
        s.route("POST", "v1/products", r -> {
            JsonObject b = r.json(), p = new JsonObject();
            if (str(b, "name") == null || str(b, "productCode") == null || !b.has("price")) throw new ApiError(400, "商品信息不完整");
            check(r, b, null);
            copy(b, p);
            p.addProperty("sellerId", sid(r));
            p.addProperty("isTop", Math.max(i(p, "isTop"), 1));
            // Library goods pass review at once and wait for sale; anything else waits for review.
            p.addProperty("state", st.find("templates", "productCode", str(b, "productCode")) != null ? 7 : 2);
            p.addProperty("errMsg", "");
            st.insert("products", p);
            return true;
        });
        s.route("DELETE", "v1/products/(\\d+)", r -> {
            JsonObject p = own(r, Integer.parseInt(r.groups[0]), false);
            if (i(p, "state") == 6) throw new ApiError(409, "请先下架该商品");
            return st.table("products").remove(p);
        });
        s.route("GET", "v1/products/code", r -> {
            String code = r.q("productCode");
            if (code == null) throw new ApiError(400, "请输入商品条码");
            JsonObject p = byCode(r, code);
            if (p == null) p = st.find("templates", "productCode", code);
            if (p == null) p = st.find("barcodes", "productCode", code);
            return p == null ? new JsonObject() : p;
        });
        s.route("GET", "v1/products/template", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : st.table("templates")) {
                JsonObject c = t.deepCopy(), p = byCode(r, str(t, "productCode"));
                c.addProperty("templateStatus", p == null ? 1 : SYNC.stream().allMatch(f -> Objects.equals(p.get(f), t.get(f))) ? 3 : 2);
                rows.add(c);
            }
            return Store.page(rows, r.qi("pageSize", 20), r.qi("pageIndex", 1));
        });
    }

    private static JsonObject byCode(Req r, String code) {
        return mine(r, "products").stream().filter(p -> Objects.equals(str(p, "productCode"), code)).findFirst().orElse(null);
    }

    /** The seller's product with this id, or (orTemplate) the shop copy of the library item with this id. */
    private static JsonObject own(Req r, int id, boolean orTemplate) {
        for (JsonObject p : mine(r, "products")) if (i(p, "id") == id) return p;
        JsonObject t = orTemplate ? st.find("templates", "id", id) : null, p = t == null ? null : byCode(r, str(t, "productCode"));
        if (p == null) throw new ApiError(404, "商品不存在");
        return p;
    }

    private static void check(Req r, JsonObject b, JsonObject self) {
        String code = str(b, "productCode");
        if (b.has("name") && str(b, "name").trim().isEmpty()) throw new ApiError(400, "请输入商品名称");
        if (b.has("price") && d(b, "price") <= 0) throw new ApiError(400, "价格必须大于0");
        if (code != null && !code.matches("\\d{8}|\\d{13}")) throw new ApiError(400, "商品条码只能为8位或者13位");
        JsonObject other = code == null ? null : byCode(r, code);
        if (other != null && other != self) throw new ApiError(409, "该商品已经添加过了哦，请选择其他商品");
    }

    /** Copies the body's product fields; isTop 0 means unchanged. */
    private static void copy(JsonObject b, JsonObject p) {
        for (String f : EDIT) if (b.has(f) && !b.get(f).isJsonNull() && !(f.equals("isTop") && i(b, f) == 0)) p.add(f, b.get(f));
        p.addProperty("updateTime", Store.now());
    }
}
