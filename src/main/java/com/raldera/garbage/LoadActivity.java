/*
 * Launch screen that either lets the user pick a city or checks the app for the stored city and
 * opens the main screen. With no stored city code it waits 3 seconds, then swaps the splash for a
 * city list. Confirming a choice stores the code, resets the notification defaults and relaunches
 * the app. With a stored code it copies that city's resource values into preferences, shows the
 * city logo and decrypts the stored start info. After a 2 second timer it opens MainActivity if
 * that info ends with the current year, or else offers an update dialog.
 */
package com.raldera.garbage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class LoadActivity extends Activity 
{
	/**
	 * Set to 1 only when CheckYearValidityAndStart accepts the start info; the timer's onFinish
	 * reads it to choose between MainActivity and the out-of-date dialog.
	 */
	int             app_ok                 = 0;
	private final  static String SEED = "SEED_PLACEHOLDER";
	private ImageView  imgP2PLogo;
	private ImageView  imgCityLogo;
	private ZoTitleTextView txtCityName;
	private Button     btnCityOk;
	/**
	 * On the splash path this holds the stored code; on the selection path it holds the code of
	 * the last clicked row, which btnCityOk_onClick saves.
	 */
	private String     city_code;
	/**
	 * Full resource entries, each a city name followed by its 4-character code, in the same order
	 * as the list rows.
	 */
	private ArrayList<String> cCityList;
	private TextView   txtSelectedCity;
	private ListView   lvCityList;

	/**
	 * Stays null if decryption throws, which makes the year check fail.
	 */
	String start_info_clear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);

		imgCityLogo = (ImageView) findViewById(R.id.city_logo_image);
		imgP2PLogo  = (ImageView) findViewById(R.id.porta_a_porta_image);
		txtCityName = (ZoTitleTextView) findViewById(R.id.city_logo_name);
		
		city_code = ZoAppPreferences.getString("usr_city_code", this);
		
		// An empty code means no city was ever confirmed, so the selection screen is shown instead
		// of the validity check.
		if ( city_code.isEmpty() )
		{
			// The delay keeps the splash visible for 3 seconds before it is replaced by the
			// selection layout.
			new Handler().postDelayed(new Runnable() 
			{				  
				@Override  
				public void run() 
				{
				SelectCityFirst();
				}
			}, 3000);
		}
		else
		{
			// Must run first: SetCityLogo reads usr_city_name and CheckYearValidityAndStart reads
			// usr_start_info_key, both written here.
			InitUserPreferences(city_code);
			SetCityLogo();	
			CheckYearValidityAndStart();
		}
		
	}

	private void SelectCityFirst()
	{
	    
		// Must come before the list setup below, because it assigns lvCityList, txtSelectedCity
		// and btnCityOk.
		SetSelectionLayout();
		 
		ArrayList<String> list = new ArrayList<>();
		
		cCityList = new ArrayList<>();
		cCityList.addAll(Arrays.asList(getResources().getStringArray(R.array.comuni)));
		
		// each entry ends with the 4-character city code
		for(int i=0;i < cCityList.size();i++)
		{
			String name = cCityList.get(i);
			// Drops the trailing code for display, e.g. "Xyz0001" becomes the label "Xyz".
			list.add(name.substring(0,name.length()-4));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_city_row,R.id.list_city_name, list);		 
		lvCityList.setAdapter(adapter); 	
		
		//event handling
		lvCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{				
				String label = (String) lvCityList.getItemAtPosition(position);
				txtSelectedCity.setText(label);
				
				// The row position indexes cCityList directly because the adapter list was built
				// from it in the same order.
				String city = cCityList.get(position);
				
				// Keeps only the last 4 characters, e.g. "Xyz0001" gives "0001".
				city_code = city.substring(city.length()-4);				

				// Confirmation is enabled here, once a row has been chosen.
				btnCityOk.setEnabled(true);

			}
		});
		
	}
	
	private void SetSelectionLayout()
	{
	   View activity_load_lay = findViewById(R.id.activity_load);
	   View linear_lay_1      = findViewById(R.id.linear_lay_1);
	   ImageView load_welcome_logo_image = (ImageView) findViewById(R.id.load_welcome_logo_image);
	   TextView load_welcome_city_2 = (TextView) findViewById(R.id.load_welcome_city_2);
	   lvCityList         = (ListView) findViewById(R.id.list_view_city);
	   TextView load_city_selection = (TextView)  findViewById(R.id.load_city_selection);
	   txtSelectedCity    = (TextView) findViewById(R.id.welcome_city_selected);
	   btnCityOk          = (Button) findViewById(R.id.btn_confirm_city_ok);
	   Button btnCityCancel      = (Button) findViewById(R.id.btn_confirm_city_cancel);
	   
	   // Hides the splash logos and city name and shows every selection widget on the splash
	   // background colour.
	   activity_load_lay.setBackgroundColor(this.getResources().getColor(R.color.splashBackground));
	   imgCityLogo.setVisibility(View.GONE);
	   imgP2PLogo.setVisibility(View.GONE);
	   txtCityName.setVisibility(View.GONE);
	   load_welcome_city_2.setVisibility(View.VISIBLE);
	   load_welcome_logo_image.setVisibility(View.VISIBLE);
	   lvCityList.setVisibility(View.VISIBLE);
	   load_city_selection.setVisibility(View.VISIBLE);
	   txtSelectedCity.setVisibility(View.VISIBLE);
	   linear_lay_1.setVisibility(View.VISIBLE);
	   btnCityOk.setVisibility(View.VISIBLE);
	   btnCityCancel.setVisibility(View.VISIBLE);	   
	}

	/**
	 * Copies one city's resource strings and map settings into preferences. Only "0001" writes
	 * anything; any other code leaves the preferences as they were. The map values are parsed with
	 * Float.parseFloat, which throws if a resource is not numeric.
	 */
	private void InitUserPreferences(String city_id)
	{
	//cities definition
    switch (city_id) 
    {
        case "0001":  // CODICE COMUNE 0001
        	ZoAppPreferences.setString("usr_app_key",getResources().getString(R.string.app_key_0001), this);
        	ZoAppPreferences.setString("usr_start_info_key",getResources().getString(R.string.app_start_info), this);
        	ZoAppPreferences.setString("usr_city_name",getResources().getString(R.string.city_name_0001), this);
        	ZoAppPreferences.setString("usr_city_details",getResources().getString(R.string.city_details_0001), this);
        	ZoAppPreferences.setString("usr_home_info_page_url",getResources().getString(R.string.home_info_news_page_url_0001), this);
        	ZoAppPreferences.setString("usr_home_market_page_url",getResources().getString(R.string.home_info_annunci_page_url_0001), this);
        	ZoAppPreferences.setString("usr_home_stat_page_url",getResources().getString(R.string.home_info_dati_page_url_0001), this);
        	ZoAppPreferences.setString("usr_home_sabeco_page_url",getResources().getString(R.string.home_info_sabato_page_url_0001), this);
        	ZoAppPreferences.setString("usr_city_calendar_exceptions_file",getResources().getString(R.string.city_calendar_exceptions_file_0001), this);
        	ZoAppPreferences.setString("usr_city_notify_service_email", getResources().getString(R.string.city_email_notifiche_0001), this);
        	ZoAppPreferences.setString("usr_city_notify_service_email_pwd", getResources().getString(R.string.city_email_notifiche_pwd_0001), this);        	
        	ZoAppPreferences.setFloat("usr_map_city_center_lat", Float.parseFloat(getResources().getString(R.string.map_city_0001_center_lat)), this);
        	ZoAppPreferences.setFloat("usr_map_city_center_lng", Float.parseFloat(getResources().getString(R.string.map_city_0001_center_lng)), this);
        	ZoAppPreferences.setFloat("usr_map_city_def_zoom", Float.parseFloat(getResources().getString(R.string.map_city_0001_def_zoom)), this);        	
        	ZoAppPreferences.setString("usr_map_city_markers_file",getResources().getString(R.string.map_city_0001_markers_file), this);        	
            break;
        case "0002":  // CODICE COMUNE 0002
            break;        
        default:
        	break;
    	}
	}
	
	public void btnCityOk_onClick(View view)
	{
		
		// Persisting the code makes the relaunched activity take the stored-city path in onCreate.
		ZoAppPreferences.setString("usr_city_code", city_code, this);
		
		// default value
		InitNotificationPreferences();
		
        // The dialog cannot be dismissed, so the only way on is the relaunch below.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.app_name));
        dialogBuilder.setMessage(getResources().getString(R.string.home_select_city_dialog));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        {
           @Override
           public void onClick(DialogInterface dialog, int whichButton) {
        	   // restart the app with the selected city
        	   Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        	   mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	   finish();
        	   startActivity(mStartActivity);
        	   
           }
        });
        
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();		
	}
	
	public void btnCityCancel_onClick(View view) 
	{
		 // Finishes the screen and ends the process, so nothing runs without a city.
		 finish();
		 System.exit(0);
	}
	
	private void SetCityLogo()
	{
		// Fills the info_comune format with the city name stored by InitUserPreferences.
		txtCityName.setText(getResources().getString(R.string.info_comune, ZoAppPreferences.getString("usr_city_name", this)));
		
		switch (city_code) 
		{
		    case "0001":  // CODICE COMUNE 0001
		   	    // Only city "0001" sets a logo image; other codes keep the layout's default image.
		   	    imgCityLogo.setImageDrawable(getResources().getDrawable(R.drawable.comune_0001_logo));
		    	break;
		    case "0002":  // CODICE COMUNE 0002
		    	break;
			case "0003":
				break;
		    default:	
		      	break;
		}
		
	}

	private void CheckYearValidityAndStart()
	{
		
		// Reset so that only a fully successful check below can enable the start.
		app_ok = 0;

			try
			{	
				start_info_clear = ZoCryptoServices.decrypt(SEED, ZoAppPreferences.getString("usr_start_info_key", this)).intern(); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				// A decryption failure only shows its message; start_info_clear then stays null
				// and the check fails.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
				
			// the decrypted start info ends with the year the app is valid for
			if (start_info_clear != null && start_info_clear.length() == 14)
			{
				start_info_clear.substring(0, 10);
				CharSequence cs = DateFormat.format("yyyy", new Date());
				if (start_info_clear.endsWith(cs.toString()))
				{			
					// The accepted year is stored for later screens.
					ZoAppPreferences.setString("usr_app_year", cs.toString(), this);
					app_ok = 1;
				}
			}
	
			
		// A 2 second countdown with ticks every second; only onFinish acts, so the splash stays
		// visible for at least that long.
		new CountDownTimer(2000, 1000)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
				// not used
			}

			@Override
			public void onFinish()
			{
				if(app_ok == 1)
				{
					Intent startApp = new Intent(LoadActivity.this, MainActivity.class);
					startActivity(startApp);
					finish();
				}
				else
				{					
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LoadActivity.this);
                    dialogBuilder.setTitle(getResources().getString(R.string.app_name));
                    dialogBuilder.setMessage(getResources().getString(R.string.load_app_outofdate_dialog));
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setIcon(R.mipmap.ic_launcher);
                    // Opens the store page for this app, then finishes and exits the process.
                    dialogBuilder.setPositiveButton("Verifica aggiornamenti", new DialogInterface.OnClickListener()
                    {
                       @Override
                       public void onClick(DialogInterface dialog, int whichButton) {
                    	   UpdateApp();
                    	   finish();
                    	   System.exit(0);
                    	   
                       }
                    });
                    
                    // Closes the app without offering an update.
                    dialogBuilder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener()
                    {
                       @Override
                       public void onClick(DialogInterface dialog, int whichButton) {
                    	   finish();
                    	   System.exit(0);
                    	   
                       }
                    });

                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();					
				}
			}

		}.start();
		
	}
	
	
	private void InitNotificationPreferences()
	{
		// Integer.valueOf throws if the default hour or minute resource is not numeric.
		ZoAppPreferences.setInteger("usr_notify_hour", Integer.valueOf(getResources().getString(R.string.notify_def_hour)), this);
		ZoAppPreferences.setInteger("usr_notify_minute", Integer.valueOf(getResources().getString(R.string.notify_def_minute)), this);
	    // Every waste-type notification starts switched off for a newly chosen city.
	    ZoAppPreferences.setBool("usr_notify_carta", false,this);
	    ZoAppPreferences.setBool("usr_notify_organico",false,this);
	    ZoAppPreferences.setBool("usr_notify_plastica",false,this);
	    ZoAppPreferences.setBool("usr_notify_vetro",false,this);
	    ZoAppPreferences.setBool("usr_notify_indifferenziato",false,this);
	    ZoAppPreferences.setBool("usr_notify_sat_eco",false,this);	
	}	
	
	public void UpdateApp() 
	{
		try 
		{
			// Tries the store app's market scheme first; if no activity can handle it, falls back
			// to the web store address.
			startActivity(UpdateIntentForUrl("market://details"));
		} 
		catch (ActivityNotFoundException anfe) 
		{
			startActivity(UpdateIntentForUrl("https://play.google.com/store/apps/details"));
		}
	}

	private Intent UpdateIntentForUrl(String url) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));

		// NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
		// MULTIPLE_TASK opens it in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		return intent;
	}
	
	
}
