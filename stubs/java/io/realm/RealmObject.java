/*
 * Stand-in for Realm Java's RealmObject (see Realm): models stay plain Java objects.
 */
package io.realm;

public abstract class RealmObject {
    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
