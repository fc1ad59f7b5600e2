/*
 * Shows a summary of a booked garage service, read from the "garageServices" argument, and submits
 * that booking to the server. onCreateView formats the booked day, date and a two-hour time
 * window, fills in the garage name and an address, and wires up the buttons. The send button calls
 * sendRequest directly. The pay path runs getPricesAndGoPay, then PaymentActivity, then
 * onActivityResult, which calls sendRequest only on RESULT_OK. The mPayment fields carry the
 * chosen price from the price list into the payment intent. A successful submit reveals a
 * confirmation panel whose OK button empties the back stack.
 */
package com.talvitix.chevrolet.fragments.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.activities.PaymentActivity;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.models.Price;
import com.talvitix.chevrolet.models.PriceList;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.IconFromAppData;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SingletonGson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ThanksFragment extends BaseFragment {

	Context mContext;

	RelativeLayout mCallReceivedRelativeLayout;
	RelativeLayout mIdeaReceivedOkRelativeLayout;

	RelativeLayout sendRelativeLayout;



	/**
	 * Booking data shared by every method here; it is read in onCreateView and dereferenced later
	 * without null checks.
	 */
	GarageServices mGarageServices;

	RelativeLayout mBackRelativeLayout;
	RelativeLayout mNext;


	TextView addressTextView;
	TextView atStreetTextView;
	TextView garageNameTextView;
	TextView thanksTextView;
	TextView dayTextView;
	TextView dateTextView;
	TextView hoursTextView;
	TextView callSentTextView;

	TextView fyiTextView;

	RelativeLayout needPaymentReceivedRelativeLayout;
	RelativeLayout goToPayRelativeLayout;
	RelativeLayout cancelPayRelativeLayout;


	ImageManager imageManager;


	/**
	 * Filled by getPricesAndGoPay from the matching price entry and copied into the
	 * PaymentActivity intent extras.
	 */
	String mPaymentId;
	String mPaymentName;
	String mPaymentDescription;
	Float mPaymentPrice;
	int mPaymentType;

	/**
	 * Lets onActivityResult tell the payment result apart from any other activity result delivered
	 * to this fragment.
	 */
	private static final int PAYMENT_REQUEST_CODE = 100;

	private PriceList mPriceList;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.carcare_thanks, container, false);
		// The arguments must hold a Parcelable under "garageServices"; the date, address and
		// submit code all depend on it.
		mGarageServices = getArguments().getParcelable("garageServices");



		// getDay reads its strings through mContext, so it works only after this assignment.
		mContext = getActivity();

		imageManager = ImageManager.getInstance();

		mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backRelativeLayout);
		mBackRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops only this screen and returns to the previous step of the booking.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		sendRelativeLayout = (RelativeLayout) findViewById(R.id.sendRelativeLayout);
		sendRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard(rootView);
				sendRequest();
			}
		});
		

		dayTextView = (TextView) findViewById(R.id.dayTextView);
		dateTextView= (TextView) findViewById(R.id.dateTextView);
		hoursTextView= (TextView) findViewById(R.id.hoursTextView);

		try {
			// If parsing fails, all three date fields keep their layout text; the garage name and
			// address below are still filled because they sit outside the try.
			Date bookedDate = DateUtils.getDateFromISODate(mGarageServices.mDate);

			// Date.getDay returns 0 for Sunday through 6 for Saturday, which is the range getDay
			// maps.
			dayTextView.setText(getDay(bookedDate.getDay()));
			dateTextView.setText(DateUtils.getDisplayDate(bookedDate));


			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Calendar calc = Calendar.getInstance();
			calc.setTime(bookedDate);
			// The window is always two hours long. A booking at 09:30 shows "09:30-11:30"; one at
			// 23:00 shows "23:00-01:00", because only hour and minute are printed.
			calc.add(Calendar.HOUR_OF_DAY, 2);

			hoursTextView.setText(sdf.format(bookedDate) + "-" + sdf.format(calc.getTime()));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		atStreetTextView = (TextView) findViewById(R.id.atStreetTextView);
		garageNameTextView = (TextView) findViewById(R.id.garageNameTextView);
		garageNameTextView.setText(mGarageServices.mGarageName);
		// With delivery, the customer's own street, number and city are shown; otherwise the
		// garage's address is shown.
		if (mGarageServices.mIsNeedDelivery)
		{
			addressTextView.setText(mGarageServices.mStreet + " " + mGarageServices.mStreetNumber + " - " + mGarageServices.mCity);
		}
		else
		{
			addressTextView.setText(mGarageServices.mGarageAddress);
		}

		mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
		callSentTextView = (TextView) findViewById(R.id.callSentTextView);

		mIdeaReceivedOkRelativeLayout= (RelativeLayout) findViewById(R.id.ideaReceivedOkRelativeLayout);
		mIdeaReceivedOkRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIdeaReceivedOkRelativeLayout.setVisibility(View.GONE);
				// Clears the whole back stack
				getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});


		needPaymentReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.needPaymentReceivedRelativeLayout);
		goToPayRelativeLayout = (RelativeLayout) findViewById(R.id.goToPayRelativeLayout);
		cancelPayRelativeLayout = (RelativeLayout) findViewById(R.id.cancelPayRelativeLayout);


		goToPayRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The prompt is hidden before the network call, so it is not shown again after a
				// failed price lookup.
				needPaymentReceivedRelativeLayout.setVisibility(View.GONE);
				getPricesAndGoPay();
			}
		});

		cancelPayRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				needPaymentReceivedRelativeLayout.setVisibility(View.GONE);
			}
		});

		fyiTextView = (TextView) findViewById(R.id.fyiTextView);
		return rootView;
	}

	/**
	 * Shows a loading dialog, fetches the price list and looks for the entry that matches the care
	 * type. It then launches PaymentActivity for a result. A server error and a missing entry both
	 * end in the same alert dialog.
	 */
	private void getPricesAndGoPay() {
		displayDialog(R.string.loading);
		ServerManager.getInstance().getPriceList(new HttpCallback() {

			@Override
			public void callback(int errorCode, String errorString, String output) {
				hideDialog();
				if (errorCode == Constants.ServerCodes.SUCCESS)
				{
					// Parsed into a field, so the list outlives this callback.
					mPriceList = SingletonGson.getInstance().fromJson(output, PriceList.class);

					boolean foundPrice = false;

					for (int i = 0; i < mPriceList.PriceList.size(); i++)
					{

						Price price = mPriceList.PriceList.get(i);
						// Care type 165 selects price id 11 and any other care type selects id 10;
						// both also require Type 2. The break keeps the first match. For example,
						// with care type 165 and entries {id 10, Type 2} and {id 11, Type 2}, the
						// second entry is chosen.
						if (mGarageServices.mCareType == 165)
						{
							if (price.id == 11 && price.Type == 2)
							{
								foundPrice = true;
								mPaymentId = Integer.toString(price.id);
								mPaymentName = price.Name;
								mPaymentDescription = price.Description;
								mPaymentPrice = price.Price;
								mPaymentType = price.Type;
								break;
							}
						}
						else
						{
							if (price.id == 10 && price.Type == 2)
							{
								foundPrice = true;
								mPaymentId = Integer.toString(price.id);
								mPaymentName = price.Name;
								mPaymentDescription = price.Description;
								mPaymentPrice = price.Price;
								mPaymentType = price.Type;
								break;
							}
						}
					}
					// When nothing matches, only the alert appears and no payment is started.
					if (!foundPrice)
					{
						DialogHelper.getInstance().showAlertDialog("מצטערים, ארעה תקלה.\n" +
								"נא לנסות שוב מאוחר יותר");
					}
					else
					{
						Intent gatewayIntent = new Intent(getActivity(), PaymentActivity.class);
						gatewayIntent.putExtra("id", mPaymentId);
						gatewayIntent.putExtra("name", mPaymentName);
						gatewayIntent.putExtra("description", mPaymentDescription);
						// The price is stored as a Float extra and the type as an int, so
						// PaymentActivity has to read them under these keys with these types.
						gatewayIntent.putExtra("price", mPaymentPrice);
						gatewayIntent.putExtra("type", mPaymentType);
						// Started from the fragment, so the result comes back to this fragment's
						// onActivityResult with PAYMENT_REQUEST_CODE.
						startActivityForResult(gatewayIntent, PAYMENT_REQUEST_CODE);
					}
				}
				else
				{
					DialogHelper.getInstance().showAlertDialog("מצטערים, ארעה תקלה.\n" +
							"נא לנסות שוב מאוחר יותר");
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Other request codes and any non-OK result are ignored; nothing is sent and the user
		// stays on this screen.
		if(requestCode == PAYMENT_REQUEST_CODE){
			if(resultCode == Activity.RESULT_OK) {
				sendRequest();
			}
		}
	}

	/**
	 * Both branches pass the same booking fields to careCallback. The only difference is the
	 * attachment argument: an array of id/note pairs when ids exist, and null otherwise.
	 */
	private void sendRequest() {

		displayDialog(R.string.loading);

		if (mGarageServices.mAppIdArray != null && mGarageServices.mAppIdArray.length > 0)
		{
			// mAppNoteArray is indexed in step with mAppIdArray, so it must be at least as long;
			// the i-th id is paired with the i-th note.
			IconFromAppData[] array = new IconFromAppData[mGarageServices.mAppIdArray.length];
			for (int i = 0; i < mGarageServices.mAppIdArray.length; i++)
			{
				array[i] = new IconFromAppData(mGarageServices.mAppIdArray[i], mGarageServices.mAppNoteArray[i]);
			}
			ServerManager.getInstance().careCallback(mGarageServices.mCareType, mGarageServices.mGarageId, mGarageServices.mKilometer, mGarageServices.mIsNeedDelivery, mGarageServices.mNote, mGarageServices.mDate, false, mGarageServices.mAddress, mGarageServices.mAddressComment, mGarageServices.mCity, mGarageServices.mStreet, mGarageServices.mStreetNumber, mGarageServices.mWipers, mGarageServices.mLights, mGarageServices.mBrakes, mGarageServices.mAc, mGarageServices.mBrakes, getCurrentAddress(), getCurrentLocationLatLong(), mGarageServices.mWipersComment, mGarageServices.mLightsComment, mGarageServices.mBrakesComment, mGarageServices.mAcComment, "", mGarageServices.mCityID,
					false,
					array,
					mGarageServices.mOtherComment, new HttpCallback() {

						@Override
						public void callback(int errorCode, String errorString, String serverOutput) {

							hideDialog();

							if (errorCode == Constants.ServerCodes.SUCCESS)
							{
								try{
									// The confirmation panel is shown before the local image files
									// are deleted, so a failed delete can't hide it.
									mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
									imageManager.deleteAllFiles();
								} catch (Exception e){

								}
							}
							else
							{
								// On any non-success code the local image files are left in place,
								// because deleteAllFiles runs only on success.
								displayErrorDialog();
							}
						}
					});
		}
		else
		{
			// With no ids, null is sent in place of the attachment array.
			ServerManager.getInstance().careCallback(mGarageServices.mCareType, mGarageServices.mGarageId, mGarageServices.mKilometer, mGarageServices.mIsNeedDelivery, mGarageServices.mNote, mGarageServices.mDate, false, mGarageServices.mAddress, mGarageServices.mAddressComment, mGarageServices.mCity, mGarageServices.mStreet, mGarageServices.mStreetNumber, mGarageServices.mWipers, mGarageServices.mLights, mGarageServices.mBrakes, mGarageServices.mAc, mGarageServices.mBrakes, getCurrentAddress(), getCurrentLocationLatLong(), mGarageServices.mWipersComment, mGarageServices.mLightsComment, mGarageServices.mBrakesComment, mGarageServices.mAcComment, "", mGarageServices.mCityID,
					false,
					null,
					mGarageServices.mOtherComment, new HttpCallback() {

						@Override
						public void callback(int errorCode, String errorString, String serverOutput) {

							hideDialog();
							if (errorCode == Constants.ServerCodes.SUCCESS)
							{
								try {
									mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
									imageManager.deleteAllFiles();
								} catch (Exception e){

								}
							}
							else
							{
								displayErrorDialog();
							}

						}
					});
		}
	}

	@Override
	public void setHeaderTitle(String text) {

	}

	/**
	 * Returns the "at day" string, a space and the weekday name. A value outside 0–6 returns only
	 * the prefix and the trailing space.
	 */
	private String getDay(int day)
	{
		String dayString = mContext.getString(R.string.at_day) + " ";
		switch (day) {
		case 0:
			dayString += mContext.getString(R.string.sunday);
			break;
		case 1:
			dayString += mContext.getString(R.string.monday);
			break;
		case 2:
			dayString += mContext.getString(R.string.tuesday);
			break;
		case 3:
			dayString += mContext.getString(R.string.wednesday);
			break;
		case 4:
			dayString += mContext.getString(R.string.thursday);
			break;
		case 5:
			dayString += mContext.getString(R.string.friday);
			break;
		case 6:
			dayString += mContext.getString(R.string.saturday);
			break;
		}
		return dayString;
	}


	@Override
	public boolean back() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
