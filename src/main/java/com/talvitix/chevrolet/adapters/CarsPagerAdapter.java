/*
 * Supplies one CarViewFragment per car entry, passing the position and that entry's data, and
 * reports the list size as the page count. The list is kept by reference and not copied, so its
 * contents at the moment the pager asks decide the pages.
 */
package com.talvitix.chevrolet.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talvitix.chevrolet.fragments.main.CarViewFragment;
import com.talvitix.chevrolet.objects.CarAdapterData;

import java.util.List;

public class CarsPagerAdapter extends FragmentStatePagerAdapter {
    private List<CarAdapterData> mCarAdapterDataArray;


    public CarsPagerAdapter(FragmentManager fm, List<CarAdapterData> carAdapterDataArray) {
        super(fm);
        mCarAdapterDataArray = carAdapterDataArray;
    }

    @Override
    public Fragment getItem(int position) {
        return CarViewFragment.newInstance(position, mCarAdapterDataArray.get(position));
    }

    @Override
    public int getCount() {
        return mCarAdapterDataArray.size();
    }
}
