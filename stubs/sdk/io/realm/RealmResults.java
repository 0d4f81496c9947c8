// Stand-in for Realm's RealmResults: a live, optionally sorted list of one class's objects, re-read after each commit.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final String sortField;
    private final Sort sortOrder;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        load();
    }

    private void load() {
        List<E> list = new ArrayList<>(realm.rows(clazz));
        if (sortField != null) {
            Comparator<E> byField = this::compare;
            list.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        }
        rows = list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compare(E a, E b) {
        Comparable x = sortKey(a), y = sortKey(b);
        if (x == null || y == null) return x == y ? 0 : x == null ? -1 : 1;
        return x.compareTo(y);
    }

    @SuppressWarnings("rawtypes")
    private Comparable sortKey(E e) {
        for (Class<?> c = e.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(sortField);
                f.setAccessible(true);
                return (Comparable) f.get(e);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException("No field " + sortField + " in " + clazz.getSimpleName());
    }

    /**
     * Called synchronously from inside commitTransaction, whereas Realm delivers these
     * notifications later through the thread's Looper.
     */
    void refresh() {
        load();
        for (RealmChangeListener<RealmResults<E>> l : listeners) l.onChange(this);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * An unknown field throws only once two rows are compared, so empty or one-row results pass,
     * whereas Realm rejects such a field at once.
     */
    public RealmResults<E> sort(String field, Sort order) {
        return realm.track(new RealmResults<>(realm, clazz, field, order));
    }

    public boolean deleteAllFromRealm() {
        for (E e : new ArrayList<>(rows)) realm.remove(e);
        return !rows.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }
}
