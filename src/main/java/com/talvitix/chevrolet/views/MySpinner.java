package com.talvitix.chevrolet.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.AdapterView;

/**
 * A spinner whose listener hears every pick from the dropdown, also a pick of the item already
 * selected, which a plain Spinner keeps to itself. The dropdown reports a pick through
 * setSelection(int); the selection the spinner takes by itself when laid out, and setSelection(int,
 * boolean), which the screens use to preselect, are not picks and are not reported.
 */
public class MySpinner extends AppCompatSpinner {

    private AdapterView.OnItemSelectedListener listener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
