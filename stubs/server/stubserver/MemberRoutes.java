// Stands in for the seller server's member, review and supplier cooperation endpoints (MemberApi, CooperationApi).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.SellerRoutes.fail;
import static stubserver.Store.str;

final class MemberRoutes {
    static void register(SellerServer s) {
        Store st = s.store;
        s.route("GET", "v1/member", r -> Store.page(mine(st, "members", r, x -> true), r.qi("pageSize", 20), r.qi("pageIndex", 1)));
        s.route("POST", "v1/member", r -> {
            String mobile = str(r.json(), "mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            if (!mine(st, "members", r, x -> mobile.equals(str(x, "mobile"))).isEmpty()) throw fail("该会员已存在");
            JsonObject known = st.find("members", "mobile", mobile), m = new JsonObject();
            long memberId = 0;
            for (JsonObject x : st.table("members")) memberId = Math.max(memberId, x.get("memberId").getAsLong());
            m.add("sellerId", r.seller().get("id"));
            m.addProperty("memberId", known != null ? known.get("memberId").getAsLong() : memberId + 1);
            m.addProperty("name", known != null ? str(known, "name") : mobile);
            m.addProperty("mobile", mobile);
            m.addProperty("avatar", known != null ? str(known, "avatar") : "");
            m.addProperty("state", 1);
            m.addProperty("createTime", Store.now());
            m.addProperty("updateTime", Store.now());
            return st.insert("members", m);
        });
        s.route("DELETE", "v1/member/(-?\\d+)", r -> {
            List<JsonObject> hit = mine(st, "members", r, x -> r.groups[0].equals(str(x, "id")));
            if (hit.isEmpty()) throw fail("会员不存在");
            st.table("members").remove(hit.get(0));
            return true;
        });
        s.route("GET", "v1/comments", r -> Store.page(mine(st, "comments", r, x -> true), r.qi("pageSize", 20), r.qi("pageIndex", 1)));
        // Status 0 lists applications; 1 lists partners, including those agreed after a refusal (3).
        s.route("GET", "v1/cooperation", r -> {
            String status = r.q("status");
            return Store.page(mine(st, "cooperations", r, x -> status == null || status.equals(str(x, "status"))
                    || status.equals("1") && "3".equals(str(x, "status"))), r.qi("pageSize", 20), r.qi("pageIndex", 1));
        });
        s.route("PUT", "v1/cooperation", r -> {
            JsonObject b = r.json();
            int status = b.has("status") ? b.get("status").getAsInt() : -1;
            List<JsonObject> hit = mine(st, "cooperations", r, x -> str(x, "id").equals(str(b, "id")));
            if (hit.isEmpty()) throw fail("合作申请不存在");
            String from = str(hit.get(0), "status");
            if (status < 1 || status > 3) throw fail("状态错误");
            if (!(status == 3 ? "2" : "0").equals(from)) throw fail("该申请已处理");
            hit.get(0).addProperty("status", String.valueOf(status));
            hit.get(0).addProperty("updateTime", Store.now());
            return true;
        });
    }

    /** The logged-in seller's rows of a table that pass the filter, newest first. */
    private static List<JsonObject> mine(Store st, String table, Req r, Predicate<JsonObject> filter) {
        String sellerId = str(r.seller(), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : st.table(table)) if (sellerId.equals(str(x, "sellerId")) && filter.test(x)) out.add(x);
        out.sort(Comparator.comparingLong(x -> -(x.has("createTime") ? x.get("createTime").getAsLong() : 0)));
        return out;
    }
}
