/*
 * Posts evening reminders for the next day's collections and schedules the daily alarm that
 * triggers them. setAlarm registers a repeating broadcast to this receiver at the stored hour and
 * minute and enables ZoBootReceiver; cancelAlarm removes both, building an identical PendingIntent
 * so the system matches it. On each broadcast, onReceive loads the city exceptions JSON named in
 * preferences, stops when notifications are off or tomorrow is a holiday, and picks categories
 * from today's weekday, tomorrow's recover-day code and the per-category preferences.
 * ReleaseNotify turns each chosen category into a notification with its own numbered ID.
 */
package com.raldera.garbage;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldera.garbage.datamodel.CityExceptions;

import java.util.Calendar;
import java.util.Date;

public class ZoAlarmReceiver extends BroadcastReceiver {

    /**
     * Reassigned from the system service at the start of both setAlarm and cancelAlarm, so it
     * carries no state between calls.
     */
    private AlarmManager mAlarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Read and parsed on every broadcast, even when notifications are disabled, since this
        // happens before the usr_notify_enabled check.
        ZoRawResourceManager resourceManager = ZoRawResourceManager.getResourceManager(context);
        String jsonRaw = resourceManager.getJSONFromRawResources(ZoAppPreferences.getString("usr_city_calendar_exceptions_file",context));
        Gson gson = new GsonBuilder().create();
        CityExceptions exceptions = gson.fromJson(jsonRaw, CityExceptions.class);
        // Release notification only if enabled by user
        if(ZoAppPreferences.getBool("usr_notify_enabled", context)){
            // Retrieve day and check for exceptions
            Calendar cal = Calendar.getInstance();
            // Captured before the date is advanced: the switch keys on today's weekday, while the
            // holiday, recover-day and eco-Saturday lookups use tomorrow's date. Swapping these
            // steps would shift every case by one day.
            int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
            // Go one day ahead
            cal.add(Calendar.DAY_OF_YEAR,1);
            // Only the date moves forward; tomorrow keeps the current time of day, e.g. a Sunday
            // 20:00 broadcast yields Monday 20:00.
            Date tomorrow = cal.getTime();
            // A holiday tomorrow suppresses every reminder for the evening, including Sunday's and
            // Thursday's, which otherwise never consult the exceptions.
            if(!exceptions.IsGarbageHoliday(tomorrow)) {
                // Only codes 1 to 4 are compared below; any other value adds no extra category,
                // and Sunday and Thursday ignore the code entirely.
                int tomorrowRaccolta = exceptions.IsRecoverDay(tomorrow); // 1) vetro 2) umido 3) carta 4) plastica
                // Next notification ID: each posted reminder advances it so a second one on the
                // same evening does not replace the first. Example: on Sunday with organico and
                // vetro enabled they get IDs 1 and 2; with organico disabled, vetro takes ID 1.
                // IDs restart at 1 each evening, so tonight's reminders replace earlier ones with
                // the same ID.
                int notify_cnt=1;
                // Check tomorrow's collections, based on today's day of week
                switch (day_of_week)
                {
                    // Sunday evening sends organico and vetro purely on the user's preferences,
                    // with no recover-day check.
                    case Calendar.SUNDAY: // Called only from Sunday evening receiver
                        if(ZoAppPreferences.getBool("usr_notify_organico", context)) {
                            ReleaseNotify(1, Constants.TRASH_ORGANICO, context);
                            notify_cnt++;
                        }
                        if(ZoAppPreferences.getBool("usr_notify_vetro", context))
                            ReleaseNotify(notify_cnt, Constants.TRASH_VETRO, context);
                        break;
                    case Calendar.MONDAY: // Called only from Monday evening receiver
                        if (ZoAppPreferences.getBool("usr_notify_carta", context)) {
                            ReleaseNotify(1, Constants.TRASH_CARTA, context);
                            notify_cnt++;
                        }
                        // Organico is added on Monday only when tomorrow carries recover-day code
                        // 2; otherwise carta, if enabled, is the only reminder.
                        if (tomorrowRaccolta == 2)
                            if (ZoAppPreferences.getBool("usr_notify_organico", context))
                                ReleaseNotify(notify_cnt, Constants.TRASH_ORGANICO, context);
                        break;
                    case Calendar.TUESDAY: // Called only from Tuesday evening receiver
                        if (ZoAppPreferences.getBool("usr_notify_plastica", context)) {
                            ReleaseNotify(1, Constants.TRASH_PLASTICA, context);
                            notify_cnt++;
                        }
                        // Same rule as Monday: organico only for code 2, taking ID 2 if plastica
                        // was posted, else ID 1.
                        if (tomorrowRaccolta == 2)
                            if (ZoAppPreferences.getBool("usr_notify_organico", context))
                                ReleaseNotify(notify_cnt, Constants.TRASH_ORGANICO, context);
                        break;
                    case Calendar.WEDNESDAY: // Called only from Wednesday evening receiver
                        if(ZoAppPreferences.getBool("usr_notify_organico", context)) {
                            ReleaseNotify(1, Constants.TRASH_ORGANICO, context);
                            notify_cnt++;
                        }
                        // At most one of vetro, carta or plastica follows organico, selected by
                        // the code; any other code adds nothing here.
                        if (tomorrowRaccolta == 1) {
                            if (ZoAppPreferences.getBool("usr_notify_vetro", context))
                                ReleaseNotify(notify_cnt, Constants.TRASH_VETRO, context);
                        } else if (tomorrowRaccolta == 3) {
                            if (ZoAppPreferences.getBool("usr_notify_carta", context))
                                ReleaseNotify(notify_cnt, Constants.TRASH_CARTA, context);
                        } else if (tomorrowRaccolta == 4) {
                            if (ZoAppPreferences.getBool("usr_notify_plastica", context))
                                ReleaseNotify(notify_cnt, Constants.TRASH_PLASTICA, context);
                        }
                        break;
                    // Thursday posts at most one reminder, so it always uses ID 1 and never
                    // advances the counter.
                    case Calendar.THURSDAY:
                        if (ZoAppPreferences.getBool("usr_notify_indifferenziato", context)) {
                            ReleaseNotify(1, Constants.TRASH_INDIFFERENZIATO, context);
                        }
                        break;
                    // Friday can post up to three reminders; each branch advances notify_cnt so
                    // the eco-Saturday reminder takes the next free ID. Example: organico enabled,
                    // code 4 with plastica enabled and an eco Saturday give IDs 1, 2 and 3.
                    case Calendar.FRIDAY:
                        if (ZoAppPreferences.getBool("usr_notify_organico", context)) {
                            ReleaseNotify(1, Constants.TRASH_ORGANICO, context);
                            notify_cnt++;
                        }
                        if (tomorrowRaccolta == 1) {
                            if (ZoAppPreferences.getBool("usr_notify_vetro", context)) {
                                ReleaseNotify(notify_cnt, Constants.TRASH_VETRO, context);
                                notify_cnt++;
                            }
                        } else if (tomorrowRaccolta == 4) {
                            if (ZoAppPreferences.getBool("usr_notify_plastica", context)) {
                                ReleaseNotify(notify_cnt, Constants.TRASH_PLASTICA, context);
                                notify_cnt++;
                            }
                        }
                        // Checked independently of the recover-day code, so it can follow vetro or
                        // plastica.
                        if (exceptions.IsEcoSaturday(tomorrow)) {
                            if (ZoAppPreferences.getBool("usr_notify_sat_eco", context)) {
                                ReleaseNotify(notify_cnt, Constants.TRASH_SAT_ECO, context);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

   /**
    * Builds and posts one notification: shared title, default sound and small icon, then text and
    * large icon chosen by notify_type. On API 26+ it registers the channel first, otherwise it
    * sets priority and lights on the builder. Posting an ID already shown replaces that
    * notification. An unmatched notify_type still posts, with empty text and no large icon.
    */
   void ReleaseNotify(int notify_id, int notify_type, Context context)
   {
       NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
       Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

       // Create specific notification
       Notification.Builder notificationBuilder = new Notification.Builder(context)
               .setContentTitle(context.getResources().getString(R.string.notify_title))
               .setSound(defaultSoundUri)
               .setSmallIcon(R.drawable.ic_trash_cross_white_24dp);

       // Stays empty when notify_type matches no case below.
       String notifyTxt="";
       switch (notify_type)
       {
           case Constants.TRASH_VETRO:
               // notify_text_format receives two arguments, the shared notify_text and the
               // category description; every case below follows this pattern with its own
               // description and icon.
               notifyTxt = context.getResources().getString(R.string.notify_text_format, context.getResources().getString(R.string.notify_text), context.getResources().getString(R.string.trash_vetro_desc));
               notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_trash_green));
               break;
           case Constants.TRASH_ORGANICO:
               notifyTxt = context.getResources().getString(R.string.notify_text_format, context.getResources().getString(R.string.notify_text), context.getResources().getString(R.string.trash_organico_desc));
               notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_trash_brown));
               break;
           case Constants.TRASH_CARTA:
               notifyTxt = context.getResources().getString(R.string.notify_text_format, context.getResources().getString(R.string.notify_text), context.getResources().getString(R.string.trash_carta_desc));
               notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_trash_white));
               break;
           case Constants.TRASH_PLASTICA:
               notifyTxt = context.getResources().getString(R.string.notify_text_format, context.getResources().getString(R.string.notify_text), context.getResources().getString(R.string.trash_plastica_desc));
               notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_trash_yellow));
               break;
           case Constants.TRASH_INDIFFERENZIATO:
               notifyTxt = context.getResources().getString(R.string.notify_text_format, context.getResources().getString(R.string.notify_text), context.getResources().getString(R.string.trash_indifferenziato_desc));
               notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_trash_gray));
               break;
           case Constants.TRASH_SAT_ECO:
               notifyTxt = context.getResources().getString(R.string.notify_text_format, context.getResources().getString(R.string.notify_text), context.getResources().getString(R.string.trash_saturday_eco_notify));
               notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_trash_blue));
               break;
           default:
               break;
       }

       // Set notification advanced parameters
       notificationBuilder.setContentText(notifyTxt);
       notificationBuilder.setTicker(notifyTxt);
       // From API 26 a notification needs a channel to be shown; creating a channel whose ID
       // already exists does not duplicate it, so repeating this on every call leaves a single
       // channel.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           // Create NotificationChannel if android versione supports it
           String channelId = context.getResources().getString(R.string.notify_channel_id);
           String channelName = context.getResources().getString(R.string.notify_channel_name);
           String channelDescription = context.getResources().getString(R.string.notify_channel_desc);
           int importance = NotificationManager.IMPORTANCE_HIGH;
           NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
           channel.setDescription(channelDescription);
           channel.enableLights(true);
           channel.setLightColor(Color.RED);
           // Set the notification's vibration pattern
           channel.enableVibration(true);
           // Values alternate in milliseconds, starting with a delay before the first vibration.
           channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
           // NullPointerException is caught here and at notify below, so such a failure only
           // prints a stack trace and the receiver carries on.
           try {
               notificationManager.createNotificationChannel(channel);
           } catch (NullPointerException e) {
               e.printStackTrace();
           }
           // Must equal the ID of the channel just created so the notification is tied to it.
           notificationBuilder.setChannelId(channelId);
       } else {
           // Before API 26 priority and lights live on the notification itself; lights stay on 800
           // ms and off 1000 ms.
           notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
           notificationBuilder.setLights(Color.RED, 800, 1000);
       }
       // Set intent for notification
       PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
       notificationBuilder.setContentIntent(pendingIntent);
       // Release notification
       try {
           notificationManager.notify(notify_id, notificationBuilder.build());
       }
       catch (NullPointerException e){
           e.printStackTrace();
       }
    }

    /**
     * Schedules the daily broadcast at usr_notify_hour:usr_notify_minute today; unset preferences
     * read as 0, giving midnight. If that time has already passed, AlarmManager fires at once and
     * then daily, e.g. called at 21:00 with 20:00 stored it fires now, then around 20:00 each day.
     * Calling it again replaces the earlier alarm because the PendingIntent matches. From API 19
     * repeating alarms are inexact.
     */
    public void setAlarm(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ZoAlarmReceiver.class);
        // Request code 0, flags 0 and an intent for this class must stay identical to
        // cancelAlarm's, or the cancel will not find this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        Calendar updateTime = Calendar.getInstance();
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.set(Calendar.HOUR_OF_DAY, ZoAppPreferences.getInteger("usr_notify_hour", context));
        updateTime.set(Calendar.MINUTE, ZoAppPreferences.getInteger("usr_notify_minute", context));
        updateTime.set(Calendar.SECOND, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

        // The enabled state persists across reboots, keeping ZoBootReceiver active until
        // cancelAlarm disables it.
        ComponentName receiver = new ComponentName(context.getApplicationContext(), ZoBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Enable BootReceiver to automatically restart alarm when device is rebooted
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Stops the daily broadcast and disables ZoBootReceiver; its PendingIntent equals setAlarm's,
     * which is how cancel matches the scheduled alarm.
     */
    public void cancelAlarm(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ZoAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        mAlarmManager.cancel(pi);

        // ComponentName takes only the package name from the context, so this matches the
        // application-context name built in setAlarm.
        ComponentName receiver = new ComponentName(context, ZoBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Disable  BootReceiver so that it doesn't automatically restart AlarmReceiver
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void CreateNotificationChannel(Context context) {
        // Create the NotificationChannel, only available on API 26+
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = context.getResources().getString(R.string.notify_channel_id);
        String channelName = context.getResources().getString(R.string.notify_channel_name);
        String channelDescription = context.getResources().getString(R.string.notify_channel_desc);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        // Set the notification's vibration pattern
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
        try
        {
            notificationManager.createNotificationChannel(channel);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

}
