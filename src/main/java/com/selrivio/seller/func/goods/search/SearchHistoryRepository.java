/*
 * Static helpers that read and write search history records in the default Realm. save and the two
 * delete methods make their changes inside a write transaction. queryHistory returns live results,
 * newest first, which both the screen and clearAll rely on.
 */
package com.selrivio.seller.func.goods.search;

import com.selrivio.seller.entity.realm.GMSearchHistory;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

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
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealm stores a managed copy of data. The caller's object stays unmanaged, so later
        // changes to it are not persisted.
        realm.copyToRealm(data);
        realm.commitTransaction();
    }

    /**
     * 查询所有的历史数据
     *
     * @return results
     */
    public static RealmResults<GMSearchHistory> queryHistory() {
        Realm realm = Realm.getDefaultInstance();
        // Sorted by time, newest first. The results are live and change after each write, which is
        // what SearchActivity's change listener observes.
        return realm.where(GMSearchHistory.class).findAll().sort("time", Sort.DESCENDING);
    }

    public static void delete(final GMSearchHistory data) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // data must be a managed object from this Realm, such as a row taken from
                // queryHistory.
                data.deleteFromRealm();
            }
        });
    }

    public static void clearAll() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Runs the query again inside the transaction and deletes every record it matches.
                RealmResults<GMSearchHistory> data = queryHistory();
                data.deleteAllFromRealm();
            }
        });
    }
}
