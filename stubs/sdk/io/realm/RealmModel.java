// Stand-in for Realm's RealmModel: marks a class the store can hold.
package io.realm;

public interface RealmModel {
}
