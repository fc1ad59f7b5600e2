/*
 * Shows the human-resources menu under an HR-styled action bar. Its update-details entry opens the
 * personal-details screen. onCreateView inflates the layout, calls displayHRActionbar, wires the
 * two text entries and then calls setDisabledButtons. onResume calls setDisabledButtons again each
 * time the screen comes back into view.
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

public class HumanResourceFragment extends BaseFragment {

    TextView attendanceReport;
    TextView updateDetails;
    /**
     * Read from UserManager when the fragment object is constructed, not when its view is created.
     */
    PersonalDetails user = UserManager.getExistingUser();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.human_resource_fragment, container, false);
        // Runs as soon as the layout exists, before any entry is bound.
        displayHRActionbar();
        attendanceReport =(TextView) findViewById(R.id.attendance_report);
        attendanceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        updateDetails =(TextView) findViewById(R.id.update_info);
        updateDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen registered for PERSONAL_DETAILS.
                displayFragment(Constants.FragmentTypes.PERSONAL_DETAILS);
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

    private void setDisabledButtons() {    }

    @Override
    public void setHeaderTitle(final String title) {
    }

    @Override
    public boolean back() {
        return false;
    }
}
