package com.talvitix.chevrolet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.talvitix.chevrolet.R;

/**
 * Shows the app's progress dialog and alert dialogs on the activity that last called init.
 */
public class DialogHelper {

    private static DialogHelper instance;

    private Activity mActivity;
    private ProgressDialog mProgressDialog;

    private DialogHelper() {
    }

    /**
     * Binds the helper to the given activity; later dialogs open on it.
     */
    public static synchronized void init(Activity activity) {
        if (instance == null) {
            instance = new DialogHelper();
        }
        instance.mActivity = activity;
    }

    public static DialogHelper getInstance() {
        return instance;
    }

    /**
     * Only one progress dialog exists at a time: any earlier one is dismissed first. It cannot be
     * cancelled by the back key or an outside touch; only hideDialog closes it.
     */
    public void showProgressDialog() {
        hideDialog();

        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage(mActivity.getString(R.string.loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        try {
            mProgressDialog.show();
        } catch (Exception e) {
            CustomLogger.log("showProgressDialog exception = " + e.getMessage());
        }
    }

    public void hideDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                CustomLogger.log("hideDialog exception = " + e.getMessage());
            }
            mProgressDialog = null;
        }
    }

    public void showAlertDialog(int messageResId) {
        showAlertDialog(mActivity.getString(messageResId));
    }

    /**
     * An alert with the given text and one accept button that closes it.
     */
    public void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        try {
            builder.show();
        } catch (Exception e) {
            CustomLogger.log("showAlertDialog exception = " + e.getMessage());
        }
    }
}
