/*
 * Stand-in for Realm Java's RealmConfiguration (see Realm): the in-memory store has no schema to
 * migrate, so a configuration only carries the flag it was built with.
 */
package io.realm;

public class RealmConfiguration {
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(boolean deleteRealmIfMigrationNeeded) {
        this.deleteRealmIfMigrationNeeded = deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private boolean deleteRealmIfMigrationNeeded;

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(deleteRealmIfMigrationNeeded);
        }
    }
}
