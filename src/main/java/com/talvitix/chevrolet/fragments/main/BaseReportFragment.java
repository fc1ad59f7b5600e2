package com.talvitix.chevrolet.fragments.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ReportFragment;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;

/**
 * What the report screens share: the required field, the answer to a sent report and, on the
 * screens with photos, the four photo slots.
 */
abstract class BaseReportFragment extends BaseFragment implements ReportFragment {

    int[] imageTypes;
    ImageView[] images;
    ImageView[] imageDots;

    /**
     * The field's trimmed text, or null after marking the field required when it is empty.
     */
    String required(EditText editText) {
        String text = editText.getText().toString().trim();
        if (text.length() == 0) {
            editText.setError(getString(R.string.field_required));
            return null;
        }
        return text;
    }

    /**
     * Shows the loading dialog and returns the send's callback: code 100 shows the success text
     * and leaves the screen, any other code the error dialog.
     */
    HttpCallback sendCallback(final int successText) {
        displayDialog(R.string.loading);
        return new HttpCallback() {
            @Override
            public void callback(int error, String message, String response) {
                hideDialog();
                if (error == Constants.ServerCodes.SUCCESS) {
                    DialogHelper.getInstance().showAlertDialog(successText);
                    if (isVisible()) {
                        getActivity().onBackPressed();
                    }
                } else {
                    displayErrorDialog();
                }
            }
        };
    }

    /**
     * Sets up the photo slots image1 to image4 with their dots; a tap takes or picks the photo of
     * the slot's image type.
     */
    void initImages(int... types) {
        imageTypes = types;
        images = new ImageView[]{findViewById(R.id.image1), findViewById(R.id.image2), findViewById(R.id.image3),
                findViewById(R.id.image4)};
        imageDots = new ImageView[]{findViewById(R.id.image1dot), findViewById(R.id.image2dot),
                findViewById(R.id.image3dot), findViewById(R.id.image4dot)};
        for (int i = 0; i < images.length; i++) {
            final int imageType = imageTypes[i];
            images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createCapturePhotoSelector(imageType);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageTypes != null)
            refreshImages();
    }

    /**
     * Shows each slot's photo with its dot, or the add-photo button when the slot is empty.
     */
    public void refreshImages() {
        for (int i = 0; i < images.length; i++) {
            String imagePath = ImageManager.getInstance().getImageToDisplay(imageTypes[i]);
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
