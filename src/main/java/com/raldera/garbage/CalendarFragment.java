/*
 * Shows a one-year waste collection calendar. onCreateView limits a MaterialCalendarView to the
 * year stored in preferences, registers weekday decorators that draw coloured dots, and parses the
 * city's exception file into cityExceptions. Each decorator pairs one weekday with answers from
 * cityExceptions (IsGarbageException, IsGarbageHoliday, IsRecoverDay codes, IsEcoSaturday) to
 * choose one dot, two side-by-side dots or a bordered background. Selecting a day goes through
 * onDateSelected to one PrepareSnack method per weekday. That method builds the Italian weekday
 * name, an hours line, a subtitle and an icon, and passes them to ShowSnack. The rootView and
 * cityExceptions fields set in onCreateView are read by all of these paths.
 */
package com.raldera.garbage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.style.LineBackgroundSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldera.garbage.datamodel.CityExceptions;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Registers itself as both calendar listeners in onCreateView. The span classes below are inner,
 * not static, so they can resolve colours through getActivity().
 */
public class CalendarFragment extends Fragment implements OnDateSelectedListener, OnMonthChangedListener {

    /**
     * Set in onCreateView and then used for decorator registration and by getSelectedDatesString.
     */
    MaterialCalendarView mCalendar;
    /**
     * Inflated layout. ShowSnack anchors every snackbar to it.
     */
    View rootView;
    /**
     * Parsed exception data. It is read each time a decorator or PrepareSnack method runs, so it
     * must be non-null before any day is decorated or selected.
     */
    CityExceptions cityExceptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

        mCalendar = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        // Routes taps on a day to onDateSelected.
        mCalendar.setOnDateChangedListener(this);
        mCalendar.setOnMonthChangedListener(this);
        mCalendar.setShowOtherDates(MaterialCalendarView.SHOW_DECORATED_DISABLED);

        final CalendarDay today = CalendarDay.today();
        // Opens on the current month and highlights today.
        mCalendar.setCurrentDate(today);
        mCalendar.setSelectedDate(today);

        // The year is stored as a string. Integer.parseInt throws NumberFormatException on null or
        // non-numeric text, so this preference must hold a plain year number.
        String sy= ZoAppPreferences.getString("usr_app_year",this.getActivity());
        int theyear = Integer.parseInt(sy);

        // Allows only January 1 to December 31 of that year, starts weeks on Monday and shows
        // month pages. commit applies all four settings together. Months are passed as zero-based
        // Calendar constants.
        mCalendar.state().edit()
                .setFirstDayOfWeek(Calendar.MONDAY)
                .setMinimumDate(CalendarDay.from(theyear, Calendar.JANUARY, 1))
                .setMaximumDate(CalendarDay.from(theyear, Calendar.DECEMBER, 31))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        // The decorators' shouldDecorate bodies read the cityExceptions field at the moment the
        // calendar evaluates them, not at registration.
        setCalendarDaySpan();

        ZoRawResourceManager rr = ZoRawResourceManager.getResourceManager(this.getActivity());
        // The exceptions file name comes from a preference, and its text is loaded from the app's
        // raw resources.
        String jsoncontent = rr.getJSONFromRawResources(ZoAppPreferences.getString("usr_city_calendar_exceptions_file",this.getActivity()));

        Gson gson = new GsonBuilder().create();
        // Gson returns null for null or empty input, and every decorator and PrepareSnack method
        // dereferences cityExceptions, so the named file must exist and hold JSON.
        cityExceptions = gson.fromJson(jsoncontent, CityExceptions.class);

