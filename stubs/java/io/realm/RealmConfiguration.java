/*
 * Stand-in for Realm Java's RealmConfiguration (see Realm): the in-memory store has no schema to
 * migrate, so a configuration carries nothing.
 */
package io.realm;

public class RealmConfiguration {
    public static class Builder {
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
