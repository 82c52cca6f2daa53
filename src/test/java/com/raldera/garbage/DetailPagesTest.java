/*
 * Drives the three home lists of MainActivity into their detail activities and checks each opened
 * fragment, the action bar, Up and the screen for an unknown id. It then checks the info web pages
 * online, on a load error and offline, and the service page's handling of the location permission
 * and fixes. setUp leaves a passed yearly check before MainActivity is built; Detail opens a
 * detail activity directly with one int extra.
 */
package com.raldera.garbage;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home lists, the detail activities they open, web pages and position. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = CityFixture.PassedCheck();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private <T extends Activity> T Detail(Class<T> type, String extra, int id) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra(extra, id)).setup().get();
    }

    /**
     * Through the home tab's list, opens each row's page: the id extra is row + 1 (for waste, the
     * Constants.TRASH_* code) and the page is the fragment with tags[row]. Also Up on the last
     * page. Returns the screen opened with an unknown id.
     */
    private <T extends AppCompatActivity> T AssertOpensPages(int navItem, Class<? extends Fragment> tab,
            Class<T> type, String extra, String... tags) {
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(navItem);
        // The home fragment is found by its tag fd_home and the list comes from whichever child
        // fragment is an instance of tab; if none is, list stays null and the count check throws.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("fd_home").getChildFragmentManager().getFragments())
            if (tab.isInstance(page))
                list = page.getView().findViewById(R.id.home_list_view);
        // The list must have exactly one row per expected fragment tag.
        assertEquals(tags.length, list.getAdapter().getCount());
        T detail = null;
        for (int row = 0; row < tags.length; row++) {
            // Clicks position row with a null view; getNextStartedActivity returns the intent this
            // started, which then builds the detail activity.
            list.performItemClick(null, row, row);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(type.getName(), intent.getComponent().getClassName());
            // Ids start at 1, so row 0 sends 1 and the last of the five waste rows sends 5.
            assertEquals(row + 1, intent.getIntExtra(extra, 0));
            detail = Robolectric.buildActivity(type, intent).setup().get();
            assertNotNull(tags[row], detail.getSupportFragmentManager().findFragmentByTag(tags[row]));
            assertEquals(app.getResources().getDimension(R.dimen.action_bar_elevation), detail.getSupportActionBar().getElevation(), 0f);
            // The waste page's title isn't compared; every other page must show the list row's
            // text as its title.
            if (type != TrashDetailActivity.class)
                assertEquals(list.getAdapter().getItem(row), detail.getSupportActionBar().getTitle().toString());
        }
        // Up on the last page opened must be handled, finish the activity and set RESULT_OK.
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // An id one past the last row, for example 6 for the five waste types, gives the
        // unknown-id screen to the caller.
        return Detail(type, extra, tags.length + 1);
    }

    @Test
    public void wasteTypesOpenTheirPages() {
        // For an unknown waste id the screen finishes at once.
        assertTrue(AssertOpensPages(R.id.nav_differenziare, Home_DifferenziareFragment.class, TrashDetailActivity.class,
                "TRASH_ID", "fd_trash_vetro", "fd_trash_organico", "fd_trash_carta", "fd_trash_plastica",
                "fd_trash_indiff").isFinishing());
    }

    @Test
    public void infoEntriesOpenTheirPages() {
        assertTrue(AssertOpensPages(R.id.nav_info, Home_Page_InfoFragment.class, HomeInfoDetailActivity.class, "INFO_ID",
                "fd_info_news", "fd_info_farmaci", "fd_info_pile", "fd_info_autobattery", "fd_info_cartucce",
                "fd_info_abiti", "fd_info_olii", "fd_info_sabato", "fd_info_dati", "fd_info_pannolini").isFinishing());
    }

    @Test
    public void serviceEntriesOpenTheirPages() {
        HomeServiceDetailActivity unknown = AssertOpensPages(R.id.nav_servizi, Home_Page_ServiceFragment.class,
                HomeServiceDetailActivity.class, "SERVICE_ID", "fd_svcs_segnala", "fd_svcs_ingombranti",
                "fd_svcs_raee", "fd_svcs_sfalci", "fd_svcs_preventivi", "fd_svcs_annunci");
        // An unknown service id keeps the screen open and shows the fd_svcs_soon fragment, whose
        // first child's text is the coming-soon string.
        assertFalse(unknown.isFinishing());
        View soon = unknown.getSupportFragmentManager().findFragmentByTag("fd_svcs_soon").getView();
        assertEquals(app.getString(R.string.lay_svcs_soon_text),
                ((TextView) ((ViewGroup) soon).getChildAt(0)).getText().toString());
    }

    @Test
    public void webPagesLoadTheCityUrlAndTheNoInfoPageOnError() {
        // Each pair is an INFO_ID and the city URL string that page must load; ids 1, 8 and 9 are
        // the news, sabato and dati rows.
        int[][] pages = {{1, R.string.home_info_news_page_url_0001}, {8, R.string.home_info_sabato_page_url_0001},
                {9, R.string.home_info_dati_page_url_0001}};
        WebView web = null;
        for (int[] page : pages) {
            web = Detail(HomeInfoDetailActivity.class, "INFO_ID", page[0]).findViewById(R.id.info_webview);
            assertEquals(app.getString(page[1]), shadowOf(web).getLastLoadedUrl());
        }
        View root = web.getRootView();
        // Reporting an error on the last page through its WebViewClient makes it load the no-info
        // URL; once that page finishes, the web view shows and both panels hide.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.home_tab_url_noinfo_url), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.noinfoPanel).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void webPageOfflineShowsTheNoInfoPanel() {
        // The active network is set up as Wi-Fi but disconnected, so isConnected on it is false;
        // the page then loads nothing, hides the web view and the loading panel and shows
        // noinfoPanel.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        Activity news = Detail(HomeInfoDetailActivity.class, "INFO_ID", 1);
        WebView web = news.findViewById(R.id.info_webview);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.noinfoPanel).getVisibility());
    }

    /**
     * A GPS fix at fixed coordinates, stamped with the current time.
     */
    private static Location Fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void servicePageKeepsThePositionOnceAFixArrives() {
        // With the permission granted before the page opens, LocationPresent stays false and the
        // latitude 0 until a fix is simulated and the looper idled, after which the page holds
        // that fix's coordinates.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        HomeServiceDetailActivity service = Detail(HomeServiceDetailActivity.class, "SERVICE_ID", 1);
        assertFalse(service.LocationPresent);
        assertEquals(0.0, service.CurrentLocation.getLatitude(), 0.0);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(Fix());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.LocationPresent);
        assertEquals(45.07, service.CurrentLocation.getLatitude(), 1e-9);
        assertEquals(7.68, service.CurrentLocation.getLongitude(), 1e-9);
    }

    @Test
    public void servicePageAsksForThePermissionThenTakesTheLastFix() {
        // Without the permission the page asks for ACCESS_FINE_LOCATION and ignores a fix that
        // arrives meanwhile; after the grant, passing the same request code to
        // onRequestPermissionsResult makes it take the last fix, the one simulated earlier.
        HomeServiceDetailActivity service = Detail(HomeServiceDetailActivity.class, "SERVICE_ID", 1);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(service).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(Fix());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.LocationPresent);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        service.onRequestPermissionsResult(shadowOf(service).getLastRequestedPermission().requestCode,
                new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(service.LocationPresent);
        assertEquals(7.68, service.CurrentLocation.getLongitude(), 1e-9);
    }
}
