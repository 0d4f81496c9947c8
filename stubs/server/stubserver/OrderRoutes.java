// Part of the seller server stand-in: orders, plus the row helpers the other route classes share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubserver.Store.str;

final class OrderRoutes {
    static Store st;
    /** State an order must be in before it may move to the key state: accept 2 -> 3, delivered / picked up 3 -> 5. */
    private static final Map<Integer, Integer> FROM = Map.of(3, 2, 5, 3);
    private static final Pattern REL = Pattern.compile("now([+-]\\d+)([dhm])");
    private static final Map<String, Long> UNIT = Map.of("d", 86_400_000L, "h", 3_600_000L, "m", 60_000L);

    static void register(SellerServer s) {
        st = s.store;
        relTimes("orders", "visits", "products", "promotions");
        s.route("GET", "v1/orders", r -> {
            sellerSide(r.qi("userType", 0));
            int state = r.qi("orderState", 0);
            // The finished tab asks for 6 and gets both 5 (awaiting review) and 6.
            List<JsonObject> rows = where(mine(r, "orders"), o -> (state == 6 ? i(o, "orderState") == 5 || i(o, "orderState") == 6
                    : i(o, "orderState") == state) && is(o, "deliveryType", r.q("deliveryType")));
            rows.sort(desc("createTime"));
            return Store.page(rows, r.qi("pageSize", 20), r.qi("pageIndex", 1));
        });
        s.route("GET", "v1/orders/(-?\\d+)", r -> {
            JsonObject o = order(r, r.groups[0]).deepCopy();
            JsonArray items = new JsonArray();
            where(st.table("order_products"), p -> is(p, "ordersId", str(o, "id"))).forEach(items::add);
            o.add("orderProductList", items);
            return o;
        });
        s.route("PUT", "v1/orders", r -> {
            JsonObject b = r.json();
            sellerSide(i(b, "userType"));
            int to = i(b, "orderState");
            Integer from = FROM.get(to);
            if (str(b, "id") == null || from == null) throw new ApiError(400, "参数错误");
            List<JsonObject> orders = new ArrayList<>();
            for (String id : str(b, "id").split(",")) {
                JsonObject o = order(r, id.trim());
                if (i(o, "orderState") != from) throw new ApiError(409, "订单" + str(o, "orderSn") + "状态已改变，请刷新后重试");
                orders.add(o);
            }
            for (JsonObject o : orders) {
                o.addProperty("orderState", to);
                o.addProperty("updateTime", Store.now());
                if (to == 5) o.addProperty("finishTime", Store.now());
            }
            return true;
        });
    }

    /** The app always asks as the seller side (userType 2). */
    private static void sellerSide(int userType) {
        if (userType != 2) throw new ApiError(403, "用户类型错误");
    }

    private static JsonObject order(Req r, String id) {
        return mine(r, "orders").stream().filter(o -> is(o, "id", id)).findFirst().orElseThrow(() -> new ApiError(404, "订单不存在"));
    }

    /** Seed times written as "now-3d" / "now+2h" / "now-90m" become epoch milliseconds. */
    private static void relTimes(String... tables) {
        for (String t : tables)
            for (JsonObject row : st.table(t))
                for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                    Matcher m = e.getValue().isJsonPrimitive() ? REL.matcher(e.getValue().getAsString()) : null;
                    if (m != null && m.matches())
                        e.setValue(new JsonPrimitive(Store.now() + Long.parseLong(m.group(1)) * UNIT.get(m.group(2))));
                }
    }

    static int i(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsInt() : 0;
    }

    static double d(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsDouble() : 0;
    }

    /** True when v is null (no filter) or the field's string form equals v's. */
    static boolean is(JsonObject o, String f, Object v) {
        return v == null || v.toString().equals(str(o, f));
    }

    static Comparator<JsonObject> desc(String f) {
        return Comparator.comparingDouble((JsonObject o) -> -d(o, f));
    }

    static List<JsonObject> where(List<JsonObject> rows, Predicate<JsonObject> p) {
        return rows.stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
    }

    static int sid(Req r) {
        return i(r.seller(), "id");
    }

    /** The logged-in seller's rows of a table. */
    static List<JsonObject> mine(Req r, String table) {
        int id = sid(r);
        return where(st.table(table), o -> i(o, "sellerId") == id);
    }

    /** Paid orders that were not cancelled. */
    static boolean deal(JsonObject o) {
        return i(o, "orderState") >= 2 && i(o, "orderState") <= 6;
    }

    /** Product lines of the seller's deals created between from and to. */
    static List<JsonObject> lines(Req r, long from, long to) {
        Set<String> ids = where(mine(r, "orders"), o -> deal(o) && d(o, "createTime") >= from && d(o, "createTime") <= to)
                .stream().map(o -> str(o, "id")).collect(Collectors.toSet());
        return where(st.table("order_products"), p -> ids.contains(str(p, "ordersId")));
    }

    static double total(List<JsonObject> rows, String f) {
        return Math.round(rows.stream().mapToDouble(o -> d(o, f)).sum() * 100) / 100.0;
    }

    /** Sums field f per value of key. */
    static Map<Integer, Double> sum(List<JsonObject> rows, String key, String f) {
        return rows.stream().collect(Collectors.groupingBy(o -> i(o, key), Collectors.summingDouble(o -> d(o, f))));
    }

    /** "yyyy-MM-dd HH:mm:ss" in local time to epoch ms; def when absent. */
    static long time(String v, long def) {
        try {
            return v == null ? def : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v).getTime();
        } catch (ParseException e) {
            throw new ApiError(400, "时间格式错误");
        }
    }
}
