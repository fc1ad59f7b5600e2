/*
 * Lets the user pick a day and an hour for a garage booking, and passes the choice on in the
 * GarageServices object it received as the "garageServices" argument. onResume runs
 * getCareOpenDays, which fetches the garage's open dates, stores them in mCareDateArray and limits
 * the calendar to the span from the first entry to the last. A day click searches that array for
 * the matching day and fills the hour list. The hour adapter reports a pick back through
 * hourSelected, which sets mIsHourSelect and mSelectedDateStr. Next proceeds only once an hour is
 * chosen: it writes that hour into mDate and opens the details screen.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.CareHoursAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.CareDate;
import com.talvitix.chevrolet.objects.CareDays;
import com.talvitix.chevrolet.objects.CareHour;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;
import com.talvitix.chevrolet.views.Calendar.CalendarView;
import com.talvitix.chevrolet.views.Calendar.EventDay;
import com.talvitix.chevrolet.views.Calendar.listeners.OnDayClickListener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class CareDateFragment extends BaseFragment {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout mNext;
    ListView mHoursListView;
    Context mContext;
    CalendarView mCalendarView;
    CareDateFragment mCareDateFragment;
    Date mSelectedDate;
    CareDays mCareDays;
    GarageServices mGarageServices;
    CareDate[] mCareDateArray;
    CareHoursAdapter mCareHoursAdapter;
    /**
     * Gates the Next button. hourSelected sets it and every day click resets it, so an hour chosen
     * for one day never carries over to another day.
     */
    boolean mIsHourSelect = false;
    /**
     * Holds the start time of the chosen hour (CareHour.from). This value, not mSelectedDate,
     * becomes the booking date.
     */
    String mSelectedDateStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_date, container, false);
        mContext = getActivity();
        // Kept so the anonymous listeners below can hand the fragment itself to CareHoursAdapter,
        // because inside them "this" refers to the listener.
        mCareDateFragment = this;
        mGarageServices = getArguments().getParcelable("garageServices");

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNext = (RelativeLayout) findViewById(R.id.nextButton);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsHourSelect == false) {
                    Toast.makeText(getActivity(), R.string.fill_date, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    // move data on next screen
                    mGarageServices.mDate = mSelectedDateStr;

                    bundle.putParcelable("garageServices", mGarageServices);
                    displayFragment(Constants.FragmentTypes.CARE_DETAILS, bundle);
                }
            }
        });

        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mCalendarView.setOnDayClickListener(new OnDayClickListener() {

            @Override
            public void onDayClick(EventDay eventDay) {
                mIsHourSelect = false;
                mSelectedDate = eventDay.getCalendar().getTime();
                // The first ten characters of the ISO string are the date part (YYYY-MM-DD).
                // startsWith compares that part with each CareDate.day, so the time in day is
                // ignored.
                String selectedDate = DateUtils.getISODate(mSelectedDate).substring(0, 10);

                // set adapter
                boolean isFound = false;
                // Relies on mCareDateArray having been filled by the server callback. The first
                // entry whose day matches wins and the loop stops.
                for (int i = 0; i < mCareDateArray.length; i++) {
                    if (mCareDateArray[i].day.startsWith(selectedDate)) {
                        mCareHoursAdapter = new CareHoursAdapter(mContext, R.layout.open_hour_item, mCareDateArray[i].hours, mCareDateFragment);
                        mHoursListView.setAdapter(mCareHoursAdapter);
                        mCareHoursAdapter.notifyDataSetChanged();
                        isFound = true;
                        break;
                    }
                }

                // A day without an entry still gets a fresh adapter over zero hours, so the
                // previous day's hours do not stay on screen and cannot be picked.
                if (isFound == false) { // empty hours
                    CareHour[] emptyHours = new CareHour[0];
                    mCareHoursAdapter = new CareHoursAdapter(mContext, R.layout.open_hour_item, emptyHours, mCareDateFragment);
                    mHoursListView.setAdapter(mCareHoursAdapter);
                    mCareHoursAdapter.notifyDataSetChanged();
                }

            }

        });

        mHoursListView = (ListView) findViewById(R.id.hoursListView);
        mHoursListView.setClickable(true);
        mHoursListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int itemPosition, long itemId) {

            }
        });

        return rootView;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public void onResume() {
        // Open dates are fetched again on every resume, including a return from the details
        // screen, so the calendar range is rebuilt from fresh data each time.
        super.onResume();

        // set open date
        getCareOpenDays();
    }

    private void getCareOpenDays() {
        // The callback hides this dialog before it checks the status, so the dialog closes on
        // success and on failure alike.
        DialogHelper.getInstance().showProgressDialog();

        // get licence number by default car
        InitResponse initResponse = SharedData.getInstance().getObject("initData",InitResponse.class);
        String licenceNumber = initResponse.getDefaultCar().licenceNumber;

        // mGarageId is a string. A value that is not a plain integer makes parseInt throw
        // NumberFormatException before any request is sent.
        int garageId = Integer.parseInt(mGarageServices.mGarageId);

        ServerManager.getInstance().getCareOpenDates(garageId, new HttpCallback() {
            @Override
            public void callback(int status, String message, String data) {
                DialogHelper.getInstance().hideDialog();

                // Any status other than SUCCESS leaves mCareDateArray as it was and shows the
                // generic error dialog.
                if (status == Constants.ServerCodes.SUCCESS) {
                    // parse data
                    mCareDateArray = SingletonGson.getInstance().fromJson(data, CareDate[].class);
                    // No open days leaves nothing to pick: the calendar stays empty.
                    if (mCareDateArray.length == 0) {
                        displayErrorDialog(getString(R.string.no_open_days));
                        return;
                    }
                    CustomLogger.log("CareDateArray day = " + mCareDateArray[0].day);

                    // get dates
                    String startDateStr = mCareDateArray[0].day;
                    // Only an exact "T08:00:00" time is rewritten, which moves the minimum date to
                    // midnight of that day: "…T08:00:00" becomes "…T00:00:00". Any other time is
                    // left as it is.
                    startDateStr = startDateStr.replaceFirst("T08:00:00", "T00:00:00");
                    try {
                        Calendar min = Calendar.getInstance();
                        min.setTime(DateUtils.getDateFromISODate(startDateStr));

                        // The last entry sets the maximum, so the array is read as ordered by day.
                        // With a single entry, min and max fall on the same day.
                        String endDateStr = mCareDateArray[mCareDateArray.length - 1].day;
                        Calendar max = Calendar.getInstance();
                        max.setTime(DateUtils.getDateFromISODate(endDateStr));

                        mCalendarView.setMinimumDate(min);
                        mCalendarView.setMaximumDate(max);
                        // initCalendar runs after both limits are set, so the calendar is built
                        // with the new range.
                        mCalendarView.initCalendar();

                    } catch (ParseException e) {
                        // A date that cannot be parsed is only logged. No error is shown, and the
                        // calendar keeps whatever range it had before.
                        CustomLogger.log("Error - can't parse dates");
                    }
                } else {
                    displayErrorDialog();
                }
            }
        });

    }



    /**
     * Each CareHoursAdapter is built with this fragment as its last argument. A new pick simply
     * overwrites mSelectedDateStr and leaves Next enabled.
     */
    public void hourSelected(CareHour item) {
        mIsHourSelect = true;
        mSelectedDateStr = item.from;
    }
}
