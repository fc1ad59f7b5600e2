/*
 * Moves an array of IconFromAppData through an Android Parcel. writeToParcel uses writeTypedArray,
 * and readFromParcel rebuilds the array with IconFromAppData.CREATOR, so both sides see the
 * elements in the same order.
 */
package com.talvitix.chevrolet.objects;

import android.os.Parcel;
import android.os.Parcelable;

class CallingChild implements Parcelable {
    IconFromAppData[] mObjList;

    public static final Parcelable.Creator<CallingChild> CREATOR = new Parcelable.Creator<CallingChild>() {
        @Override
        public CallingChild createFromParcel(Parcel in) {
            return new CallingChild(in);
        }

        @Override
        public CallingChild[] newArray(int size) {
            return new CallingChild[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(mObjList,0);
    }

    private void readFromParcel(Parcel in) {
        mObjList = in.createTypedArray(IconFromAppData.CREATOR);
    }

    /**
     * This private constructor is the only one declared, so instances come only from CREATOR.
     */
    private CallingChild(Parcel in) {
        readFromParcel(in);
    }
}
