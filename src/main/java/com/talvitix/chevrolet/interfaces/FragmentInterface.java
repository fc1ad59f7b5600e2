package com.talvitix.chevrolet.interfaces;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.talvitix.chevrolet.objects.Address;

import java.util.Calendar;

/**
 * What a host activity offers the screens in its container: navigation by screen code, the action
 * bars, dialogs, location, photos and the side menu. BaseFragment hands its helpers on to it.
 */
public interface FragmentInterface {

    boolean isSendingReport();

    void hideSoftKeyboard(View view);

    void enableMyCar(boolean enable);

    void UpdateSideMenu();

    void openDrawer();

    void displayFragment(int fragmentId);

    void displayFragment(int fragmentId, Bundle bundle);

    void displayNormalActionbar();

    void displayServiceActionbar();

    void setActionIndicator(int indicator);

    boolean hasGpsEnabled();

    Address getCurrentAddress();

    Location getCurrentLocationLatLong();

    void hideDialog();

    void displayDialog(int stringId);

    void showSave();

    void hideSave();

    void displayErrorDialog();

    void displayErrorDialog(String message);

    void checkAndDisplayNoGPSDialog();

    void changeAddressEnabled(boolean enabled);

    void displayMultiSelectList(SelectedInterface selectedInterface);

    void addEventsToCalendar(Calendar driversLicense, Calendar carLicense, Calendar insurance);

    void createCapturePhotoSelector(int type);

    void displayReportActionbar(int titleResId);

    void showManagerReportActionbar();

    void createCapturePhotoSelectorForManagerReportEntry(long entryId, int positionInEntry);

    void showNext(boolean showNext);

    void showPrevious(boolean showPrevious);

    void changeActionbarTitleIfPossible(String title);

    void displayVehicleActionbar();

    void displayEnvironmentActionbar();

    void displaySafetyActionbar();

    void displayHRActionbar();

    void displayPermissionError();

    void requestCameraPermission();

    void setHeaderTitle(String title);
}
