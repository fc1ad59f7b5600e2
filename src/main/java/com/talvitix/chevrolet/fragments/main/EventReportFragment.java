/*
 * Collects an exceptional event report with photos and sends it through
 * ServerManager.reportExceptionalEvent. onCreateView builds the form, pre-fills today's date and
 * passes four image types to initImages. sendReport stops unless required yields a title. It then
 * fills an ExceptionalEvent from the text fields and the reported checkbox and passes sendCallback
 * with the shared report success text.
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
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.models.ExceptionalEvent;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;

import java.util.Date;

/**
 * Exceptional event report: what happened, when and where, the damage, who was involved and
 * whom it was reported to, with up to four photos (image types 32 to 35). The report action
 * bar's send button calls sendReport, which mails it with the photos.
 */
public class EventReportFragment extends BaseReportFragment implements ImagesInterface {

    EditText titleEditText, dateEditText, addressEditText, descriptionEditText, damageDescriptionEditText,
            involvedNameEditText, involvedCarNumberEditText, reportedToEditText;
    CheckBox reportedCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_report, container, false);
        displayReportActionbar(R.string.event_report_title);

        titleEditText = findViewById(R.id.titleEditText);
        dateEditText = findViewById(R.id.dateEditText);
        addressEditText = findViewById(R.id.addressEditText);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        damageDescriptionEditText = findViewById(R.id.damageDescriptionEditText);
        involvedNameEditText = findViewById(R.id.involvedNameEditText);
        involvedCarNumberEditText = findViewById(R.id.involvedCarNumberEditText);
        reportedCheckBox = findViewById(R.id.reportedCheckBox);
        reportedToEditText = findViewById(R.id.reportedToEditText);
        // The event is taken to be today's until the user changes the date.
        dateEditText.setText(DateUtils.getDisplayDate(new Date()));

        // Each of the four Event image types passed to initImages stands for one photo of this
        // report.
        initImages(Constants.ImageTypes.Event_One, Constants.ImageTypes.Event_Two,
                Constants.ImageTypes.Event_Three, Constants.ImageTypes.Event_Four);
        return rootView;
    }

    @Override
    public void sendReport() {
        // A null from required stops the send; only the title is checked this way, so the other
        // fields go as typed, empty or not.
        String title = required(titleEditText);
        if (title == null)
            return;
        ExceptionalEvent event = new ExceptionalEvent();
        event.Title = title;
        // The date goes as the displayed text, in the format getDisplayDate produced or as the
        // user edited it.
        event.DateEvent = dateEditText.getText().toString();
        event.Address = addressEditText.getText().toString();
        event.Description = descriptionEditText.getText().toString();
        event.DamageDescription = damageDescriptionEditText.getText().toString();
        event.InvolvedName = involvedNameEditText.getText().toString();
        event.InvolvedCarNumber = involvedCarNumberEditText.getText().toString();
        // ReportedYN and ReportedTo are read independently, so the reported-to text is sent even
        // when the box is unchecked.
        event.ReportedYN = reportedCheckBox.isChecked();
        event.ReportedTo = reportedToEditText.getText().toString();

        ServerManager.getInstance().reportExceptionalEvent(event, sendCallback(R.string.report_sent_success));
    }
}
