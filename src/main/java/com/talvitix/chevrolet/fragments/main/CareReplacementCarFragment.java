/*
 * Sends the final care request. Both answer rows share one click handler, which reads the
 * replacement-car choice from the tapped view's id. It then rebuilds the app notes from the paired
 * arrays in the arguments. Finally it passes everything, with the current address and location, to
 * ServerManager.careCallback.
 */
package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.objects.IconFromAppData;
import com.talvitix.chevrolet.utils.Constants;

/**
 * Last step of a care request by city: asks whether a replacement car is needed, then sends the
 * care arguments it got (care type, kilometer, comment, city, date, app ids and notes) with the
 * answer. On success the whole back stack is popped.
 */
public class CareReplacementCarFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout mBackRelativeLayout, needReplacementCarRelativeLayout, noReplacementCarRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.carcare_replacement_car, container, false);

        mBackRelativeLayout = findViewById(R.id.backRelativeLayout);
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops only this screen's entry, leaving the earlier care steps on the stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        needReplacementCarRelativeLayout = findViewById(R.id.needReplacementCarRelativeLayout);
        needReplacementCarRelativeLayout.setOnClickListener(this);

        noReplacementCarRelativeLayout = findViewById(R.id.noReplacementCarRelativeLayout);
        noReplacementCarRelativeLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the need row counts as yes. A tap on the no row, or any other view routed here,
        // gives false.
        boolean replacementCar = v.getId() == R.id.needReplacementCarRelativeLayout;
        // The opening screen must set these arguments; a null bundle throws at the first read
        // below.
        Bundle args = getArguments();

        // Each app id is paired with the note at the same index; none are sent as null.
        IconFromAppData[] array = null;
        int[] appIdArray = args.getIntArray("app_id_array");
        String[] appNoteArray = args.getStringArray("app_note_array");
        if (appIdArray != null && appIdArray.length > 0) {
            array = new IconFromAppData[appIdArray.length];
            for (int i = 0; i < appIdArray.length; i++) {
                // Notes are read by the ids' indexes, so the note array must be at least as long.
                // For ids {3, 7} and notes {"a", "b"} this builds (3, "a") and (7, "b").
                array[i] = new IconFromAppData(appIdArray[i], appNoteArray[i]);
            }
        }
        // The same comment goes into the call twice, at two different parameter positions.
        String otherComment = args.getString("other_comment");

        displayDialog(R.string.loading);
        // The city name fills two parameters and city_id a later one. The empty strings and false
        // flags are fields this flow leaves unset.
        ServerManager.getInstance().careCallback(args.getInt("care_type"), null, args.getString("kilometer"), false,
                otherComment, args.getString("date"), false, args.getString("city_name"), "", args.getString("city_name"), "", "",
                false, false, false, false, false, getCurrentAddress(), getCurrentLocationLatLong(), "", "", "", "", "",
                args.getString("city_id"), replacementCar, array, otherComment, new HttpCallback() {

                    @Override
                    public void callback(int status, String message, String data) {
                        hideDialog();
                        // Any status other than SUCCESS shows the generic error dialog, without
                        // the server's message.
                        if (status == Constants.ServerCodes.SUCCESS) {
                            Toast.makeText(getActivity(), R.string.care_request_sent, Toast.LENGTH_LONG).show();
                            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            displayErrorDialog();
                        }
                    }
                });
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
