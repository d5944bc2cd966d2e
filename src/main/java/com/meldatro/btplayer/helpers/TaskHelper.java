/*
 * Process-wide registry of AsyncTask objects by string id; adding under an existing id replaces
 * the entry, and getTask gives null for unknown ids.
 */
package com.meldatro.btplayer.helpers;

import android.os.AsyncTask;

import java.util.HashMap;

public class TaskHelper {

    private static HashMap<String, AsyncTask> tasks = new HashMap<>();

    public static AsyncTask getTask(String id) {
        return tasks.get(id);
    }

    public static void addTask(String id, AsyncTask task) {
        tasks.put(id, task);
    }

    public static void deleteTask(String id) {
        tasks.remove(id);
    }

}
