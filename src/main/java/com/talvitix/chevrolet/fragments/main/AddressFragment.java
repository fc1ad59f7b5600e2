/*
 * Collects a service address (city, street, street number and an optional comment) for a car-care
 * request and passes it to the next booking step. The GarageServices object arrives in the
 * fragment arguments. When Next is pressed the address fields are written into it, and it is
 * passed on in a new bundle under the same key. Tapping the location button only puts the button
 * into a searching state and sets mIsSearchLocation. onAddressChanged, called through
 * LocationListenerFragment, fills the fields from the found address and returns the button to its
 * idle state.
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
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.LocationListenerFragment;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.FontAwesomeTextView;

public class AddressFragment extends BaseFragment implements LocationListenerFragment {
	Context mContext;
	EditText mAddressCommentEditText;
	EditText mCityNameEditText;
	EditText mStreetNameEditText;
	EditText mStreetNumNameEditText;
	RelativeLayout mNext;
	RelativeLayout mBackRelativeLayout;
	GarageServices mGarageServices;
	ProgressBar mFindLocationProgressBar;
	RelativeLayout mFindLocationRelativeLayout;
	int[] mAppIdArray;
	String[] mAppNoteArray;
	TextView mTrackLoctionTextView;
	FontAwesomeTextView mCompassTextView;
	TextView descriptionTextView;
	TextView serviceCallTextView;
	ImageManager imageManager;
	String mCityId;
	String mCityName;
	String mAddress = "";
	String mAddressComment;
	/**
	 * True from a tap on the location button until the next onAddressChanged call; it keeps
	 * repeated taps from restarting the searching state.
	 */
	boolean mIsSearchLocation = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.carcare_address, container, false);
		// This same GarageServices instance is later filled with the address and forwarded, so the
		// arguments must hold it under this key.
		mGarageServices = getArguments().getParcelable("garageServices");
		mContext = getActivity();
		imageManager = ImageManager.getInstance();
		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		mAddressCommentEditText = (EditText) findViewById(R.id.addressCommentEditText);
		mNext = (RelativeLayout) findViewById(R.id.nextButton);
		mNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// City, street and number must all be non-empty; the comment field is optional.
				// For example, street "Main", number "12" and city "Springfield" give mAddress
				// "Main 12 Springfield".
				if (mCityNameEditText.getText().toString().length() != 0
						&& mStreetNameEditText.getText().toString().length() != 0
						&& mStreetNumNameEditText.getText().toString().length() != 0) {
					mAddress = mStreetNameEditText.getText().toString();
					mAddress += " ";
					mAddress += mStreetNumNameEditText.getText().toString();
					mAddress += " ";
					mAddress += mCityNameEditText.getText().toString();
					// The keyboard is hidden before the next fragment is shown.
					hideKeyboard();
					Bundle bundle = new Bundle();
					mGarageServices.mAddress = mAddress;
					mGarageServices.mCity = mCityNameEditText.getText().toString();
					mGarageServices.mStreet = mStreetNameEditText.getText().toString();
					mGarageServices.mStreetNumber = mStreetNumNameEditText.getText().toString();
					mGarageServices.mAddressComment = mAddressCommentEditText.getText().toString();
					bundle.putParcelable("garageServices", mGarageServices);
					// Care type 150 goes to fragment 64, every other type to fragment 63
					if (mGarageServices.mCareType == 150) {
						displayFragment(Constants.FragmentTypes.CARE_PRICE_OFFER, bundle);
					} else {
						displayFragment(Constants.FragmentTypes.CARE_DATE, bundle);
					}
				} else {
					// Shown when any required field is empty; nothing is written into
					// mGarageServices in that case.
					Toast.makeText(getActivity(), R.string.fill_address, Toast.LENGTH_SHORT).show();
				}
			}
		});
		mCityNameEditText = (EditText) findViewById(R.id.cityNameEditText);
		mCityNameEditText.setText(mCityName);
		mStreetNameEditText = (EditText) findViewById(R.id.streetNameEditText);
		mStreetNumNameEditText = (EditText) findViewById(R.id.streetNumNameEditText);
		mFindLocationProgressBar = (ProgressBar) findViewById(R.id.findLocationProgressBar);
		mTrackLoctionTextView = (TextView) findViewById(R.id.trackLoctionTextView);
		mCompassTextView = (FontAwesomeTextView) findViewById(R.id.compassTextView);
		mFindLocationRelativeLayout = (RelativeLayout) findViewById(R.id.findLocationButton);
		mFindLocationRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps while a search is already in progress are ignored.
				if (mIsSearchLocation) {
					return;
				}
				mIsSearchLocation = true;
				changeAddressEnabled(true);
				mTrackLoctionTextView.setText(R.string.searching_location);
				mCompassTextView.setVisibility(View.GONE);
				mFindLocationProgressBar.setVisibility(View.VISIBLE);
			}
		});
		InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
		return rootView;
	}

	@Override
	public void onAddressChanged(Address addressChanged) {
		// A null address still ends the search: the fields keep what was typed, but the button
		// goes back to its idle text, compass icon and hidden progress bar.
		if (addressChanged != null) {
			mCityNameEditText.setText(addressChanged.city);
			mStreetNameEditText.setText(addressChanged.street);
			mStreetNumNameEditText.setText(addressChanged.number);
		}
		mIsSearchLocation = false;
		mTrackLoctionTextView.setText(R.string.click_for_location);
		mCompassTextView.setVisibility(View.VISIBLE);
		mFindLocationProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void hideKeyboard() {
		// All the fields share one window, so the city field's window token is enough to close the
		// keyboard, whichever field has focus.
		InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mCityNameEditText.getWindowToken(), 0);
	}

	@Override
	public boolean back() {
		return false;
	}

	@Override
	public void setHeaderTitle(String string) {
	}
}
