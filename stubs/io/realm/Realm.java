// Stands in for Realm's Realm: an in-memory store, one per process and shared by every instance.
// Queries hand out the stored objects themselves, so setting a field on one changes the store;
// copyFromRealm gives detached copies, of stored objects only. Listeners are told on the main
// looper after each commit.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static final List<RealmChangeListener> listeners = new ArrayList<>();

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Unlike Realm, which throws when managed objects are changed outside a write transaction,
     * nothing here checks that a transaction is open, so writes at any time reach the store.
     */
    public void beginTransaction() {
        // Writes go straight to the store; the commit tells the listeners.
    }

    public void commitTransaction() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RealmChangeListener listener : new ArrayList<>(listeners)) {
                if (listeners.contains(listener)) {
                    listener.onChange();
                }
            }
        });
    }

    public void close() {
        // The store outlives every instance.
    }

    public void addChangeListener(RealmChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener listener) {
        listeners.remove(listener);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> clazz) {
        return where(clazz).findAll();
    }

    /** The first stored object of each value of the field, in stored order. */
    public <E extends RealmObject> RealmResults<E> distinct(Class<E> clazz, String field) {
        List<E> kept = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (E object : stored(clazz)) {
            Object value = get(object, field);
            if (!seen.contains(value)) {
                seen.add(value);
                kept.add(object);
            }
        }
        return new RealmResults<>(kept);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        List<RealmObject> objects = store.remove(clazz);
        if (objects != null) {
            for (RealmObject object : objects) {
                object.stored = false;
            }
        }
    }

    /**
     * Stores a copy of the object, or, when an object with the same primary key is stored, writes
     * the fields into that one. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Class<E> clazz = (Class<E>) object.getClass();
        Field key = primaryKey(clazz);
        // A class with no @PrimaryKey field gets a new stored copy on each call here, where
        // Realm's copyToRealmOrUpdate throws IllegalArgumentException.
        if (key != null) {
            Object id = get(object, key.getName());
            for (E existing : stored(clazz)) {
                if (id != null && id.equals(get(existing, key.getName()))) {
                    copyFields(object, existing);
                    return existing;
                }
            }
        }
        // Fields are copied by reference here, so a RealmList or linked model is shared with the
        // caller's object rather than stored in its own right as Realm does.
        E copy = newCopy(object);
        copy.stored = true;
        copy.managed = true;
        objects(clazz).add(copy);
        return copy;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    /**
     * The copy is shallow: lists and linked models stay the stored ones, while Realm's
     * copyFromRealm copies the whole graph to unmanaged objects.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return newCopy(managedAndValid(object));
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(newCopy(managedAndValid(object)));
        }
        return result;
    }

    private static <E extends RealmObject> E managedAndValid(E object) {
        if (!object.managed || !object.stored) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return object;
    }

    static void remove(RealmObject object) {
        List<RealmObject> objects = store.get(object.getClass());
        if (objects != null && objects.remove(object)) {
            object.stored = false;
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> stored(Class<E> clazz) {
        return new ArrayList<>((List<E>) objects(clazz));
    }

    private static List<RealmObject> objects(Class<?> clazz) {
        List<RealmObject> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    static Object get(RealmObject object, String field) {
        try {
            return field(object.getClass(), field).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** The model's own fields, those of RealmObject left out. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void copyFields(RealmObject from, RealmObject to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E newCopy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
