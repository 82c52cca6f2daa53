/*
 * Checks the calendar page of MainActivity against the city's shipped exceptions file, and checks
 * how CityExceptions matches dates and types. Shipped and Find pick real days of usr_app_year by
 * ex_type and weekday. Day and Cell move the calendar to such a day and find its cell, and Dots
 * and Border read what the cell draws.
 */
package com.raldera.garbage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.raldera.garbage.datamodel.CalendarException;
import com.raldera.garbage.datamodel.CityExceptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Scanner;

/** CalendarFragment from MainActivity over usr_app_year and the city's exceptions file. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private Application app;
    private int year;
    private MainActivity main;
    private MaterialCalendarView cal;

    /**
     * The fixture must run before the year is read and MainActivity is built, since both rely on
     * the preferences it writes; idling after picking the calendar tab lets its posted work finish
     * before calendarView is looked up.
     */
    @Before
    public void setUp() {
        app = CityFixture.PassedCheck();
        year = Integer.parseInt(ZoAppPreferences.getString("usr_app_year", app));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.nav_calendario);
        shadowOf(Looper.getMainLooper()).idle();
        cal = main.findViewById(R.id.calendarView);
    }

    private static CityExceptions Parse(String json) {
        return new GsonBuilder().create().fromJson(json, CityExceptions.class);
    }

    /** The shipped file's entries of usr_app_year, parsed as the app parses them. */
    private List<CalendarException> Shipped() {
        List<CalendarException> year = new ArrayList<>();
        // The \A delimiter makes the Scanner return the whole raw file as one token; an entry is
        // kept when its date string ends in a slash followed by the year.
        for (CalendarException e : Parse(new Scanner(app.getResources().openRawResource(R.raw.city_0001_exceptions))
                .useDelimiter("\\A").next()).getExceptionslist())
            if (e.getStrDate().endsWith("/" + this.year))
                year.add(e);
        return year;
    }

    /** The first day of usr_app_year on this weekday with an entry of this ex_type, or with none (0). */
    private CalendarException Find(int type, int weekday) {
        List<CalendarException> shipped = Shipped();
        // Walks each day of usr_app_year in order; once add rolls into the next year the loop
        // ends, so the first matching day is the one returned.
        for (Calendar c = new GregorianCalendar(year, 0, 1); c.get(Calendar.YEAR) == year; c.add(Calendar.DAY_OF_YEAR, 1)) {
            CalendarException day = new CalendarException();
            // The date gets a two-digit day and month and a four-digit year, so it only matches
            // entries written in the same padded form.
            day.setStrDate(String.format("%1$td/%1$tm/%1$tY", c));
            // none stays true only when the file has no entry for the day; such a day, with just
            // its date set, answers type 0, while a day with entries of other types never does.
            boolean none = true;
            for (CalendarException e : shipped)
                if (e.getStrDate().equals(day.getStrDate())) {
                    none = false;
                    if (e.getExceptionType() == type && c.get(Calendar.DAY_OF_WEEK) == weekday)
                        return e;
                }
            if (none && type == 0 && c.get(Calendar.DAY_OF_WEEK) == weekday)
                return day;
        }
        // fail throws an AssertionError; the return is there only because the method must return a
        // value.
        fail("city_0001_exceptions.json: no day of ex_type " + type + " on weekday " + weekday + " in " + year);
        return null;
    }

    /** The day's cell as the calendar shows it on that month's page. */
    private View Day(CalendarException e) throws Exception {
        // Moving to the day's month and idling lets that page lay out its cells before the search;
        // assertTrue names the date when none is found.
        cal.setCurrentDate(e.getDate());
        shadowOf(Looper.getMainLooper()).idle();
        View v = Cell(cal, CalendarDay.from(e.getDate()));
        assertTrue(e.getStrDate(), v != null);
        return v;
    }

    /**
     * Searches depth-first for a visible CheckedTextView whose getDate result equals day, calling
     * getDate by reflection on the runtime class; setAccessible lets the call work even when that
     * class isn't public. A view that isn't a ViewGroup ends the loop at once and gives null.
     */
    private static View Cell(View v, CalendarDay day) throws Exception {
        if (v instanceof CheckedTextView && v.getVisibility() == View.VISIBLE) {
            Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            if (day.equals(date.invoke(v)))
                return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = Cell(((ViewGroup) v).getChildAt(i), day);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The dots the cell's spans draw in a 100 px wide cell: "x colour", sorted. */
    private static List<String> Dots(View cell) {
        // The anonymous Canvas only records each drawCircle as its x truncated to int plus the
        // paint colour. The spans are told the line runs from 0 to 100, so a centred dot shows as
        // 50 and a pair as 36 and 64; sorting makes the result independent of span order.
        final List<String> dots = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add((int) cx + " " + paint.getColor());
            }
        };
        CharSequence t = ((TextView) cell).getText();
        if (t instanceof Spanned)
            for (LineBackgroundSpan s : ((Spanned) t).getSpans(0, t.length(), LineBackgroundSpan.class))
                s.drawBackground(canvas, new Paint(), 0, 100, 0, 0, 0, t, 0, t.length(), 0);
        Collections.sort(dots);
        return dots;
    }

    private String Dot(int x, int color) {
        return x + " " + app.getColor(color);
    }

    /**
     * Reads the cell's declared field customBackground by reflection; a day without a custom
     * border gives null.
     */
    private static Drawable Border(View cell) throws Exception {
        Field f = cell.getClass().getDeclaredField("customBackground");
        f.setAccessible(true);
        return (Drawable) f.get(cell);
    }

    @Test
    public void calendarSpansTheYearAndDecoratesItsDays() throws Exception {
        assertEquals(CalendarDay.from(year, 0, 1), cal.getMinimumDate());
        assertEquals(CalendarDay.from(year, 11, 31), cal.getMaximumDate());
        // A Tuesday with no entry draws one centred dot in basket_white_dark, while an ex_type 1
        // Monday draws none; a plain Saturday has no border, and an ex_type 2 Saturday has the
        // blue border and one brown dot.
        assertEquals(Arrays.asList(Dot(50, R.color.basket_white_dark)), Dots(Day(Find(0, Calendar.TUESDAY))));
        assertEquals(Collections.emptyList(), Dots(Day(Find(1, Calendar.MONDAY))));
        assertNull(Border(Day(Find(0, Calendar.SATURDAY))));
        View eco = Day(Find(2, Calendar.SATURDAY));
        assertEquals(main.getDrawable(R.drawable.shape_blue_borders).getConstantState(), Border(eco).getConstantState());
        assertEquals(Arrays.asList(Dot(50, R.color.basket_brown)), Dots(eco));
        // Each recovery day of the year: a dot each side, one of them the organico brown.
        String brown = " " + app.getColor(R.color.basket_brown);
        for (CalendarException e : Shipped())
            if (e.getExceptionType() == 3) {
                List<String> d = Dots(Day(e));
                assertTrue(e.getStrDate() + " " + d, d.size() == 2 && d.get(0).startsWith("36 ")
                        && d.get(1).startsWith("64 ") && (d.get(0).endsWith(brown) || d.get(1).endsWith(brown)));
            }
    }

    @Test
    public void tappedDayShowsItsSnackbar() throws Exception {
        CalendarException thursday = Find(3, Calendar.THURSDAY);
        int code = thursday.getRecover();
        String hours = "\n" + app.getString(R.string.trash_organico_hours);
        // Each row holds the day tapped, the expected snackbar text, the action text resource and
        // the icon resource. For the ex_type 3 Thursday the recover code indexes both arrays: a
        // code of 3, for example, expects trash_carta_organico_name and img_trash_wb.
        Object[][] rows = {
                {Find(0, Calendar.MONDAY), "LUNEDÌ\n" + app.getString(R.string.trash_vetro_hours),
                        R.string.trash_vetro_organico_name, R.mipmap.img_trash_gb},
                {Find(1, Calendar.MONDAY), "LUNEDÌ", R.string.trash_sunday_txt, R.mipmap.ic_launcher},
                {thursday, "GIOVEDÌ" + hours,
                        new int[]{0, R.string.trash_vetro_organico_name, 0, R.string.trash_carta_organico_name, R.string.trash_plastica_organico_name}[code],
                        new int[]{0, R.mipmap.img_trash_gb, 0, R.mipmap.img_trash_wb, R.mipmap.img_trash_yb}[code]},
                {Find(2, Calendar.SATURDAY), "SABATO " + app.getString(R.string.trash_eco_sat) + hours,
                        R.string.trash_organico_name, R.mipmap.img_trash_brown_eco},
                {Find(0, Calendar.SUNDAY), "DOMENICA", R.string.trash_sunday_txt, R.mipmap.ic_launcher}};
        for (Object[] row : rows) {
            String at = ((CalendarException) row[0]).getStrDate();
            // performClick must report a handled click; after idling, the snackbar's text, its
            // action text and its left compound drawable are checked, with the day's date as the
            // failure message.
            assertTrue(at, Day((CalendarException) row[0]).performClick());
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = main.findViewById(R.id.snackbar_text);
            assertEquals(at, row[1], text.getText().toString());
            assertEquals(at, app.getString((Integer) row[2]), ((TextView) main.findViewById(R.id.snackbar_action)).getText().toString());
            assertEquals(at, main.getDrawable((Integer) row[3]).getConstantState(), text.getCompoundDrawables()[0].getConstantState());
            // Advances the main looper's clock ten seconds before the next row, so delayed work
            // the snackbar posted runs before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
    }

    @Test
    public void exceptionsMatchPaddedDatesAndTheirOwnTypes() {
        // Gson reads the single-quoted JSON; one date carries both an ex_type 2 and an ex_type 3
        // entry, with the eco entry first.
        CityExceptions ex = Parse("{'city_exceptions':[{'date':'6/1/2026','ex_type':1,'recover':0},"
                + "{'date':'06/01/2027','ex_type':1,'recover':0},{'date':'25/04/2026','ex_type':1,'recover':3},"
                + "{'date':'18/04/2026','ex_type':2,'recover':4},{'date':'11/04/2026','ex_type':2,'recover':2},"
                + "{'date':'11/04/2026','ex_type':3,'recover':1}]}");
        // 6/1/2026 is written unpadded; 06/01/2027 matches at any hour.
        assertFalse(ex.IsGarbageException(new GregorianCalendar(2026, 0, 6).getTime()));
        assertTrue(ex.IsGarbageHoliday(new GregorianCalendar(2027, 0, 6, 23, 59).getTime()));
        // recover counts only on an ex_type 3 entry, also when an eco entry comes first.
        assertEquals(0, ex.IsRecoverDay(new GregorianCalendar(2026, 3, 18).getTime()));
        assertTrue(ex.IsEcoSaturday(new GregorianCalendar(2026, 3, 18).getTime()));
        assertEquals(1, ex.IsRecoverDay(new GregorianCalendar(2026, 3, 11).getTime()));
        // An ex_type 1 entry counts only as a holiday: its recover value of 3 is not returned, and
        // it isn't an eco Saturday.
        Date holiday = new GregorianCalendar(2026, 3, 25).getTime();
        assertTrue(ex.IsGarbageHoliday(holiday));
        assertFalse(ex.IsEcoSaturday(holiday));
        assertEquals(0, ex.IsRecoverDay(holiday));
    }
}
