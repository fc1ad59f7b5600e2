/*
 * Collects the user's own details in three separate lists, each backed by its own row array and
 * adapter built in onCreate and bound to a ListView in onCreateView. Each adapter receives a
 * callback that forwards GPS toggles to changeAddressEnabled and ignores third-party toggles. The
 * adapters hold the entered values until saveData is called on each of them, which happens both
 * when instance state is saved and when the flow asks whether it may proceed. Because the adapters
 * are created in onCreate, onCreateView, onSaveInstanceState and shouldProceed all rely on
 * onCreate having run first.
 */
package com.talvitix.chevrolet.fragments.crashreport;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.adapters.CrashDetailsAdapter;
import com.talvitix.chevrolet.fragments.CrashFlowBaseFragment;
import com.talvitix.chevrolet.interfaces.OnEnableGpsClick;
import com.talvitix.chevrolet.objects.CrashAdapterListItem;
import com.talvitix.chevrolet.utils.Constants;

public class MyDetailsFragment extends CrashFlowBaseFragment
{
    /**
     * Row arrays and adapters are created in onCreate, while the ListView fields are assigned only
     * in onCreateView.
     */
    CrashAdapterListItem[] items1;
    CrashDetailsAdapter adapter1;
    ListView list1;

    CrashAdapterListItem[] items2;
    CrashDetailsAdapter adapter2;
    ListView list2;

    CrashAdapterListItem[] items3;
    CrashDetailsAdapter adapter3;
    ListView list3;


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // All three adapters are saved, since each holds only its own section's rows.
        adapter1.saveData();
        adapter2.saveData();
        adapter3.saveData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments: input type, label, row type, checked, default value, data key, mandatory
        items1 = new CrashAdapterListItem[7];
        // Data keys run consecutively across the three sections: 19 to 25 here, 26 to 29 for the
        // vehicle rows and 30 to 32 for the insurance rows. Every row in all three sections is
        // built with mandatory false.
        items1[0] = new CrashAdapterListItem(1, R.string.name, 1, false, "", 19, false);
        items1[1] = new CrashAdapterListItem(2, R.string.pid, 1, false, "", 20, false);
        items1[2] = new CrashAdapterListItem(2, R.string.cell_phone, 1, false, "", 21, false);
        items1[3] = new CrashAdapterListItem(3, R.string.email, 1, false, "", 22, false);
        items1[4] = new CrashAdapterListItem(3, R.string.second_email, 1, false, "", 23, false);
        // The two date rows (licence date here, insurance expiry in items3) are the only rows with
        // row type 4.
        items1[5] = new CrashAdapterListItem(1, R.string.license_date, 4, false, "", 24, false);
        items1[6] = new CrashAdapterListItem(1, R.string.license_type_1, 1, false, "", 25, false);
        // The same callback is repeated for all three adapters: enableGps forwards to
        // changeAddressEnabled and enableThirdParty does nothing.
        adapter1 = new CrashDetailsAdapter(new OnEnableGpsClick()
        {
            @Override
            public void enableGps(boolean value)
            {
                changeAddressEnabled(value);
            }

            @Override
            public void enableThirdParty(boolean value)
            {

            }
        }, getActivity(), items1);
        // Called on each adapter right after construction, with a different setter per section:
        // personal here, then car and insurance below.
        adapter1.setPersonalDetails();

        items2 = new CrashAdapterListItem[4];
        items2[0] = new CrashAdapterListItem(1, R.string.vehicle_manufacturer, 1, false, "", 26, false);
        items2[1] = new CrashAdapterListItem(1, R.string.model, 1, false, "", 27, false);
        items2[2] = new CrashAdapterListItem(2, R.string.year, 1, false, "", 28, false);
        items2[3] = new CrashAdapterListItem(2, R.string.registration_number, 1, false, "", 29, false);
        adapter2 = new CrashDetailsAdapter(new OnEnableGpsClick()
        {
            @Override
            public void enableGps(boolean value)
            {
                changeAddressEnabled(value);
            }

            @Override
            public void enableThirdParty(boolean value)
            {

            }
        }, getActivity(), items2);
        adapter2.setCarDetails();

        items3 = new CrashAdapterListItem[3];
        items3[0] = new CrashAdapterListItem(1, R.string.insurance_company_name, 1, false, "", 30, false);
        items3[1] = new CrashAdapterListItem(2, R.string.insurance_policy_number, 1, false, "", 31, false);
        items3[2] = new CrashAdapterListItem(1, R.string.insurance_expire_date, 4, false, "", 32, false);
        adapter3 = new CrashDetailsAdapter(new OnEnableGpsClick()
        {
            @Override
            public void enableGps(boolean value)
            {
                changeAddressEnabled(value);
            }

            @Override
            public void enableThirdParty(boolean value)
            {

            }
        }, getActivity(), items3);
        adapter3.setInsuranceDetails();
    }

    @Override
    public boolean back()
    {
        // Handles back by showing the third-party step and returning true.
        displayFragment(Constants.CrashFragmentTypes.THIRD_PARTY);
        return true;
    }


    @Override
    public Location getCurrentLocationLatLong()
    {
        // Returns null, so this step supplies no location.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView is the base-class field that is returned at the end of this method.
        rootView = inflater.inflate(R.layout.crash_my_details, container, false);

        list1 = (ListView) findViewById(R.id.list1);
        list1.setAdapter(adapter1);

        list2 = (ListView) findViewById(R.id.list2);
        list2.setAdapter(adapter2);

        list3 = (ListView) findViewById(R.id.list3);
        list3.setAdapter(adapter3);

        // Actionbar refresh and keyboard hiding run only after all three lists are bound.
        refreshActionbar(1);

        hideSoftKeyboard(rootView);

        return rootView;
    }

    /**
     * This and the other empty overrides give this step no behaviour for those hooks.
     */
    @Override
    public void openDrawer()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // refreshImages is an empty override here, so resuming does nothing beyond the base
        // behaviour.
        refreshImages();
    }

    @Override
    public boolean shouldProceed()
    {
        // Saves every section before answering. Every row is non-mandatory and the return value is
        // always true, so nothing here blocks moving to the next step.
        adapter1.saveData();
        adapter2.saveData();
        adapter3.saveData();

        return true;
    }

    @Override
    public void refreshImages()
    {
    }

    @Override
    public void enableMyCar(boolean enabled)
    {
    }


    @Override
    public void requestCameraPermission()
    {
    }


    @Override
    public void displayPermissionError()
    {
    }

    @Override
    public void saveSignature()
    {
    }

    @Override
    public void UpdateSideMenu()
    {
    }
}
