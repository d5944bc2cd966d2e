/*
 * Stand-in for Realm Java's RealmQuery (see Realm): equalTo conditions on a field or a dotted path
 * are joined by AND, or() starts a new group, and a row matches when any group matches. A query
 * with no condition matches every row; one that ends with or() is refused, as Realm refuses it.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Unlike Realm, whose RealmResults are live and follow later writes, findAll here returns a list
 * fixed at the time of the call, and numbers are compared as long values, so a stored 2.5 matches
 * 2.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<List<Object[]>> groups = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        groups.get(groups.size() - 1).add(new Object[]{field, value});
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<Object> comparator = Comparator.comparing(row -> (Comparable<Object>) Realm.read(row, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.DESCENDING ? comparator.reversed() : comparator;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        if (groups.size() > 1 && groups.get(groups.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("or() has no condition after it.");
        }
        RealmResults<E> results = new RealmResults<>();
        for (Object row : Realm.rows(clazz)) {
            if (matches(row)) {
                results.add((E) row);
            }
        }
        if (order != null) {
            results.sort(order);
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.first();
    }

    private boolean matches(Object row) {
        boolean anyCondition = false;
        for (List<Object[]> group : groups) {
            if (group.isEmpty()) {
                continue;
            }
            anyCondition = true;
            boolean all = true;
            for (Object[] condition : group) {
                all &= same(Realm.read(row, (String) condition[0]), condition[1]);
            }
            if (all) {
                return true;
            }
        }
        return !anyCondition;
    }

    private static boolean same(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(stored, value);
    }
}
