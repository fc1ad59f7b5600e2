/*
 * Lists the garages that can serve one care request and lets the user pick one or phone it.
 * onCreateView takes the request from the "garageServices" argument, finds the service type with
 * id "11" in the cached init data and fills the city spinner with that type's cities. search()
 * then asks the server for providers by city name, type id and current location, and keeps only
 * those whose flag matches the request's care type. The fragment is handed to the list adapter;
 * garageSelected writes the chosen garage into the same GarageServices and opens the next screen.
 * dialGarage may stop to ask for the call permission and is re-entered through
 * onRequestCallPermissions.
 */
package com.talvitix.chevrolet.fragments.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.GarageSelectAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.PermissionInterface;
import com.talvitix.chevrolet.models.City;
import com.talvitix.chevrolet.models.ServiceProviderTypeWithCity;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.ServiceProvider;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.MySpinner;

import java.util.ArrayList;
import java.util.List;

public class CareGarageSelect extends BaseFragment implements View.OnClickListener, PermissionInterface {

    RelativeLayout mainBannerRelativeLayout, mBackButton;
    TextView mCityTextView, mRsltNumTextView;
    ListView mListView;
    MySpinner mCitiesSpinner;
    ImageView bannerImageView;

    Context mContext;

    /**
     * Reference to this fragment, so the anonymous callback in search() can hand the fragment
     * itself, not the callback, to the adapter.
     */
    CareGarageSelect mCareGarageSelect;

    /**
     * City name sent to the server. It starts empty in onCreateView, so the first search sends an
     * empty name; each spinner choice replaces it.
     */
    String mCity;

    private List<City> mCities;

    ArrayAdapter<City> mCitiesAdapter;

    City mSelectedCity = null;

    /**
     * The request built by earlier screens. garageSelected writes the garage fields into this same
     * object before passing it on.
     */
    GarageServices mGarageServices;

    /**
     * Only the filtered providers shown in the list. dialGarage indexes into this list, so an
     * index refers to a row here, not to the full server result.
     */
    List<ServiceProvider> mServiceProviders;
    GarageSelectAdapter mGarageSelectAdapter;
    RelativeLayout mCitiesRelativeLayout;

    private List<ServiceProviderTypeWithCity> mServiceProviderTypes;
    ServiceProviderTypeWithCity mSelectedType = null;


