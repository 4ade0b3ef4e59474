/*
 * Shows a message in a plain alert whose only button, OK, just closes it; no title is set.
 */
package com.talrilia.boxtv.Activity;

import android.app.AlertDialog;
import android.content.Context;

public class Utils {

    public static void ShowErrorAlert(Context c, String message) {
        new AlertDialog.Builder(c)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
