/*
 * Carries a garage service booking between Android components as a Parcelable: care type and code,
 * kilometer values, garage id, name and address, delivery and address details, date, per-item
 * booleans with comments, notes, ticket and city ids, and two arrays of app ids and notes. The
 * Parcel constructor reads every field in exactly the order writeToParcel writes it, and CREATOR
 * joins the two for the framework. Any field added must go at the same position on both sides, or
 * every later field is read into the wrong slot.
 */
package com.talvitix.chevrolet.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class GarageServices implements Parcelable {
    public int mCareType;
    public String mKilometer;
    public String mCareCode;
    public String mKmField;
    public String mCareDesField;

    public String mGarageId;
    public String mGarageName;
    public String mGarageAddress;
    public boolean mIsNeedDelivery;
    public String mAddress;
    public String mCity;
    public String mStreet;
    public String mStreetNumber;
    public String mAddressComment;
    public String mDate;
    public boolean mLights;
    public String mLightsComment;
    public boolean mWipers;
    public String mWipersComment;
    public boolean mAc;
    public String mAcComment;
    public boolean mBrakes;
    public String mBrakesComment;
    public String mNote;
    public String mTicketId;
    public String mCityID;
    public String mOtherComment;
    /**
     * These are two separate arrays; nothing in this class checks that their lengths match.
     */
    public int[] mAppIdArray;
    public String[] mAppNoteArray;

    /**
     * Leaves every field at its default, so callers fill the fields before parceling.
     */
    public GarageServices() {
    }

    /**
     * Protected, so code outside the package and subclasses reaches it only through CREATOR.
     */
    protected GarageServices(Parcel in) {
        mCareType = in.readInt();
        mKilometer = in.readString();
        mCareCode = in.readString();
        mKmField = in.readString();
        mCareDesField = in.readString();
        mGarageId = in.readString();
        mGarageName = in.readString();
        mGarageAddress = in.readString();
        // Booleans travel as one byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        mIsNeedDelivery = in.readByte() != 0;
        mAddress = in.readString();
        mCity = in.readString();
        mStreet = in.readString();
        mStreetNumber = in.readString();
        mAddressComment = in.readString();
        mDate = in.readString();
        mLights = in.readByte() != 0;
        mLightsComment = in.readString();
        mWipers = in.readByte() != 0;
        mWipersComment = in.readString();
        mAc = in.readByte() != 0;
        mAcComment = in.readString();
        mBrakes = in.readByte() != 0;
        mBrakesComment = in.readString();
        mNote = in.readString();
        mTicketId = in.readString();
        mCityID = in.readString();
        mOtherComment = in.readString();
        // createIntArray and createStringArray rebuild the arrays, and a null array written by
        // writeIntArray or writeStringArray reads back as null.
        mAppIdArray = in.createIntArray();
        mAppNoteArray = in.createStringArray();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCareType);
        dest.writeString(mKilometer);
        dest.writeString(mCareCode);
        dest.writeString(mKmField);
        dest.writeString(mCareDesField);
        dest.writeString(mGarageId);
        dest.writeString(mGarageName);
        dest.writeString(mGarageAddress);
        dest.writeByte((byte) (mIsNeedDelivery ? 1 : 0));
        dest.writeString(mAddress);
        dest.writeString(mCity);
        dest.writeString(mStreet);
        dest.writeString(mStreetNumber);
        dest.writeString(mAddressComment);
        dest.writeString(mDate);
        dest.writeByte((byte) (mLights ? 1 : 0));
        dest.writeString(mLightsComment);
        dest.writeByte((byte) (mWipers ? 1 : 0));
        dest.writeString(mWipersComment);
        dest.writeByte((byte) (mAc ? 1 : 0));
        dest.writeString(mAcComment);
        dest.writeByte((byte) (mBrakes ? 1 : 0));
        dest.writeString(mBrakesComment);
        dest.writeString(mNote);
        dest.writeString(mTicketId);
        dest.writeString(mCityID);
        dest.writeString(mOtherComment);
        dest.writeIntArray(mAppIdArray);
        dest.writeStringArray(mAppNoteArray);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public static final Creator<GarageServices> CREATOR = new Creator<GarageServices>() {
        @Override
        public GarageServices createFromParcel(Parcel in) {
            return new GarageServices(in);
        }

        @Override
        public GarageServices[] newArray(int size) {
            return new GarageServices[size];
        }
    };
}
