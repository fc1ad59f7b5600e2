package com.talvitix.chevrolet.fragments.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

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
import com.talvitix.chevrolet.models.HazardReport;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;

/**
 * Hazard report: title, location, description, suggestions, rank and whether it was resolved,
 * with up to four photos (image types 28 to 31). The report action bar's send button calls
 * sendReport, which mails it with the photos.
 */
public class HazardReportFragment extends BaseFragment implements ReportFragment, ImagesInterface {

    private static final int[] IMAGE_TYPES = {Constants.ImageTypes.Hazard_One, Constants.ImageTypes.Hazard_Two,
            Constants.ImageTypes.Hazard_Three, Constants.ImageTypes.Hazard_Four};

    EditText titleEditText, locationEditText, descriptionEditText, suggestionsEditText;
    Spinner rankSpinner;
    CheckBox wasResolvedCheckBox;
    ImageView[] images = new ImageView[4];
    ImageView[] imageDots = new ImageView[4];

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
        rankSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.hazard_ranks)));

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
        HazardReport report = new HazardReport();
        report.Title = title;
        report.Location = locationEditText.getText().toString();
        report.Description = descriptionEditText.getText().toString();
        report.Suggestions = suggestionsEditText.getText().toString();
        // Ranks are 1 (low) to 3 (high), in the order of the spinner.
        report.Rank = String.valueOf(rankSpinner.getSelectedItemPosition() + 1);
        report.WasResolved = wasResolvedCheckBox.isChecked();

        displayDialog(R.string.loading);
        ServerManager.getInstance().hazardReport(report, new HttpCallback() {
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
