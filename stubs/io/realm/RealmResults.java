// Stands in for Realm's RealmResults: the stored objects a query found, from the in-memory store
// of Realm (this folder).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public E first() {
        return objects.get(0);
    }

    /** Sorts these results in place by a field holding numbers or strings. */
    @SuppressWarnings("unchecked")
    public void sort(String field, Sort sort) {
        objects.sort((a, b) -> {
            Comparable<Object> first = (Comparable<Object>) Realm.get(a, field);
            Object second = Realm.get(b, field);
            int order = first == null ? (second == null ? 0 : -1) : (second == null ? 1 : first.compareTo(second));
            return sort == Sort.ASCENDING ? order : -order;
        });
    }

    public void deleteAllFromRealm() {
        for (E object : new ArrayList<>(objects)) {
            object.deleteFromRealm();
        }
        objects.clear();
    }
}