    private static final int PHONE_CALL_PERMISSION_REQUEST = 50;
    /**
     * Kept so the call can be retried once the permission answer arrives; it is -1 until
     * dialGarage first runs.
     */
    int mGarageIndexForCall = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_garage_select, container, false);
        
        mContext = getActivity();

        mCareGarageSelect = this;

        // The arguments must hold "garageServices"; nothing here checks for null arguments.
        mGarageServices = getArguments().getParcelable("garageServices");
        mCity = "";

        mRsltNumTextView = findViewById(R.id.rsltNumTextView);

        mListView = findViewById(R.id.providersListView);

        mBackButton = findViewById(R.id.backButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        // The init data must already be stored in SharedData under "initData"; the next line reads
        // its type list without a null check.
        InitResponse initData = SharedData.getInstance().getObject("initData", InitResponse.class);
        mServiceProviderTypes = initData.serviceTypeWithCity;

        // Takes the first type whose id equals "11". If none matches, mSelectedType stays null, the
        // city spinner is left without an adapter or listener and no search runs.
        for (int i = 0; i < mServiceProviderTypes.size(); i++) {
            if (mServiceProviderTypes.get(i).id.compareTo("11") == 0) {
                mSelectedType = mServiceProviderTypes.get(i);
                break;
            }
        }

        mCityTextView = findViewById(R.id.cityTextView);

        mCitiesSpinner = findViewById(R.id.citiesSpinner);
        mCitiesRelativeLayout = findViewById(R.id.citiesRelativeLayout);

        if (mSelectedType!=null) {
            mCities = mSelectedType.serviceProvidersTireShop_city;

            mCitiesRelativeLayout.setOnClickListener(spinnersClickListener);

            mCitiesAdapter = new ArrayAdapter<City>(getActivity(), android.R.layout.simple_dropdown_item_1line, mCities);
            mCitiesSpinner.setAdapter(mCitiesAdapter);

            // The spinner is put on its first city before the listener is attached. mSelectedCity
            // is cleared just below and mCity stays empty until a city is picked.
            mCitiesSpinner.setSelection(0, false);
            mCitiesSpinner.setOnItemSelectedEvenIfUnchangedListener(cityItemSelected);
            mSelectedCity = null;
        }
        // search() reads mSelectedType.id, so it runs only when a type was found above.
        if (mSelectedType != null) {
            search();
        } else {
            DialogHelper.getInstance().showAlertDialog(getString(R.string.no_results_found));
        }
        return rootView;
    }

    /**
     * Shows a progress dialog and sends one search. On success it rebuilds mServiceProviders and
     * the list; on failure it shows the server's error text.
     */
    private void search() {

        DialogHelper.getInstance().showProgressDialog();

        // Needs mSelectedType to be non-null; onCreateView calls this only after a type was found.
        ServerManager.getInstance().searchNavigate(mCity, mSelectedType.id, getCurrentLocationLatLong(), new HttpCallback() {

            @Override
            public void callback(int errorCode, String errorDesc, String response) {
                if (errorCode==Constants.ServerCodes.SUCCESS){

                    DialogHelper.getInstance().hideDialog();

                    // The providers are read from the application object's
                    // getSearchNavigateResponse(); the response string passed to this callback is
                    // not used here.
                    CarLeasingApplication app = (CarLeasingApplication) getActivity().getApplication();
                    mServiceProviders = new ArrayList<>();

                    // Care type 150 keeps CareCenter providers, 165 Test, 155 Malfunction, 160
                    // Accessories, 175 WinterCheck and 170 BodyShop; any other care type keeps
                    // none. The chain tests the care type first, so each provider is added at most
                    // once. Example: care type 165 with three providers, one of them with Test
                    // set, gives a list of one.
                    for (int i=0;i<app.getSearchNavigateResponse().tblServiceProvidersTireShop.size() ;i++){
                        if (mGarageServices.mCareType == 150 && app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i).CareCenter){
                            mServiceProviders.add(app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i));
                        }
                        else if (mGarageServices.mCareType == 165 && app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i).Test){
                            mServiceProviders.add(app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i));
                        }
                        else if (mGarageServices.mCareType == 155 && app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i).Malfunction){
                            mServiceProviders.add(app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i));
                        }
                        else if (mGarageServices.mCareType == 160 && app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i).Accessories){
                            mServiceProviders.add(app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i));
                        }
                        else if (mGarageServices.mCareType == 175 && app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i).WinterCheck){
                            mServiceProviders.add(app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i));
                        }
                        else if (mGarageServices.mCareType == 170 && app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i).BodyShop){
                            mServiceProviders.add(app.getSearchNavigateResponse().tblServiceProvidersTireShop.get(i));
                        }
                    }

                    // Shows the count before the label, for example "2 " followed by the
                    // results_found text.
                    mRsltNumTextView.setText(mServiceProviders.size()+" "+getString(R.string.results_found));

                    if (mServiceProviders.size()==0) {
                        // The earlier results go, so no row points past the empty list.
                        mListView.setAdapter(null);
                        DialogHelper.getInstance().showAlertDialog(getString(R.string.no_results_found));
                    }
                    else {
                        // A new adapter is built on every successful search, so the list shows
                        // only the latest result.
                        mGarageSelectAdapter = new GarageSelectAdapter(mContext, R.layout.garage_select_item, mServiceProviders, mCareGarageSelect);
                        mListView.setAdapter(mGarageSelectAdapter);
                        mGarageSelectAdapter.notifyDataSetChanged();
                    }


                }
                else{
                    // Any exception from hiding or showing the dialogs is caught and ignored here.
                    try {
                        DialogHelper.getInstance().hideDialog();
                        DialogHelper.getInstance().showAlertDialog(errorDesc);
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Each city choice stores the City, shows its name and starts a new search; the list is
     * replaced when that search returns.
     */
    AdapterView.OnItemSelectedListener cityItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            mSelectedCity = (City) adapterView.getItemAtPosition(i);
            mCityTextView.setText(mSelectedCity.name);

            mCity = mSelectedCity.name;
            search();
        }


        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };



    /**
     * Clicking the layout around the spinner opens the spinner's dropdown.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int viewId = view.getId();

            if (viewId==R.id.citiesRelativeLayout) {
                mCitiesSpinner.performClick();
            }
        }
    };


    public boolean back() {
        return false;
    }


    @Override
    public void setHeaderTitle(String title) {

    }
    /**
     * Writes the garage id, name and address into mGarageServices and opens the next screen. With
     * needDeliveryNow it goes to CAR_DELIVERY; otherwise care type 150 goes to CARE_PRICE_OFFER
     * and every other type to CARE_DATE. Example: care type 165 without delivery opens CARE_DATE.
     */
    public  void garageSelected (String garage_id,String garage_name,String garage_address,boolean needDeliveryNow) {

        Bundle b = new Bundle();
        mGarageServices.mGarageId = garage_id;
        mGarageServices.mGarageName = garage_name;
        mGarageServices.mGarageAddress = garage_address;

        b.putParcelable("garageServices", mGarageServices);

        if (needDeliveryNow) {
            displayFragment(Constants.FragmentTypes.CAR_DELIVERY, b);
        }
        else {
            if (mGarageServices.mCareType == 150) {
                displayFragment(Constants.FragmentTypes.CARE_PRICE_OFFER, b);
            } else {
                displayFragment(Constants.FragmentTypes.CARE_DATE, b);
            }
        }

    }


    /**
     * Reports a banner click at the given position; the reply is ignored.
     */
    private void UpdateBannerClicked(int pos) {
        ServerManager.getInstance().bannerClicked(pos, new HttpCallback() {
            @Override
            public void callback(int errorCode, String errorDesc, String response) {

            }
        });

    }
    @Override
    public void onClick(View v) {

    }

    /**
     * On API 23 and later without CALL_PHONE, it stores the index, requests the permission and
     * returns without calling. The index must lie within mServiceProviders.
     */
    public void dialGarage(int index) {

        mGarageIndexForCall = index;

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CALL_PHONE},PHONE_CALL_PERMISSION_REQUEST);
                return;
            }
        }

        ServiceProvider sp = mServiceProviders.get(mGarageIndexForCall);

        // ACTION_CALL places the call directly and so needs the CALL_PHONE permission checked
        // above.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + sp.Telephone_Number));
        startActivity(callIntent);

    }

    @Override
    public void onRequestCameraPermissions() {

    }

    @Override
    public void onRequestStoragePermissions() {

    }

    /**
     * Retries the call with the stored index. dialGarage checks the permission again, so if it is
     * still missing, it is requested once more.
     */
    @Override
    public void onRequestCallPermissions() {
        dialGarage(mGarageIndexForCall);
    }

    @Override
    public void onRequestLocationPermissions() {

    }

    @Override
    public void onRequestPhonePermissions() {

    }
}
