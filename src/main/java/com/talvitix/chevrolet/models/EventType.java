/*
 * Name and int id of an event type, made Parcelable so it can be written to and rebuilt from an
 * Android Parcel, and printed by its name.
 */
package com.talvitix.chevrolet.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EventType implements Parcelable {
	public String Name;
	public int Id;
	
	

	/**
	 * Reads the name and then the id, the same order writeToParcel writes them; changing one order
	 * without the other mixes up the values.
	 */
	public EventType(Parcel in)
	{
		Name = in.readString();
		Id = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match the Parcel constructor: string first, int second.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(Name);
		out.writeInt(Id);
	}

	
	public static final Parcelable.Creator<EventType> CREATOR = new Parcelable.Creator<EventType>() {
        public EventType createFromParcel(Parcel in) {
            return new EventType(in); 
        }

        public EventType[] newArray(int size) {
            return new EventType[size];
        }
    };
	
	
	@Override
	public String toString() {
		return Name;
	}
}
