/*
 * Shows the trips recorded on one day for the default car in a list. It opens on today's date and
 * lets the user pick an earlier day. Each date change, whether at creation or from the nested
 * picker dialog, calls updateDayAndDate to refresh the header and then getRoute to request that
 * day's trips from the server. The response callback parses the JSON into LocationData entries and
 * drops back-to-back repeated points. It keeps only trips that still have at least two points,
 * stores them in mLocationDataArray and calls updateUI, which shows either the list or the
 * empty-state layout.
 */
package com.talvitix.chevrolet.fragments.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.TripAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.LocationData;
import com.talvitix.chevrolet.objects.LocationDetails;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DrivesLogFragment extends BaseFragment {

    RelativeLayout mBackRelativeLayout;
    RelativeLayout dateButton;
    private RecyclerView mDrivesRecyclerView;
    TextView dayTextView;
    TextView dateTextView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private Context mContext;
    /**
     * Trips kept after filtering. A new list is built on each successful response, and updateUI
     * reads it to choose between the list and the empty state.
     */
    private List<LocationData> mLocationDataArray;
    /**
     * Empty-state view, shown instead of the list when no trip survives filtering.
     */
    LinearLayout mNoTripLinearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.drives_log, container, false);
        mContext = getActivity();

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen by popping the previous back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        dateButton = (RelativeLayout) findViewById(R.id.dateButton);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });

        mDrivesRecyclerView = (RecyclerView) findViewById(R.id.drivesRecyclerView);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_drive_log));
        mDrivesRecyclerView.addItemDecoration(itemDecorator);
        mNoTripLinearLayout = (LinearLayout) findViewById(R.id.noTripLinearLayout);

        dayTextView = (TextView) findViewById(R.id.dayTextView);
        dateTextView = (TextView) findViewById(R.id.dateTextView);

        // The screen opens on today. Calendar.MONTH is zero-based, so January arrives as 0, which
        // matches the month the date picker delivers later; both paths therefore pass the same
        // form to updateDayAndDate and getRoute.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        updateDayAndDate(year, month, day, calendar.get(Calendar.DAY_OF_WEEK));
        getRoute(year, month, day);


        return rootView;
    }

    /**
     * weekOfDay is a Calendar.DAY_OF_WEEK value, from 1 for Sunday to 7 for Saturday; any other
     * value leaves the day label unchanged, while the date label is still rewritten. month stays
     * zero-based as Calendar gives it.
     */
    private void updateDayAndDate(int year, int month, int day, int weekOfDay) {
        switch (weekOfDay) {
            case Calendar.SUNDAY:
                dayTextView.setText(R.string.sunday);
                break;
            case Calendar.MONDAY:
                dayTextView.setText(R.string.monday);
                break;
            case Calendar.TUESDAY:
                dayTextView.setText(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayTextView.setText(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                dayTextView.setText(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                dayTextView.setText(R.string.friday);
                break;
            case Calendar.SATURDAY:
                dayTextView.setText(R.string.saturday_only);
                break;
        }
        dateTextView.setText(DateUtils.getDateString( day, month, year));
    }

    /**
     * Until the response arrives, the list on screen stays as it was. A non-success status leaves
     * mLocationDataArray and the visible list untouched and only shows the error dialog.
     */
    private void getRoute(int year, int month, int day) {
        Log.v("DrivesLogFragment", "year = " + year + "  month = " + month + "  day = " + day);
        // The layout manager is replaced on every call, so each date change installs a fresh
        // LinearLayoutManager.
        mDrivesRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mDrivesRecyclerView.setLayoutManager(mLayoutManager);
        DialogHelper.getInstance().showProgressDialog();
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        // The car id is stored as a string preference and is parsed to an int for the request.
        String defCarId = SharedData.getInstance().getPrefString("default_car_id", "");
        // Builds the request date from the same zero-based month the header uses, with the two
        // leading arguments fixed at 0.
        String strDate = DateUtils.getDateString(0, 0, day, month, year);
        ServerManager.getInstance().getIturanDrive(Integer.parseInt(defCarId), strDate, new HttpCallback() {
            @Override
            public void callback(int status, String error, String json) {
                hideDialog();
                switch (status) {
                    case Constants.ServerCodes.SUCCESS:
                        DialogHelper.getInstance().hideDialog();
                        LocationData[] mLocationData = SingletonGson.getInstance().fromJson(json, LocationData[].class);
                        CustomLogger.log("mLocationData size = " + mLocationData.length);

                        mLocationDataArray = new ArrayList<>();

                        for (int i = 0; i < mLocationData.length; i++) {
                            // Each trip's comparison starts from (0,0), so its first point is kept
                            // unless it lies exactly at 0,0.
                            LocationDetails previousLocationDetails = new LocationDetails();
                            previousLocationDetails.lat = 0;
                            previousLocationDetails.lon = 0;
                            List<LocationDetails> mLocationDetailsList = new ArrayList<>();

                            // Skip points that repeat the previous position
                            for (int j = 0; j < mLocationData[i].details.length; j++) {

                                if (previousLocationDetails.lat != mLocationData[i].details[j].lat || previousLocationDetails.lon != mLocationData[i].details[j].lon) {
                                    mLocationDetailsList.add(mLocationData[i].details[j]);
                                }

                                // The tracker moves to the raw point whether or not it was kept,
                                // so only consecutive repeats are removed: A, A, B, A becomes A,
                                // B, A.
                                previousLocationDetails = mLocationData[i].details[j];
                            }

                            // A trip reduced to zero or one point is dropped; for example, A, A, A
                            // collapses to A and the trip is omitted. A kept trip has its details
                            // array replaced by the filtered points.
                            if (mLocationDetailsList.size() > 1) {
                                mLocationData[i].details = new LocationDetails[mLocationDetailsList.size()];
                                for (int h = 0; h < mLocationDetailsList.size(); h++) {
                                    mLocationData[i].details[h] = mLocationDetailsList.get(h);
                                }
                                mLocationDataArray.add(mLocationData[i]);
                            }
                        }
                        // If the server returned an empty array, or every trip was dropped, the
                        // list is empty here and updateUI shows the empty state.
                        updateUI();
                        break;
                    default:
                        displayErrorDialog();
                        break;
                }
            }
        });
    }

    private void updateUI() {
        if (mLocationDataArray.size() == 0) {
            mNoTripLinearLayout.setVisibility(View.VISIBLE);
            mDrivesRecyclerView.setVisibility(View.GONE);
            return;
        }
        mNoTripLinearLayout.setVisibility(View.GONE);
        mDrivesRecyclerView.setVisibility(View.VISIBLE);
        // A new adapter is created on every update, so the list shows the data of the latest
        // requested day.
        mDrivesRecyclerView.setAdapter(new TripAdapter(mContext, this.mLocationDataArray));
    }

    private void openDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        // Setting this fragment as the target lets the dialog call updateDayAndDate and getRoute
        // on this instance once a date is chosen.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String text) {

    }

    /**
     * Date picker dialog that hands the chosen date back to its target DrivesLogFragment. It must
     * be shown through openDatePicker, so that the target is set and the cast in onDateSet
     * succeeds. The picker always opens on today, not on the day last chosen.
     */
    public static class DatePickerFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it

            DatePickerDialog datePickerDialog =new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    DrivesLogFragment targetFragment = (DrivesLogFragment) getTargetFragment();
                    // This Calendar is built only to read the picked date's day of week. Its
                    // time-of-day fields keep the current time and do not change that result.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    targetFragment.updateDayAndDate(year, month, day, calendar.get(Calendar.DAY_OF_WEEK));
                    targetFragment.getRoute(year, month, day);
                }
            }, year, month, day);

            // Caps selection at the current moment, so days after today cannot be picked.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            return datePickerDialog;
        }
    }
}
