/*
 * Safety menu whose three text entries open the hazard report, event report and manager report
 * screens through displayFragment. Only the manager report is gated. It opens when the user from
 * UserManager has SafetyModule set; otherwise a permission error is shown.
 */
package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.PersonalDetails;
import com.talvitix.chevrolet.utils.Constants;

public class SafetyFragment extends BaseFragment {

    TextView reportHazard;
    TextView reportEvent;
    TextView managerReport;
    /**
     * The user is read once, when the fragment object is built. A SafetyModule change after that
     * is not seen by this instance.
     */
    PersonalDetails user = UserManager.getExistingUser();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.safety_fragment, container, false);
        displaySafetyActionbar();
        reportHazard = (TextView) findViewById(R.id.report_hazard);
        reportEvent = (TextView) findViewById(R.id.report_event);
        managerReport = (TextView) findViewById(R.id.manager_report);
        managerReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at each tap, against the cached user.
                if (user.SafetyModule)
                    displayFragment(Constants.FragmentTypes.MANAGER_REPORT);
                else
                    displayPermissionError();

            }
        });
        reportEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(Constants.FragmentTypes.REPORT_EVENT);
            }
        });
        reportHazard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(Constants.FragmentTypes.HAZARD_REPORT);
            }
        });
        setDisabledButtons();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDisabledButtons();
    }

    private void setDisabledButtons() {
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
