package com.garnetix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Reads for the job tests: what a screen shows. */
abstract class ScreenSupport extends JobSupport {
    /** The texts of the visible TextViews under a view, in layout order, each followed by "|". */
    protected static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(shown(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
