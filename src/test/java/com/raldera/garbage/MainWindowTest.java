/*
 * Robolectric tests that start MainActivity on the app state CityFixture.PassedCheck prepares,
 * then check bottom-navigation paging, the notification-settings menu entry, the city header on
 * the home page and the dialog ZoAlerts shows. The setUp method always prepares the fixture before
 * it builds the activity, so the activity starts from preferences that are already set. Shown
 * reads whichever fragment sits in the main container. Select changes the navigation item and then
 * drains the main looper, so a test sees the fragment that the selection leads to.
 */
package com.raldera.garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity behind a passed yearly check, its pages and ZoAlerts. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        // This must run before the activity is built, because the home page reads its city name,
        // details and logo from the state the fixture leaves.
        app = CityFixture.PassedCheck();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * This returns only the top-level fragment in main_container; the tab pages inside
     * HomeFragment live in its child fragment manager and are not returned here.
     */
    private Fragment Shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private void Select(int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(itemId);
        // Idling the main looper runs work the selection posted, such as a committed fragment
        // transaction, before the caller inspects the fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a home entry and checks that HomeFragment shows that tab and its page. */
    private void AssertHomeTab(int itemId, int tab) {
        Select(itemId);
        View home = ((HomeFragment) Shown()).getView();
        // The tab strip and the pager are checked separately, so a tab change that fails to move
        // the pager, or the reverse, still fails the test.
        assertEquals(tab, ((TabLayout) home.findViewById(R.id.home_tabs)).getSelectedTabPosition());
        assertEquals(tab, ((ViewPager) home.findViewById(R.id.home_container)).getCurrentItem());
    }

    @Test
    public void navigationShowsEachPage() {
        assertTrue(Shown() instanceof HomeFragment);
        // Going through tabs 2, 1 and then 0 moves each step off the tab the step before left
        // selected, so each assertion sees a real change.
        AssertHomeTab(R.id.nav_servizi, 2);
        AssertHomeTab(R.id.nav_info, 1);
        AssertHomeTab(R.id.nav_differenziare, 0);
        Select(R.id.nav_calendario);
        assertTrue(Shown() instanceof CalendarFragment);
        Select(R.id.nav_cerca);
        assertTrue(Shown() instanceof SearchFragment);
        // Away from home, a home entry brings back a new HomeFragment on the right tab; the old
        // one's tab pages went with it.
        AssertHomeTab(R.id.nav_servizi, 2);
        // The home tab pages belong to HomeFragment's child manager, so exactly one fragment here
        // shows that the calendar and search pages were replaced rather than kept alongside.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void optionsMenuOpensNotificationSettings() {
        // RoboMenu gives onCreateOptionsMenu a menu to inflate into without a real toolbar, and
        // findItem then finds the notify entry that inflation added.
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        // A true result means the activity handled the item; the started intent is only recorded
        // by the shadow, so the check reads its target class instead of a running screen.
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_main_notify)));
        assertEquals(NotifyCfgActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homePageShowsTheCityFromPreferences() {
        View home = Shown().getView();
        assertEquals(app.getString(R.string.city_name_0001),
                ((TextView) home.findViewById(R.id.fragment_home_city_name)).getText().toString());
        assertEquals(app.getString(R.string.city_details_0001),
                ((TextView) home.findViewById(R.id.fragment_home_city_name_details)).getText().toString());
        // The logo is compared through the resource id the shadow says the drawable was created
        // from, not by its pixels.
        assertEquals(R.drawable.comune_0001_logo, shadowOf(((ImageView) home
                .findViewById(R.id.fragment_home_city_logo)).getDrawable()).getCreatedFromResId());
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        // Tabs 0, 1 and 2 are the differenziare, info and servizi pages, the same indices the
        // navigation test expects.
        assertEquals(3, tabs.getTabCount());
        assertEquals(app.getString(R.string.home_tab_diff_text), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.home_tab_info_text), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.home_tab_service_text), tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void showAlertIsNonCancelableAndItsButtonClosesIt() {
        // The arguments go in the order message, title and button text, as the assertions below
        // show.
        ZoAlerts.showAlert("Messaggio", "Titolo", "Chiudi", main);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Titolo", shadowOf(dialog).getTitle().toString());
        assertEquals("Messaggio", shadowOf(dialog).getMessage().toString());
        assertEquals("Chiudi", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // A back press would close a cancelable dialog; it must still be showing after the looper
        // has run any posted dismissal.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // Only the positive button closes the dialog, and the idle lets that dismissal finish
        // before isShowing is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
