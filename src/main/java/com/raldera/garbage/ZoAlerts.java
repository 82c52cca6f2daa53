/*
 * Shows a modal alert with the given title, message and one button; back presses and outside taps
 * cannot close it, and the button's empty listener suffices because AlertDialog closes itself on
 * any button click. The throwing private constructor limits use to the static method.
 */
package com.raldera.garbage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class ZoAlerts {

    private ZoAlerts() {
        throw new IllegalAccessError("Class cannot be instantiated.");
    }

    public static void showAlert(String message, String title, String buttonText, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
