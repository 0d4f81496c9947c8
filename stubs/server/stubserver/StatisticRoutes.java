// Part of the seller server stand-in: sales, traffic, product and customer statistics computed from the stored orders and visits.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Function;

import static stubserver.OrderRoutes.*;
import static stubserver.Store.str;

final class StatisticRoutes {
    static void register(SellerServer s) {
        s.route("GET", "v1/statistics/sale", r -> periods(from -> {
            List<JsonObject> os = where(mine(r, "orders"), o -> deal(o) && d(o, "createTime") >= from);
            return row("orderCount", os.size(), "money", total(os, "moneyPaidReality"));
        }));
        s.route("GET", "v1/statistics/flow", r -> periods(from -> {
            List<JsonObject> vs = where(mine(r, "visits"), v -> d(v, "time") >= from);
            return row("pv", (int) total(vs, "views"), "uv", sum(vs, "memberId", "views").size());
        }));
        s.route("GET", "v1/statistics/product", r -> {
            Map<Integer, Double> sales = sum(lines(r, 0, Long.MAX_VALUE), "productId", "number"), views = sum(mine(r, "visits"), "productId", "views");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : mine(r, "products")) {
                JsonObject g = row("sales", sales.getOrDefault(i(p, "id"), 0.0).intValue(), "chickNum", views.getOrDefault(i(p, "id"), 0.0).intValue());
                g.addProperty("image", str(p, "masterImg"));
                g.addProperty("name1", str(p, "name"));
                g.addProperty("price", d(p, "price"));
                g.addProperty("normName", str(p, "normName"));
                g.addProperty("brandName", str(p, "brandName"));
                JsonObject c = st.find("cates", "id", i(p, "productCateId"));
                g.addProperty("cateName", c == null ? null : str(c, "name"));
                rows.add(g);
            }
            rows.sort(desc("CLICK".equals(r.q("order_conditions")) ? "chickNum" : "sales"));
            return Store.page(rows, r.qi("pageSize", 0), r.qi("pageIndex", 1));
        });
        s.route("GET", "v1/statistics/member", r -> {
            Map<Integer, JsonObject> users = new LinkedHashMap<>();
            for (JsonObject o : where(mine(r, "orders"), OrderRoutes::deal)) {
                JsonObject u = user(users, o);
                u.addProperty("money", Math.round((d(u, "money") + d(o, "moneyPaidReality")) * 100) / 100.0);
                u.addProperty("orderCount", i(u, "orderCount") + 1);
                u.addProperty("lastTime", (long) Math.max(d(u, "lastTime"), d(o, "createTime")));
            }
            for (JsonObject v : mine(r, "visits")) {
                JsonObject u = user(users, v);
                u.addProperty("visitView", i(u, "visitView") + i(v, "views"));
                u.addProperty("lastTime", (long) Math.max(d(u, "lastTime"), d(v, "time")));
            }
            List<JsonObject> rows = new ArrayList<>(users.values());
            rows.sort(desc(Map.of("ORDER_NUM", "orderCount", "CLICK", "visitView").getOrDefault(r.q("order_conditions"), "money")));
            return Store.page(rows, r.qi("pageSize", 50), r.qi("pageIndex", 1));
        });
        s.route("GET", "v1/orders/sum", r -> {
            long from = time(r.q("startTime"), 0), to = time(r.q("endTime"), Long.MAX_VALUE);
            List<JsonObject> os = where(mine(r, "orders"), o -> deal(o) && d(o, "createTime") >= from && d(o, "createTime") <= to);
            os.sort(desc("createTime"));
            JsonObject out = row("sum", total(os, "moneyPaidReality"), "", 0);
            out.add("list", Store.page(os, r.qi("pageSize", 20), r.qi("pageIndex", 1)));
            return out;
        });
        s.route("GET", "v1/order_products", r -> {
            String cate = r.q("middleCateId"), supplier = r.q("supplierId"), name = r.q("name");
            Map<Integer, JsonObject> goods = new LinkedHashMap<>();
            for (JsonObject l : lines(r, time(r.q("startTime"), 0), time(r.q("endTime"), Long.MAX_VALUE))) {
                JsonObject p = st.find("products", "id", i(l, "productId"));
                if (!is(l, "productCateId", cate) || name != null && !str(l, "productName").contains(name)
                        || supplier != null && (p == null || !is(p, "supplierId", supplier))) continue;
                JsonObject g = goods.computeIfAbsent(i(l, "productId"), k -> row("moneyAmount", 0.0, "number", 0));
                g.addProperty("name", str(l, "productName"));
                g.addProperty("masterImg", p == null ? str(l, "pic") : str(p, "masterImg"));
                g.addProperty("moneyAmount", Math.round((d(g, "moneyAmount") + d(l, "moneyAmount")) * 100) / 100.0);
                g.addProperty("number", i(g, "number") + i(l, "number"));
            }
            List<JsonObject> rows = new ArrayList<>(goods.values());
            rows.sort(desc("moneyAmount"));
            JsonObject out = row("sum", total(rows, "moneyAmount"), "", 0);
            out.add("list", Store.page(rows, r.qi("pageSize", 20), r.qi("pageIndex", 1)));
            return out;
        });
    }

    /** One entry per period: today, the last 7 days and the last 30 days, each built from the period's start. */
    private static JsonArray periods(Function<Long, JsonObject> f) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JsonArray out = new JsonArray();
        for (int days : new int[]{1, 7, 30}) out.add(f.apply(today - (days - 1) * 86_400_000L));
        return out;
    }

    private static JsonObject row(String k1, Number v1, String k2, Number v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        if (!k2.isEmpty()) o.addProperty(k2, v2);
        return o;
    }

    /** A customer's statistics row, named from the member list or else from their orders. */
    private static JsonObject user(Map<Integer, JsonObject> users, JsonObject from) {
        return users.computeIfAbsent(i(from, "memberId"), id -> {
            JsonObject m = st.find("members", "memberId", id), u = row("memberId", id, "money", 0.0);
            u.addProperty("name", m != null ? str(m, "name") : str(from, "memberName"));
            u.addProperty("mobile", m != null ? str(m, "mobile") : str(from, "mobile"));
            return u;
        });
    }
}
