package com.talvitix.chevrolet.fragments;

import android.view.View;

import com.talvitix.chevrolet.activities.CrashReportActivity;

/**
 * Base of the accident report steps shown by CrashReportActivity. The host of these steps is
 * CrashReportActivity, so the helpers the steps use are handed to it instead of to a
 * FragmentInterface host.
 */
public abstract class CrashFlowBaseFragment extends BaseFragment {

    /**
     * Asked when Next is tapped: saves the step's entries and tells whether the flow may go on.
     */
    public abstract boolean shouldProceed();

    /**
     * Redraws the photo slots after the photo chooser changed one.
     */
    public abstract void refreshImages();

    public abstract void saveSignature();

    private CrashReportActivity getCrashActivity() {
        return (CrashReportActivity) getActivity();
    }

    public void refreshActionbar(int step) {
        getCrashActivity().refreshActionbar(step);
    }

    public void setActionIndicator(int indicator) {
        getCrashActivity().setActionIndicator(indicator);
    }

    @Override
    public void setHeaderTitle(String title) {
        getCrashActivity().setHeaderTitle(title);
    }

    /**
     * CrashReportActivity.DAMAGE_ACCIDENT_MODE or CrashReportActivity.THIRD_PARTY_ACCIDENT_MODE.
     */
    public int getAccidentMode() {
        return getCrashActivity().getAccidentMode();
    }

    @Override
    public void displayFragment(int fragmentType) {
        getCrashActivity().displayFragment(fragmentType);
    }

    @Override
    public void hideSoftKeyboard(View view) {
        getCrashActivity().hideSoftKeyboard(view);
    }

    @Override
    public void createCapturePhotoSelector(int imageType) {
        getCrashActivity().createCapturePhotoSelector(imageType);
    }

    /**
     * The steps have no GPS row: the report takes the application's last known location (see
     * CrashReportManager.getCrashReportObject), so there is nothing to switch here.
     */
    @Override
    public void changeAddressEnabled(boolean enabled) {
    }
}
