package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talvitix.chevrolet.R;

import java.util.Arrays;
import java.util.List;

/**
 * The licence types of R.array.license_types, each with a check box. The types already in the
 * given text start checked; getSelectedItems gives the checked ones in the same form as the
 * hosts' own list: each type followed by one space, for example "A C ".
 */
public class MultiSelectAdapter extends BaseAdapter {

    private Context mContext;
    private String[] mLicenseTypes;
    private boolean[] mChecked;

    public MultiSelectAdapter(Context context, String alreadySelected) {
        mContext = context;
        mLicenseTypes = context.getResources().getStringArray(R.array.license_types);
        mChecked = new boolean[mLicenseTypes.length];

        // The text is split on white space, so "A C " and "A C" give the same checks.
        List<String> selected = Arrays.asList((alreadySelected == null ? "" : alreadySelected).trim().split("\\s+"));
        for (int i = 0; i < mLicenseTypes.length; i++) {
            mChecked[i] = selected.contains(mLicenseTypes[i]);
        }
    }

    public String getSelectedItems() {
        String selectedItems = "";
        for (int i = 0; i < mLicenseTypes.length; i++) {
            if (mChecked[i]) {
                selectedItems += mLicenseTypes[i] + " ";
            }
        }
        return selectedItems;
    }

    @Override
    public int getCount() {
        return mLicenseTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return mLicenseTypes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.multi_select_item, parent, false);
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        // The listener is cleared before a recycled row is set, so setting it does not write to
        // the row's old position.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(mLicenseTypes[position]);
        checkBox.setChecked(mChecked[position]);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mChecked[position] = isChecked;
            }
        });
        return convertView;
    }
}
