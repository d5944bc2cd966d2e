/*
 * Stand-in for com.weiwangcn.betterspinner:library, which no registry here serves: the same
 * widget is served as library-material's MaterialBetterSpinner, and this hands on to it.
 */
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

public class BetterSpinner extends MaterialBetterSpinner {
    public BetterSpinner(Context context) {
        super(context);
    }

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
