/*
 * Collects a hazard report with photos and sends it through ServerManager.hazardReport.
 * onCreateView builds the form, fills the rank spinner from the hazard_ranks array and passes four
 * image types to initImages. sendReport stops unless required yields a title. It then fills a
 * HazardReport, turning the spinner position into a rank number, and passes sendCallback with the
 * shared report success text.
 */
package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.models.HazardReport;
import com.talvitix.chevrolet.utils.Constants;

/**
 * Hazard report: title, location, description, suggestions, rank and whether it was resolved,
 * with up to four photos (image types 28 to 31). The report action bar's send button calls
 * sendReport, which mails it with the photos.
 */
public class HazardReportFragment extends BaseReportFragment implements ImagesInterface {

    EditText titleEditText, locationEditText, descriptionEditText, suggestionsEditText;
    Spinner rankSpinner;
    CheckBox wasResolvedCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.hazard_report, container, false);
        displayReportActionbar(R.string.hazard_report_title);

        titleEditText = findViewById(R.id.titleEditText);
        locationEditText = findViewById(R.id.locationEditText);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        suggestionsEditText = findViewById(R.id.suggestionsEditText);
        wasResolvedCheckBox = findViewById(R.id.wasResolvedCheckBox);

        rankSpinner = findViewById(R.id.rankSpinner);
        // The spinner lists the hazard_ranks string array in order, and sendReport reads only the
        // selected position, not the text.
        rankSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.hazard_ranks)));

        // Each of the four Hazard image types passed to initImages stands for one photo of this
        // report.
        initImages(Constants.ImageTypes.Hazard_One, Constants.ImageTypes.Hazard_Two,
                Constants.ImageTypes.Hazard_Three, Constants.ImageTypes.Hazard_Four);
        return rootView;
    }

    @Override
    public void sendReport() {
        // A null from required stops the send; only the title is checked, so the other fields go
        // as typed, empty or not.
        String title = required(titleEditText);
        if (title == null)
            return;
        HazardReport report = new HazardReport();
        report.Title = title;
        report.Location = locationEditText.getText().toString();
        report.Description = descriptionEditText.getText().toString();
        report.Suggestions = suggestionsEditText.getText().toString();
        // Ranks are 1 (low) to 3 (high), in the order of the spinner.
        report.Rank = String.valueOf(rankSpinner.getSelectedItemPosition() + 1);
        report.WasResolved = wasResolvedCheckBox.isChecked();

        ServerManager.getInstance().hazardReport(report, sendCallback(R.string.report_sent_success));
    }
}
