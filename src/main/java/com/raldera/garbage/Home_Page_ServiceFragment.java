/*
 * Fills a one-line list from the home_page_service_items array and starts
 * HomeServiceDetailActivity with the tapped row's number as the id. That activity's switch picks
 * both the page and the title from this id.
 */
package com.raldera.garbage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Home tab with the services; row N (from 1) opens HomeServiceDetailActivity with SERVICE_ID N.
 */
public class Home_Page_ServiceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_list, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.home_list_view);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.home_page_service_items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The array keeps the order of home_page_service_text_1..6, so the id is position + 1.
                Intent intent = new Intent(getActivity(), HomeServiceDetailActivity.class);
                // For example, the first row sends 1 (the report page) and the sixth sends 6. A
                // seventh row would send 7, which falls to the available-soon page, and
                // ab_setTitle has no case for it, so no title is set.
                intent.putExtra("SERVICE_ID", position + 1);
                startActivity(intent);
            }
        });

        return rootView;
    }
}
