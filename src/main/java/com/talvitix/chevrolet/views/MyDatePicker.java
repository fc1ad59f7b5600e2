package com.talvitix.chevrolet.views;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The app's date dialog: a DatePickerDialog opened on the given day (month zero-based).
 */
public class MyDatePicker extends DatePickerDialog {

    public MyDatePicker(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
