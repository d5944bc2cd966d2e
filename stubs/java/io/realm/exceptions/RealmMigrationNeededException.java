/*
 * Stand-in for Realm Java's RealmMigrationNeededException (see io.realm.Realm); the in-memory
 * store never needs a migration, so it is never thrown.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
}
