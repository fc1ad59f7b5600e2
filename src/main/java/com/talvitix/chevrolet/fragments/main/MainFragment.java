/*
 * Builds the home menu, where each report button opens another fragment, or a separate activity
 * for crash reports. The SOS button toggles an overlay with three mutually exclusive reason
 * buttons. While the overlay shows, the other seven menu buttons are dimmed and disabled, location
 * is forced on, and a no-GPS check runs. gpsEnabled and the location button's icon are kept in
 * step by both the location button and the SOS toggle. back() closes an open overlay before
 * anything else, and setDisabledButtons runs on every resume and after each SOS toggle.
 */
package com.talvitix.chevrolet.fragments.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.CrashReportActivity;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.utils.Constants;

public class MainFragment extends BaseFragment 
{
	/**
	 * Tracks whether address/location use is on. It starts true, is flipped by the gps button, and
	 * is forced true whenever the SOS overlay opens.
	 */
	boolean gpsEnabled = true;

	TextView accident, servicecall, updateDetails, gps, sos;
	TextView reportEvent, reportHazard, managerReport, attendanceReport;	

	// sos views
	RelativeLayout sosTopview;
	RelativeLayout sosBottomView;
	TextView sosBurntCar;
	TextView sosBrokenCar;
	TextView sosNoGas;
	TextView sendSoS;

	/**
	 * Label text of the chosen SOS reason. initsosViews sets it to the broken-car string, and it
	 * then takes the label of whichever reason is tapped.
	 */
	String sosReason;

