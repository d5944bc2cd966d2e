/*
 * Static data-access helpers for Course objects stored in Realm, plus one check for a course's
 * directory on disk. Every Realm method opens the default instance and, when a schema migration is
 * needed, falls back to a configuration that deletes the stored database. The save and delete
 * methods write inside one transaction and close the instance after commit. The readers return
 * live results or objects and leave their instance open so those stay usable.
 */
package com.meldatro.btplayer.managers;

import android.content.Context;

import com.meldatro.btplayer.models.Course;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.util.List;

public class CourseManager {
    public static void save(Course course) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            // Fallback for when the stored schema no longer matches the models: this configuration
            // wipes the existing database file, so all data in that Realm is lost and work
            // continues on an empty store.
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        realm.beginTransaction();

        // Matches an existing Course by primary key and overwrites it, or inserts a new one when
        // none matches.
        realm.copyToRealmOrUpdate(course);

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

        final RealmQuery<Course> query = realm.where(Course.class);
        query.equalTo("id", id);
        RealmResults<Course> result = query.findAll();
        // When no course has this id, the result is empty and the committed transaction changes
        // nothing.
        result.deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    public static void delete(List<Integer> ids) {
        // Required guard: with no ids the loop adds no condition, so findAll would match every
        // course and delete them all.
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

        final RealmQuery<Course> query = realm.where(Course.class);
        for (int i = 0; i < ids.size(); i++) {
            query.equalTo("id", ids.get(i));

            // Joins the conditions with OR, but not after the last one; ids [4, 7, 9] build id ==
            // 4 OR id == 7 OR id == 9.
            if (i < ids.size() - 1) {
                query.or();
            }
        }
        RealmResults<Course> result = query.findAll();
        result.deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    public static void deleteByInscriptionId(List<Integer> ids) {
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

        final RealmQuery<Course> query = realm.where(Course.class);
        for (int i = 0; i < ids.size(); i++) {
            // Same OR chain as delete(List), but matched on inscriptionId, so every course whose
            // inscriptionId is in the list is removed.
            query.equalTo("inscriptionId", ids.get(i));

            if (i < ids.size() - 1) {
                query.or();
            }
        }
        RealmResults<Course> result = query.findAll();
        result.deleteAllFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    public static RealmResults<Course> getAllCourses() {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        // The Realm instance is not closed here, so the returned live results stay readable by the
        // caller.
        return realm.where(Course.class).findAll();
    }

    public static RealmResults<Course> getDownloadedCourses() {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        // Queries the isDownloaded field of the linked download object through a dotted field
        // path.
        return realm.where(Course.class).equalTo("download.isDownloaded", true).findAll();
    }

    public static RealmResults<Course> getDownloadableCourses() {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        return realm.where(Course.class).equalTo("download.isDownloaded", false).findAll();
    }

    public static String getLastUpdate() {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        // Newest first, so the first element holds the greatest lastUpdate; an empty table yields
        // an empty string.
        RealmResults<Course> result = realm.where(Course.class).sort("lastUpdate", Sort.DESCENDING).findAll();

        return (result.isEmpty()) ? "" : result.first().getLastUpdate();
    }

    public static Course getById(int id) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        // findFirst gives null when no course has this id, so callers must check before use.
        return realm.where(Course.class).equalTo("id", id).findFirst();
    }

    public static Course getByInscriptionId(int id) {
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        return realm.where(Course.class).equalTo("inscriptionId", id).findFirst();
    }

    /**
     * Check if the course directory is already present on disk (its contents are not validated)
     * @param context   Context
     * @param course    Course
     * @return  Flag
     */
    public static boolean isArchiveOnDisk(Context context, Course course) {
        boolean onDisk = false;

        // For a files dir of /x/files and a code of C1, this checks /x/files/C1; a plain file at
        // that path does not count.
        String archivePath = context.getFilesDir().getPath() + "/" + course.getCode();
        File archive = new File(archivePath);

        if (archive.exists() && archive.isDirectory()) {
            onDisk = true;
        }

        return onDisk;
    }
}
