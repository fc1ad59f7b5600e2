/*
 * Shows the environment menu. Its event-report entry opens the report screen only when the current
 * user's BuildingModule flag is set, and shows a permission error otherwise. The same flag picks
 * the report button's icon, both at view creation and on every resume, so the icon matches the
 * flag each time the fragment returns to the front. The inspection entry has a click listener that
 * takes no action.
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
import com.talvitix.chevrolet.utils.Constants;

public class EnvironmentFragment extends BaseFragment {

    TextView environmentReport, environmentInspection;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.environment_fragment, container, false);
        displayEnvironmentActionbar();

        environmentReport = (TextView) findViewById(R.id.evironment_report);
        environmentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so a change made after the view was built still
                // applies.
                if (UserManager.getExistingUser().BuildingModule) {
                    displayFragment(Constants.FragmentTypes.ENVIRONMENT_REPORT);
                } else {
                    displayPermissionError();
                }
            }
        });

        environmentInspection = (TextView) findViewById(R.id.evironment_inspection);
        environmentInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setDisabledButtons();

        return rootView;
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String text) {

    }

    private void setDisabledButtons() {

        // The disabled icon while the flag is off, the enabled one once it is on.
        if (!UserManager.getExistingUser().BuildingModule){
            // Passing 0 for the left, right and bottom slots sets only a top drawable, above the
            // text.
            environmentReport.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_environment_eventreport_disable, 0, 0);
        } else {
            environmentReport.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_environment_eventreport, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setDisabledButtons();
    }
}
