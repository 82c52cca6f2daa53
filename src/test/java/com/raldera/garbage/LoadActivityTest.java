/*
 * Runs LoadActivity through its launcher intent in two cases. On a first start with no saved city,
 * a city is picked and the activity restarts itself. On a start with a saved city code, the city's
 * resources land in preferences and the out-of-date dialog stays up without usr_app_year being
 * written.
 */
package com.raldera.garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity from the package's own launch intent, as a tap on the launcher icon
     * would.
     */
    private LoadActivity Launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
    }

    @Test
    public void firstStartPicksTheCityAndRestarts() {
        LoadActivity activity = Launch();
        ListView list = activity.findViewById(R.id.list_view_city);
        Button ok = activity.findViewById(R.id.btn_confirm_city_ok);
        // The city list is hidden at first and appears only after three seconds of main-looper
        // time; OK stays disabled until a row is picked.
        assertEquals(View.GONE, list.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Cittadina", list.getItemAtPosition(0));
        assertFalse(ok.isEnabled());

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Cittadina", ((TextView) activity.findViewById(R.id.welcome_city_selected)).getText().toString());
        assertTrue(ok.isEnabled());

        // Confirming stores the city code 0001, the default notification hour and minute from
        // resources, and usr_notify_carta off, then shows the select-city dialog.
        ok.performClick();
        assertEquals("0001", ZoAppPreferences.getString("usr_city_code", app));
        assertEquals(Integer.valueOf(app.getString(R.string.notify_def_hour)), ZoAppPreferences.getInteger("usr_notify_hour", app));
        assertEquals(Integer.valueOf(app.getString(R.string.notify_def_minute)), ZoAppPreferences.getInteger("usr_notify_minute", app));
        assertFalse(ZoAppPreferences.getBool("usr_notify_carta", app));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.home_select_city_dialog), shadowOf(dialog).getMessage().toString());
        // Its positive button restarts LoadActivity and finishes this instance.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedCityLoadsItsPreferencesAndTheCheckStaysInForce() {
        // Only the city code is saved beforehand; the launch fills in the city's name, exceptions
        // file, notification email, info page URL and map centre from that code's resources.
        ZoAppPreferences.setString("usr_city_code", "0001", app);
        LoadActivity activity = Launch();

        assertEquals(app.getString(R.string.city_name_0001), ZoAppPreferences.getString("usr_city_name", app));
        assertEquals(app.getString(R.string.city_calendar_exceptions_file_0001), ZoAppPreferences.getString("usr_city_calendar_exceptions_file", app));
        assertEquals(app.getString(R.string.city_email_notifiche_0001), ZoAppPreferences.getString("usr_city_notify_service_email", app));
        assertEquals(app.getString(R.string.home_info_news_page_url_0001), ZoAppPreferences.getString("usr_home_info_page_url", app));
        assertEquals(Float.parseFloat(app.getString(R.string.map_city_0001_center_lat)), ZoAppPreferences.getFloat("usr_map_city_center_lat", app), 0f);
        assertEquals(app.getString(R.string.info_comune, app.getString(R.string.city_name_0001)),
                ((TextView) activity.findViewById(R.id.city_logo_name)).getText().toString());

        // After two seconds the out-of-date dialog is showing with its two buttons; nothing else
        // is started and usr_app_year is still empty, so the check isn't marked as passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.load_app_outofdate_dialog), shadowOf(dialog).getMessage().toString());
        assertEquals("Verifica aggiornamenti", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Chiudi", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", ZoAppPreferences.getString("usr_app_year", app));
    }
}
