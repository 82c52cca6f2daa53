package com.raldera.garbage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by ZoAlarmReceiver.setAlarm and disabled by cancelAlarm. After a reboot it sets the
 * daily alarm again, since alarms do not survive a restart.
 */
public class ZoBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Only when the user has the reminders switched on
            if (ZoAppPreferences.getBool("usr_notify_enabled", context)) {
                new ZoAlarmReceiver().setAlarm(context);
            }
        }
    }
}
