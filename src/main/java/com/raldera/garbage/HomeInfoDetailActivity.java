/*
 * Shows one information page chosen by the integer INFO_ID extra of the starting intent. It titles
 * the action bar for that ID and, on first creation only, adds the matching fragment to the
 * activity_home_info_detail container. IDs 1 to 10 each map to one fragment and one title string;
 * any other ID finishes the activity. The up button ends it with RESULT_OK and an empty intent.
 */
package com.raldera.garbage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class HomeInfoDetailActivity extends AppCompatActivity {


    ActionBar ab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_info_detail);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent, which falls to the default case and finishes
        // the activity. If the intent carries no extras at all, getExtras returns null and this
        // line throws.
        int InfoID = extras.getInt("INFO_ID"); // retrieve the data using keyName


        // getSupportActionBar returns null when the theme provides no action bar, and the calls
        // below would then throw.
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // getDimension returns the size already converted to pixels.
        ab.setElevation(getResources().getDimension(R.dimen.action_bar_elevation));
        // The title is set outside the savedInstanceState check, so it is applied again on every
        // recreation, such as a rotation.
        ab_setTitle(InfoID);

        // On recreation the fragment manager restores the fragment added earlier. Adding it again
        // here would place a second copy in the container.
        if (savedInstanceState == null) {
            switch (InfoID)
            {
                case 1: //News
                {
                    // Each case uses its own tag for later findFragmentByTag lookups. None adds to
                    // the back stack, so Back closes the activity instead of removing the
                    // fragment.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_NewsFragment(), "fd_info_news")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 2: //Farmaci
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_FarmaciFragment(), "fd_info_farmaci")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 3: //Pile
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_PileFragment(), "fd_info_pile")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 4: //AutoBattery
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_AutoBatteryFragment(), "fd_info_autobattery")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 5: //Cartucce
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_CartucceFragment(), "fd_info_cartucce")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 6: //Abiti
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_AbitiFragment(), "fd_info_abiti")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 7: //Olii
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_OliiFragment(), "fd_info_olii")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 8: //Sabato
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_SabatoFragment(), "fd_info_sabato")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 9: //Dati comune
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_DatiComuneFragment(), "fd_info_dati")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                case 10: //Pannolini
                {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.activity_home_info_detail, new Info_PannoliniFragment(), "fd_info_pannolini")
                            .disallowAddToBackStack()
                            .commit();
                    break;
                }
                // For example, an INFO_ID of 0 or 11 adds no fragment and closes at once.
                // ab_setTitle has no default case, so the title is left as it was.
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * The cases here must match those in onCreate. A new page needs a title case and a fragment
     * case with the same number.
     */
    private void ab_setTitle(int InfoID)
    {
        switch (InfoID)
        {
            case 1: //News
            {
                ab.setTitle(R.string.home_page_info_text_1);
                break;
            }
            case 2: //Farmaci
            {
                ab.setTitle(R.string.home_page_info_text_2);
                break;
            }
            case 3: //Pile
            {
                ab.setTitle(R.string.home_page_info_text_3);
                break;
            }
            case 4: //AutoBattery
            {
                ab.setTitle(R.string.home_page_info_text_4);
                break;
            }
            case 5: //Cartucce
            {
                ab.setTitle(R.string.home_page_info_text_5);
                break;
            }
            case 6: //Abiti
            {
                ab.setTitle(R.string.home_page_info_text_6);
                break;
            }
            case 7: //Olii
            {
                ab.setTitle(R.string.home_page_info_text_7);
                break;
            }
            case 8: //Sabato
            {
                ab.setTitle(R.string.home_page_info_text_8);
                break;
            }
            case 9: //Dati comune
            {
                ab.setTitle(R.string.home_page_info_text_9);
                break;
            }
            case 10: //Pannolini
            {
                ab.setTitle(R.string.home_page_info_text_10);
                break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The result is set before finish so a caller that used startActivityForResult
                // receives RESULT_OK. Other menu items go to the superclass.
                setResult(RESULT_OK, new Intent());
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
