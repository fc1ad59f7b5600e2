/*
 * Pairs an int icon value with a note string and parcels them in that order, with the Parcel
 * constructor reading them back the same way. CallingChild and CareCallBackData hold arrays of it.
 */
package com.talvitix.chevrolet.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class IconFromAppData implements Parcelable {
    public int IconFromApp;
    public String Note;

    public IconFromAppData(Parcel in) {
        IconFromApp = in.readInt();
        Note = in.readString();
    }

    /**
     * Builds an entry directly from values, without a Parcel.
     */
    public IconFromAppData(int IconFromApp, String Note) {
        this.IconFromApp = IconFromApp;
        this.Note = Note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(IconFromApp);
        dest.writeString(Note);
    }

    public static final Creator<IconFromAppData> CREATOR = new Creator<IconFromAppData>() {
        @Override
        public IconFromAppData createFromParcel(Parcel in) {
            return new IconFromAppData(in);
        }

        @Override
        public IconFromAppData[] newArray(int size) {
            return new IconFromAppData[size];
        }
    };
}
