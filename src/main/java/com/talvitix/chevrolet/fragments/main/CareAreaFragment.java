/*
 * Step of the car-care flow where the user picks a city from an autocomplete list built from the
 * cities in the cached "initData". The care type, comment, kilometer value and app id and note
 * arrays arrive in the arguments. Next forwards all of these unchanged, together with the chosen
 * city's id and name, to the DATE screen. mSelectedCityIndex links the list pick to the city
 * records by position.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

import java.util.Arrays;

public class CareAreaFragment extends BaseFragment {

    private RelativeLayout mNext;
    RelativeLayout mBackRelativeLayout;
    Context mContext;

    AutoCompleteTextView mCityAutoCompleteTextView;
    String[] mCITIES;
    /**
     * -1 means no city has been picked. Any other value indexes both mCITIES and
     * mInitResponse.City, which hold the cities in the same order.
     */
    int mSelectedCityIndex = -1;

    String mOtherComment;
    InitResponse mInitResponse;
    int mCareType;
    int[] mAppIdArray;
    String[] mAppNoteArray;
    String mKilometer;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_area, container, false);

        mContext = getActivity();

        // A missing key gives 0 for the care type and null for the other values, and those are
        // passed on unchanged.
        mCareType = getArguments().getInt("care_type");
        mOtherComment = getArguments().getString("other_comment");
        mKilometer = getArguments().getString("kilometer");

        mAppIdArray = getArguments().getIntArray("app_id_array");
        mAppNoteArray = getArguments().getStringArray("app_note_array");

        mBackRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNext = (RelativeLayout) findViewById(R.id.nextButton);

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a picked city, or with the text edited since the pick, Next only shows a
                // toast and stays on this screen.
                if (mSelectedCityIndex != -1 && mCITIES[mSelectedCityIndex].equals(mCityAutoCompleteTextView.getText().toString())) {
                    hideKeyboard();
                    Bundle bundle = new Bundle();
                    bundle.putInt("care_type", mCareType);
                    bundle.putString("other_comment", mOtherComment);
                    bundle.putString("kilometer", mKilometer);
                    // This index works because mCITIES[i] was built from City.get(i). For example,
                    // picking the third name gives index 2, which reads City.get(2).
                    bundle.putString("city_id", mInitResponse.City.get(mSelectedCityIndex).clientID);
                    bundle.putString("city_name", mInitResponse.City.get(mSelectedCityIndex).name);
                    bundle.putIntArray("app_id_array", mAppIdArray);
                    bundle.putStringArray("app_note_array", mAppNoteArray);
                    displayFragment(Constants.FragmentTypes.DATE, bundle);
                } else {
                    Toast.makeText(getActivity(), R.string.choose_city_from_list, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCityAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.cityAutoCompleteTextView);

        // This expects "initData" to be stored with a non-null City list; the loop below reads its
        // size.
        mInitResponse = SharedData.getInstance().getObject("initData", InitResponse.class);

        mCITIES = new String[mInitResponse.City.size()];

        for (int i=0 ; i<mInitResponse.City.size() ; i++)
        {
            mCITIES[i] = mInitResponse.City.get(i).name;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mCITIES);
        mCityAutoCompleteTextView.setAdapter(adapter);
        mCityAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

                // position counts within the filtered dropdown, not within mCITIES, so the index
                // is found by name. For example, if typing leaves two matches and the first is
                // mCITIES[5], clicking it gives index 5. If two cities share a name, indexOf
                // returns the first.
                String selection = (String) parent.getItemAtPosition(position);
                mSelectedCityIndex = Arrays.asList(mCITIES).indexOf(selection);
            }
        });


        return rootView;
    }



    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token is used because the city field is the only input on this
        // screen.
        imm.hideSoftInputFromWindow(mCityAutoCompleteTextView.getWindowToken(), 0);
    }
}
