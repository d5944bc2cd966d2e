/*
 * Static data-access helpers for Module objects in the default Realm, using the same migration
 * fallback that deletes stored data when the schema has changed. The save and the two delete
 * methods write inside one transaction and then close the instance; the readers return live
 * results or objects from an instance they leave open. Modules are tied to a course through
 * courseId, and two of the readers reduce a course's modules to a single time string each.
 */
package com.meldatro.btplayer.managers;

import com.meldatro.btplayer.models.Module;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.List;

public class ModuleManager {
    public static void save(Module module) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        realm.beginTransaction();

        // Inserts the module, or overwrites the one with the same primary key.
        realm.copyToRealmOrUpdate(module);

        realm.commitTransaction();
        realm.close();
    }

    public static void delete(int id) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        realm.beginTransaction();

        final RealmQuery<Module> query = realm.where(Module.class);
        query.equalTo("id", id);
        RealmResults<Module> result = query.findAll();
        result.deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    public static void delete(List<Integer> ids) {
        // The guard keeps an empty list from producing an unconditioned query that would delete
        // every module.
        if (ids.size() == 0) {
            return;
        }

        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        realm.beginTransaction();

        final RealmQuery<Module> query = realm.where(Module.class);
        for (int i = 0; i < ids.size(); i++) {
            query.equalTo("id", ids.get(i));

            // OR between conditions, none after the last; ids [2, 5] give id == 2 OR id == 5.
            if (i < ids.size() - 1) {
                query.or();
            }
        }
        RealmResults<Module> result = query.findAll();
        result.deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    public static RealmResults<Module> getModulesByCourseId(int courseId) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        // Sorted ascending by the order field, so modules come back in their course sequence.
        return realm.where(Module.class).equalTo("courseId", courseId).sort("order").findAll();
    }

    public static String getLastAccess(long courseId) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        // courseId is a long here but an int in getModulesByCourseId; the descending sort puts the
        // newest tracking.lastAccess first.
        RealmResults<Module> result = realm.where(Module.class).equalTo("courseId", courseId).sort("tracking.lastAccess", Sort.DESCENDING).findAll();

        // Empty string when the course has no modules or none has tracking.
        String lastAccess = (result.isEmpty() || result.first().getTracking() == null) ? "" : result.first().getTracking().getLastAccess();

        // Unlike getLastUpdate, a missing value is reported as an empty string rather than an
        // epoch time.
        return (!lastAccess.isEmpty()) ? lastAccess : "";
    }

    public static String getLastUpdate(long courseId) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        RealmResults<Module> result = realm.where(Module.class).equalTo("courseId", courseId).sort("lastUpdate", Sort.DESCENDING).findAll();

        // An empty result gives an empty string, which the next line replaces with the fallback.
        String lastUpdate = (result.isEmpty()) ? "" : result.first().getLastUpdate();

        // Falls back to the start of the Unix epoch, so a course with no modules yields 1970-01-01
        // 00:00:00 instead of an empty string.
        return (!lastUpdate.isEmpty()) ? lastUpdate : "1970-01-01 00:00:00";
    }

    public static Module getById(int id) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        // Null when no module has this id.
        return realm.where(Module.class).equalTo("id", id).findFirst();
    }
}
