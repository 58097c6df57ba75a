/*
 * Keeps at most one spinner in a static field: show first dismisses any earlier dialog, then
 * builds a titleless, transparent, non-cancelable one for the given activity, and dismiss clears
 * the field so a second call does nothing.
 */
package com.tordevex.status.videomaker.SlideShow.Utill;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A single modal spinner shown while a background task runs.
 */
public class ProgressUtil {
    private static Dialog dialog;

    public static void show(Activity activity) {
        dismiss();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                // The field is cleared at the end even when this throws, so the next show starts
                // fresh.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the activity's window is already gone
            }
            dialog = null;
        }
    }
}
