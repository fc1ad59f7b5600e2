/*
 * Collects an environment event report and sends it through ServerManager.reportEnvironmentEvent.
 * onCreateView builds the form, shows the report action bar and pre-fills the date field.
 * sendReport needs a title from required, copies the text fields and the checkbox into an
 * EnvironmentEvent and passes sendCallback with the success text. No image slots are set up here,
 * unlike the event and hazard reports.
 */
package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.models.EnvironmentEvent;
import com.talvitix.chevrolet.utils.DateUtils;

import java.util.Date;

/**
 * Environment event report: what happened, when and where, the damage, whether an authority was
 * told and general comments. The report action bar's send button calls sendReport.
 */
public class EnvironmentReportFragment extends BaseReportFragment {

    EditText titleEditText, dateEditText, addressEditText, descriptionEditText, damageDescriptionEditText,
            authorityNameEditText, generalCommentsEditText;
    CheckBox reportedToAuthorityCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.environment_report, container, false);
        displayReportActionbar(R.string.environment_report_title);

        titleEditText = findViewById(R.id.titleEditText);
        dateEditText = findViewById(R.id.dateEditText);
        addressEditText = findViewById(R.id.addressEditText);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        damageDescriptionEditText = findViewById(R.id.damageDescriptionEditText);
        reportedToAuthorityCheckBox = findViewById(R.id.reportedToAuthorityCheckBox);
        authorityNameEditText = findViewById(R.id.authorityNameEditText);
        generalCommentsEditText = findViewById(R.id.generalCommentsEditText);
        // The event is taken to be today's until the user changes the date.
        dateEditText.setText(DateUtils.getDisplayDate(new Date()));
        return rootView;
    }

    @Override
    public void sendReport() {
        // A null from required stops the send; only the title is checked this way, so every other
        // field goes as typed, empty or not.
        String title = required(titleEditText);
        if (title == null)
            return;
        EnvironmentEvent event = new EnvironmentEvent();
        event.Title = title;
        // The date goes as the displayed text, in the format getDisplayDate produced or as the
        // user edited it, not as a parsed date.
        event.DateEvent = dateEditText.getText().toString();
        event.Address = addressEditText.getText().toString();
        event.Description = descriptionEditText.getText().toString();
        event.DamageDescription = damageDescriptionEditText.getText().toString();
        // The checkbox gives a boolean, while the authority name below is sent whatever the
        // checkbox state.
        event.ReportedToAuthorityYN = reportedToAuthorityCheckBox.isChecked();
        event.AuthorityName = authorityNameEditText.getText().toString();
        event.GeneralComments = generalCommentsEditText.getText().toString();

        ServerManager.getInstance().reportEnvironmentEvent(event, sendCallback(R.string.report_sent_success));
    }
}
