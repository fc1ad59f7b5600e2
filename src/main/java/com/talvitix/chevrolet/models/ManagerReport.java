/*
 * Manager report with header fields and a list of entries, made Parcelable so it can travel in an
 * Android Parcel. Each entry writes its own fields to the Parcel directly, while the report writes
 * its scalar fields in order and then packs the whole entry list as one JSON string through a
 * shared Gson instance. Reading reverses this, rebuilding the list with a TypeToken. The
 * no-argument constructor starts the list with one blank entry; the Parcel constructor does not.
 */
package com.talvitix.chevrolet.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvitix.chevrolet.utils.SingletonGson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManagerReport implements Parcelable{

	public static class ManagerReportEntry implements Parcelable	{
		public String Location;
		public String Title;
		public String Description;
		public String Suggestions;
		public String PrincipalName;
		public int PrincipalId;
		public boolean IsSure;
		public boolean WasResolved;
		public long entryId;
		

		/**
		 * Blank strings and fixed flag defaults; PrincipalName stays null and entryId takes the
		 * current time in milliseconds, so two entries made in the same millisecond share an id.
		 */
		public ManagerReportEntry()
		{
			Location = "";
			Title = "";
			Description = "";
			Suggestions = "";
			PrincipalName = null;
			IsSure = true;
			WasResolved = false;
			
			entryId = System.currentTimeMillis();
		}
		
		/**
		 * Reads in writeToParcel's order: two flag bytes, five strings, the principal id, then
		 * entryId; any nonzero byte counts as true.
		 */
		public ManagerReportEntry(Parcel in)
		{
			IsSure = in.readByte() == 0 ? false : true;
			WasResolved = in.readByte() == 0 ? false : true;
			
			Location = in.readString();
			Title = in.readString();
			Description = in.readString();
			Suggestions = in.readString();
			PrincipalName = in.readString();
			PrincipalId = in.readInt();
			entryId = in.readLong();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// Each boolean goes out as one byte, 1 for true and 0 for false.
			out.writeByte((byte) (IsSure ? 1 : 0));
			out.writeByte((byte) (WasResolved ? 1 : 0));
			
			out.writeString(Location);
			out.writeString(Title);
			out.writeString(Description);
			out.writeString(Suggestions);
			out.writeString(PrincipalName);
			out.writeInt(PrincipalId);
			out.writeLong(entryId);
		}

		
		public static final Parcelable.Creator<ManagerReportEntry> CREATOR = new Parcelable.Creator<ManagerReportEntry>() {
	        public ManagerReportEntry createFromParcel(Parcel in) {
	            return new ManagerReportEntry(in); 
	        }

	        public ManagerReportEntry[] newArray(int size) {
	            return new ManagerReportEntry[size];
	        }
	    };
	}
	
	public int EmployeesNumber;
	public String Summary;
	public String TrackingIssue;
	public String Names;
	public String Email;
	public int CompanyId;
	public int RegionId;
	public int SiteId;
	public List<ManagerReportEntry> Entries;

	/**
	 * Seeds the list with one blank entry, so a fresh report is never empty.
	 */
	public ManagerReport()
	{
		Entries = new ArrayList<ManagerReportEntry>();
		Entries.add(new ManagerReportEntry());
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(EmployeesNumber);
		out.writeString(Summary);
		out.writeString(TrackingIssue);
		out.writeString(Names);
		out.writeString(Email);
		out.writeInt(CompanyId);
		out.writeInt(RegionId);
		out.writeInt(SiteId);
		// Entries goes last as one JSON string, so a reader must take the eight scalar fields
		// first; a null list is written as the JSON text null.
		out.writeString(SingletonGson.getInstance().toJson(Entries));
	}

	
	public static final Parcelable.Creator<ManagerReport> CREATOR = new Parcelable.Creator<ManagerReport>() {
        public ManagerReport createFromParcel(Parcel in) {
            return new ManagerReport(in); 
        }

        public ManagerReport[] newArray(int size) {
            return new ManagerReport[size];
        }
    };
	
	/**
	 * Reads in exactly the write order above; it adds no blank entry, so Entries holds whatever
	 * the JSON holds.
	 */
	public ManagerReport(Parcel in)
	{
		EmployeesNumber = in.readInt();
		Summary = in.readString();
		TrackingIssue = in.readString();
		Names = in.readString();
		Email = in.readString();
		CompanyId = in.readInt();
		RegionId = in.readInt();
		SiteId = in.readInt();
		// The TypeToken keeps the element type, so Gson rebuilds ManagerReportEntry objects rather
		// than generic maps.
		Type type = new TypeToken<List<ManagerReportEntry>>(){}.getType();
		Entries = SingletonGson.getInstance().fromJson(in.readString(), type);
	}

}
