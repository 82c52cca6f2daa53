/*
 * Shows one detail fragment chosen by the TRASH_ID int in the launching Intent's extras. It adds
 * that fragment to the activity_trash_details container without a back stack entry, so Back leaves
 * the activity. An id that matches none of the five constants closes the activity at once, and the
 * action bar's up arrow finishes with RESULT_OK and an empty Intent.
 */
package com.raldera.garbage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class TrashDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setta il layout della attività
		setContentView(R.layout.activity_trash_detail);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setElevation(getResources().getDimension(R.dimen.action_bar_elevation));

		actionBar.setTitle(R.string.trash_details_activity);

		// getExtras() must be non-null; a missing TRASH_ID reads as 0 and finishes the activity
		// unless one of the constants equals 0.
		switch(getIntent().getExtras().getInt("TRASH_ID")){
			case Constants.TRASH_VETRO:
				getSupportFragmentManager().beginTransaction().add(R.id.activity_trash_details, new Trash_VetroFragment(),"fd_trash_vetro").disallowAddToBackStack().commit();
				break;

			case Constants.TRASH_ORGANICO:
				getSupportFragmentManager().beginTransaction().add(R.id.activity_trash_details, new Trash_OrganicoFragment(),"fd_trash_organico").disallowAddToBackStack().commit();
				break;

			case Constants.TRASH_CARTA:
				getSupportFragmentManager().beginTransaction().add(R.id.activity_trash_details, new Trash_CartaFragment(),"fd_trash_carta").disallowAddToBackStack().commit();
				break;

			case Constants.TRASH_PLASTICA:
				getSupportFragmentManager().beginTransaction().add(R.id.activity_trash_details, new Trash_PlasticaFragment(),"fd_trash_plastica").disallowAddToBackStack().commit();
				break;

			case Constants.TRASH_INDIFFERENZIATO:
				getSupportFragmentManager().beginTransaction().add(R.id.activity_trash_details, new Trash_IndifferenziatoFragment(),"fd_trash_indiff").disallowAddToBackStack().commit();
				break;

			default:
				finish();
				break;
		}


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar menu items
		switch (item.getItemId()) {
			// Up is handled here: the caller gets RESULT_OK with no data, and returning true marks
			// the event as consumed.
			case android.R.id.home:
				// prepares intent and sends RESULT_OK
				Intent upIntent = new Intent();
				setResult(RESULT_OK, upIntent);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
