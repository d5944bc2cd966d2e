/*
 * Stand-in for Realm Java (io.realm), which runs only on an Android device with its native
 * library. A small in-memory object store with just the members the app calls: every instance
 * shares one store for the process, and stored objects are held as they are, so a change made to
 * an object read from the store is the stored value, as with Realm's managed objects. As in Realm,
 * each thread has one instance, counted at each get and close and closed at zero; a closed
 * instance refuses work, a transaction is begun once at a time, and cancelling one puts back the
 * rows and fields it changed.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private static final ThreadLocal<Realm> instances = new ThreadLocal<>();

    private int references;
    /** While a transaction is open: each table's rows and each reachable object's field values. */
    private Map<Object, Object[]> saved;

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        Realm realm = instances.get();
        if (realm == null || realm.references == 0) {
            realm = new Realm();
            instances.set(realm);
        }
        realm.references++;
        return realm;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return getDefaultInstance();
    }

    public void close() {
        if (references > 0 && --references == 0 && saved != null) {
            cancelTransaction();
        }
    }

    public boolean isInTransaction() {
        return saved != null;
    }

    public void beginTransaction() {
        checkOpen();
        if (saved != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        synchronized (tables) {
            saved = new IdentityHashMap<>();
            for (List<Object> table : tables.values()) {
                saved.put(table, table.toArray());
                for (Object row : table) {
                    save(row);
                }
            }
        }
    }

    public void commitTransaction() {
        checkOpen();
        if (saved == null) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        saved = null;
    }

    public void cancelTransaction() {
        if (saved == null) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        synchronized (tables) {
            for (Map.Entry<Object, Object[]> entry : saved.entrySet()) {
                if (entry.getKey() instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<Object> table = (List<Object>) entry.getKey();
                    table.clear();
                    table.addAll(Arrays.asList(entry.getValue()));
                } else {
                    List<Field> fields = fields(entry.getKey().getClass());
                    for (int i = 0; i < fields.size(); i++) {
                        set(entry.getKey(), fields.get(i), entry.getValue()[i]);
                    }
                }
            }
        }
        saved = null;
    }

    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    /** Keeps the field values of a stored object and of the objects it links to. */
    private void save(Object object) {
        if (object == null || saved.containsKey(object)) {
            return;
        }
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        saved.put(object, values);
        for (int i = 0; i < values.length; i++) {
            values[i] = value(object, fields.get(i));
            if (values[i] instanceof RealmObject) {
                save(values[i]);
            }
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the object, or replaces the stored one of the same class with the same @PrimaryKey.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (tables) {
            List<Object> table = table(object.getClass());
            Field key = primaryKey(object.getClass());
            for (int i = 0; key != null && i < table.size(); i++) {
                if (value(table.get(i), key).equals(value(object, key))) {
                    table.set(i, object);
                    return object;
                }
            }
            if (!table.contains(object)) {
                table.add(object);
            }
            return object;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    public void deleteAll() {
        synchronized (tables) {
            tables.clear();
        }
    }

    static List<Object> table(Class<?> clazz) {
        synchronized (tables) {
            return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
        }
    }

    static List<Object> rows(Class<?> clazz) {
        synchronized (tables) {
            return new ArrayList<>(table(clazz));
        }
    }

    static void remove(Object object) {
        synchronized (tables) {
            table(object.getClass()).removeIf(row -> row == object);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    private static Object value(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a field or a dotted path of fields ("download.isDownloaded"); null past a null link.
     */
    static Object read(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null) {
                return null;
            }
            try {
                Field field = object.getClass().getDeclaredField(name);
                field.setAccessible(true);
                object = field.get(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Invalid field name: " + path, e);
            }
        }
        return object;
    }
}
