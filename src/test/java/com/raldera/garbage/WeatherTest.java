/*
 * Checks that MainActivity fetches the current weather from a local HTTP server on port 80 and
 * shows its temperature and icon, and that the request path encodes its parameters. Each test
 * starts the server before it runs and stops it afterwards. AsyncTask work is routed to one
 * background thread, so StartHome can wait for that thread's queue to drain and then idle the main
 * looper to deliver the results.
 */
package com.raldera.garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talsario.RequestBlocks;
import com.talsario.RequestBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import weather.WeatherStub;

/** The home page asks the weather stand-in (stubs/weather, reached through stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private HttpServer server;
    /**
     * One thread runs tasks in order, so an empty task submitted later finishes only after every
     * earlier task has.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        // Port 80 must be free, otherwise binding fails and setUp throws.
        server = WeatherStub.start(80);
        // Replacing the executor puts background work on the thread that StartHome waits on.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // shutdownNow interrupts any task still running when the test ends.
        background.shutdownNow();
    }

    /** Starts MainActivity, then lets the weather task and the icon task it starts finish. */
    private Activity StartHome() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three rounds cover a chain of up to three task-then-post steps, such as the weather task
        // whose result starts the icon task.
        for (int i = 0; i < 3; i++) {
            // Each wait gives up after 20 seconds with a TimeoutException.
            background.submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void homeShowsTemperatureAndIconOfSavedCity() throws Exception {
        CityFixture.PassedCheck();
        Activity activity = StartHome();

        TextView temp = activity.findViewById(R.id.txt_weather_temp);
        assertEquals("21.5 \u00B0C", temp.getText().toString());
        ImageView icon = activity.findViewById(R.id.img_weather_icon);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void unknownCityLeavesLayoutTextAndNoIcon() throws Exception {
        // A name missing from the server's table gets a 400 error answer, so the text keeps its
        // layout default and no icon is set.
        ZoAppPreferences.setString(Constants.CITY_NAME, "Atlantide", CityFixture.PassedCheck());
        Activity activity = StartHome();

        TextView temp = activity.findViewById(R.id.txt_weather_temp);
        assertEquals(activity.getString(R.string.lay_weather_temp_default), temp.getText().toString());
        assertNull(((ImageView) activity.findViewById(R.id.img_weather_icon)).getDrawable());
    }

    @Test
    public void requestEncodesKeyAndCityName() throws Exception {
        // The space in "a b" becomes a plus sign, and ù becomes its UTF-8 bytes C3 B9,
        // percent-encoded. The path starts at the method name, with no host or version prefix.
        assertEquals("current.json?key=a+b&q=Cant%C3%B9+Sud",
                RequestBuilder.PrepareRequest(RequestBlocks.MethodType.Current, "a b",
                        RequestBlocks.GetBy.CityName, "Cant\u00F9 Sud"));
    }
}
