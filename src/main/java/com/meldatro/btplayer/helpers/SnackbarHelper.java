/*
 * Shows a long-duration Snackbar on the given view: errors and successes each get their own fixed
 * opaque background colour, and info messages keep the default style.
 */
package com.meldatro.btplayer.helpers;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {

    public static void showError(View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.argb(255, 196, 77, 81));
        snackbar.show();
    }


    public static void showSuccess(View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.argb(255, 81, 163, 108));
        snackbar.show();
    }


    public static void showInfo(View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        // Info sets no background, so it follows the theme.
        snackbar.show();
    }

}