        return rootView;
    }

    /**
     * Default date style for the device locale. Only getSelectedDatesString uses it.
     */
    private static final DateFormat FORMATTER = SimpleDateFormat.getDateInstance();

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @Nullable CalendarDay date, boolean selected) {

        // A null date gets no snack.
        if(date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date.getDate());

            // The weekday comes from a default-locale Calendar, as in the decorators, so the dots
            // shown and the snack text agree on which weekday a date is.
            int day = cal.get(Calendar.DAY_OF_WEEK);

            // All seven DAY_OF_WEEK values have a case, so every non-null date produces a snack.
            switch (day) {
                case Calendar.MONDAY:
                    PrepareSnack_Monday(date.getDate());
                    break;
                case Calendar.TUESDAY:
                    PrepareSnack_Tuesday(date.getDate());
                    break;
                case Calendar.WEDNESDAY:
                    PrepareSnack_Wednesday(date.getDate());
                    break;
                case Calendar.THURSDAY:
                    PrepareSnack_Thursday(date.getDate());
                    break;
                case Calendar.FRIDAY:
                    PrepareSnack_Friday(date.getDate());
                    break;
                case Calendar.SATURDAY:
                    PrepareSnack_Saturday(date.getDate());
                    break;
                // Sundays go straight to the holiday snack without consulting cityExceptions.
                case Calendar.SUNDAY:
                    PrepareSnack_Holiday(date.getDate());
                    break;
            }
        }
    }

    /**
     * Returns "No Selection" when nothing is selected; otherwise returns the selected date
     * formatted by FORMATTER, for example a medium-style date in the device locale.
     */
    private String getSelectedDatesString() {
        CalendarDay date = mCalendar.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return FORMATTER.format(date.getDate());
    }

    private void setCalendarDaySpan() {
        // One Calendar is shared by all decorators below. Each shouldDecorate resets its time
        // before reading the weekday, so no value carries over between calls.
        final Calendar c = Calendar.getInstance();

        // Exception-free Mondays get two dots: green to the right of centre and brown to the left.
        DayViewDecorator mMonday = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                // Each plain weekday decorator is skipped when IsGarbageException is true for the
                // date. Recovery decorators further down cover those days.
                return c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && !cityExceptions.IsGarbageException(day.getDate());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new mCustomGreenSpan());
                view.addSpan(new mCustomBrownSpan());
            }
        };

        // Exception-free Tuesdays get one centred dot in the dark white colour, radius 10.
        DayViewDecorator mTuesday = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && !cityExceptions.IsGarbageException(day.getDate());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(10, getActivity().getResources().getColor(R.color.basket_white_dark)));
            }
        };

        // Exception-free Wednesdays get one yellow dot.
        DayViewDecorator mWednesday = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && !cityExceptions.IsGarbageException(day.getDate());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(10, getActivity().getResources().getColor(R.color.basket_yellow)));
            }
        };

        // Exception-free Thursdays get one brown dot.
        DayViewDecorator mThursday = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && !cityExceptions.IsGarbageException(day.getDate());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(10, getActivity().getResources().getColor(R.color.basket_brown)));
            }
        };

        // Exception-free Fridays get one grey dot. No recovery decorator covers Friday.
        DayViewDecorator mFriday = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && !cityExceptions.IsGarbageException(day.getDate());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new DotSpan(10, getActivity().getResources().getColor(R.color.basket_grey)));
            }
        };

        // Unlike the weekday decorators, this one tests IsGarbageHoliday instead of
        // IsGarbageException and also requires recovery code 0. Saturdays with codes 1 or 4 get
        // their dot pairs from mSaturdayRecoverDay and mSaturdayYellowRecoverDay instead.
        DayViewDecorator mSaturday = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && !cityExceptions.IsGarbageHoliday(day.getDate()) && cityExceptions.IsRecoverDay(day.getDate()) == 0;
            }

            @Override
            public void decorate(DayViewFacade view) {

                view.addSpan(new DotSpan(10,getActivity().getResources().getColor(R.color.basket_brown)));
            }
        };

        // Sets the day's background rather than adding a span. It ignores holidays and recovery
        // codes, so it can stack with any Saturday dots.
        DayViewDecorator mEcoSaturday = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && cityExceptions.IsEcoSaturday(day.getDate());
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_blue_borders));
            }
        };

        // Tuesdays with recovery code 2 get white on the left and brown on the right.
        DayViewDecorator mTuesdayRecoverDay = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && (cityExceptions.IsRecoverDay(day.getDate()) == 2);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new mCustomWhiteSpan());
                view.addSpan(new mCustomBrownRecoverSpan());
            }
        };

        // Despite its name, this matches both Saturday and Thursday with recovery code 1. It uses
        // the same green-right/brown-left pair as an ordinary Monday.
        DayViewDecorator mSaturdayRecoverDay = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) && (cityExceptions.IsRecoverDay(day.getDate()) == 1);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new mCustomGreenSpan());
                view.addSpan(new mCustomBrownSpan());
            }
        };

        // Thursdays with code 4 get yellow on the right and brown on the left, the same pair as
        // mSaturdayYellowRecoverDay.
        DayViewDecorator mThursdayRecoverDay = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && (cityExceptions.IsRecoverDay(day.getDate()) == 4);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new mCustomYellowRecoverSpan());
                view.addSpan(new mCustomBrownSpan());
            }
        };

        // Thursdays with code 3 get white on the right and brown on the left.
        DayViewDecorator mWThursdayRecoverDay = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && (cityExceptions.IsRecoverDay(day.getDate()) == 3);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new mCustomWhiteRecoverSpan());
                view.addSpan(new mCustomBrownSpan());
            }
        };

        DayViewDecorator mSaturdayYellowRecoverDay = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && (cityExceptions.IsRecoverDay(day.getDate()) == 4);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new mCustomYellowRecoverSpan());
                view.addSpan(new mCustomBrownSpan());
            }
        };

        // Wednesdays with code 2 get yellow on the left and brown on the right.
        DayViewDecorator mWednesdayRecoverDay = new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                c.setTime(day.getDate());

                return c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && (cityExceptions.IsRecoverDay(day.getDate()) == 2);
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.addSpan(new mCustomYellowSpan());
                view.addSpan(new mCustomBrownRecoverSpan());
            }
        };

        // Every decorator whose shouldDecorate returns true applies to a day. A Thursday with code
        // 1, for example, also gets mThursday's single dot unless IsGarbageException is true for
        // it.
        mCalendar.addDecorators(mMonday);
        mCalendar.addDecorators(mTuesday);
        mCalendar.addDecorators(mWednesday);
        mCalendar.addDecorators(mThursday);
        mCalendar.addDecorators(mFriday);
        mCalendar.addDecorators(mSaturday);
        mCalendar.addDecorators(mEcoSaturday);
        mCalendar.addDecorators(mTuesdayRecoverDay);
        mCalendar.addDecorators(mSaturdayRecoverDay);
        mCalendar.addDecorators(mThursdayRecoverDay);
        mCalendar.addDecorators(mWThursdayRecoverDay);
        mCalendar.addDecorators(mSaturdayYellowRecoverDay);
        mCalendar.addDecorators(mWednesdayRecoverDay);
    }

    /**
     * Shows a long snackbar on rootView. text is the message, actionTitle is the action button
     * label, and drawableIcon is a resource id drawn left of the text.
     */
    public void ShowSnack(String text, String actionTitle, int drawableIcon)
    {
        Snackbar mSnack = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);

        View snackBarView = mSnack.getView();
        // snackbar_text is the message TextView inside the design library's Snackbar layout.
        TextView snackText = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        // An id of 0 means no drawable, which gives a text-only snack.
        snackText.setCompoundDrawablesWithIntrinsicBounds(drawableIcon,0,0,0);
        snackText.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));

        // The listener does nothing; tapping the action only dismisses the snackbar. Snackbar
        // hides the action button when actionTitle is empty, as every PrepareSnack branch that
        // leaves subtitle "" does.
        mSnack.setAction(actionTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Always starts with the weekday name. Without an exception it adds the hours line, the
     * combined green/brown icon and name. With an exception, a holiday gets the launcher icon and
     * Sunday text, and any other case shows only the weekday.
     */
    public void PrepareSnack_Monday(Date showday){
        String subtitle = "";
        int icon = 0;

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEEE", Locale.ITALIAN);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // "EEEE" in Italian gives the full weekday name, so a Monday shows as "LUNEDÌ".
        sb.append(simpleDateFormat.format(showday).toUpperCase());

        if(!cityExceptions.IsGarbageException(showday)){
            sb.append("\n");
            sb.append(getString(R.string.trash_vetro_hours));

            icon = R.mipmap.img_trash_gb;
            subtitle = getResources().getString(R.string.trash_vetro_organico_name);
        }else{
            if(cityExceptions.IsGarbageHoliday(showday))
            {
                icon = R.mipmap.ic_launcher;
                subtitle = getString(R.string.trash_sunday_txt);
            }else if(cityExceptions.IsRecoverDay(showday) > 0){
                // subtitle is already "" and icon is still 0 here, so a Monday with a recovery
                // code shows only its weekday name.
                subtitle = "";
            }
        }
        ShowSnack(sb.toString(), subtitle, icon);
    }

    /**
     * Normal Tuesdays show the carta hours and white icon. A holiday shows the Sunday text, and
     * recovery code 2 keeps the carta hours but switches to the combined name and icon.
     */
    public void PrepareSnack_Tuesday(Date showday){
        String subtitle = "";
        int icon = 0;

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEEE", Locale.ITALIAN);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(simpleDateFormat.format(showday).toUpperCase());

        if(!cityExceptions.IsGarbageException(showday))
        {
            sb.append("\n");
            sb.append(getString(R.string.trash_carta_hours));
            subtitle = getResources().getString(R.string.trash_carta_name);
            icon = R.mipmap.img_trash_white;

        }else{
            if(cityExceptions.IsGarbageHoliday(showday))
            {
                icon = R.mipmap.ic_launcher;
                subtitle = getString(R.string.trash_sunday_txt);
            }else if(cityExceptions.IsRecoverDay(showday) == 2){
                icon = R.mipmap.img_trash_wb;
                sb.append("\n");
                sb.append(getString(R.string.trash_carta_hours));
                subtitle = getResources().getString(R.string.trash_carta_organico_name);
            }
        }
        ShowSnack(sb.toString(), subtitle, icon);
    }

    /**
     * Follows the same pattern as Tuesday with plastica strings: code 2 switches to the
     * yellow/brown icon and combined name.
     */
    public void PrepareSnack_Wednesday(Date showday){
        String subtitle = "";
        int icon = 0;

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEEE", Locale.ITALIAN);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(simpleDateFormat.format(showday).toUpperCase());

        if(!cityExceptions.IsGarbageException(showday))
        {
            sb.append("\n");
            sb.append(getString(R.string.trash_plastica_hours));
            subtitle = getResources().getString(R.string.trash_plastica_name);
            icon = R.mipmap.img_trash_yellow;
        }else {
            if(cityExceptions.IsGarbageHoliday(showday))
            {
                icon = R.mipmap.ic_launcher;
                subtitle = getString(R.string.trash_sunday_txt);
            }
            else if(cityExceptions.IsRecoverDay(showday) == 2)
            {
                icon = R.mipmap.img_trash_yb;
                sb.append("\n");
                sb.append(getString(R.string.trash_plastica_hours));
                subtitle = getResources().getString(R.string.trash_plastica_organico_name);
            }
        }
        ShowSnack(sb.toString(), subtitle, icon);
    }

    /**
     * Checks the holiday before the recovery code, so a holiday Thursday never shows a recovery
     * pickup. Codes 1, 3 and 4 each pair the organico hours with a different combined name and
     * icon; other codes show only the weekday.
     */
    public void PrepareSnack_Thursday(Date showday){
        int rDay;
        int icon = 0;

        String subtitle = "";
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEEE", Locale.ITALIAN);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(simpleDateFormat.format(showday).toUpperCase());

        if(!cityExceptions.IsGarbageException(showday))
        {
            icon = R.mipmap.img_trash_brown;
            sb.append("\n");
            sb.append(getString(R.string.trash_organico_hours));
            subtitle = getResources().getString(R.string.trash_organico_name);
        }
        else
        {
            if(cityExceptions.IsGarbageHoliday(showday))
            {
                icon = R.mipmap.ic_launcher;
                subtitle = getString(R.string.trash_sunday_txt);
            }
            else
            {
                // The result is read once and compared three times, matching mSaturdayRecoverDay
                // (1), mWThursdayRecoverDay (3) and mThursdayRecoverDay (4).
                rDay = cityExceptions.IsRecoverDay(showday);
                if(rDay == 1)
                {
                    icon = R.mipmap.img_trash_gb;
                    sb.append("\n");
                    sb.append(getString(R.string.trash_organico_hours));
                    subtitle = getResources().getString(R.string.trash_vetro_organico_name);
                }
                else if(rDay == 3)
                {
                    icon = R.mipmap.img_trash_wb;
                    sb.append("\n");
                    sb.append(getString(R.string.trash_organico_hours));
                    subtitle = getResources().getString(R.string.trash_carta_organico_name);
                }
                else if(rDay == 4)
                {
                    icon = R.mipmap.img_trash_yb;
                    sb.append("\n");
                    sb.append(getString(R.string.trash_organico_hours));
                    subtitle = getResources().getString(R.string.trash_plastica_organico_name);
                }
            }
        }
        ShowSnack(sb.toString(), subtitle, icon);
    }

    /**
     * Friday has no recovery handling. An exception that is not a holiday leaves only the weekday
     * name with no icon.
     */
    public void PrepareSnack_Friday(Date showday){
        String subtitle = "";
        int icon = 0;

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEEE", Locale.ITALIAN);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(simpleDateFormat.format(showday).toUpperCase());

        if(!cityExceptions.IsGarbageException(showday))
        {
            icon = R.mipmap.img_trash_gray;
            sb.append("\n");
            sb.append(getString(R.string.trash_indifferenziato_hours));
            subtitle = getResources().getString(R.string.trash_indifferenziato_name);
        }
        else
        {
            if(cityExceptions.IsGarbageHoliday(showday))
            {
                icon = R.mipmap.ic_launcher;
                subtitle = getString(R.string.trash_sunday_txt);
            }
        }
        ShowSnack(sb.toString(), subtitle, icon);
    }

    public void PrepareSnack_Saturday(Date showday){
        String subtitle = "";
        // Starts with the brown icon so the exception-free branch below keeps it without setting
        // it again.
        int icon = R.mipmap.img_trash_brown;

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEEE", Locale.ITALIAN);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(simpleDateFormat.format(showday).toUpperCase());

        if(!cityExceptions.IsGarbageException(showday))
        {
            sb.append("\n");
            sb.append(getString(R.string.trash_organico_hours));
            subtitle = getResources().getString(R.string.trash_organico_name);
        }
        else
        {
            // As on other days, a holiday takes precedence over eco and recovery checks.
            if(cityExceptions.IsGarbageHoliday(showday))
            {
                icon = R.mipmap.ic_launcher;
                subtitle = getString(R.string.trash_sunday_txt);
            }
            else {
                int rday = cityExceptions.IsRecoverDay(showday);
                boolean hasEco = cityExceptions.IsEcoSaturday(showday);

                // The eco label is added only on this exception branch, on the weekday line before
                // any newline, giving "SABATO <eco label>" above the hours.
                if(hasEco){
                    sb.append(" ");
                    sb.append(getResources().getString(R.string.trash_eco_sat));
                }

                if(rday == 0){
                    // Each recovery code has a plain and an eco icon variant, chosen by hasEco.
                    icon = hasEco ? R.mipmap.img_trash_brown_eco : R.mipmap.img_trash_brown;
                    sb.append("\n");
                    sb.append(getString(R.string.trash_organico_hours));
                    subtitle = getResources().getString(R.string.trash_organico_name);
                }
                else if(rday == 1)
                {
                    icon = hasEco ? R.mipmap.img_trash_gb_eco : R.mipmap.img_trash_gb;
                    sb.append("\n");
                    sb.append(getString(R.string.trash_organico_hours));
                    subtitle = getResources().getString(R.string.trash_vetro_organico_name);
                }
                else if(rday == 4)
                {
                    icon = hasEco ? R.mipmap.img_trash_yb_eco : R.mipmap.img_trash_yb;
                    sb.append("\n");
                    sb.append(getString(R.string.trash_organico_hours));
                    subtitle = getResources().getString(R.string.trash_plastica_organico_name);
                }
                else
                {
                    // Codes other than 0, 1 and 4 clear the icon and leave subtitle empty, so only
                    // the weekday (and any eco label) is shown.
                    icon = 0;
                }
            }
        }
        ShowSnack(sb.toString(), subtitle, icon);
    }

    /**
     * Used for every Sunday: no hours line, the launcher icon and the Sunday text as action label.
     */
    public void PrepareSnack_Holiday(Date showday){

        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEEE", Locale.ITALIAN);


        String subtitle = getString(R.string.trash_sunday_txt);
        int icon = R.mipmap.ic_launcher;

        ShowSnack(simpleDateFormat.format(showday).toUpperCase(), subtitle, icon);
    }

    /**
     * Required by OnMonthChangedListener; changing months needs no work here.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }

    /**
     * Draws one dark white dot of radius 10, 14 px left of the cell's centre and 10 px below the
     * text bottom.
     */
    public class mCustomWhiteSpan implements LineBackgroundSpan {
        /**
         * The colour is resolved through getActivity() when the span is built, so instances must
         * be created while the fragment is attached, as decorate() does.
         */
        private final int color = getActivity().getResources().getColor(R.color.basket_white_dark);

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            // A resolved colour of 0 leaves the paint's current colour in place.
            if (color != 0) {
                paint.setColor(color);
            }
            // For left=0 and right=100 the centre is 50 and the dot sits at x=36. A right-offset
            // span puts its dot at x=64, leaving an 8 px gap between the two radius-10 circles.
            canvas.drawCircle((left+right) / 2 -14, bottom + 10, 10, paint);
            // The paint is the one used for the day label, so its colour is restored after
            // drawing.
            paint.setColor(oldColor);
        }
    }

    /**
     * Brown dot on the left side, the partner of the right-side green, yellow-recover and
     * white-recover spans.
     */
    public class mCustomBrownSpan implements LineBackgroundSpan {
        private final int color = getActivity().getResources().getColor(R.color.basket_brown);

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            canvas.drawCircle((left+right) / 2 -14, bottom + 10, 10, paint);
            paint.setColor(oldColor);
        }
    }

    /**
     * Green dot 14 px right of centre, paired with mCustomBrownSpan on the left.
     */
    public class mCustomGreenSpan implements LineBackgroundSpan {
        private final int color = getActivity().getResources().getColor(R.color.basket_green);

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            canvas.drawCircle((left+right) / 2 +14, bottom + 10, 10, paint);
            paint.setColor(oldColor);
        }
    }

    /**
     * Blue dot on the right side, using the same geometry as mCustomGreenSpan.
     */
    public class mCustomBlueSpan implements LineBackgroundSpan {
        private final int color = getActivity().getResources().getColor(R.color.basket_blue);

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            canvas.drawCircle((left+right) / 2 +14, bottom + 10, 10, paint);
            paint.setColor(oldColor);
        }
    }

    /**
     * Yellow dot on the left side, paired with mCustomBrownRecoverSpan on the right.
     */
    public class mCustomYellowSpan implements LineBackgroundSpan {
        private final int color = getActivity().getResources().getColor(R.color.basket_yellow);

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            canvas.drawCircle((left+right) / 2 -14, bottom + 10, 10, paint);
            paint.setColor(oldColor);
        }
    }

    /**
     * Yellow dot on the right side, so it can sit beside the left-side mCustomBrownSpan.
     */
    public class mCustomYellowRecoverSpan implements LineBackgroundSpan {
        private final int color = getActivity().getResources().getColor(R.color.basket_yellow);

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            canvas.drawCircle((left+right) / 2 +14, bottom + 10, 10, paint);
            paint.setColor(oldColor);
        }
    }

    /**
     * Dark white dot on the right side, paired with mCustomBrownSpan on the left.
     */
    public class mCustomWhiteRecoverSpan implements LineBackgroundSpan {
        private final int color = getActivity().getResources().getColor(R.color.basket_white_dark);

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            canvas.drawCircle((left+right) / 2 +14, bottom + 10, 10, paint);
            paint.setColor(oldColor);
        }
    }

    /**
     * Brown dot on the right side, used when the left slot holds white or yellow.
     */
    public class mCustomBrownRecoverSpan implements LineBackgroundSpan {
        private final int color = getActivity().getResources().getColor(R.color.basket_brown);

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            canvas.drawCircle((left+right) / 2 +14, bottom + 10, 10, paint);
            paint.setColor(oldColor);
        }
    }

}
