/*
 * Closes a ticket with a required closing note and up to four optional photos, then shows a
 * confirmation panel whose OK button leaves the screen. Photos are kept in the shared ImageManager
 * under the four keys in IMAGE_KEYS. Tapping a slot asks the base class to capture or pick a photo
 * for that slot's key. displayImages redraws every slot from the manager on resume, when
 * refreshImages is called and after a successful send. The ImageManager files are deleted on
 * entering the screen, on back and after a successful close, so photos never carry over from one
 * close to the next.
 */
package com.talvitix.chevrolet.fragments.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvitix.chevrolet.GlideApp;
import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.async.HttpCallback;
import com.talvitix.chevrolet.async.ServerManager;
import com.talvitix.chevrolet.fragments.BaseFragment;
import com.talvitix.chevrolet.interfaces.ImagesInterface;
import com.talvitix.chevrolet.managers.ImageManager;
import com.talvitix.chevrolet.objects.TicketCloseData;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.DialogHelper;

/**
 * Closes the ticket given in the arguments ("ticketId") with the user's closing note and up to
 * four photos (image keys 40 to 43), sent together by sendCloseTicket.
 */
public class TicketCloseFragment extends BaseFragment implements ImagesInterface {

    /**
     * IMAGE_KEYS is paired with mImages by position: slot i shows IMAGE_KEYS[i]. The loops index
     * it together with the four view ids, so these arrays must keep the same length.
     */
    private static final int[] IMAGE_KEYS = {Constants.ImageTypes.TicketClose_1, Constants.ImageTypes.TicketClose_2,
            Constants.ImageTypes.TicketClose_3, Constants.ImageTypes.TicketClose_4};

    Context mContext;
    /**
     * Stays null when the fragment is created without arguments, and is then sent as a null
     * TicketId.
     */
    String mTicketId;
    EditText mTicketCloseEditText;
    ImageView[] mImages = new ImageView[4];
    RelativeLayout mCallReceivedRelativeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ticket_close, container, false);
        // Kept for Glide in displayImages, which can run from the server callback after
        // onCreateView has returned.
        mContext = getActivity();

        if (getArguments() != null) {
            mTicketId = getArguments().getString("ticketId");
        }

        // Each close starts with empty photo slots.
        ImageManager.getInstance().deleteAllFiles();

        mTicketCloseEditText = (EditText) findViewById(R.id.ticketCloseEditText);

        int[] imageIds = {R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        for (int i = 0; i < imageIds.length; i++) {
            // The key is copied into a final local so each listener keeps its own slot's key, for
            // example the second view always asks for TicketClose_2.
            final int key = IMAGE_KEYS[i];
            mImages[i] = (ImageView) findViewById(imageIds[i]);
            mImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createCapturePhotoSelector(key);
                }
            });
        }

        RelativeLayout backRelativeLayout = (RelativeLayout) findViewById(R.id.backButton);
        backRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photos taken before pressing back are deleted, so an abandoned close leaves
                // nothing behind for the next one.
                ImageManager.getInstance().deleteAllFiles();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        RelativeLayout closeTicketRelativeLayout = (RelativeLayout) findViewById(R.id.closeTicketButton);
        closeTicketRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the note is checked. An empty note shows a toast and nothing is sent, while
                // empty photo slots are allowed.
                if (mTicketCloseEditText.getText().length() == 0) {
                    Toast.makeText(getActivity(), R.string.fill_close_ticket_details, Toast.LENGTH_SHORT).show();
                    return;
                }
                sendCloseTicket();
            }
        });

        mCallReceivedRelativeLayout = (RelativeLayout) findViewById(R.id.callReceivedRelativeLayout);
        // The OK button belongs to the confirmation panel that a successful send makes visible; it
        // hides the panel and then leaves the screen.
        RelativeLayout okRelativeLayout = (RelativeLayout) findViewById(R.id.ticketClosedOkRelativeLayout);
        okRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallReceivedRelativeLayout.setVisibility(View.GONE);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return rootView;
    }

    private void sendCloseTicket() {
        // The keyboard is hidden before the loading dialog appears.
        hideSoftKeyboard(mTicketCloseEditText);
        TicketCloseData data = new TicketCloseData();
        data.TicketId = mTicketId;
        data.User_Close_Details = mTicketCloseEditText.getText().toString();

        displayDialog(R.string.loading);
        ServerManager.getInstance().sendCloseTicket(data, new HttpCallback() {
            @Override
            public void callback(int errorCode, String errorString, String serverOutput) {
                hideDialog();
                if (errorCode == Constants.ServerCodes.SUCCESS) {
                    // After a successful close the files are deleted and the slots redrawn, so
                    // they fall back to the placeholder behind the confirmation panel.
                    ImageManager.getInstance().deleteAllFiles();
                    displayImages();
                    mCallReceivedRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    // On failure nothing is cleared, so the note and the photos stay for another
                    // try.
                    DialogHelper.getInstance().showAlertDialog(errorString);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on resume shows a photo taken or picked in another activity as soon as the
        // user returns here.
        displayImages();
    }

    @Override
    public void refreshImages() {
        displayImages();
    }

    /**
     * A filled slot shows its photo circle-cropped, read again on every refresh; an empty one the
     * add-photo placeholder.
     */
    private void displayImages() {
        for (int i = 0; i < IMAGE_KEYS.length; i++) {
            String imagePath = ImageManager.getInstance().getImageToDisplay(IMAGE_KEYS[i]);
            // A null or empty path counts as an empty slot.
            if (imagePath != null && imagePath.length() > 0) {
                // Both the disk and memory caches are skipped, so a new photo stored under the
                // same path is shown instead of a cached older image.
                GlideApp.with(mContext)
                        .load(imagePath)
                        .apply(RequestOptions.circleCropTransform())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(mImages[i]);
            } else {
                mImages[i].setImageResource(R.drawable.btn_add_photo);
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
