/*
 * Step of the car-care flow that lists the items that can be chosen for the requested care type. A
 * GarageServices from the arguments carries the care type in and collects the user's choices. On
 * create, the screen fills its header, then asks ServerManager for the items and shows a loading
 * dialog until the reply arrives. A successful reply builds an AccessoryAdapter that has a header
 * and a comment footer. Next copies the footer comment and the adapter's chosen ids and notes into
 * the same GarageServices and passes it to CARE_SELECT_GARAGE.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.AccessoryAdapter;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.CareDays;
import com.talvitix.chevrolet.objects.GarageServices;
import com.talvitix.chevrolet.objects.IconFromAppItem;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;

public class CareAccessoriesFragment extends BaseFragment {

    Context mContext;
    LayoutInflater mInflater;
    GarageServices mGarageServices;
    ListView mAccessoriesListView;
    IconFromAppItem[] mIconFromAppItemArray;
    AccessoryAdapter mAccessoryAdapter;
    View mFooterView;
    EditText mOtherCommentEditText;
    TextView mHeaderTitleTextView;
    RelativeLayout mNext;
    CareDays mCareDays;
    View mHeaderView;
    RelativeLayout mBackRelativeLayout;
    /**
     * Holds this fragment so that the adapter built inside the server callback can be given it.
     */
    CareAccessoriesFragment accessoriesFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_accessories, container, false);

        mInflater = inflater;

        mContext = getActivity();

        accessoriesFragment = this;

        // The arguments must contain "garageServices"; without it, every later step that reads
        // mGarageServices fails.
        mGarageServices = getArguments().getParcelable("garageServices");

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
                hideKeyboard();
                Bundle bundle = new Bundle();
                // The footer is inflated in onCreateView before any request, so the comment field
                // exists even when the list failed to load.
                mGarageServices.mOtherComment = mOtherCommentEditText.getText().toString();
                // Without a list (its request failed) there are no choices to pass on.
                if (mAccessoryAdapter != null) {
                    mGarageServices.mAppIdArray = mAccessoryAdapter.getIconFromAppIdArray();
                    mGarageServices.mAppNoteArray = mAccessoryAdapter.getIconFromAppNoteArray();
                }
                bundle.putParcelable("garageServices", mGarageServices);
                displayFragment(Constants.FragmentTypes.CARE_SELECT_GARAGE, bundle);
            }
        });

        mAccessoriesListView = (ListView) findViewById(R.id.accessoriesListView);

        mHeaderTitleTextView = (TextView) findViewById(R.id.headerTitleTextView);


        // Both views are inflated with no parent and are attached to the list only in UpdateUI,
        // after a successful reply.
        mHeaderView = mInflater.inflate(R.layout.accessory_header, null);
        mFooterView = mInflater.inflate(R.layout.accessory_footer, null);
        mOtherCommentEditText = (EditText) mFooterView.findViewById(R.id.otherCommentEditText);
        ImageView headerImageView = (ImageView) mHeaderView.findViewById(R.id.accessoriHeaderImageView);
        TextView headerDescriptionTextView = (TextView) mHeaderView.findViewById(R.id.headerTitleTextView);


        // When the care type is 155 the screen uses the malfunction title, image and prompt; every
        // other type uses the accessories texts.
        if (mGarageServices.mCareType == 155) {
            mHeaderTitleTextView.setText(R.string.car_malfunction);
            headerImageView.setImageResource(R.drawable.ic_maintenance_malfunction_big);
            headerDescriptionTextView.setText(R.string.select_car_type_problem);
        } else {
            mHeaderTitleTextView.setText(R.string.accessories);
            headerImageView.setImageResource(R.drawable.ic_maintenance_multimedia_big);
            headerDescriptionTextView.setText(R.string.please_select_accessory);
        }


        // The request starts only after every view is set up, because the callback fills those
        // views.
        getIconFromApp();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void getIconFromApp() {
        displayDialog(R.string.loading);
        InitResponse initResponse = SharedData.getInstance().getObject("initData", InitResponse.class);
        String defaultCarLicenceNumber;
        // This line expects "initData" to be stored in SharedData with a default car; if either is
        // absent, an exception is thrown before the request is sent.
        defaultCarLicenceNumber = initResponse.getDefaultCar().licenceNumber;

        ServerManager.getInstance().getIconFromApp(mGarageServices.mCareType, new HttpCallback() {
            @Override
            public void callback(int resultCode, String resultTxt, String response) {

                // The dialog is hidden first, so it closes whatever the result code is.
                hideDialog();

                if (resultCode == Constants.ServerCodes.SUCCESS) {

                    // A null parse result shows a fixed alert. Any other array, even an empty one,
                    // goes to UpdateUI.
                    mIconFromAppItemArray = SingletonGson.getInstance().fromJson(response, IconFromAppItem[].class);
                    if (mIconFromAppItemArray == null) {
                        DialogHelper.getInstance().showAlertDialog("אירעה תקלה, נא לנסות מאוחר יותר.");
                    } else {
                        UpdateUI();
                    }

                } else {
                    // On failure the list is left empty and mAccessoryAdapter stays null, which
                    // the Next handler checks for.
                    displayErrorDialog();
                }
            }
        });
    }

    /**
     * Each call adds another header and footer to the list, so this runs only once per successful
     * reply.
     */
    private void UpdateUI() {
        mAccessoryAdapter = new AccessoryAdapter(mContext, R.layout.accessory_item, mIconFromAppItemArray, accessoriesFragment);
        // The header and the comment footer are added before setAdapter, which older Android
        // versions require. Passing false keeps them from being selectable.
        mAccessoriesListView.addHeaderView(mHeaderView, null, false);
        mAccessoriesListView.addFooterView(mFooterView, null, false);
        mAccessoriesListView.setAdapter(mAccessoryAdapter);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The root view's window token is used so the keyboard closes whichever field opened it.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }


    @Override
    public void setHeaderTitle(String title) {

    }

    @Override
    public boolean back() {
        return false;
    }
}
