package com.talvitix.chevrolet.views.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talvitix.chevrolet.views.FontAwesomeTextView;

/**
 * Joins one box of a PIN row to its neighbours: a typed digit moves the focus to the next box, a
 * digit deleted in the focused box moves it back to the previous box (null at the ends of the
 * row). The box's placeholder icon is hidden while the box holds a digit, and shown again when
 * the box is emptied without focus.
 */
public class PinViewTextWatcherListener implements TextWatcher {

    private final EditText previous;
    private final EditText current;
    private final EditText next;
    private final FontAwesomeTextView icon;

    public PinViewTextWatcherListener(Context context, EditText previous, EditText current, EditText next, FontAwesomeTextView icon) {
        this.previous = previous;
        this.current = current;
        this.next = next;
        this.icon = icon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            icon.setVisibility(View.GONE);
            if (next != null) {
                next.requestFocus();
            }
        } else if (current.hasFocus()) {
            if (previous != null) {
                previous.requestFocus();
            }
        } else {
            icon.setVisibility(View.VISIBLE);
        }
    }
}
