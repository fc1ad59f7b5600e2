package com.talvitix.chevrolet.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvitix.chevrolet.interfaces.FragmentInterface;
import com.talvitix.chevrolet.objects.Address;

/**
 * Base of every screen shown in a host activity's container. The helpers hand the call on to the
 * host, which implements FragmentInterface (MainActivity) or NewAccountFragmentInterface
 * (NewAccountActivity, IturanConnectActivity). getActivity() is used rather than the parent
 * fragment, so pages nested in a ViewPager reach the same host.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The inflated layout, set by each screen in onCreateView and returned from it.
     */
    protected View rootView;

    /**
     * Back press from the host. True means the screen handled it itself.
     */
    public abstract boolean back();

    public abstract void setHeaderTitle(String title);

    /**
     * Called by the host when this screen is on top again after the back stack changed.
     */
    public void onFragmentResume() {

    }

    /**
     * Looks the view up in rootView, so it works only once onCreateView has set it.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) rootView.findViewById(id);
    }

    private FragmentInterface getFragmentInterface() {
        return (FragmentInterface) getActivity();
    }

    public void displayFragment(int fragmentId) {
        getFragmentInterface().displayFragment(fragmentId);
    }

    public void displayFragment(int fragmentId, Bundle bundle) {
        getFragmentInterface().displayFragment(fragmentId, bundle);
    }

    public void displayDialog(int stringId) {
        getFragmentInterface().displayDialog(stringId);
    }

    public void hideDialog() {
        getFragmentInterface().hideDialog();
    }

    public void displayErrorDialog() {
        getFragmentInterface().displayErrorDialog();
    }

    public void displayErrorDialog(String message) {
        getFragmentInterface().displayErrorDialog(message);
    }

    public void displayPermissionError() {
        getFragmentInterface().displayPermissionError();
    }

    public void changeAddressEnabled(boolean enabled) {
        getFragmentInterface().changeAddressEnabled(enabled);
    }

    public void checkAndDisplayNoGPSDialog() {
        getFragmentInterface().checkAndDisplayNoGPSDialog();
    }

    public Address getCurrentAddress() {
        return getFragmentInterface().getCurrentAddress();
    }

    public Location getCurrentLocationLatLong() {
        return getFragmentInterface().getCurrentLocationLatLong();
    }

    public void createCapturePhotoSelector(int type) {
        getFragmentInterface().createCapturePhotoSelector(type);
    }

    public void createCapturePhotoSelectorForManagerReportEntry(long entryId, int positionInEntry) {
        getFragmentInterface().createCapturePhotoSelectorForManagerReportEntry(entryId, positionInEntry);
    }

    public void requestCameraPermission() {
        getFragmentInterface().requestCameraPermission();
    }

    public void displayReportActionbar(int titleResId) {
        getFragmentInterface().displayReportActionbar(titleResId);
    }

    public void displayEnvironmentActionbar() {
        getFragmentInterface().displayEnvironmentActionbar();
    }

    public void displaySafetyActionbar() {
        getFragmentInterface().displaySafetyActionbar();
    }

    public void displayHRActionbar() {
        getFragmentInterface().displayHRActionbar();
    }

    public void showManagerReportActionbar() {
        getFragmentInterface().showManagerReportActionbar();
    }

    public void changeActionbarTitleIfPossible(String title) {
        getFragmentInterface().changeActionbarTitleIfPossible(title);
    }

    public void showNext(boolean showNext) {
        getFragmentInterface().showNext(showNext);
    }

    public void showPrevious(boolean showPrevious) {
        getFragmentInterface().showPrevious(showPrevious);
    }

    public void showSave() {
        getFragmentInterface().showSave();
    }

    public void hideSave() {
        getFragmentInterface().hideSave();
    }

    public void openDrawer() {
        getFragmentInterface().openDrawer();
    }

    public void enableMyCar(boolean enable) {
        getFragmentInterface().enableMyCar(enable);
    }

    /**
     * Runs the host's init call, which refreshes the stored user and the side menu.
     */
    public void UpdateSideMenu() {
        getFragmentInterface().UpdateSideMenu();
    }

    public void hideSoftKeyboard(View view) {
        getFragmentInterface().hideSoftKeyboard(view);
    }

    /**
     * The host has no counterpart, so the keyboard is opened here. As in the crash report screens,
     * the request runs 200 ms later on the view's queue, after the focus change is handled.
     */
    public void showKeyboard(final EditText et) {
        et.requestFocus();
        et.requestFocusFromTouch();
        et.setSelection(et.getText().length());
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et, 0);
            }
        }, 200);
    }
}
