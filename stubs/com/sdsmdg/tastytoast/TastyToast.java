package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

/**
 * Replacement for the TastyToast library: shows a plain Android Toast with the text and length;
 * the type (success, warning, error ...) only styled the original.
 */
public class TastyToast {
    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);
        toast.show();
        return toast;
    }
}
