package com.talvitix.chevrolet.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvitix.chevrolet.views.DrawerItem;

import java.util.List;

/**
 * Adapter type of the side drawer's list. MainActivity and NewAccountActivity only declare a
 * field of this type; their drawer is a fixed layout, so nothing builds or sets one.
 */
public class MainDrawerAdapter extends ArrayAdapter<DrawerItem> {

    public MainDrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
