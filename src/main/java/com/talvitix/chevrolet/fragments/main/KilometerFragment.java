/*
 * Collects a kilometre reading for a car-care request, sends it with the default car's id to the
 * server, and routes the parsed care items to the next screen. The GarageServices parcel taken
 * from the arguments gets the typed reading written into it. It is then bundled with the server's
 * CareKmObject list for a screen picked by its care type. Both the back button and back() hide the
 * keyboard first, and the back button also pops the back stack.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.CareKmObject;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;

import java.util.ArrayList;

public class KilometerFragment extends BaseFragment{

	EditText mKilometerEditText;
	String mKilometer, mOtherComment;
	int mAppIdArray[];
	String mAppNoteArray[];
	Context mContext;
	RelativeLayout mBackRelativeLayout;
	RelativeLayout mCheckingRelativeLayout;
	TextView mPleaseWaitTextView;
	ProgressBar mWaitProgressBar;
	GarageServices mGarageServices;
	private RelativeLayout mNext;
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.carcare_kilometer, container, false);
		mContext = getActivity();
		// The arguments must carry a "garageServices" parcel, because the success handler writes
		// the reading into this object and forwards it.
		mGarageServices = getArguments().getParcelable("garageServices");
		
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		mKilometerEditText = (EditText) findViewById(R.id.kilometerEditText);
		mKilometerEditText.requestFocus();

		// The keyboard is opened for whichever view has focus. If the activity has no focused view
		// yet, a fresh View is used so showSoftInput still gets a target.
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);

		View view = getActivity().getCurrentFocus();
		if (view == null) view = new View(mContext);
		imm.showSoftInput(view, 0, null);
		
	    mCheckingRelativeLayout = (RelativeLayout) findViewById(R.id.checkingRelativeLayout);
	    mPleaseWaitTextView = (TextView) findViewById(R.id.pleaseWaitTextView);
	    mWaitProgressBar = (ProgressBar) findViewById(R.id.waitProgressBar);
	    
	    mNext = (RelativeLayout) findViewById(R.id.nextButton);
	    mNext.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View v) {
				
				mKilometer=mKilometerEditText.getText().toString();
				// An empty field only shows a toast, and no request is sent.
				if (mKilometer.length()==0)
					Toast.makeText(getActivity(), R.string.fill_kilometer, Toast.LENGTH_SHORT).show();
				else
				{
					hideKeyboard();
					displayDialog(R.string.loading);
					
					// The car id comes from the default car of the cached "initData" InitResponse.
					// It is held as a string, so it is parsed to int alongside the reading.
					String carId=SharedData.getInstance().getObject("initData", InitResponse.class).getDefaultCar().Id;
					ServerManager.getInstance().getKm(Integer.parseInt(mKilometer), Integer.parseInt(carId), new HttpCallback()
					{

						@Override
						public void callback(int responseCode, String message, String result) {
							// The dialog is closed before the response code is checked, so it goes
							// away on success and on failure alike.
							hideDialog();
							if (responseCode == Constants.ServerCodes.SUCCESS)
							{
								// The JSON array is parsed into CareKmObject[] and copied into an
								// ArrayList, the type Bundle.putParcelableArrayList takes.
								CareKmObject [] object=SingletonGson.getInstance().fromJson(result, CareKmObject[].class);
								ArrayList<CareKmObject> array=new ArrayList<CareKmObject>();
								for (int i=0;i<object.length;i++)
									array.add(object[i]);
								
								// The reading is stored on GarageServices before it is bundled, so
								// the next screen receives it.
								mGarageServices.mKilometer=mKilometer;
								
								Bundle data=new Bundle();
								data.putParcelable("garageServices", mGarageServices);
								data.putParcelableArrayList("care_treatment_array", array);
								
								// Care type 150 opens the periodic screen, 155 and 170 open the
								// "other" screen, and any other value goes straight to garage
								// selection. For example, type 160 lands on CARE_SELECT_GARAGE.
								if (mGarageServices.mCareType==150)
									displayFragment(Constants.FragmentTypes.CARE_PERIODIC, data);
								else if (mGarageServices.mCareType==155 || mGarageServices.mCareType==170)
									displayFragment(Constants.FragmentTypes.CARE_OTHER, data);
								else
									displayFragment(Constants.FragmentTypes.CARE_SELECT_GARAGE, data);
							}
							else
							{
								displayErrorDialog();
							}
						}
					});
				}
				
			}
	    	
	    });

	    return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

	}
	
	
	@Override
	public boolean back() {
		// Hides the keyboard and returns false, so the back press is left to the caller.
		hideKeyboard();
		return false;
	}

	@Override
	public void setHeaderTitle(String title) {
		//need to override this method
		
	}
	
	//Entitled path
	
	private void showIsEntitled()
	{
		mWaitProgressBar.setVisibility(View.GONE);
		mPleaseWaitTextView.setText(getActivity().getString(R.string.entitled_treatment));
		mCheckingRelativeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
				Bundle data = new Bundle();
				data.putString("kilometer", mKilometer);
				displayFragment(Constants.FragmentTypes.DATE, data);				
			}

		});
	}
	
	/**
	 * Called before loading and on both back paths, so the keyboard never stays over the dialog or
	 * the previous screen.
	 */
	private void hideKeyboard() {   
	    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

	    inputManager.hideSoftInputFromWindow(mKilometerEditText.getWindowToken(), 0);
	}
}
