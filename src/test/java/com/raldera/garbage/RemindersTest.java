/*
 * Robolectric tests of daily waste reminders: the settings screen NotifyCfgActivity, the repeating
 * AlarmManager alarm it schedules, ZoAlarmReceiver posting tomorrow's notifications, and
 * ZoBootReceiver scheduling the alarm again. Most state passes through ZoAppPreferences, which
 * tests write directly or through switches and the time picker, and then read back. Four parallel
 * arrays describe the six reminder types by the same index. Expected works out tomorrow's types on
 * its own from today's weekday and the raw exceptions resource, so the receiver tests pass
 * whatever day they run.
 */
package com.raldera.garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * SWITCHES, ICONS, KEYS and TEXTS share one index order, type minus one, so a change to one
     * array needs the same change to the other three.
     */
    private static final int[] SWITCHES = {R.id.sw_notify_vetro, R.id.sw_notify_organico, R.id.sw_notify_carta,
            R.id.sw_notify_plastica, R.id.sw_notify_indifferenziato, R.id.sw_notify_sateco};
    /**
     * Each icon shows only while its type's switch is on.
     */
    private static final int[] ICONS = {R.id.notify_vetro_image, R.id.notify_organico_image, R.id.notify_carta_image,
            R.id.notify_plastica_image, R.id.notify_indifferenziato_image, R.id.notify_sateco_image};
    // index = notify type - 1: 1 vetro, 2 organico, 3 carta, 4 plastica, 5 indifferenziato, 6 eco Saturday
    private static final String[] KEYS = {"usr_notify_vetro", "usr_notify_organico", "usr_notify_carta",
            "usr_notify_plastica", "usr_notify_indifferenziato", "usr_notify_sat_eco"};
    /**
     * The last entry is the eco Saturday text rather than a bin description, matching type 6.
     */
    private static final int[] TEXTS = {R.string.trash_vetro_desc, R.string.trash_organico_desc, R.string.trash_carta_desc,
            R.string.trash_plastica_desc, R.string.trash_indifferenziato_desc, R.string.trash_saturday_eco_notify};

    /**
     * Alarms and BootReceiverState read this field, so any test that uses them must assign it
     * first, either through OpenSettings or by calling the fixture itself.
     */
    private Application app;

    /** Behind the yearly check, saved time 7:05, then MainActivity's menu item and the screen it starts. */
    private NotifyCfgActivity OpenSettings() {
        app = CityFixture.PassedCheck();
        // The 7:05 time is saved before any screen opens, so the time field shows "07:05" and the
        // alarm is set for that time once reminders are turned on.
        ZoAppPreferences.setInteger("usr_notify_hour", 7, app);
        ZoAppPreferences.setInteger("usr_notify_minute", 5, app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click goes through MainActivity's own menu handling; the started intent is only
        // recorded, so the settings screen is then built from that intent.
        shadowOf(main).clickMenuItem(R.id.menu_main_notify);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NotifyCfgActivity.class.getName(), started.getComponent().getClassName());
        NotifyCfgActivity settings = Robolectric.buildActivity(NotifyCfgActivity.class, started).setup().get();
        // The delta is 0, so the action bar elevation must equal the dimension resource exactly.
        assertEquals(app.getResources().getDimension(R.dimen.action_bar_elevation), settings.getSupportActionBar().getElevation(), 0f);
        return settings;
    }

    private ShadowAlarmManager Alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private int BootReceiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, ZoBootReceiver.class));
    }

    /**
     * While the master switch is on, every type switch is enabled and the time field is disabled;
     * while it is off, the reverse holds.
     */
    private static void AssertFollowMaster(NotifyCfgActivity a, boolean on) {
        assertEquals(on, ((CompoundButton) a.findViewById(R.id.sw_notify_enabled)).isChecked());
        assertEquals(!on, a.findViewById(R.id.editText_notify_hour).isEnabled());
        for (int id : SWITCHES)
            assertEquals(on, a.findViewById(id).isEnabled());
    }

    /**
     * Exactly one alarm must be scheduled, so opening the screen again or switching twice must not
     * add a second one. Only the hour and minute of the trigger are compared, in the default time
     * zone, so the check holds whether the trigger falls today or tomorrow.
     */
    private void AssertDailyAlarmAt(int hour, int minute) {
        assertEquals(1, Alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = Alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(ZoAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The boot receiver must be enabled whenever the alarm is set, so a device restart leads
        // to the alarm being set again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, BootReceiverState());
    }

    @Test
    public void masterSwitchSetsAndCancelsTheDailyAlarmAndTheBootReceiver() {
        NotifyCfgActivity a = OpenSettings();
        AssertFollowMaster(a, false);
        // With the saved flag unset, opening the screen schedules nothing.
        assertNull(Alarms().peekNextScheduledAlarm());

        a.findViewById(R.id.sw_notify_enabled).performClick();
        assertTrue(ZoAppPreferences.getBool("usr_notify_enabled", app));
        AssertFollowMaster(a, true);
        AssertDailyAlarmAt(7, 5);

        // reopened with reminders on: the controls follow the stored flag, one alarm stays
        NotifyCfgActivity again = Robolectric.buildActivity(NotifyCfgActivity.class).setup().get();
        AssertFollowMaster(again, true);
        AssertDailyAlarmAt(7, 5);

        again.findViewById(R.id.sw_notify_enabled).performClick();
        assertFalse(ZoAppPreferences.getBool("usr_notify_enabled", app));
        AssertFollowMaster(again, false);
        assertNull(Alarms().peekNextScheduledAlarm());
        // Turning reminders off cancels the alarm and also disables the boot receiver component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, BootReceiverState());
    }

    @Test
    public void timeFieldOpensTwentyFourHourPickerAndTypeSwitchesSaveAndShowIcons() {
        NotifyCfgActivity a = OpenSettings();
        EditText hour = a.findViewById(R.id.editText_notify_hour);
        // The field shows the saved time as zero-padded 24-hour HH:mm, so 7 and 5 become "07:05".
        assertEquals("07:05", hour.getText().toString());
        hour.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog shadow = shadowOf(picker);
        assertTrue(shadow.getIs24HourView());
        assertEquals(7, shadow.getHourOfDay());
        assertEquals(5, shadow.getMinute());
        // updateTime sets the picker's values, and the positive button passes them to the screen's
        // listener, which writes the field and both preferences.
        picker.updateTime(21, 9);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("21:09", hour.getText().toString());
        assertEquals(21, (int) ZoAppPreferences.getInteger("usr_notify_hour", app));
        assertEquals(9, (int) ZoAppPreferences.getInteger("usr_notify_minute", app));

        // Switching on after the time change schedules the alarm at the new 21:09, and it also
        // enables the type switches the loop below clicks.
        a.findViewById(R.id.sw_notify_enabled).performClick();
        AssertDailyAlarmAt(21, 9);
        for (int i = 0; i < SWITCHES.length; i++) {
            assertEquals(View.INVISIBLE, a.findViewById(ICONS[i]).getVisibility());
            a.findViewById(SWITCHES[i]).performClick();
            // KEYS[i] is passed as the failure message, so a failing assertion names the type it
            // concerns.
            assertTrue(KEYS[i], ZoAppPreferences.getBool(KEYS[i], app));
            assertEquals(KEYS[i], View.VISIBLE, a.findViewById(ICONS[i]).getVisibility());
        }
        // reopened: each switch and icon restored from its own flag, then switched off again
        NotifyCfgActivity again = Robolectric.buildActivity(NotifyCfgActivity.class).setup().get();
        for (int i = 0; i < SWITCHES.length; i++) {
            assertTrue(KEYS[i], ((CompoundButton) again.findViewById(SWITCHES[i])).isChecked());
            assertEquals(KEYS[i], View.VISIBLE, again.findViewById(ICONS[i]).getVisibility());
            again.findViewById(SWITCHES[i]).performClick();
            assertFalse(KEYS[i], ZoAppPreferences.getBool(KEYS[i], app));
            assertEquals(KEYS[i], View.INVISIBLE, again.findViewById(ICONS[i]).getVisibility());
        }
    }

    /**
     * Tomorrow's types in notification order, from today's weekday (the receiver's switch) and
     * the shipped exceptions: a holiday tomorrow posts nothing, a recovery code adds its type,
     * Friday adds the eco Saturday.
     */
    private List<Integer> Expected(boolean[] on) throws Exception {
        // Today's weekday is read before the calendar moves on a day, because the switch below
        // picks tomorrow's plan by today's day; the date string is tomorrow's.
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DAY_OF_YEAR, 1);
        // The pattern is the quoted dd/MM/yyyy date followed by ,"ex_type":, so for a given date
        // only an exception entry with that exact text layout matches.
        String d = "\"" + new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(c.getTime()) + "\",\"ex_type\":";
        String json;
        try (InputStream in = app.getResources().openRawResource(R.raw.city_0001_exceptions)) {
            // The \A delimiter makes Scanner return the whole stream as one token, and removing
            // all whitespace lets the literal search ignore how the JSON is formatted.
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("\\s", "");
        }
        List<Integer> types = new ArrayList<>();
        // An exception of type 1 on tomorrow's date means no reminder at all, whatever switches
        // are on.
        if (json.contains(d + "1"))
            return types;
        // The quoted prefix selects a type 3 exception for tomorrow, and the single digit after
        // "recover": is captured; with no such entry rec stays 0.
        Matcher m = Pattern.compile(Pattern.quote(d + "3,\"recover\":") + "(\\d)").matcher(json);
        int rec = m.find() ? Integer.parseInt(m.group(1)) : 0;
        int[] plan;
        // Each plan lists candidate types in posting order, and 0 marks a slot with nothing to
        // post. For example, on a Friday with a type 3 exception recovering 4 and no type 2
        // exception, the plan is {2, 4, 0}, giving [2, 4] when both switches are on. Saturday
        // falls to default and gets an empty plan.
        switch (today) {
            case Calendar.SUNDAY: plan = new int[]{2, 1}; break;
            case Calendar.MONDAY: plan = new int[]{3, rec == 2 ? 2 : 0}; break;
            case Calendar.TUESDAY: plan = new int[]{4, rec == 2 ? 2 : 0}; break;
            case Calendar.WEDNESDAY: plan = new int[]{2, rec == 1 || rec == 3 || rec == 4 ? rec : 0}; break;
            case Calendar.THURSDAY: plan = new int[]{5}; break;
            case Calendar.FRIDAY: plan = new int[]{2, rec == 1 || rec == 4 ? rec : 0, json.contains(d + "2") ? 6 : 0}; break;
            default: plan = new int[0];
        }
        // Zeros are skipped and on[t - 1] drops switched-off types, keeping the plan's order,
        // which is also the order of the notification ids.
        for (int t : plan)
            if (t > 0 && on[t - 1])
                types.add(t);
        return types;
    }

    /**
     * Notification ids are expected to run from 1 with no gaps in posting order, so notification i
     * + 1 carries the i-th expected type. Its text is notify_text_format filled with the generic
     * text and that type's entry in TEXTS.
     */
    private void AssertReminders(ShadowNotificationManager nm, List<Integer> types) {
        assertEquals(types.size(), nm.getAllNotifications().size());
        for (int i = 0; i < types.size(); i++) {
            Notification n = nm.getNotification(i + 1);
            String text = app.getString(R.string.notify_text_format, app.getString(R.string.notify_text),
                    app.getString(TEXTS[types.get(i) - 1]));
            assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(app.getString(R.string.notify_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        }
    }

    @Test
    public void alarmPostsTomorrowsRemindersForTheTypesSwitchedOn() throws Exception {
        app = CityFixture.PassedCheck();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        // Preferences are written directly, without the settings screen; the receiver is then
        // called directly with an empty intent, so it must not depend on the intent's action.
        ZoAppPreferences.setBool("usr_notify_enabled", true, app);
        boolean[] on = {true, true, true, true, true, true};
        for (String key : KEYS)
            ZoAppPreferences.setBool(key, true, app);
        // The expectation is computed right before the broadcast, so both read the same day unless
        // midnight passes in between.
        List<Integer> all = Expected(on);
        new ZoAlarmReceiver().onReceive(app, new Intent());
        AssertReminders(nm, all);

        // organico off: the next type moves up to id 1
        manager.cancelAll();
        // With organico off, a plan such as {2, 1} shrinks to [1], and vetro then takes id 1.
        on[1] = false;
        ZoAppPreferences.setBool("usr_notify_organico", false, app);
        List<Integer> some = Expected(on);
        new ZoAlarmReceiver().onReceive(app, new Intent());
        AssertReminders(nm, some);

        manager.cancelAll();
        // The master flag alone decides: with every type flag still on, the receiver posts
        // nothing.
        ZoAppPreferences.setBool("usr_notify_enabled", false, app);
        new ZoAlarmReceiver().onReceive(app, new Intent());
        assertEquals(0, nm.getAllNotifications().size());
    }

    @Test
    public void bootBroadcastSetsTheAlarmAgainOnlyWhenRemindersAreOn() {
        app = CityFixture.PassedCheck();
        ZoAppPreferences.setInteger("usr_notify_hour", 6, app);
        ZoAppPreferences.setInteger("usr_notify_minute", 45, app);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new ZoBootReceiver().onReceive(app, boot);
        // With the reminder flag unset, the boot broadcast schedules nothing.
        assertNull(Alarms().peekNextScheduledAlarm());

        ZoAppPreferences.setBool("usr_notify_enabled", true, app);
        new ZoBootReceiver().onReceive(app, boot);
        // Once the flag is on, the same broadcast schedules the daily alarm at the saved 6:45 and
        // leaves the boot receiver enabled.
        AssertDailyAlarmAt(6, 45);
    }
}
