/*
 * Fills a one-line list straight from the home_page_info_items array and turns each tap into an
 * intent for HomeInfoDetailActivity. The row order alone decides which page opens.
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
 * Home tab with the ten info pages; row N (from 1) opens HomeInfoDetailActivity with INFO_ID N.
 */
public class Home_Page_InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_list, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.home_list_view);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.home_page_info_items)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The array keeps the order of home_page_info_text_1..10, so the id is position + 1.
                Intent intent = new Intent(getActivity(), HomeInfoDetailActivity.class);
                // The first row sends 1 and the tenth sends 10. The id has no link to the row
                // other than its position, so reordering the array changes which page each row
                // opens.
                intent.putExtra("INFO_ID", position + 1);
                startActivity(intent);
            }
        });

        return rootView;
    }
}
