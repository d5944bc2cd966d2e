/*
 * Measures storage for display: free bytes on the data partition, bytes used by the app's files
 * directory, and a formatter that turns a byte count into a short Ko, Mo or Go string.
 */
package com.meldatro.btplayer.helpers;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryHelper {

    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks = stat.getAvailableBlocksLong();
        long blockSize = stat.getBlockSizeLong();

        // Free space is available blocks times block size, both longs, so a large partition does
        // not overflow an int.
        return (availableBlocks * blockSize);
    }

    public static long getOccupiedInternalMemorySize(Context context) {
        File directory = context.getFilesDir();
        return  getFolderSize(directory);
    }

    private static long getFolderSize(File file) {
        long size = 0;
        // listFiles gives null for a non-directory or an I/O error, which counts as 0; only file
        // lengths are summed, recursing into each subfolder.
        File[] children = file.listFiles();

        if (children != null) {
            for (File child : children)
                size += child.isFile() ? child.length() : getFolderSize(child);
        }

        return size;
    }

    public static String formatSize(long size) {
        String suffix = "";

        // Each step divides by 1024 and truncates: 1536000 bytes becomes 1500 Ko, then 1 Mo.
        if (size >= 1024) {
            suffix = " Ko";
            size /= 1024;
            if (size >= 1024) {
                suffix = " Mo";
                size /= 1024;
                if (size >= 1024) {
                    suffix = " Go";
                    size /= 1024;
                }
            }
        }

        // En dessous d'un Ko, la taille est affichée comme nulle
        if (!suffix.isEmpty()) {
            StringBuilder sb = new StringBuilder(
                    Long.toString(size));

            // Puts a comma every three digits from the right, so 2048 Go prints as 2,048 Go and
            // 1000 Ko as 1,000 Ko.
            for (int i = sb.length() - 3; i > 0; i -= 3) {
                sb.insert(i, ',');
            }

            return sb.append(suffix).toString();
        }

        return "0";
    }
}
