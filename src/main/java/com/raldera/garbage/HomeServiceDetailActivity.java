package com.raldera.garbage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Shows one service page chosen by the SERVICE_ID extra, 1 to 6. Any other id shows the page of a
 * service available soon (Svcs_SoonAvailFragment).
 * It also keeps the device position for the pages that read it (Svcs_SegnalaGFragment).
 */
public class HomeServiceDetailActivity extends AppCompatActivity {

    static final int REQUEST_LOCATION_PERMISSION = 1;

    ActionBar ab;

    /**
     * Never null: a location without a fix (0, 0) until the first fix arrives. LocationPresent
     * tells the two apart.
     */
    public Location CurrentLocation = new Location(LocationManager.GPS_PROVIDER);
    public boolean LocationPresent = false;

    private LocationManager mLocationManager;

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            SetCurrentLocation(location);
        }

        // Status and provider changes need no action: the last fix is kept.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_service_detail);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. A missing SERVICE_ID reads as 0 and leads to
        // the default page below.
        int ServiceID = extras.getInt("SERVICE_ID");


        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setElevation(getResources().getDimension(R.dimen.action_bar_elevation));
        ab_setTitle(ServiceID);

        // Only on first creation. After recreation the fragment manager restores the fragment it
        // already holds.
        if (savedInstanceState == null) {
            switch (ServiceID)
            {
                case 1: //Segnala
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_service_detail, new Svcs_SegnalaGFragment(), "fd_svcs_segnala")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 2: //Ingombranti
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_service_detail, new Svcs_IngombrantiFragment(), "fd_svcs_ingombranti")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 3: //RAEE
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_service_detail, new Svcs_RaeeFragment(), "fd_svcs_raee")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 4: //Sfalci
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_service_detail, new Svcs_SfalciFragment(), "fd_svcs_sfalci")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 5: //Preventivi
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_service_detail, new Svcs_PreventiviFragment(), "fd_svcs_preventivi")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 6: //Annunci
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_service_detail, new Svcs_AnnunciFragment(), "fd_svcs_annunci")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                default:
                    // Ids outside 1 to 6, including 0 from a missing extra, show the page of a
                    // service available soon.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_service_detail, new Svcs_SoonAvailFragment(), "fd_svcs_soon")
                            .disallowAddToBackStack()
                            .commit();
            }
        }

        // The position: at once when the permission is held, otherwise after the user grants it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            StartLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal leaves LocationPresent false; the report form then asks to send anyway.
        if (requestCode == REQUEST_LOCATION_PERMISSION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StartLocationUpdates();
        }
    }

    /**
     * Takes the last known fix, if any, then listens for new ones. Called only with the
     * permission granted. Updates keep running while the camera app is in front, so a fix can
     * arrive while the photo is taken; onDestroy removes them.
     */
    private void StartLocationUpdates() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastLocation != null)
            SetCurrentLocation(lastLocation);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
    }

    private void SetCurrentLocation(Location location) {
        CurrentLocation = location;
        LocationPresent = true;
    }

    @Override
    protected void onDestroy() {
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
        super.onDestroy();
    }

    /**
     * The ids here must match the cases in onCreate so each page gets its own title.
     */
    private void ab_setTitle(int ServiceID)
    {
        switch (ServiceID)
        {
            case 1: //Segnala
            {
                ab.setTitle(R.string.home_page_service_text_1);
                break;
            }
            case 2: //Ingombranti
            {
                ab.setTitle(R.string.home_page_service_text_2);
                break;
            }
            case 3: //RAEE
            {
                ab.setTitle(R.string.home_page_service_text_3);
                break;
            }
            case 4: //Sfalci
            {
                ab.setTitle(R.string.home_page_service_text_4);
                break;
            }
            case 5: //Preventivi
            {
                ab.setTitle(R.string.home_page_service_text_5);
                break;
            }
            case 6: //Annunci
            {
                ab.setTitle(R.string.home_page_service_text_6);
                break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns RESULT_OK with an empty intent to the caller.
                setResult(RESULT_OK, new Intent());
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
