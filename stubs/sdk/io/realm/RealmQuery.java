// Stand-in for Realm's RealmQuery: all objects of one class.
package io.realm;

/**
 * Unlike Realm's RealmQuery, it offers no filters such as equalTo.
 */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return realm.track(new RealmResults<>(realm, clazz, null, Sort.ASCENDING));
    }

    public E findFirst() {
        java.util.List<E> all = realm.rows(clazz);
        return all.isEmpty() ? null : all.get(0);
    }
}
