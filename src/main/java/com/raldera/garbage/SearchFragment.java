/*
 * Shows a searchable list of products and the collection category of each. The fragment loads the
 * prodotti string array into a ProductArrayAdapter and passes each SearchView text change to that
 * adapter's filter. A tap on a row opens a Snackbar that shows the product name, its category name
 * and a category icon. Its action text shows the collection days. Categories come from the last
 * digit of each entry, using the same 1 to 5 scheme as the adapter.
 */
package com.raldera.garbage;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener{
    private SearchView mSearchView;
    /**
     * Taken once from the adapter and reused for every query, so all filtering goes through the
     * same adapter's lists.
     */
    private Filter mFilter;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // LOADS THE STRING ARRAY
        ArrayList<String> values = new ArrayList<String>();
        // Every array entry must end in its category digit, because both the adapter and the click
        // handler strip and read that last character.
        String[] details = getResources().getStringArray(R.array.prodotti);
        values.addAll(Arrays.asList(details));

        // CUSTOM SEARCHVIEW AND LISTVIEW
        mSearchView = (SearchView) rootView.findViewById(R.id.search_view);
        ListView listVW = (ListView)rootView.findViewById(R.id.list_view);
        ProductArrayAdapter adapter = new ProductArrayAdapter(getContext(), values);
        listVW.setAdapter(adapter);
        // The ListView's own text filtering is turned off; the SearchView listener drives the
        // adapter's filter instead.
        listVW.setTextFilterEnabled(false);
        mFilter = adapter.getFilter();

        // Called only after mSearchView is assigned, because setupSearchView uses it.
        setupSearchView();

        // LISTENER
        listVW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The item comes from the adapter's filtered list, so the position refers to the
                // row the user actually sees.
                String item = (String)parent.getItemAtPosition(position);

                // product name without the trailing category digit, then the category name
                SpannableStringBuilder snackbarText = new SpannableStringBuilder();
                snackbarText.append( item.substring(0, item.length() - 1) );
                snackbarText.append( "\n" );

                // Each branch picks the icon, the category name and the collection-days text
                // together. Any final character other than 1 to 5 falls into the last branch.
                int icon;
                String actionstring;

                // icon
                if (item.endsWith("1")) {
                    icon = R.mipmap.img_trash_green;
                    snackbarText.append( getResources().getString(R.string.trash_vetro_name) );
                    actionstring = getString(R.string.trash_vetro_days);
                }
                else if (item.endsWith("2")) {
                    icon = R.mipmap.img_trash_brown;
                    snackbarText.append( getResources().getString(R.string.trash_organico_name) );
                    actionstring = getString(R.string.trash_organico_days_short);
                }
                else if (item.endsWith("3")) {
                    icon = R.mipmap.img_trash_white;
                    snackbarText.append( getResources().getString(R.string.trash_carta_name) );
                    actionstring = getString(R.string.trash_carta_days);
                }
                else if (item.endsWith("4")) {
                    icon = R.mipmap.img_trash_yellow;
                    snackbarText.append( getResources().getString(R.string.trash_plastica_name) );
                    actionstring = getString(R.string.trash_plastica_days);
                }
                else if (item.endsWith("5")) {
                    icon = R.mipmap.img_trash_gray;
                    snackbarText.append( getResources().getString(R.string.trash_indifferenziato_name) );
                    actionstring = getString(R.string.trash_indifferenziato_days);
                }
                else {
                    icon = R.drawable.list_shape_triangle;
                    snackbarText.append( getResources().getString(R.string.trash_ingombrante_name) );
                    actionstring = getString(R.string.trash_ingombrante_days);
                }

                // icon in snackbar
                Snackbar snack = Snackbar.make(view, snackbarText.toString(), Snackbar.LENGTH_LONG);
                // Reaches the Snackbar's internal text view through the design library's
                // snackbar_text id so an icon can be drawn at the start of the text.
                TextView textTV = (TextView) snack.getView().findViewById(R.id.snackbar_text);
                textTV.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                textTV.setCompoundDrawablePadding(getResources()
                        .getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
                // The empty handler means a tap on the action only closes the Snackbar; the action
                // text just shows the collection days.
                snack.setAction(actionstring, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { }
                }).show();
            }
        });

        return rootView;
    }


    /** Setup the Search View */
    private void setupSearchView() {
        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("filtra per...");
    }


    /**
     * Returns false so SearchView keeps its default submit handling; filtering has already run on
     * each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) { return false; }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Runs on every keystroke. The filtering happens in the background, and the results reach
        // the list through publishResults.
        mFilter.filter(newText);
        return true;
    }
}
