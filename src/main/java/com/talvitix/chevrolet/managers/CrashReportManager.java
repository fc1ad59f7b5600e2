package com.talvitix.chevrolet.managers;

import android.content.Context;
import android.location.Location;

import com.talvitix.chevrolet.CarLeasingApplication;
import com.talvitix.chevrolet.models.AccidentType;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.CrashReport;
import com.talvitix.chevrolet.models.CrashReportPersonalDetails;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.CrashAdapterListItem;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;

import java.util.HashMap;

/**
 * Holds the accident report being built. The rows of the crash steps are kept by their
 * crashReportFieldType (Constants.CrashFieldTypes) and stored under the "crashReport" preference,
 * so a restart keeps them. getCrashReportObject maps them into the models.CrashReport that
 * ServerManager.sendCrashReport sends.
 */
public class CrashReportManager {

    private static CrashReportManager instance;

    /**
     * What is stored under the "crashReport" preference.
     */
    private static class CrashData {
        HashMap<Integer, CrashAdapterListItem> fields = new HashMap<Integer, CrashAdapterListItem>();
        String crashType;
        CrashReport crashReport = new CrashReport();
    }

    CrashData crashData;

    private CrashReportManager() {
        crashData = SharedData.getInstance().getObject(Constants.PrefsKeys.CRASH_DATA, CrashData.class);
        if (crashData == null) {
            crashData = new CrashData();
        }
    }

    /**
     * Runs once from CarLeasingApplication, after SharedData is initialised; reads back the stored
     * report.
     */
    public static void init() {
        instance = new CrashReportManager();
    }

    public static CrashReportManager getInstance() {
        return instance;
    }

    /**
     * Fills each item's data and checked flag from the stored row with the same field type. Items
     * with no stored row keep their defaults.
     */
    public void getCrashData(CrashAdapterListItem[] items) {
        for (int i = 0; i < items.length; ++i) {
            CrashAdapterListItem stored = crashData.fields.get(items[i].crashReportFieldType);
            if (stored != null) {
                items[i].data = stored.data;
                items[i].checked = stored.checked;
            }
        }
    }

    /**
     * Stores every item by its field type and saves the report.
     */
    public void setCrashData(CrashAdapterListItem[][] data) {
        for (int i = 0; i < data.length; ++i) {
            for (int j = 0; j < data[i].length; ++j) {
                crashData.fields.put(data[i][j].crashReportFieldType, data[i][j]);
            }
        }
        save();
    }

    /**
     * The accident type id (InitResponse.AccidentType); the real-time report sets "1".
     */
    public void setCrashType(String crashType) {
        crashData.crashType = crashType;
        save();
    }

    /**
     * True when every mandatory third-party row (owner, car and insurance, field types 9 to 18)
     * holds more than blanks.
     */
    public boolean isHaveThirdParty() {
        for (int type = Constants.CrashFieldTypes.THIRD_PARTY_OWNER_NAME; type <= Constants.CrashFieldTypes.THIRD_PARTY_OWNER_POLICY_NUMBER; ++type) {
            CrashAdapterListItem item = crashData.fields.get(type);
            if (item != null && item.mandatory && (item.data == null || item.data.trim().length() == 0)) {
                return false;
            }
        }
        // no third-party row saved at all
        return crashData.fields.get(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_NAME) != null;
    }

