package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.interfaces.ReportFragment;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.models.ExceptionalEvent;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DateUtils;
import com.talvitix.chevrolet.utils.DialogHelper;

import java.util.Date;

/**
 * Exceptional event report: what happened, when and where, the damage, who was involved and
 * whom it was reported to, with up to four photos (image types 32 to 35). The report action
 * bar's send button calls sendReport, which mails it with the photos.
 */
public class EventReportFragment extends BaseFragment implements ReportFragment, ImagesInterface {

    private static final int[] IMAGE_TYPES = {Constants.ImageTypes.Event_One, Constants.ImageTypes.Event_Two,
            Constants.ImageTypes.Event_Three, Constants.ImageTypes.Event_Four};

    EditText titleEditText, dateEditText, addressEditText, descriptionEditText, damageDescriptionEditText,
            involvedNameEditText, involvedCarNumberEditText, reportedToEditText;
    CheckBox reportedCheckBox;
    ImageView[] images = new ImageView[4];
    ImageView[] imageDots = new ImageView[4];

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

        images[0] = findViewById(R.id.image1);
        images[1] = findViewById(R.id.image2);
        images[2] = findViewById(R.id.image3);
        images[3] = findViewById(R.id.image4);
        imageDots[0] = findViewById(R.id.image1dot);
        imageDots[1] = findViewById(R.id.image2dot);
        imageDots[2] = findViewById(R.id.image3dot);
        imageDots[3] = findViewById(R.id.image4dot);
        for (int i = 0; i < images.length; i++) {
            final int imageType = IMAGE_TYPES[i];
            images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createCapturePhotoSelector(imageType);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshImages();
    }

    @Override
    public void sendReport() {
        String title = titleEditText.getText().toString().trim();
        if (title.length() == 0) {
            titleEditText.setError(getString(R.string.field_required));
            return;
        }
        ExceptionalEvent event = new ExceptionalEvent();
        event.Title = title;
        event.DateEvent = dateEditText.getText().toString();
        event.Address = addressEditText.getText().toString();
        event.Description = descriptionEditText.getText().toString();
        event.DamageDescription = damageDescriptionEditText.getText().toString();
        event.InvolvedName = involvedNameEditText.getText().toString();
        event.InvolvedCarNumber = involvedCarNumberEditText.getText().toString();
        event.ReportedYN = reportedCheckBox.isChecked();
        event.ReportedTo = reportedToEditText.getText().toString();

        displayDialog(R.string.loading);
        ServerManager.getInstance().reportExceptionalEvent(event, new HttpCallback() {
            @Override
            public void callback(int error, String message, String response) {
                hideDialog();
                if (error == 100) {
                    DialogHelper.getInstance().showAlertDialog(R.string.report_sent_success);
                    if (isVisible()) {
                        getActivity().onBackPressed();
                    }
                } else {
                    displayErrorDialog();
                }
            }
        });
    }

    /**
     * Shows each slot's photo with its dot, or the add-photo button when the slot is empty.
     */
    @Override
    public void refreshImages() {
        for (int i = 0; i < images.length; i++) {
            String imagePath = ImageManager.getInstance().getImageToDisplay(IMAGE_TYPES[i]);
            if (imagePath != null && imagePath.length() > 0) {
                GlideApp.with(this).load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .apply(RequestOptions.circleCropTransform()).into(images[i]);
                imageDots[i].setVisibility(View.VISIBLE);
            } else {
                images[i].setImageResource(R.drawable.btn_add_photo);
                imageDots[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean back() {
        return false;
    }

    @Override
    public void setHeaderTitle(String title) {

    }
}
