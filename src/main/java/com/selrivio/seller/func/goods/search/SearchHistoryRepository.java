package com.selrivio.seller.func.goods.search;

import com.selrivio.seller.entity.realm.GMSearchHistory;

import io.realm.aa;
import io.realm.i;
import io.realm.k;
import io.realm.v;

/**
 * 描述：搜索历史数据仓库
 */
public class SearchHistoryRepository {

    /**
     * 保存数据
     *
     * @param data 需要包存的数据
     */
    public static void save(GMSearchHistory data) {
        k realm = k.l();
        realm.b();
        realm.b(data);
        realm.c();
    }

    /**
     * 查询所有的历史数据
     *
     * @return results
     */
    public static v<GMSearchHistory> queryHistory() {
        k realm = k.l();
        // Sorted on the time field that SearchActivity sets when it saves an entry.
        return ((i) realm.a(GMSearchHistory.class).a()).a("time", aa.DESCENDING);
    }

    public static void delete(final GMSearchHistory data) {
        k realm = k.l();
        realm.a(new k.a_2() {
            @Override
            public void a(k realm) {
                // data must be an entry from queryHistory, because it deletes itself through
                // deleteFromRealm.
                data.deleteFromRealm();
            }
        });
    }

    public static void clearAll() {
        k realm = k.l();
        realm.a(new k.a_2() {
            @Override
            public void a(k realm) {
                // Clear-all queries the full history again inside the callback rather than taking
                // a list from the caller.
                v<GMSearchHistory> data = queryHistory();
                data.a();
            }
        });
    }
}
