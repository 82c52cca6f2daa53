/*
 * Builds the home screen from stored city data: the name, the details, a logo chosen by city code,
 * and a three-page ViewPager tied to the tab bar. It then starts a weather lookup for the city
 * name. Each weather method stores a request address in the shared url field and starts
 * getWeatherList, which downloads it off the UI thread. Back on the UI thread, getWeatherList
 * parses the JSON, shows the temperature and starts DownloadImageTask for the condition icon. key
 * and APIURL must be read before SetupPage runs, since SetupPage sends the first request.
 */
package com.raldera.garbage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talsario.IRepository;
import com.talsario.RequestBlocks;
import com.talsario.RequestBuilder;
import com.talsario.datamodel.Condition;
import com.talsario.datamodel.Current;
import com.talsario.datamodel.Forecast;
import com.talsario.datamodel.Location;
import com.talsario.datamodel.WeatherModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home Fragment, that is composed by:
 * - The city informations: logo, name and all tab activities
 * - the city weather information
 */

public class HomeFragment extends Fragment  implements IRepository {
    /**
     * txtWeatherTemp and weatherImage are assigned in SetupPage and written later by the tasks'
     * onPostExecute. They must exist before any weather request starts.
     */
    private View rootView;
    private ZoTextView txtWeatherTemp;
    private ImageView weatherImage;
    private TabLayout tabLayout;

    //Apixu.com WEATHER variables
    private Gson gson;
    private String key;
    private String APIURL;
    /**
     * Each weather method overwrites this just before starting getWeatherList. doInBackground
     * reads this field when it runs, not the argument passed to execute.
     */
    String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Set variables for Weather services
        gson = new GsonBuilder().create();
        key = getActivity().getResources().getString(R.string.apixu_api_key);
        APIURL = getActivity().getResources().getString(R.string.apixu_api_url);

        rootView = inflater.inflate(R.layout.fragment_home, container,false);

        // Set the city name, details and weather
        SetupPage();

        // Set the city logo
        SetCityLogo();

