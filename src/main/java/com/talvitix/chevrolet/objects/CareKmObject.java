/*
 * Holds a care entry as three strings (code, kilometer, description) and parcels them in the order
 * the Parcel constructor reads them back. toString shows the kilometer value with grouping
 * separators between two localized strings from the application context.
 */
package com.talvitix.chevrolet.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.R;

import java.text.DecimalFormat;

public class CareKmObject implements Parcelable {
    public String codeField;
    public String kmField;
    public String desField;

    /**
     * Reads fields in the order writeToParcel writes them; changing one side alone would shift the
     * values into the wrong fields.
     */
    public CareKmObject(Parcel in) {
        codeField = in.readString();
        kmField = in.readString();
        desField = in.readString();
    }

    public static final Creator<CareKmObject> CREATOR = new Creator<CareKmObject>() {
        @Override
        public CareKmObject createFromParcel(Parcel in) {
            return new CareKmObject(in);
        }

        @Override
        public CareKmObject[] newArray(int size) {
            return new CareKmObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codeField);
        dest.writeString(kmField);
        dest.writeString(desField);
    }

    @Override
    public String toString() {
        // With the pattern "#,###", 15000 becomes 15,000, using the default locale's grouping
        // symbol.
        DecimalFormat formatter = new DecimalFormat("#,###");
        // kmField must hold plain integer text; parseInt throws NumberFormatException on null,
        // empty or grouped input such as "15,000".
        int km = Integer.parseInt(kmField);

        return CarLeasingApplication.getAppContext().getString(R.string.care) + " " + formatter.format(km) + " " + CarLeasingApplication.getAppContext().getString(R.string.km);
    }
}
