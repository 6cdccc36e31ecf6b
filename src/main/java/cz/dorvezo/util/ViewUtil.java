package cz.dorvezo.util;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import cz.dorvezo.app.Application;

public final class ViewUtil {

    private static final int[] DIALOG_TEXT_IDS = {
            android.R.id.message, android.R.id.button1, android.R.id.button2, android.R.id.button3
    };

    private ViewUtil() {
    }

    /**
     * Gives the dialog a show listener that sets the app's font on its message and buttons.
     */
    public static void setDialogShowListener(Dialog dialog) {
        // The views exist only once the dialog is shown, hence the show listener. It replaces any
        // show listener set before.
        dialog.setOnShowListener(d -> {
            Typeface typeface = Application.instance().getDefaultFont();
            for (int id : DIALOG_TEXT_IDS) {
                View view = dialog.findViewById(id);
                // Missing views, or ones that are not text views, are skipped.
                if (view instanceof TextView) ((TextView) view).setTypeface(typeface);
            }
        });
    }

    /** Sets the app's font on the snackbar's text. */
    public static void applyFontToSnackbar(Snackbar snackbar) {
        // The snackbar's text view has this id from the material library.
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        text.setTypeface(Application.instance().getDefaultFont());
    }
}
