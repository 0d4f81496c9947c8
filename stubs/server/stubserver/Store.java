// Stands in for the seller server's database: tables of JSON rows in memory, seeded from the class path.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();

    public Store() {
        for (String seed : new String[]{"/seed-seller.json", "/seed-orders.json", "/seed-products.json", "/seed-promotions.json"}) {
            try (InputStream in = Store.class.getResourceAsStream(seed)) {
                if (in == null) continue;
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> t : o.entrySet())
                    for (JsonElement row : t.getValue().getAsJsonArray()) table(t.getKey()).add(row.getAsJsonObject());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(seed, e);
            }
        }
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table))
            if (row.has(field) && !row.get(field).isJsonNull() && str(row, field).equals(String.valueOf(value))) return row;
        return null;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        List<JsonObject> rows = table(table);
        if (!row.has("id")) {
            long max = 0;
            for (JsonObject r : rows) if (r.has("id")) max = Math.max(max, r.get("id").getAsLong());
            row.addProperty("id", max + 1);
        }
        rows.add(row);
        return row;
    }

    public static JsonArray page(List<JsonObject> rows, int pageSize, int pageIndex) {
        JsonArray out = new JsonArray();
        int from = pageSize <= 0 ? 0 : (Math.max(pageIndex, 1) - 1) * pageSize;
        int to = pageSize <= 0 ? rows.size() : Math.min(rows.size(), from + pageSize);
        for (int i = from; i < to; i++) out.add(rows.get(i));
        return out;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** The field as a string; null when missing or JSON null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
