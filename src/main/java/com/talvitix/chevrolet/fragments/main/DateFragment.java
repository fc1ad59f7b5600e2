/*
 * Lets the user choose a care appointment slot from a calendar limited to the open days and a
 * single-choice list of hours for the tapped day. onCreateView reads "ticketId" and "city_id",
 * wires the views and calls getCareOpenDays. On success, getCareOpenDays reads the CareDays kept
 * by the application and bounds the calendar from the first to the last open day. A day tap runs
 * showHours, which fills mHours and clears mSelectedDate; an hour tap sets mSelectedDate to that
 * hour's from value. Next requires an hour: with a ticket id it calls changeTicketDate, and
 * otherwise it forwards the arguments with "date" added.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.CareDate;
import com.talvitix.chevrolet.objects.CareDays;
import com.talvitix.chevrolet.objects.CareHour;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.Calendar.CalendarView;
import com.talvitix.chevrolet.views.Calendar.EventDay;
import com.talvitix.chevrolet.views.Calendar.listeners.OnDayClickListener;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Picks a care day and hour from the open days of the city in "city_id" (CareOpenDays, kept by
 * the application as CareDays). With a "ticketId" the ticket's date is changed; otherwise the
 * incoming care arguments go on with the chosen hour under "date" to the replacement car screen.
 */
public class DateFragment extends BaseFragment {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mNext;
    ListView mHoursListView;
    CalendarView mCalendarView;
    Context mContext;

    /**
     * Set only in the getCareOpenDays success callback, and taken from the application rather than
     * from the callback's data string.
     */
    CareDays mCareDays;
    /**
     * Hours of the day last tapped, in list order, so a list position indexes straight into it; it
     * is empty until a day that has hours is tapped.
     */
    CareHour[] mHours = new CareHour[0];
    /**
     * The from value of the chosen hour; it is null whenever no hour is picked, and the next
     * button checks it before doing anything.
     */
    String mSelectedDate;

    /**
     * Null for a new booking, which sends next to the replacement car screen instead of a ticket
     * update.
     */
    String mTicketId;
    String mCityId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_date, container, false);
        mContext = getActivity();

        mTicketId = getArguments().getString("ticketId");
        mCityId = getArguments().getString("city_id");

        mBackRelativeLayout = findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNext = findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedDate == null) {
                    Toast.makeText(getActivity(), R.string.fill_date, Toast.LENGTH_SHORT).show();
                } else if (mTicketId != null) {
                    changeTicketDate();
                } else {
                    // Copying the arguments keeps the earlier care choices, such as "care_type"
                    // and "city_id", next to the new "date".
                    Bundle bundle = new Bundle(getArguments());
                    bundle.putString("date", mSelectedDate);
                    displayFragment(Constants.FragmentTypes.REPLACEMENT_CAR, bundle);
                }
            }
        });

        mHoursListView = findViewById(R.id.hoursListView);
        mHoursListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mHoursListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int itemPosition, long itemId) {
                // Positions match mHours because showHours builds the adapter's texts from it in
                // the same order.
                mSelectedDate = mHours[itemPosition].from;
            }
        });

        mCalendarView = findViewById(R.id.calendarView);
        mCalendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                // The first ten characters of an ISO string in the form yyyy-MM-ddTHH:mm:ss are
                // its date part, which is what showHours matches against.
                showHours(DateUtils.getISODate(eventDay.getCalendar().getTime()).substring(0, 10));
            }
        });

        getCareOpenDays();

        return rootView;
    }

    /**
     * Lists the hours of the day (the "yyyy-MM-dd" prefix of CareDate.day); a day with none
     * lists nothing. Any earlier hour choice is dropped.
     */
    private void showHours(String day) {
        // Cleared first so that an hour picked on an earlier day cannot be sent while this day's
        // list is showing.
        mSelectedDate = null;
        mHours = new CareHour[0];
        for (CareDate date : mCareDays.days) {
            // Matching is by prefix, so a CareDate.day that carries a time after the date still
            // matches; the first matching entry wins.
            if (date.day.startsWith(day)) {
                mHours = date.hours;
                break;
            }
        }
        String[] texts = new String[mHours.length];
        for (int i = 0; i < mHours.length; i++) {
            // An hour whose from value does not parse is shown raw instead of being dropped, which
            // keeps texts aligned with mHours.
            try {
                texts[i] = DateUtils.getDisplayedHourFromISODate(mHours[i].from);
            } catch (ParseException e) {
                texts[i] = mHours[i].from;
            }
        }
        // clearChoices drops the checked row of the old list, so no row shows as selected while
        // mSelectedDate is null.
        mHoursListView.clearChoices();
        mHoursListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, texts));
    }

    private void getCareOpenDays() {
        displayDialog(R.string.loading);
        // The default car's licence number for the request comes from the init response stored in
        // SharedData under "initData".
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

        ServerManager.getInstance().getCareOpenDays(initResponse.getDefaultCar().licenceNumber, mCityId, new HttpCallback() {
            @Override
            public void callback(int status, String message, String data) {
                hideDialog();
                if (status == Constants.ServerCodes.SUCCESS) {
                    mCareDays = ((CarLeasingApplication) getActivity().getApplication()).getCareDaysResponse();
                    // An empty list of days ends here, before any bounds are set or initCalendar
                    // is called.
                    if (mCareDays.days.length == 0) {
                        displayErrorDialog(getString(R.string.no_open_days));
                        return;
                    }
                    try {
                        Calendar min = Calendar.getInstance();
                        // The lower bound is the first open day at midnight, so the bound is the
                        // start of that day even if its entry carries a later time; the upper
                        // bound uses the last entry's day exactly as given.
                        min.setTime(DateUtils.getDateFromISODate(mCareDays.days[0].day.substring(0, 10) + "T00:00:00"));
                        Calendar max = Calendar.getInstance();
                        max.setTime(DateUtils.getDateFromISODate(mCareDays.days[mCareDays.days.length - 1].day));
                        mCalendarView.setMinimumDate(min);
                        mCalendarView.setMaximumDate(max);
                        mCalendarView.initCalendar();
                    } catch (ParseException e) {
                        displayErrorDialog();
                    }
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    private void changeTicketDate() {
        displayDialog(R.string.loading);
        // mTicketId is parsed as an int, and the slot sent is the chosen hour's from value.
        ServerManager.getInstance().TicketUpdate(Integer.parseInt(mTicketId), mSelectedDate, new HttpCallback() {
            @Override
            public void callback(int status, String message, String data) {
                hideDialog();
                if (status == Constants.ServerCodes.SUCCESS) {
                    Toast.makeText(getActivity(), R.string.care_date_changed, Toast.LENGTH_SHORT).show();
                    // On success this path goes back to the previous screen instead of moving
                    // forward as a new booking does.
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
