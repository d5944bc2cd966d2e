/*
 * Stand-in for Realm Java (io.realm), which runs only on an Android device with its native
 * library. A small in-memory object store with just the members the app calls: every instance
 * shares one store for the process, and stored objects are held as they are, so a change made to
 * an object read from the store is the stored value, as with Realm's managed objects.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private static final Realm instance = new Realm();

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return instance;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return instance;
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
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
