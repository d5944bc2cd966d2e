/*
 * Small UI utilities: one tints every icon in a menu with one colour, and the other converts dp to
 * pixels.
 */
package com.meldatro.btplayer.helpers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.core.graphics.drawable.DrawableCompat;

public class UIHelper {

    public static void tintMenuItem(Menu menu, int color) {
        for(int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();

            if(drawable != null) {
                Drawable wrapped = DrawableCompat.wrap(drawable);
                // Mutating gives the drawable its own state, so the tint does not spread to other
                // uses of the same icon resource.
                drawable.mutate();
                DrawableCompat.setTint(wrapped, color);
                menu.getItem(i).setIcon(wrapped);
            }
        }
    }

    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The cast truncates: 10 dp at density 2.75 gives 27 px.
        return (int) (dp * density);
    }

}