        // Set the adapter for the mainContent (fragment)that will be depends from the tab selected
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.home_container);
        // ViewPager treats any limit below 1 as 1, so the pages next to the visible tab are still
        // created ahead of time.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        //Set Tab Layout widget
        tabLayout = (TabLayout) rootView.findViewById(R.id.home_tabs);
        // setupWithViewPager rebuilds the tabs from the adapter, one per page, titled by
        // getPageTitle. The tab count therefore follows getCount.
        tabLayout.setupWithViewPager(mViewPager);

        // Set the text of tabs
        tabLayout.getTabAt(0).setText(getResources().getString(R.string.home_tab_diff_text));
        // getTabAt returns null for an index with no tab, so these three calls rely on getCount
        // returning 3.
        tabLayout.getTabAt(1).setText(getResources().getString(R.string.home_tab_info_text));
        tabLayout.getTabAt(2).setText(getResources().getString(R.string.home_tab_service_text));


        return rootView;
    }





    /**
     * Set the city name and details, and request the weather for the city
     */
    private void SetupPage()
    {
        TextView cityName = (TextView) rootView.findViewById(R.id.fragment_home_city_name);
        TextView cityDetails = (TextView) rootView.findViewById(R.id.fragment_home_city_name_details);

        // The text placed in cityName here is read back below and sent as the weather query.
        cityName.setText(ZoAppPreferences.getString(Constants.CITY_NAME,getActivity()));
        cityDetails.setText(ZoAppPreferences.getString(Constants.CITY_DETAILS,getActivity()));

        weatherImage = (ImageView) rootView.findViewById(R.id.img_weather_icon);
        txtWeatherTemp = (ZoTextView) rootView.findViewById(R.id.txt_weather_temp);

        //get weather infoframtion by city name
        try {
            // The three-argument overload asks only for current conditions, so the forecast branch
            // in onPostExecute is not reached from here. This catch covers building and starting
            // the request only. Network and parse errors happen later inside the tasks.
            GetWeatherData(key, RequestBlocks.GetBy.CityName, cityName.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the logo into the fragment base on the selected city.
     */
    private void SetCityLogo()
    {
        ImageView cityLogo = (ImageView)rootView.findViewById(R.id.fragment_home_city_logo);

        // A switch on a null String throws NullPointerException. Only code 0001 sets a drawable;
        // 0002, 0003 and any other code leave the logo as the layout inflated it.
        switch (ZoAppPreferences.getString(Constants.CITY_CODE_KEY, getContext()))
        {
            case "0001":
            {
                cityLogo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.comune_0001_logo));
                break;
            }
            case "0002":
                break;
            case "0003":
                break;
        }
    }

    /**
     * Set a specific tab activated
     *
     * @param tabIndex, the tab to activate, 0 for Differenziare, 1 for Info, 2 for Service
     */
    public void SetCurrentHomeTab(int tabIndex)
    {
        // Valid indexes are 0 to 2; for any other value getTabAt returns null and select throws.
        // Before onCreateView has run, tabLayout is still null.
        tabLayout.getTabAt(tabIndex).select();
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position)
            {
                case 0:
                    return new Home_DifferenziareFragment();
                case 1:
                    return new Home_Page_InfoFragment();
                case 2:
                    return  new Home_Page_ServiceFragment();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.home_tab_diff_text);
                case 1:
                    return getResources().getString(R.string.home_tab_info_text);
                case 2:
                    return getResources().getString(R.string.home_tab_service_text);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // To change this count, getItem, getPageTitle and the tab texts in onCreateView must
            // all change with it.
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged, so
            // all pages are destroyed and rebuilt through getItem.
            return POSITION_NONE;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // On restoring the state override it so that the fragments
            // do not get restored.
        }
    }

    /**
     * Follows the same flow as the current-conditions overload, but requests a forecast covering
     * days. The reply's forecast section is then parsed in onPostExecute.
     */
    @Override
    public void GetWeatherData(String key, RequestBlocks.GetBy getBy, String name,
                               RequestBlocks.Days days) throws Exception {

        url = APIURL + RequestBuilder.PrepareRequest(RequestBlocks.MethodType.Forecast,
                key, getBy, name, days);

        new getWeatherList().execute(url);
    }

    /**
     * responseText stays empty unless the reply has status 200. On any other status or an
     * IOException, onPostExecute changes nothing on screen. An AsyncTask instance runs only once,
     * so each request creates a new one.
     */
    public class getWeatherList extends AsyncTask<String, Void, String> {
        String responseText = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder stringBuilder = new StringBuilder();

            DefaultHttpClient client = new DefaultHttpClient();
            client.setParams(new BasicHttpParams());

            HttpGet get = new HttpGet(url);
            // no-cache asks caches along the way to revalidate with the server instead of
            // returning a stored copy.
            get.setHeader("Cache-Control", "no-cache");

            try {
                HttpResponse response = client.execute(get);

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {

                    InputStream stream = response.getEntity().getContent();

                    // No charset is given, so bytes are decoded with the platform default.
                    // readLine drops line breaks, which in JSON are only whitespace, so the joined
                    // lines parse the same.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    stream.close();

                    responseText = stringBuilder.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the connection and its stream, read or not.
                client.getConnectionManager().shutdown();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(responseText)) {
                try {
                    // parse data
                    JSONObject jObject = new JSONObject(responseText);

                    WeatherModel weatherModel = gson.fromJson(jObject.toString(), WeatherModel.class);

                    // Each top-level section is checked for and mapped with Gson on its own. A
                    // missing section is skipped and its views stay unchanged.
                    if (jObject.has("location")) {
                        JSONObject jObjectLocation = jObject.getJSONObject("location");
                        Location location = gson.fromJson(jObjectLocation.toString(), Location.class);

                        System.out.println("Repository : " + "location.getName()===========>" + location.name);
                    }
                    if (jObject.has("current")) {
                        JSONObject jObjectCurrent = jObject.getJSONObject("current");
                        Current current = gson.fromJson(jObjectCurrent.toString(), Current.class);
                        // For example, a temp_c of 21.5 shows as "21.5 °C". A temp_c of 21 shows
                        // as "21.0 °C", because Double.toString keeps at least one decimal digit.
                        txtWeatherTemp.setText(Double.toString(current.temp_c) + " \u00B0C");

                        if (jObjectCurrent.has("condition")) {
                            JSONObject jObjectCondition = jObjectCurrent.getJSONObject("condition");
                            Condition condition = gson.fromJson(jObjectCondition.toString(), Condition.class);
                            current.setCondition(condition);

                            // The icon address comes without the protocol
                            String image = "http:" + condition.icon;
                            new DownloadImageTask(weatherImage).execute(image);
                        }
                    }
                    if (jObject.has("forecast")) {
                        JSONObject jObjectForecast = jObject.getJSONObject("forecast");

                        Forecast forecast = gson.fromJson(jObjectForecast.toString(), Forecast.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Downloads the image at the first address given and puts it into the ImageView passed to the
     * constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap icon = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                // decodeStream returns null for data it cannot decode. On any exception the stack
                // trace is printed and null is returned as well.
                icon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    @Override
    public void GetWeatherData(String key, RequestBlocks.GetBy getBy, String name) throws Exception {
        url = APIURL + RequestBuilder.PrepareRequest(RequestBlocks.MethodType.Current,
                key, getBy, name);
        new getWeatherList().execute(url);
    }
    @Override
    public void GetWeatherDataByLatLong(String key, String Lat, String Long,
                                        RequestBlocks.Days days) throws Exception {
        url = APIURL + RequestBuilder.PrepareRequestByLatLong(RequestBlocks.MethodType.Forecast,
                key, Lat, Long, days);
        new getWeatherList().execute(url);
    }
    @Override
    public void GetWeatherDataByAutoIP(String key, RequestBlocks.Days days) throws Exception {
        url = APIURL + RequestBuilder.PrepareRequestByAutoIP(RequestBlocks.MethodType.Forecast,
                key, days);
        new getWeatherList().execute(url);
    }
    @Override
    public void GetWeatherDataByLatLong(String key, String Lat, String Long) throws Exception {
        url = APIURL + RequestBuilder.PrepareRequestByLatLong(RequestBlocks.MethodType.Current,
                key, Lat, Long);
        new getWeatherList().execute(url);
    }
    @Override
    public void GetWeatherDataByAutoIP(String key) throws Exception {
        url = APIURL + RequestBuilder.PrepareRequestByAutoIP(RequestBlocks.MethodType.Current,
                key);
        new getWeatherList().execute(url);
    }
}
