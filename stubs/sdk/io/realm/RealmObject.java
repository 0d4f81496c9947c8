// Stand-in for Realm's RealmObject: a stored object that can delete itself.
package io.realm;

public abstract class RealmObject implements RealmModel {
    public final void deleteFromRealm() {
        Realm.getDefaultInstance().remove(this);
    }
}
