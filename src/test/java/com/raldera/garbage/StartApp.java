/*
 * Launches the app through its package's launch intent under Robolectric, lets the main looper run
 * for four seconds of simulated time, then prints the visible texts of the started activity and of
 * any alert dialog still showing. The optional city property is written into the app's preferences
 * before the activity is built, so the app reads it at start.
 */
package com.raldera.garbage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Starts the app as a phone's launcher does and prints what the screen shows. Not a test: run it
 * with the README's start command; -Dcity=0001 starts with that city already saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // With the empty default nothing is saved; a given value is stored as typed, without any
        // check.
        String city = System.getProperty("city", "");
        if (!city.isEmpty())
            ZoAppPreferences.setString("usr_city_code", city, context);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent is handed to LoadActivity as its starting intent, and setup runs it
        // through create, start and resume.
        Activity activity = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
        // idleFor advances the paused main looper's clock by four seconds, running messages posted
        // with delays inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // activity still refers to the LoadActivity instance, so this header always names
        // LoadActivity.
        System.out.println("==== " + activity.getClass().getSimpleName());
        Print(activity.getWindow().getDecorView());
        // Only the most recent dialog is checked, and a dismissed one prints nothing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("==== dialog: " + shadow.getTitle());
            System.out.println(shadow.getMessage());
            // The positive button is printed before the negative one, and a neutral button is
            // never printed.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE)
                    System.out.println("[" + button.getText() + "]");
            }
        }
    }

    private static void Print(View view) {
        // Returning here skips the whole subtree, so children of a hidden container are never
        // printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and text fields are TextView subclasses, so their text is printed too, with
        // buttons in square brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println((view instanceof Button ? "[" : "") + ((TextView) view).getText()
                    + (view instanceof Button ? "]" : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                Print(((ViewGroup) view).getChildAt(i));
    }
}
