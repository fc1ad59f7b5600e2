/*
 * Lets the user pick a service provider type and then a city, and opens the results screen with
 * both choices. The type spinner is filled from the stored init data. Choosing a type refills the
 * city spinner from that type's own city list, clears any earlier city, and makes the city row
 * open a spinner instead of showing a hint toast. The choices stay in mSelectedType and
 * mSelectedCity until the search button packs them into a Bundle. Each dropdown opens when the
 * user taps its whole row, through spinnersClickListener.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.SearchNavigateAdapter;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.models.City;
import com.talvitix.chevrolet.models.ServiceProviderTypeWithCity;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.ServiceProvider;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.CustomLogger;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.views.MySpinner;

import java.util.List;

public class SearchNavigateFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackButton, mSearchButton;
    ListView mListView;
    List<ServiceProvider> mServiceProviders;
    SearchNavigateAdapter mSearchNavigateAdapter;
    Context mContext;

    RelativeLayout mCitiesRelativeLayout;
    MySpinner mCitiesSpinner;
    ArrayAdapter<City> mCitiesAdapter;
    /**
     * Stays null until a city is picked, and goes back to null on every type change. search()
     * turns null into an empty city string.
     */
    City mSelectedCity = null;
    private List<City> mCities;

    TextView mCityTextView;


    RelativeLayout mServiceProviderTypesRelativeLayout;
    MySpinner mServiceProviderTypesSpinner;
    ArrayAdapter<ServiceProviderTypeWithCity> mServiceProviderTypesAdapter;
    private List<ServiceProviderTypeWithCity> mServiceProviderTypes;
    /**
     * Null until the first type selection. search() sends an empty type id while it is null.
     */
    ServiceProviderTypeWithCity mSelectedType = null;
    TextView mTypeTextView;
    Button mSearch;
    LinearLayout mSearchButtonLinearLayout;
    TextView typeTitleTextView, cityTitleTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_navigate, container, false);

        mContext = getActivity();
        mListView = (ListView) findViewById(R.id.providersListView);


        // Back Button
        mBackButton = (RelativeLayout) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // Leaves the screen by popping the activity's back stack, not through back(),
                // which only returns false.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        mSearchButton = (RelativeLayout) findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        // The type list comes from the init data kept in SharedData under "initData". The same
        // list backs the type spinner's adapter below.
        mServiceProviderTypes = SharedData.getInstance().getObject("initData", InitResponse.class).serviceTypeWithCity;

        mCityTextView = (TextView) findViewById(R.id.cityTextView);
        mCitiesSpinner = (MySpinner) findViewById(R.id.citiesSpinner);
        mCitiesRelativeLayout = (RelativeLayout) findViewById(R.id.citiesRelativeLayout);
        // Until a type is chosen, the city spinner has no adapter, so the city row only shows a
        // hint toast. ServiceProviderTypeSelected swaps this listener for spinnersClickListener.
        mCitiesRelativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(getActivity(), R.string.select_provider_first, Toast.LENGTH_SHORT).show();
            }
        });


        mTypeTextView = (TextView) findViewById(R.id.typeTextView);
        mServiceProviderTypesSpinner = (MySpinner) findViewById(R.id.typesSpinner);
        mServiceProviderTypesRelativeLayout = (RelativeLayout) findViewById(R.id.serviceProviderTypesRelativeLayout);
        // Tapping anywhere on the type row opens the type spinner through the shared listener.
        mServiceProviderTypesRelativeLayout.setOnClickListener(spinnersClickListener);

        mServiceProviderTypesAdapter = new ArrayAdapter<ServiceProviderTypeWithCity>(getActivity(), android.R.layout.simple_dropdown_item_1line, mServiceProviderTypes);
        mServiceProviderTypesSpinner.setAdapter(mServiceProviderTypesAdapter);

        // The spinner starts on the first type, without animation. The selection listener is
        // attached only after this call.
        mServiceProviderTypesSpinner.setSelection(0, false);

        mServiceProviderTypesSpinner.setOnItemSelectedEvenIfUnchangedListener(ServiceProviderTypeSelected);
        changeAddressEnabled(true);

        // The selection listeners hide these title labels once a value is shown. A type change
        // makes the city label visible again.
        typeTitleTextView = (TextView) findViewById(R.id.typeTitleTextView);
        cityTitleTextView = (TextView) findViewById(R.id.cityTitleTextView);

        return rootView;
    }

    @Override
    public void setHeaderTitle(String title) {
    }

    @Override
    public void onResume() {
         super.onResume();
    }

    private void search() {

        // For example, no city picked and a type with id "7" gives city "" and selectedType "7".
        String city = mSelectedCity == null ? "" : mSelectedCity.name;
        String selectedTypeId = mSelectedType == null ? "" : mSelectedType.id;


        // These are the same keys that SearchNavigateRsltFragment reads from its arguments.
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        bundle.putString("selectedType", selectedTypeId);
        displayFragment(Constants.FragmentTypes.SEARCH_NAVIGATE_RESULTS, bundle);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Serves both rows and picks the spinner by the clicked view's id. A view with any other id
     * matches no case and does nothing.
     */
    private View.OnClickListener spinnersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.citiesRelativeLayout:
                    mCitiesSpinner.performClick();
                    break;
                case R.id.serviceProviderTypesRelativeLayout:
                    // The result of performClick is only logged.
                    boolean isListener = mServiceProviderTypesSpinner.performClick();
                    CustomLogger.log("Search and Navigate", "isListener = " + isListener);
                    break;
            }
        }
    };
    private AdapterView.OnItemSelectedListener cityItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The position indexes the adapter built from the current type's cities, so the City
            // always belongs to the selected type.
            mSelectedCity = (City) adapterView.getItemAtPosition(i);
            mCityTextView.setText(mSelectedCity.name);
            // The title label is hidden once a city name fills the row.
            cityTitleTextView.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    private AdapterView.OnItemSelectedListener ServiceProviderTypeSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // store the selected type and fill the cities spinner with its cities
            mSelectedType = (ServiceProviderTypeWithCity) adapterView.getItemAtPosition(i);
            mTypeTextView.setText(mSelectedType.name);
            typeTitleTextView.setVisibility(View.GONE);

            // Each type offers only its own cities, taken from the selected type object.
            mCities = mSelectedType.serviceProvidersTireShop_city;
            // From here on, tapping the city row opens the city spinner instead of the toast.
            mCitiesRelativeLayout.setOnClickListener(spinnersClickListener);
            // A new adapter is built on every type change, replacing the previous type's cities.
            mCitiesAdapter = new ArrayAdapter<City>(getActivity(), android.R.layout.simple_dropdown_item_1line, mCities);
            mCitiesSpinner.setAdapter(mCitiesAdapter);

            // The city spinner starts on its first city, without animation, before its listener is
            // attached.
            mCitiesSpinner.setSelection(0, false);

            mCitiesSpinner.setOnItemSelectedEvenIfUnchangedListener(cityItemSelected);

            // Clears any city kept from the previous type, on the row too. Until cityItemSelected
            // runs again, search() sends an empty city.
            mSelectedCity = null;
            mCityTextView.setText("");
            cityTitleTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public boolean back() {
        return false;
    }
}
