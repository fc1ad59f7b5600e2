/*
 * Shows five attendance buttons (entrance, exit and three kinds of absence) and sends the chosen
 * report to the server. Absence buttons first ask for confirmation in an AlertDialog. Every report
 * then goes through sendReport, which shows a loading dialog and calls
 * ServerManager.attendanceReport. A successful absence report stores today's day code in shared
 * preferences under last_absence_date. enableButtons reads that value when the screen is created
 * and after each successful report, and uses it to grey out and disable the buttons for the rest
 * of that day.
 */
package com.talvitix.chevrolet.fragments.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.MainActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;

import java.util.Calendar;

public class AttendanceReportFragment extends BaseFragment implements View.OnClickListener {

	TextView entrance;
	TextView exit;
	TextView reserveDutyAbsnece;
	TextView sickAbsence;
	TextView dayOffAbsence;
	SharedData sharedData;
	Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.attendance_report, container, false);
		ViewTreeObserver vto = rootView.getViewTreeObserver();

		try {
			// Switches the activity's action bar to the attendance layout; any exception here,
			// such as a failed cast, is swallowed so the view is still returned.
			mActivity = (MainActivity) getActivity();
			if(mActivity!=null){
				((MainActivity)mActivity).displayAttendanceReportActionbar();	
			}
		} catch (Exception e) {
		}

		// The root height is only known after layout, so sizing waits for the first global layout,
		// and the listener then removes itself so it runs once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				setHeight(rootView.getHeight());
				// removeGlobalOnLayoutListener is the older name used below Jelly Bean;
				// removeOnGlobalLayoutListener exists only from Jelly Bean on.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		// sharedData must be set before enableButtons runs, because it reads the stored absence
		// day.
		sharedData=SharedData.getInstance();
		entrance = (TextView) findViewById(R.id.entrance);
		entrance.setOnClickListener(this);
		exit = (TextView) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		reserveDutyAbsnece = (TextView) findViewById(R.id.reserve_duty_absence);
		reserveDutyAbsnece.setOnClickListener(this);
		sickAbsence = (TextView) findViewById(R.id.sick_absence);
		sickAbsence.setOnClickListener(this);
		dayOffAbsence = (TextView) findViewById(R.id.day_off_absence);
		dayOffAbsence.setOnClickListener(this);
		enableButtons();
		return rootView;
	}

	@Override
	public void setHeaderTitle(String string) {
	}

	private void setHeight(int height) {
		// Each of the five views is given a quarter of the root height; a 1200 px root gives 300
		// px per view.
		int sectionHeight = height / 4;
		setSingleViewHeight(entrance, sectionHeight);
		setSingleViewHeight(exit, sectionHeight);
		setSingleViewHeight(reserveDutyAbsnece, sectionHeight);
		setSingleViewHeight(sickAbsence, sectionHeight);
		setSingleViewHeight(dayOffAbsence, sectionHeight);
	}

	private void setSingleViewHeight(View v, int height) {
		// Each view's layout params are cast to RelativeLayout.LayoutParams. The params are set
		// back on the view so the new height takes effect.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
		layoutParams.height = height;
		v.setLayoutParams(layoutParams);
	}

	@SuppressLint("NewApi")
	private void enableButtons() {

		// Buttons stay disabled for the rest of the day an absence was reported on
		int lastAbsenceDay=sharedData.getPrefInt("last_absence_date", 0);
		// The day is kept as year * 1000 + day of the year, which is never 0. A stored 0 therefore
		// means no absence has been recorded.
		Calendar now=Calendar.getInstance();
		// On the 45th day of a year this gives year * 1000 + 45, the same value sendReport stores
		// on that day.
		int today=now.get(Calendar.YEAR)*1000+now.get(Calendar.DAY_OF_YEAR);
		// A match disables all five buttons, switches the three absence icons to the off drawable
		// and greys the background.
		if (lastAbsenceDay!=0 && lastAbsenceDay==today){
			rootView.setBackgroundColor(mActivity.getResources().getColor(android.R.color.darker_gray));
			dayOffAbsence.setEnabled(false);
			dayOffAbsence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence_off, 0, 0);

			sickAbsence.setEnabled(false);
			sickAbsence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence_off, 0, 0);

			reserveDutyAbsnece.setEnabled(false);
			reserveDutyAbsnece.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence_off, 0, 0);
			
			entrance.setEnabled(false);

			exit.setEnabled(false);
			
			// setAlpha exists only from Honeycomb on, so older devices get only the disabled state
			// and icons.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				dayOffAbsence.setAlpha(0.6f);
				sickAbsence.setAlpha(0.6f);
				reserveDutyAbsnece.setAlpha(0.6f);
				entrance.setAlpha(0.6f);
				exit.setAlpha(0.6f);
			}
			
		}else{
			// Otherwise every button is re-enabled with normal icons, a white background and full
			// opacity, which undoes an earlier disabled state.
			rootView.setBackgroundColor(mActivity.getResources().getColor(android.R.color.white));
			dayOffAbsence.setEnabled(true);
			dayOffAbsence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence, 0, 0);

			sickAbsence.setEnabled(true);
			sickAbsence.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence, 0, 0);

			reserveDutyAbsnece.setEnabled(true);
			entrance.setEnabled(true);

			exit.setEnabled(true);

			reserveDutyAbsnece.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.absence, 0, 0);
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				dayOffAbsence.setAlpha(1);
				sickAbsence.setAlpha(1);
				reserveDutyAbsnece.setAlpha(1);
				entrance.setAlpha(1);
				exit.setAlpha(1);
			}
			
		}

	}

	// Report codes: 1 entrance, 2 exit, 3 sick, 4 day off, 5 reserve duty
	@Override
	public void onClick(View v) {
		// Entrance and exit are sent at once; the three absence kinds go through a confirmation
		// dialog first.
		switch (v.getId()) {
		case R.id.entrance:
			sendReport(Constants.AbsenceCodes.ENTRANCE);
			break;
		case R.id.exit:
			sendReport(Constants.AbsenceCodes.EXIT);
			break;
		case R.id.reserve_duty_absence:
			sendReportValidate(Constants.AbsenceCodes.RESERVE_DUTY_ABSENCE);
			break;
		case R.id.sick_absence:
			sendReportValidate(Constants.AbsenceCodes.SICK_ABSENCE);
			break;
		case R.id.day_off_absence:
			sendReportValidate(Constants.AbsenceCodes.DAY_OFF_ABSENCE);
			break;
		}

	}

	private void sendReportValidate(final int absenceCode) {
		// Picks the dialog title for the absence kind; any other code falls back to the generic
		// absence title.
		int titleDialog = 0;
		switch (absenceCode) {
		case Constants.AbsenceCodes.SICK_ABSENCE:
			titleDialog = R.string.attendance_report_sick_absence;
			break;
		case Constants.AbsenceCodes.DAY_OFF_ABSENCE:
			titleDialog = R.string.attendance_report_day_off_absence;
			break;
		case Constants.AbsenceCodes.RESERVE_DUTY_ABSENCE:
			titleDialog = R.string.attendance_report_reserve_duty_absence;
			break;
		default:
			titleDialog = R.string.attendance_report_absence;
			break;
		}

		// Only the Yes button sends the report; No just closes the dialog.
		new AlertDialog.Builder(getActivity()).setTitle(titleDialog)
				.setMessage(R.string.attendance_report_absence_really)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendReport(absenceCode);
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	private void sendReport(final int absenceCode) {
		// The loading dialog is hidden in the callback before the result is checked, on success
		// and on failure alike.
		displayDialog(R.string.loading);

		ServerManager.getInstance().attendanceReport(getCurrentAddress(), absenceCode, new HttpCallback() {

			@Override
			public void callback(int error, String message, String response) {
				hideDialog();
				if (error == Constants.ServerCodes.SUCCESS) {
					// Only the three absence codes record the day, so entrance and exit reports
					// never lock the buttons.
					if (absenceCode == Constants.AbsenceCodes.SICK_ABSENCE || absenceCode == Constants.AbsenceCodes.RESERVE_DUTY_ABSENCE
							|| absenceCode == Constants.AbsenceCodes.DAY_OFF_ABSENCE){
						Calendar calendar=Calendar.getInstance();
						int today=calendar.get(Calendar.YEAR)*1000+calendar.get(Calendar.DAY_OF_YEAR);
						sharedData.setPrefInt("last_absence_date", today);
					}
						// Re-reads the stored day so the buttons show a just-recorded absence at
						// once.
						enableButtons();
					try{
					// If showing the success alert fails, the exception is swallowed so the rest
					// of the success path still runs.
					DialogHelper.getInstance().showAlertDialog(R.string.attendance_report_success_alert);
					}catch(Exception e){}
					// Leaves the screen after success only while the fragment is visible and still
					// attached to an activity.
					if (isVisible()) {
						Activity activity=getActivity();
						if(activity!=null){
							activity.onBackPressed();
						}
					}
				} else {
					// Any server code other than success shows the error dialog, and no day is
					// stored.
					displayErrorDialog();
				}
			}
		});
	}

	@Override

	public boolean back() {

		return false;
	}

}
