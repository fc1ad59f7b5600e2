/*
 * Builds every row and cell in code rather than from a layout: a header row, a week-day row and
 * six week rows of TextViews added in order. showMonth redraws all 42 reused cells from two pieces
 * of state, shownMonth and selectedDay. The arrows step shownMonth in place, and a day tap stores
 * selectedDay and redraws. The bounds must be set before initCalendar, because it copies the
 * minimum into shownMonth and draws the first month; until then shownMonth is null.
 */
package com.talvitix.chevrolet.views.Calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.views.Calendar.listeners.OnDayClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar: a title with buttons to the previous and next month, the week days (from
 * Sunday) and a grid of six weeks. It stays empty until initCalendar, which shows the month of
 * the minimum date. Only days from the minimum date to the maximum date (each a day at its
 * midnight, compared with both bounds) can be tapped; the tapped day is marked and handed to the
 * OnDayClickListener.
 */
public class CalendarView extends LinearLayout {

    /**
     * Six rows of seven give 42 cells, enough for any month: a 31-day month starting on Saturday
     * fills 6 + 31 = 37.
     */
    private static final int DAYS_IN_WEEK = 7;
    private static final int WEEKS = 6;

    private final TextView previousTextView;
    private final TextView titleTextView;
    private final TextView nextTextView;
    private final TextView[] dayTextViews = new TextView[WEEKS * DAYS_IN_WEEK];
    /**
     * "LLLL" is the stand-alone month name, so the title reads as a month name followed by the
     * year.
     */
    private final SimpleDateFormat titleFormat = new SimpleDateFormat("LLLL yyyy", new Locale("he"));

    private Calendar minimumDate;
    private Calendar maximumDate;
    /**
     * After each showMonth this holds the first of the shown month; the arrows change it in place.
     */
    private Calendar shownMonth;
    /**
     * A day at midnight, compared with equals against each grid day; initCalendar clears it.
     */
    private Calendar selectedDay;
    private OnDayClickListener onDayClickListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int dayHeight = getResources().getDimensionPixelSize(R.dimen.calendar_day_height);

        LinearLayout header = newRow();
        previousTextView = newCell(header, dayHeight);
        previousTextView.setText(R.string.calendar_previous_month);
        previousTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonth(-1);
            }
        });
        titleTextView = newCell(header, dayHeight);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        ((LayoutParams) titleTextView.getLayoutParams()).weight = 3;
        nextTextView = newCell(header, dayHeight);
        nextTextView.setText(R.string.calendar_next_month);
        nextTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonth(1);
            }
        });

        LinearLayout weekDays = newRow();
        // The grid puts Sunday in its first column, so the entries line up with the days only if
        // the array starts on Sunday.
        for (String name : getResources().getStringArray(R.array.calendar_week_days)) {
            newCell(weekDays, dayHeight).setText(name);
        }

        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = newRow();
            for (int day = 0; day < DAYS_IN_WEEK; day++) {
                dayTextViews[week * DAYS_IN_WEEK + day] = newCell(row, dayHeight);
            }
        }
        // The arrows stay hidden until showMonth sets their visibility, since a tap before
        // initCalendar would reach showMonth with no shownMonth.
        previousTextView.setVisibility(INVISIBLE);
        nextTextView.setVisibility(INVISIBLE);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        onDayClickListener = listener;
    }

    public void setMinimumDate(Calendar minimumDate) {
        this.minimumDate = minimumDate;
    }

    public void setMaximumDate(Calendar maximumDate) {
        this.maximumDate = maximumDate;
    }

    /**
     * Shows the month of the minimum date (today's month without one), with no day marked.
     */
    public void initCalendar() {
        shownMonth = Calendar.getInstance();
        if (minimumDate != null) {
            // This copies the minimum's millis, so later in-place changes to shownMonth leave
            // minimumDate untouched.
            shownMonth.setTimeInMillis(minimumDate.getTimeInMillis());
        }
        selectedDay = null;
        showMonth(0);
    }

    private void showMonth(int monthsAhead) {
        // Moving to day 1 first makes DAY_OF_WEEK below the weekday the month starts on.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        shownMonth.add(Calendar.MONTH, monthsAhead);
        titleTextView.setText(titleFormat.format(shownMonth.getTime()));
        // For example, a minimum in March 1990 has index 23882; showing April (23883) reveals the
        // back arrow, and showing March hides it.
        previousTextView.setVisibility(minimumDate == null || monthIndex(minimumDate) < monthIndex(shownMonth) ? VISIBLE : INVISIBLE);
        nextTextView.setVisibility(maximumDate == null || monthIndex(maximumDate) > monthIndex(shownMonth) ? VISIBLE : INVISIBLE);

        // Counts the blank leading cells: SUNDAY is 1, so a month starting on Wednesday (4) leaves
        // 3 blanks.
        int firstCell = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int daysInMonth = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayTextViews.length; i++) {
            TextView dayTextView = dayTextViews[i];
            // With 3 blanks, cell 3 gives day 1; cells before day 1 or past the month's last day
            // stay empty.
            int dayOfMonth = i - firstCell + 1;
            // The same views serve every month, so each cell loses its old mark and tap handler
            // before it is drawn again.
            dayTextView.setBackgroundColor(Color.TRANSPARENT);
            dayTextView.setOnClickListener(null);
            if (dayOfMonth < 1 || dayOfMonth > daysInMonth) {
                dayTextView.setText("");
                continue;
            }
            final Calendar day = Calendar.getInstance();
            // Clearing drops the current time, so the day sits at midnight. With a minimum of 5
            // March 10:00, that makes 5 March before the minimum and not tappable, while a maximum
            // of 9 March 10:00 leaves 9 March tappable.
            day.clear();
            day.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), dayOfMonth);
            dayTextView.setText(String.valueOf(dayOfMonth));
            boolean selectable = (minimumDate == null || !day.before(minimumDate))
                    && (maximumDate == null || !day.after(maximumDate));
            if (!selectable) {
                dayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.calendar_day_disabled));
            } else if (day.equals(selectedDay)) {
                dayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.calendar_day_selected_text));
                dayTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.calendar_day_selected));
            } else {
                dayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.calendar_day_text));
            }
            if (selectable) {
                dayTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedDay = day;
                        // Redrawing the same month (0 months ahead) moves the mark to the tapped
                        // day.
                        showMonth(0);
                        if (onDayClickListener != null) {
                            // The listener gets a clone, so changing it cannot move selectedDay.
                            onDayClickListener.onDayClick(new EventDay((Calendar) day.clone()));
                        }
                    }
                });
            }
        }
    }

    private static int monthIndex(Calendar calendar) {
        // Counts months from year 0, so months compare across years: December 1989 is 23879 and
        // January 1990 is 23880.
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(LinearLayout row, int height) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(ContextCompat.getColor(getContext(), R.color.calendar_day_text));
        // Zero width with weight 1 shares the row's width equally among its cells.
        row.addView(cell, new LayoutParams(0, height, 1));
        return cell;
    }
}
