package com.meldatro.btplayer.helpers;

import java.io.File;

public class FileHelper {

    /**
     * Deletes a file, or a folder with everything it holds. Returns true when nothing is left at
     * the path, so a path that did not exist also counts as deleted.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();

        return !file.exists();
    }
}
