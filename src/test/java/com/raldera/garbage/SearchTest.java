/*
 * Robolectric tests of MainActivity's search page: setUp moves the bottom navigation to it, and
 * Type sets a query and runs the filtering through to the list. Each entry of R.array.prodotti
 * ends in one digit that selects the row's shape, and the shown label is the entry without that
 * digit. The tests check how many rows a query leaves and what each row shows. They also check the
 * snackbar a tap opens, with the bin's name, its collection days and an icon.
 */
package com.raldera.garbage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** SearchFragment from MainActivity over R.array.prodotti. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        // Only the fixture's side effects are needed here; its return value is not used.
        CityFixture.PassedCheck();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.nav_cerca);
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.list_view);
    }

    /** Types the query and lets the filter's worker thread, then the main thread, run; returns the rows. */
    private int Type(String query) {
        ((SearchView) main.findViewById(R.id.search_view)).setQuery(query, false);
        // android.widget.Filter does its filtering on its own looper thread named "Filter"; that
        // looper is drained first, and the main looper then delivers the results to the adapter.
        for (Looper l : ShadowLooper.getAllLoopers())
            if (l.getThread().getName().equals("Filter"))
                shadowOf(l).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return list.getCount();
    }

    /**
     * Drawables inflated from one resource share a ConstantState, so equal states show that two
     * drawables came from the same resource.
     */
    private static Drawable.ConstantState Shape(Drawable d) {
        return d.getConstantState();
    }

    /** Row position as the list shows it: its label and its shape. */
    private void AssertRow(int position, String label, int shape) {
        // Passing a null convertView builds a fresh row from the adapter, so the check does not
        // depend on which rows the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(label, ((TextView) row.findViewById(R.id.list_label)).getText().toString());
        assertEquals(label, Shape(main.getDrawable(shape)), Shape(((ImageView) row.findViewById(R.id.list_icon)).getDrawable()));
    }

    @Test
    public void typingNarrowsTheList() throws Exception {
        String[] all = main.getResources().getStringArray(R.array.prodotti);
        // "VETRO" matches entries written in lower case, so the match ignores case.
        assertEquals(2, Type("VETRO"));
        AssertRow(0, "Bottiglia di vetro", R.drawable.list_shape_green);
        AssertRow(1, "Barattolo di vetro", R.drawable.list_shape_green);
        assertEquals(5, Type("0"));
        // The first match carries the triangle shape, index 0 in the shapes table below.
        AssertRow(0, "Materasso", R.drawable.list_shape_triangle);
        // An empty query brings back every entry, in the array's order.
        assertEquals(all.length, Type(""));
        int[] shapes = {R.drawable.list_shape_triangle, R.drawable.list_shape_green, R.drawable.list_shape_brown,
                R.drawable.list_shape_white, R.drawable.list_shape_yellow, R.drawable.list_shape_gray};
        for (int i = 0; i < all.length; i++)
            AssertRow(i, all[i].substring(0, all[i].length() - 1), shapes[all[i].charAt(all[i].length() - 1) - '0']);
    }

    /**
     * The query must leave exactly one row; tapping it and idling the looper shows a snackbar. Its
     * text is the item name, a newline and the bin name, its action shows the bin's days, and its
     * left compound drawable is the bin icon.
     */
    private void AssertTap(String query, String text, int days, int icon) {
        assertEquals(1, Type(query));
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = main.findViewById(R.id.snackbar_text);
        assertEquals(text, snack.getText().toString());
        assertEquals(main.getString(days), ((TextView) main.findViewById(R.id.snackbar_action)).getText().toString());
        assertEquals(Shape(main.getDrawable(icon)), Shape(snack.getCompoundDrawables()[0]));
    }

    @Test
    public void tapShowsTheBinAndItsDays() throws Exception {
        AssertTap("giornali", "Giornali\n" + main.getString(R.string.trash_carta_name), R.string.trash_carta_days, R.mipmap.img_trash_white);
        // The clock moves ten seconds before the second tap, so timed work left over from the
        // first snackbar has run before the next lookups.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        AssertTap("divano", "Divano\n" + main.getString(R.string.trash_ingombrante_name), R.string.trash_ingombrante_days, R.drawable.list_shape_triangle);
    }
}
