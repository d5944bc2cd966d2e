/*
 * Reads the whole resource at the first URL into memory on a background thread, copying it in
 * 4096-byte chunks, and returns the bytes. An IOException is reported to Sentry and gives null.
 */
package com.meldatro.btplayer.tasks;

import android.os.AsyncTask;

import io.sentry.core.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image's bytes from its URL. Any failure gives null, which keeps the stored thumbnail.
 */
public class DownloadImageTask extends AsyncTask<String, Void, byte[]> {

    @Override
    protected byte[] doInBackground(String... urls) {
        // Only urls[0] is read, and try-with-resources closes the stream on both the success and
        // the failure path.
        try (InputStream is = new URL(urls[0]).openStream()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int count;
            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
            }
            return os.toByteArray();
        } catch (IOException e) {
            Sentry.captureException(e);
            return null;
        }
    }
}
