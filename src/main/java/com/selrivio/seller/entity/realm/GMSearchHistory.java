/*
 * Realm-stored record pairing a search keyword with a long time value; toString prints both
 * fields, starting on a new line.
 */
package com.selrivio.seller.entity.realm;

import io.realm.RealmObject;

public class GMSearchHistory extends RealmObject {

    public String keyWord;
    public long time;

    @Override
    public String toString() {
        return "\nGMSearchHistory{" +
                "keyWord='" + keyWord + '\'' +
                ", time=" + time +
                '}';
    }
}
