package com.raldera.garbage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

/**
 * Leaves the preferences that a passed yearly check would leave: the city picked on a first
 * start, its resources copied by a second start, and usr_app_year, which only the check writes.
 */
final class CityFixture {

    private CityFixture() {
    }

    static Application PassedCheck() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LoadActivity> first = Robolectric.buildActivity(LoadActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ListView list = first.get().findViewById(R.id.list_view_city);
        list.performItemClick(list.getChildAt(0), 0, 0);
        first.get().btnCityOk_onClick(null);
        first.pause().stop().destroy();
        Robolectric.buildActivity(LoadActivity.class).setup().pause().stop().destroy();
        ZoAppPreferences.setString("usr_app_year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), app);
        return app;
    }
}
