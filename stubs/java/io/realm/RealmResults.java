/*
 * Stand-in for Realm Java's RealmResults (see Realm): the rows a query found, in its order.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    public boolean deleteAllFromRealm() {
        for (E row : this) {
            Realm.remove(row);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
