package com.raldera.garbage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Main window: HomeFragment first, a bottom navigation for the three home tabs, the calendar and
 * the search, and the notification settings from the action bar's menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.main_navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Only on first creation. After recreation the fragment manager restores the page it
        // already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new HomeFragment(), "fd_home")
                    .commit();
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_differenziare:
                    ShowHomeTab(0);
                    return true;
                case R.id.nav_info:
                    ShowHomeTab(1);
                    return true;
                case R.id.nav_servizi:
                    ShowHomeTab(2);
                    return true;
                case R.id.nav_calendario:
                    ShowPage(new CalendarFragment(), "fd_calendar");
                    return true;
                case R.id.nav_cerca:
                    ShowPage(new SearchFragment(), "fd_search");
                    return true;
            }
            return false;
        }
    };

    /**
     * Shows HomeFragment (the one on screen, or a new one) and selects its tab. SetCurrentHomeTab
     * needs the fragment's view, so a new fragment's transaction is run at once.
     */
    private void ShowHomeTab(int tabIndex) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
        HomeFragment home;
        if (current instanceof HomeFragment) {
            home = (HomeFragment) current;
        } else {
            home = new HomeFragment();
            ShowPage(home, "fd_home");
            getSupportFragmentManager().executePendingTransactions();
        }
        home.SetCurrentHomeTab(tabIndex);
    }

    private void ShowPage(Fragment page, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, page, tag)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_main_notify:
                startActivity(new Intent(this, NotifyCfgActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
