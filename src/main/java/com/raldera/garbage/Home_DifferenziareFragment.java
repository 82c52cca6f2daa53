/*
 * Builds a two-line list from two parallel string arrays, one row per waste type with its name
 * above its collection days. A tap maps the row's position through TRASH_IDS to the TRASH_ID extra
 * that TrashDetailActivity receives. Row i of both arrays pairs with TRASH_IDS[i], so all three
 * must keep the same order.
 */
package com.raldera.garbage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Home tab with the five waste types, name and collection days; a tap opens TrashDetailActivity
 * for that type.
 */
public class Home_DifferenziareFragment extends Fragment {

    /**
     * TRASH_ID of each row, in the order of the home_diff_trash_names and home_diff_trash_days
     * arrays.
     */
    private static final int[] TRASH_IDS = {Constants.TRASH_VETRO, Constants.TRASH_ORGANICO,
            Constants.TRASH_CARTA, Constants.TRASH_PLASTICA, Constants.TRASH_INDIFFERENZIATO};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_list, container, false);

        // The loop runs over names, so days needs at least as many entries or days[i] throws
        // ArrayIndexOutOfBoundsException; any extra days entries are ignored.
        String[] names = getResources().getStringArray(R.array.home_diff_trash_names);
        String[] days = getResources().getStringArray(R.array.home_diff_trash_days);
        ArrayList<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, String> row = new HashMap<>();
            // The keys "name" and "days" must match the from-array given to the SimpleAdapter
            // below, which binds them to text1 and text2 of the row.
            row.put("name", names[i]);
            row.put("days", days[i]);
            rows.add(row);
        }

        ListView listView = (ListView) rootView.findViewById(R.id.home_list_view);
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "days"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TrashDetailActivity.class);
                // The position indexes TRASH_IDS directly, so a tap on a row past the fifth
                // throws. Tapping the third row (position 2) sends Constants.TRASH_CARTA.
                intent.putExtra("TRASH_ID", TRASH_IDS[position]);
                startActivity(intent);
            }
        });

        return rootView;
    }
}
