// Stands in for Realm's RealmQuery: conditions on the model's fields, run over the in-memory
// store of Realm (this folder). Results hold the stored objects.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(RealmObject object);
    }

    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    public RealmQuery<E> greaterThan(String field, long value) {
        conditions.add(object -> number(object, field) > value);
        return this;
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        conditions.add(object -> number(object, field) >= value);
        return this;
    }

    public RealmQuery<E> lessThan(String field, long value) {
        conditions.add(object -> number(object, field) < value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : Realm.stored(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        // The list is fixed here, unlike Realm's results, which follow later commits.
        return new RealmResults<>(found);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        RealmResults<E> results = findAll();
        results.sort(field, sort);
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.first();
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> equal(String field, Object value) {
        // Field names are checked only when a condition runs on a stored object, so an unknown
        // name over an empty store passes, where Realm throws when the condition is added.
        conditions.add(object -> {
            Object stored = Realm.get(object, field);
            if (stored instanceof Number && value instanceof Number) {
                return ((Number) stored).longValue() == ((Number) value).longValue();
            }
            return stored == null ? value == null : stored.equals(value);
        });
        return this;
    }

    private static long number(RealmObject object, String field) {
        return ((Number) Realm.get(object, field)).longValue();
    }

    private boolean matches(RealmObject object) {
        for (Condition condition : conditions) {
            if (!condition.matches(object)) {
                return false;
            }
        }
        return true;
    }
}