	int lastSosReason;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{

		rootView = inflater.inflate(R.layout.main_fragment, container, false);

	
			accident = (TextView) findViewById(R.id.crash_report);
			reportHazard = (TextView) findViewById(R.id.report_hazard);
			reportEvent = (TextView) findViewById(R.id.report_event);
			managerReport = (TextView) findViewById(R.id.manager_report);
			attendanceReport = (TextView) findViewById(R.id.attendance_report);

			attendanceReport.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					displayFragment(Constants.FragmentTypes.CLOCK_REPORT);

				}
			});          

			managerReport.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					displayFragment(Constants.FragmentTypes.MANAGER_REPORT);

				}
			});

			reportEvent.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					displayFragment(Constants.FragmentTypes.REPORT_EVENT);

				}
			});

			reportHazard.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					displayFragment(Constants.FragmentTypes.HAZARD_REPORT);

				}
			});

			accident.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					getActivity().startActivity(new Intent(getActivity(), CrashReportActivity.class));
				}
			});


			servicecall = (TextView) findViewById(R.id.open_call);
			servicecall.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					displayFragment(Constants.FragmentTypes.SERVICE_CALL);

				}
			});


			sos = (TextView) findViewById(R.id.sos_report);
			sos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeSosDisplayedState();
				}
			});


			updateDetails = (TextView) findViewById(R.id.update_info);
			updateDetails.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View v) 
				{
					displayFragment(Constants.FragmentTypes.PERSONAL_DETAILS);

				}
			});

			gps = (TextView) findViewById(R.id.enable_gps);
			gps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap flips gpsEnabled and changeAddressEnabled together and swaps the
					// icon. Only turning location back on runs the no-GPS check.
					if (gpsEnabled) {
						changeAddressEnabled(false);
						gpsEnabled= false;
						gps.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_location, 0);
					} else {
						changeAddressEnabled(true);
						checkAndDisplayNoGPSDialog();
						gpsEnabled= true;
						gps.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_location_on, 0);
					}
				}
			});

			sendSoS = (TextView) findViewById(R.id.send_sos_button);
			sendSoS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});


			// Both SOS layouts must be found before any toggle, because changeSosDisplayedState
			// reads sosTopview's visibility to choose a direction.
			sosTopview = (RelativeLayout) findViewById(R.id.sos_floating_view);
			sosBottomView = (RelativeLayout) findViewById(R.id.bottom_layout);
			initsosViews();

		return rootView;
	}

	private void setDisabledButtons() {
		UserManager.getExistingUser();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setDisabledButtons();
	}

	private void initsosViews()
	{
		sosBurntCar = (TextView) findViewById(R.id.burnt_car);
		sosBrokenCar = (TextView) findViewById(R.id.broken_car);
		sosNoGas = (TextView) findViewById(R.id.out_of_gas);

		sosBurntCar.setOnClickListener(sosCheckBoxClick);
		sosBrokenCar.setOnClickListener(sosCheckBoxClick);
		sosNoGas.setOnClickListener(sosCheckBoxClick);

		sosReason = getString(R.string.broken_car);
	}

	private View.OnClickListener sosCheckBoxClick= new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Exactly one of the three segments gets its "_on" background: burnt car is the middle
			// segment, broken car the right, and out of gas the left.
			switch (v.getId()) {
			case R.id.burnt_car:
				sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle_on);
				sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right);
				sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left);
				break;
			case R.id.out_of_gas:
				sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle);
				sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right);
				sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left_on);
				break;
			case R.id.broken_car:
				sosBurntCar.setBackgroundResource(R.drawable.btn_segmented_middle);
				sosBrokenCar.setBackgroundResource(R.drawable.btn_segmented_right_on);
				sosNoGas.setBackgroundResource(R.drawable.btn_segmented_left);
				break;
			}
			// The reason is taken from the tapped view's label rather than its id, so it follows
			// whatever text the layout shows.
			sosReason=((TextView) v).getText().toString();
			
		}
	};

	@SuppressLint("NewApi")
	private void changeSosDisplayedState()
	{
		// The direction comes from the overlay's current state. GONE means this call opens it,
		// while VISIBLE or INVISIBLE means it closes.
		boolean willShowSos = sosTopview.getVisibility() == View.GONE;

		if (willShowSos)
		{
			// Opening SOS forces location on, setting gpsEnabled and the icon exactly as the gps
			// button's "on" branch does.
			changeAddressEnabled(true);
			gpsEnabled = true;
			gps.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_location_on, 0);
			sosTopview.setVisibility(View.VISIBLE);
			sosBottomView.setVisibility(View.VISIBLE);
			// View.setAlpha exists only from API 11 (Honeycomb), hence this check and the NewApi
			// suppression. On older devices the buttons are disabled but not dimmed.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				accident.setAlpha(0.6f);
				servicecall.setAlpha(0.6f);
				updateDetails.setAlpha(0.6f);
				reportEvent.setAlpha(0.6f);
				reportHazard.setAlpha(0.6f);
				managerReport.setAlpha(0.6f);
				attendanceReport.setAlpha(0.6f);	
			}
			checkAndDisplayNoGPSDialog();
		}
		else
		{
			sosTopview.setVisibility(View.GONE);
			sosBottomView.setVisibility(View.GONE);
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				accident.setAlpha(1);
				servicecall.setAlpha(1);
				updateDetails.setAlpha(1);
				reportEvent.setAlpha(1);
				reportHazard.setAlpha(1);
				managerReport.setAlpha(1);
				attendanceReport.setAlpha(1);				
			}
		}

		// All seven menu buttons share one flag, so they are disabled exactly while the overlay
		// shows. The sos and gps buttons stay enabled, so the overlay can still be closed.
		accident.setEnabled(!willShowSos);
		servicecall.setEnabled(!willShowSos);
		updateDetails.setEnabled(!willShowSos);
		reportEvent.setEnabled(!willShowSos);
		reportHazard.setEnabled(!willShowSos);
		managerReport.setEnabled(!willShowSos);
		attendanceReport.setEnabled(!willShowSos);

		if (willShowSos)
		{
			// The open state is marked on the SOS button itself with a yellow background and the
			// "_on" icon. Closing restores the selector versions.
			sos.setBackgroundResource(R.color.yellow);
			sos.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_icon4_on, 0, 0);
		}
		else
		{
			sos.setBackgroundResource(R.drawable.white_selector);
			sos.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_icon4_selector, 0, 0);
		}
		setDisabledButtons();


	}

	@Override
	public boolean back() {

		// An open SOS overlay absorbs the back press, closing it and returning true. Otherwise
		// false is returned, so the press passes on.
		if (sosTopview.getVisibility() == View.VISIBLE)
		{
			changeSosDisplayedState();
			return true;
		}
		else
			return false;
	}

	@Override
	public void setHeaderTitle(String title) 
	{
		// need to override this method

	}

}
