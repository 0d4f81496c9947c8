// Stand-in for Realm: an in-memory object store for the process; init empties it.
package io.realm;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Realm INSTANCE = new Realm();
    private final Map<Class<?>, List<RealmModel>> store = new HashMap<>();
    private final List<WeakReference<RealmResults<?>>> live = new ArrayList<>();
    /** The store as it was when the open transaction began; null outside a transaction. */
    private Map<Class<?>, List<RealmModel>> before;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        INSTANCE.store.clear();
        INSTANCE.live.clear();
        INSTANCE.before = null;
    }

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    /** One store for the process, so closing an instance releases nothing. */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (before != null) throw new IllegalStateException("The Realm is already in a write transaction");
        before = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmModel>> e : store.entrySet()) before.put(e.getKey(), new ArrayList<>(e.getValue()));
    }

    /** Ends the transaction, then re-reads every live RealmResults and calls its listeners. */
    public void commitTransaction() {
        checkInTransaction();
        before = null;
        List<RealmResults<?>> alive = new ArrayList<>();
        for (WeakReference<RealmResults<?>> ref : live) if (ref.get() != null) alive.add(ref.get());
        live.removeIf(ref -> ref.get() == null);
        for (RealmResults<?> results : alive) results.refresh();
    }

    /** Commits, or on an exception restores the store as it was and rethrows. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            store.clear();
            store.putAll(before);
            before = null;
            throw e;
        }
        commitTransaction();
    }

    /** Stores the object itself (no copy) and returns it. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        store.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        return object;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.remove(clazz);
    }

    void remove(RealmModel object) {
        checkInTransaction();
        List<RealmModel> rows = store.get(object.getClass());
        if (rows == null || !rows.removeIf(o -> o == object)) throw new IllegalStateException("Object is not managed by Realm");
    }

    @SuppressWarnings("unchecked")
    <E extends RealmModel> List<E> rows(Class<E> clazz) {
        List<RealmModel> rows = store.get(clazz);
        return rows == null ? Collections.emptyList() : (List<E>) Collections.unmodifiableList(rows);
    }

    <R extends RealmResults<?>> R track(R results) {
        live.add(new WeakReference<>(results));
        return results;
    }

    private void checkInTransaction() {
        if (before == null) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
    }
}