    /**
     * The report to send: the same object on every call (the steps write the damage remarks and
     * the real-time flag straight into it), refreshed from the stored rows, the default car and
     * the last known location of the application.
     */
    public CrashReport getCrashReportObject(Context context) {
        CrashReport report = crashData.crashReport;
        InitResponse initData = SharedData.getInstance().getObject(Constants.PrefsKeys.INIT_DATA, InitResponse.class);
        CarLeasingApplication app = (CarLeasingApplication) context.getApplicationContext();

        report.calling.IconFromApp = Integer.toString(Constants.ServiceCallTransportationCodes.TRANSPORTATION_CAR_ACCIDENT);
        report.calling.CallingAsk = getCrashTypeName(initData);
        report.calling.FreeText = getField(Constants.CrashFieldTypes.EVENT_DESCRIPTION);
        if (initData != null && initData.getDefaultCar() != null) {
            CarDetail car = initData.getDefaultCar();
            report.calling.CarID = car.Id;
        }
        Address address = app.getLastLocation();
        if (address != null) {
            report.calling.Location = address.city + " " + address.street + " " + address.number;
        }
        Location location = app.getLastLocationLatLong();
        if (location != null) {
            report.calling.Location_lat = Double.toString(location.getLatitude());
            report.calling.Location_long = Double.toString(location.getLongitude());
        }

        // my details, car and insurance
        CrashReportPersonalDetails mine = report.PersonalDetails;
        setName(mine, getField(Constants.CrashFieldTypes.MY_DETAILS_NAME));
        mine.IdNumber = getField(Constants.CrashFieldTypes.MY_DETAILS_ID);
        mine.PhoneNumber = getField(Constants.CrashFieldTypes.MY_DETAILS_PHONE);
        mine.Email = getField(Constants.CrashFieldTypes.MY_DETAILS_MAIL);
        mine.CarAccidentPersonalEmail = getField(Constants.CrashFieldTypes.MY_DETAILS_SECOND_MAIL);
        mine.LicenseExpirationDate = getField(Constants.CrashFieldTypes.MY_DETAILS_LICENSE_EXPIRE);
        mine.LicenseTypes = getField(Constants.CrashFieldTypes.MY_DETAILS_LICENSE_TYPE);
        mine.CarType = getField(Constants.CrashFieldTypes.MY_VEHICLE_MANUFATURE);
        mine.CarModel = getField(Constants.CrashFieldTypes.MY_VEHICLE_MODEL) + " " + getField(Constants.CrashFieldTypes.MY_VEHICLE_YEAR);
        mine.CarNumber = getField(Constants.CrashFieldTypes.MY_VEHICLE_CAR_NUMBER);
        mine.InsuranceCompany = getField(Constants.CrashFieldTypes.MY_INSURANCE_COMPANY);
        mine.PolicyNumber = getField(Constants.CrashFieldTypes.MY_INSURANCE__POLICY_NUMBER);
        mine.InsuranceExpirationDate = getField(Constants.CrashFieldTypes.MY_INSURANCE__EXPIRE);

        // third party: owner, car and insurance
        CrashReportPersonalDetails thirdParty = report.ThirdPartDetails;
        setName(thirdParty, getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_NAME));
        thirdParty.IdNumber = getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_ID);
        thirdParty.Email = getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_MAIL);
        thirdParty.Address = getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_ADDRESS);
        thirdParty.PhoneNumber = getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_PHONE);
        thirdParty.CarType = getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_CAR_TYPE);
        thirdParty.CarNumber = getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_CAR_NUMBER);
        thirdParty.InsuranceCompany = getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_INSURANCE_COMPANY);
        thirdParty.PolicyNumber = getField(Constants.CrashFieldTypes.THIRD_PARTY_OWNER_POLICY_NUMBER);

        // casualty
        CrashReportPersonalDetails injured = report.InjuredDetails;
        setName(injured, getField(Constants.CrashFieldTypes.CASUALTY_NAME));
        injured.IdNumber = getField(Constants.CrashFieldTypes.CASUALTY_ID);
        injured.Address = getField(Constants.CrashFieldTypes.CASUALTY_ADDRESS);
        injured.PhoneNumber = getField(Constants.CrashFieldTypes.CASUALTY_PHONE);
        injured.More = getField(Constants.CrashFieldTypes.CASUALTY_MORE);

        // witness
        CrashReportPersonalDetails witness = report.WitnessDetails;
        setName(witness, getField(Constants.CrashFieldTypes.WINTESS_NAME));
        witness.IdNumber = getField(Constants.CrashFieldTypes.WINTESS_ID);
        witness.Address = getField(Constants.CrashFieldTypes.WINTESS_ADDRESS);
        witness.PhoneNumber = getField(Constants.CrashFieldTypes.WINTESS_PHONE);
        witness.More = getField(Constants.CrashFieldTypes.WINTESS_MORE);

        save();
        return report;
    }

    /**
     * Forgets the report being built, in memory and in the preference.
     */
    public void clearData() {
        crashData = new CrashData();
        SharedData.getInstance().setObject(Constants.PrefsKeys.CRASH_DATA, null);
    }

    private void save() {
        SharedData.getInstance().setObject(Constants.PrefsKeys.CRASH_DATA, crashData);
    }

    /**
     * The stored text of a field type, or "" when it has none.
     */
    private String getField(int crashReportFieldType) {
        CrashAdapterListItem item = crashData.fields.get(crashReportFieldType);
        if (item == null || item.data == null) {
            return "";
        }
        return item.data.trim();
    }

    /**
     * The name rows hold "first last" (as CrashDetailsAdapter.setPersonalDetails writes it): the
     * first word is the first name, the rest the last name.
     */
    private void setName(CrashReportPersonalDetails details, String fullName) {
        int space = fullName.indexOf(' ');
        if (space < 0) {
            details.firstName = fullName;
            details.lastName = "";
        } else {
            details.firstName = fullName.substring(0, space);
            details.lastName = fullName.substring(space + 1).trim();
        }
    }

    /**
     * The name of the chosen accident type from the init data, or the accident report text when
     * no type was chosen or it is unknown.
     */
    private String getCrashTypeName(InitResponse initData) {
        if (crashData.crashType != null && initData != null && initData.AccidentType != null) {
            for (AccidentType type : initData.AccidentType) {
                if (crashData.crashType.equals(type.id)) {
                    return type.name;
                }
            }
        }
        return Constants.ServiceCallTransportationCodesStr.TRANSPORTATION_CAR_ACCIDENT_TEXT;
    }
}
