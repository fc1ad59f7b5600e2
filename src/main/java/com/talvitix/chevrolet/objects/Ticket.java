/*
 * Holds one service ticket as plain public fields and lets Android carry it between components as
 * a Parcelable. writeToParcel writes the 39 strings in declaration order and then User_Feedback as
 * one byte. The Parcel constructor reads them back in exactly that order, and CREATOR uses that
 * constructor to rebuild tickets and arrays of tickets. The parcel carries no field names, so the
 * two lists must match one for one.
 */
package com.talvitix.chevrolet.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service ticket as the server sends it. Ticket_Status is "1", "2" or "3" (Constants
 * TicketStatusCodes), IconFromApp the call type as a number in text, and the dates are ISO text.
 */
public class Ticket implements Parcelable {
    public String Id;
    public String CityID;
    public String IconFromApp;
    public String client_time;
    public String CareDate;
    public String User_Location;
    public String Service_name;
    public String Service_Address;
    public String user_name;
    public String user_phone;
    public String CarManufacturerBrand;
    public String CarModelType;
    public String licenceNumber;
    public String Ticket_User_Message;
    public String Ticket_Status;
    public String Ticket_Status_Step;
    public String Service_provider_Summary_Report;
    public String TireShop_Lat;
    public String TireShop_Long;
    public String User_ID;
    /**
     * The seven feedback answers are separate string fields, and each takes its own slot in the
     * parcel.
     */
    public String User_Feedback_Questions_1;
    public String User_Feedback_Questions_2;
    public String User_Feedback_Questions_3;
    public String User_Feedback_Questions_4;
    public String User_Feedback_Questions_5;
    public String User_Feedback_Questions_6;
    public String User_Feedback_Questions_7;
    /**
     * Client, other and service-provider pictures have four link fields each; a fifth slot would
     * need a field, a read and a write, all placed at the same position.
     */
    public String clint_Url_For_PIC_1;
    public String clint_Url_For_PIC_2;
    public String clint_Url_For_PIC_3;
    public String clint_Url_For_PIC_4;
    public String clint_Url_For_Other_PIC_1;
    public String clint_Url_For_Other_PIC_2;
    public String clint_Url_For_Other_PIC_3;
    public String clint_Url_For_Other_PIC_4;
    public String Service_provider_Url_For_PIC_1;
    public String Service_provider_Url_For_PIC_2;
    public String Service_provider_Url_For_PIC_3;
    public String Service_provider_Url_For_PIC_4;
    /**
     * This is the only field that is not a String; it is parceled last, as a byte.
     */
    public boolean User_Feedback;

    /**
     * Leaves every string null and User_Feedback false until the public fields are assigned.
     */
    public Ticket() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Ticket(Parcel in) {
        // Reads are positional: a read added, dropped or moved without the same change in
        // writeToParcel shifts every later value. For example, dropping the read of CityID would
        // put the city id into IconFromApp and push each later value one field down.
        Id = in.readString();
        CityID = in.readString();
        IconFromApp = in.readString();
        client_time = in.readString();
        CareDate = in.readString();
        User_Location = in.readString();
        Service_name = in.readString();
        Service_Address = in.readString();
        user_name = in.readString();
        user_phone = in.readString();
        CarManufacturerBrand = in.readString();
        CarModelType = in.readString();
        licenceNumber = in.readString();
        Ticket_User_Message = in.readString();
        Ticket_Status = in.readString();
        Ticket_Status_Step = in.readString();
        Service_provider_Summary_Report = in.readString();
        TireShop_Lat = in.readString();
        TireShop_Long = in.readString();
        User_ID = in.readString();
        User_Feedback_Questions_1 = in.readString();
        User_Feedback_Questions_2 = in.readString();
        User_Feedback_Questions_3 = in.readString();
        User_Feedback_Questions_4 = in.readString();
        User_Feedback_Questions_5 = in.readString();
        User_Feedback_Questions_6 = in.readString();
        User_Feedback_Questions_7 = in.readString();
        clint_Url_For_PIC_1 = in.readString();
        clint_Url_For_PIC_2 = in.readString();
        clint_Url_For_PIC_3 = in.readString();
        clint_Url_For_PIC_4 = in.readString();
        clint_Url_For_Other_PIC_1 = in.readString();
        clint_Url_For_Other_PIC_2 = in.readString();
        clint_Url_For_Other_PIC_3 = in.readString();
        clint_Url_For_Other_PIC_4 = in.readString();
        Service_provider_Url_For_PIC_1 = in.readString();
        Service_provider_Url_For_PIC_2 = in.readString();
        Service_provider_Url_For_PIC_3 = in.readString();
        Service_provider_Url_For_PIC_4 = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        User_Feedback = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so unset fields
        // survive the round trip unchanged.
        dest.writeString(Id);
        dest.writeString(CityID);
        dest.writeString(IconFromApp);
        dest.writeString(client_time);
        dest.writeString(CareDate);
        dest.writeString(User_Location);
        dest.writeString(Service_name);
        dest.writeString(Service_Address);
        dest.writeString(user_name);
        dest.writeString(user_phone);
        dest.writeString(CarManufacturerBrand);
        dest.writeString(CarModelType);
        dest.writeString(licenceNumber);
        dest.writeString(Ticket_User_Message);
        dest.writeString(Ticket_Status);
        dest.writeString(Ticket_Status_Step);
        dest.writeString(Service_provider_Summary_Report);
        dest.writeString(TireShop_Lat);
        dest.writeString(TireShop_Long);
        dest.writeString(User_ID);
        dest.writeString(User_Feedback_Questions_1);
        dest.writeString(User_Feedback_Questions_2);
        dest.writeString(User_Feedback_Questions_3);
        dest.writeString(User_Feedback_Questions_4);
        dest.writeString(User_Feedback_Questions_5);
        dest.writeString(User_Feedback_Questions_6);
        dest.writeString(User_Feedback_Questions_7);
        dest.writeString(clint_Url_For_PIC_1);
        dest.writeString(clint_Url_For_PIC_2);
        dest.writeString(clint_Url_For_PIC_3);
        dest.writeString(clint_Url_For_PIC_4);
        dest.writeString(clint_Url_For_Other_PIC_1);
        dest.writeString(clint_Url_For_Other_PIC_2);
        dest.writeString(clint_Url_For_Other_PIC_3);
        dest.writeString(clint_Url_For_Other_PIC_4);
        dest.writeString(Service_provider_Url_For_PIC_1);
        dest.writeString(Service_provider_Url_For_PIC_2);
        dest.writeString(Service_provider_Url_For_PIC_3);
        dest.writeString(Service_provider_Url_For_PIC_4);
        // The boolean becomes 1 for true and 0 for false, matching the read in the Parcel
        // constructor.
        dest.writeByte((byte) (User_Feedback ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Only strings and one byte are written and no file descriptors, so no content flags are
        // set.
        return 0;
    }

    /**
     * Android looks up this public static final field named CREATOR to unparcel a Ticket; renaming
     * it breaks unparceling.
     */
    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which consumes the values in writeToParcel's
            // order.
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel fills when reading
            // ticket arrays.
            return new Ticket[size];
        }
    };
}
