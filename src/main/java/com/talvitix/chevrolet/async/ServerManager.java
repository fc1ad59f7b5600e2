/*
 * Builds and sends this app's requests to a remote JSON API. Each public method fills a payload
 * object from its arguments and from cached app state. It then passes the payload to
 * createCustomRequest, which wraps it in a ServerRequest envelope carrying the access token, the
 * stored device id and the app version, and serializes it with the shared Gson instance. The
 * result goes either to handleRequest, which starts an HttpRequestTask, or to a
 * ReportTaskWithImageUpload for the calls that carry images or a prebuilt envelope object. The
 * single instance exists only after init(Context) has run, and several methods read the cached
 * "initData" InitResponse to find the default car.
 */
package com.talvitix.chevrolet.async;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.talvitix.chevrolet.R;
import com.talvitix.chevrolet.managers.CrashReportManager;
import com.talvitix.chevrolet.managers.ManagerReportHelper;
import com.talvitix.chevrolet.managers.UserManager;
import com.talvitix.chevrolet.models.AttendanceReport;
import com.talvitix.chevrolet.models.CarDetail;
import com.talvitix.chevrolet.models.EnvironmentEvent;
import com.talvitix.chevrolet.models.ExceptionalEvent;
import com.talvitix.chevrolet.models.HazardReport;
import com.talvitix.chevrolet.models.ManagerReport;
import com.talvitix.chevrolet.models.Suggestion;
import com.talvitix.chevrolet.objects.Address;
import com.talvitix.chevrolet.objects.AttendanceReportRequest;
import com.talvitix.chevrolet.objects.BannerClickData;
import com.talvitix.chevrolet.objects.CarCheckData;
import com.talvitix.chevrolet.objects.CarUsers;
import com.talvitix.chevrolet.objects.CareCallBackData;
import com.talvitix.chevrolet.objects.CareEntitlement;
import com.talvitix.chevrolet.objects.CareKm;
import com.talvitix.chevrolet.objects.CareOpenDates;
import com.talvitix.chevrolet.objects.CareOpenDays;
import com.talvitix.chevrolet.objects.CarePrice;
import com.talvitix.chevrolet.objects.CouponCheck;
import com.talvitix.chevrolet.objects.EulaData;
import com.talvitix.chevrolet.objects.FeedbackData;
import com.talvitix.chevrolet.objects.GenericRequest;
import com.talvitix.chevrolet.objects.IconFromApp;
import com.talvitix.chevrolet.objects.IconFromAppData;
import com.talvitix.chevrolet.objects.IdeaData;
import com.talvitix.chevrolet.objects.InitResponse;
import com.talvitix.chevrolet.objects.Invite;
import com.talvitix.chevrolet.objects.InviteStatus;
import com.talvitix.chevrolet.objects.IturanConnect;
import com.talvitix.chevrolet.objects.IturanLocation;
import com.talvitix.chevrolet.objects.IturanSetAlert;
import com.talvitix.chevrolet.objects.IturanTripLog;
import com.talvitix.chevrolet.objects.LoginData;
import com.talvitix.chevrolet.objects.MessageRead;
import com.talvitix.chevrolet.objects.MultimediaConnect;
import com.talvitix.chevrolet.objects.PushTokenData;
import com.talvitix.chevrolet.objects.ReportRequest;
import com.talvitix.chevrolet.objects.RequestData;
import com.talvitix.chevrolet.objects.SearchNavigateData;
import com.talvitix.chevrolet.objects.ServerRequest;
import com.talvitix.chevrolet.objects.ServerRequestData;
import com.talvitix.chevrolet.objects.ShareDocs;
import com.talvitix.chevrolet.objects.SingleMessageTicketData;
import com.talvitix.chevrolet.objects.SmsVerificationData;
import com.talvitix.chevrolet.objects.TicketCloseData;
import com.talvitix.chevrolet.objects.TicketUpdate;
import com.talvitix.chevrolet.objects.UpdateCarDetails;
import com.talvitix.chevrolet.objects.UpdateCarImageData;
import com.talvitix.chevrolet.objects.UpdateDetailsRequest;
import com.talvitix.chevrolet.utils.Constants;
import com.talvitix.chevrolet.utils.SharedData;
import com.talvitix.chevrolet.utils.SingletonGson;
import com.google.gson.Gson;

import java.util.Collections;

/**
 * Process-wide singleton. Every public call builds a fresh ServerRequestData, and the task fields
 * below keep only the most recently started task of each kind.
 */
public class ServerManager {

    /**
     * Set only by init. It stays null until init runs, so getInstance returns null before that.
     */
    private static ServerManager instance;

    /**
     * Preferences wrapper fetched with the context at construction. Most methods below call
     * SharedData.getInstance() without arguments instead of using this field.
     */
    SharedData sharedData;
    /**
     * Shared serializer. createCustomRequest uses it to turn each envelope into the JSON string
     * stored on the request.
     */
    Gson gson;
    /**
     * Kept for the life of the instance. It is used to read the package version and to load string
     * resources such as R.string.other.
     */
    Context appContext;
    /**
     * Overwritten by every handleRequest call, so it refers only to the last plain request
     * started.
     */
    HttpRequestTask task;
    /**
     * Overwritten by every method that sends through the upload task, so it refers only to the
     * last such task.
     */
    ReportTaskWithImageUpload imageUploadTask;

    boolean taskRunning;
    boolean initCalled;


    HttpCallback mCallback;


    /**
     * Private, so init is the only way to create an instance. The constructor only captures
     * collaborators and does no network work.
     */
    private ServerManager(Context context) {
        sharedData = SharedData.getInstance(context);
        gson = SingletonGson.getInstance();
        appContext = context;

    }

    /**
     * Returns whatever init last stored. Before init this is null, and callers that chain a method
     * onto it will throw.
     */
    public static ServerManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new manager and replaces the old one, so a second call drops the previous
     * instance and its task fields.
     */
    public static void init(Context appContext) {

        instance = new ServerManager(appContext);

    }
    /**
     * The suggestion goes into the envelope's Data directly (isReport false). It is still sent
     * through the upload task rather than handleRequest.
     */
    public void sendSuggestion(Suggestion suggestion, HttpCallback callback){
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/SuggestionBox", suggestion, false);
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();
    }
    /**
     * isReport true places the event under ReportRequest.Report inside Data. hasImages is set so
     * the upload task treats the request as carrying images, and the request is tagged with the
     * EXCEPTIONAL_REPORT method id.
     */
    public void reportExceptionalEvent(ExceptionalEvent exceptionalEvent, HttpCallback callback){
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/Email/ExceptionalEventReport", exceptionalEvent, true);
        serverRequestData.setMethodId(Constants.MethodIds.EXCEPTIONAL_REPORT);
        serverRequestData.hasImages = true;
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();

    }
    /**
     * Same flow as reportExceptionalEvent: wrapped as a report, flagged with hasImages and tagged
     * ENVIRONMENT_REPORT, but posted to the environment endpoint.
     */
    public void reportEnvironmentEvent(EnvironmentEvent environmentEvent, HttpCallback callback){
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/Email/EnvironmentEventReport", environmentEvent, true);
        serverRequestData.setMethodId(Constants.MethodIds.ENVIRONMENT_REPORT);
        serverRequestData.hasImages = true;
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();

    }
    /**
     * Sends the current user from UserManager and the default car from the cached initData. If
     * getObject finds nothing and returns null, the chained getDefaultCar call throws before any
     * request is built.
     */
    public void updatePersonalDetails( HttpCallback callback) {
        UpdateDetailsRequest request = new UpdateDetailsRequest();
        request.vwUserDetail = UserManager.getExistingUser();
        request.vwCar = SharedData.getInstance().getObject("initData",InitResponse.class).getDefaultCar();
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdatePersonalDetails", request, false);
        handleRequest(serverRequestData);

    }
    /**
     * Same payload as updatePersonalDetails plus the updateUserImage flag. It is sent through the
     * upload task because this endpoint takes an image.
     */
    public void updatePersonalDetailsWithImage(boolean updateUserImage,  HttpCallback callback) {
        UpdateDetailsRequest request = new UpdateDetailsRequest();
        request.vwUserDetail = UserManager.getExistingUser();
        request.vwCar = SharedData.getInstance().getObject("initData",InitResponse.class).getDefaultCar();
        request.updateUserImage = updateUserImage;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdatePersonalDetailsWithImage", request, false);
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();
    }
    /**
     * Copies the invitee's fields into an Invite, with appSourceID fixed to the string "1".
     * idNumber and emailAddress keep their defaults here.
     */
    public void invite( String mobilePhone, String firstName, String lastName, int userType, int carID, String chassis, HttpCallback callback){
        Invite inviteData = new Invite();
        inviteData.MobilePhone = mobilePhone;
        inviteData.firstName = firstName;
        inviteData.lastName = lastName;
        inviteData.userType = userType;
        inviteData.carID = carID;
        inviteData.chassis = chassis;
        inviteData.appSourceID = "1";

        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/Invite" ,inviteData, false );
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();

    }

    /**
     * Overload that fills the same fields as the shorter invite and also sets idNumber and
     * emailAddress, posting to the same endpoint.
     */
    public void invite( String mobilePhone, String firstName, String lastName, int userType, int carID, String chassis, String idNumber, String emailAddress,  HttpCallback callback){
        Invite inviteData = new Invite();
        inviteData.MobilePhone = mobilePhone;
        inviteData.firstName = firstName;
        inviteData.lastName = lastName;
        inviteData.userType = userType;
        inviteData.carID = carID;
        inviteData.chassis = chassis;
        inviteData.appSourceID = "1";
        inviteData.idNumber = idNumber;
        inviteData.emailAddress = emailAddress;

        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/Invite" ,inviteData, false );
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();

    }
    /**
     * Sends the car id and the user-entered code as one plain request through handleRequest.
     */
    public void ituranConnect(int carID, String code, HttpCallback callback){
        IturanConnect ituranConnect = new IturanConnect();
        ituranConnect.CarID = carID;
        ituranConnect.code = code;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/IturanConnect", ituranConnect, false);
        handleRequest(serverRequestData);

    }

    /**
     * Copies each alert toggle one-to-one into IturanSetAlert. The speed threshold travels as a
     * short next to its on/off flag, so the threshold is sent even when ituranAlertSpeed is false.
     */
    public void updateIturanDefinition(int carId, boolean ituranAlertSpeed, short ituranAlertSpeedVal, boolean ituranAlertIgnition, boolean ituranAlertMoving, boolean ituranAlertPass, boolean ituranAlertBrake,
                                       boolean ituranAlertRound, boolean ituranAlertBumps, boolean ituranAlertLaneAggressive, boolean ituranAlertDistance, boolean ituranAlertAccident, boolean ituranAlertLane, HttpCallback callback){
        IturanSetAlert ituranSetAlert = new IturanSetAlert();
        ituranSetAlert.CarID = carId;
        ituranSetAlert.ituranAlertSpeed = ituranAlertSpeed;
        ituranSetAlert.ituranAlertSpeedVal = ituranAlertSpeedVal;
        ituranSetAlert.ituranAlertIgnition = ituranAlertIgnition;
        ituranSetAlert.ituranAlertMoving = ituranAlertMoving;
        ituranSetAlert.ituranAlertPass = ituranAlertPass;
        ituranSetAlert.ituranAlertBrake = ituranAlertBrake;
        ituranSetAlert.ituranAlertRound = ituranAlertRound;
        ituranSetAlert.ituranAlertBumps = ituranAlertBumps;
        ituranSetAlert.ituranAlertLaneAggressive = ituranAlertLaneAggressive;
        ituranSetAlert.ituranAlertDistance = ituranAlertDistance;
        ituranSetAlert.ituranAlertAccident = ituranAlertAccident;
        ituranSetAlert.ituranAlertLane = ituranAlertLane;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/IturanSetAlert", ituranSetAlert, false);
        handleRequest(serverRequestData);
    }


    /**
     * The date string is passed through as given. Its format is whatever the caller supplies.
     */
    public void getIturanDrive(int carId, String date, HttpCallback callback){
        IturanTripLog  ituranDrive = new IturanTripLog();
        ituranDrive.CarID = carId;
        ituranDrive.date = date;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/IturanGetDrive",ituranDrive, false);
        handleRequest(serverRequestData);
    }

    /**
     * Payload carries only the car id. No method id is set on this request.
     */
    public void GetIturanLocation(int carId, HttpCallback callback){
        IturanLocation location = new IturanLocation();
        location.CarID = carId;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/IturanGetLocation", location, false);
        handleRequest(serverRequestData);
    }





    /**
     * Sends the three ids as given and tags the request INVITE_STATUS.
     */
    public void inviteStatus( int userID, int carID, int status, HttpCallback callback) {
        InviteStatus inviteStatus = new InviteStatus();
        inviteStatus.userID = userID;
        inviteStatus.carID = carID;
        inviteStatus.status = status;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/InviteStatus", inviteStatus, false);
        serverRequestData.setMethodId(Constants.MethodIds.INVITE_STATUS);
        handleRequest(serverRequestData);
    }
    /**
     * carID arrives as a string and is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException before anything is sent. imageType goes into the payload, while
     * imageID is handed only to the upload task constructor.
     */
    public void updateCarImage( String carID, int imageType, int imageID,  HttpCallback callback) {
        UpdateCarImageData updateCarImageData = new UpdateCarImageData();
        updateCarImageData.carID = Integer.parseInt(carID);
        updateCarImageData.ImageType = imageType;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdateCarImage", updateCarImageData, false);
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData, imageID);
        imageUploadTask.execute();
    }
    /**
     * The payload is a plain Object with no fields of its own, so the envelope's Data holds
     * nothing from the caller. The request still goes through the upload task.
     */
    public void updateDriverLicenseImage(HttpCallback callback) {
        Object item = new Object();
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdateDriverLicenceImage", item, false);
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();
    }
    /**
     * Reuses UpdateCarImageData only for its carID, which is parsed from the string argument. The
     * ImageType field is left at its default.
     */
    public void updateDefaultCar(String carID, HttpCallback callback) {
        UpdateCarImageData updateCarImageData = new UpdateCarImageData();
        updateCarImageData.carID = Integer.parseInt(carID);
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdateCarDefault", updateCarImageData, false);
        serverRequestData.setMethodId(1);
        handleRequest(serverRequestData);
    }
    /**
     * Passes null as the payload, so the envelope's Data is null. Only the token, device id and
     * app version identify the call.
     */
    public void getManufactureBrand(HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/tblManufacturerBrand", null, false);
        serverRequestData.setMethodId(Constants.MethodIds.MANUFACTURE_BRAND);
        handleRequest(serverRequestData);
    }
    /**
     * Like getManufactureBrand: null payload, tagged PRICE_LIST.
     */
    public void getPriceList(HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/PriceList", null, false);
        serverRequestData.setMethodId(Constants.MethodIds.PRICE_LIST);
        handleRequest(serverRequestData);
    }
    /**
     * Sends the car, shop and code as strings, plus the Send flag and Email.
     */
    public void getCarePrice(String carId, String serviceProvidersTireShopID, String code, boolean send, String email, HttpCallback callback) {
        CarePrice carePrice = new CarePrice();
        carePrice.CarID = carId;
        carePrice.ServiceProvidersTireShopID = serviceProvidersTireShopID;
        carePrice.Code = code;
        carePrice.Send = send;
        carePrice.Email = email;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/CarePrice", carePrice, false);
        serverRequestData.setMethodId(Constants.MethodIds.CARE_PRICE);
        handleRequest(serverRequestData);
    }
    /**
     * priceListIDs is passed as one string, so the caller must join several ids itself. The call
     * is tagged COUPON_CHECK.
     */
    public void CouponCheck(String priceListIDs, String couponCode, HttpCallback callback) {
        CouponCheck couponCheck = new CouponCheck();
        couponCheck.PriceListIDs = priceListIDs;
        couponCheck.CouponCode = couponCode;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/DiscountCheck", couponCheck, false);
        serverRequestData.setMethodId(Constants.MethodIds.COUPON_CHECK);
        handleRequest(serverRequestData);
    }
    /**
     * A carID of -1 skips the assignment, so UpdateCarDetails.carID keeps whatever value that
     * class gives it by default. Any other value, including 0, is copied as is.
     */
    public void updateCarDetails(int carID, String licenceNumber, int manufacturerBrandValueID, int modelTypeID,
                                 int productionYear, String licenseExpirationDate,HttpCallback callback) {
        UpdateCarDetails updateCarDetails = new UpdateCarDetails();
        if (carID != -1) {
            updateCarDetails.carID = carID;
        }
        updateCarDetails.licenceNumber = licenceNumber;
        updateCarDetails.manufacturerBrandValueID = manufacturerBrandValueID;
        updateCarDetails.modelTypeID = modelTypeID;
        updateCarDetails.productionYear = productionYear;
        updateCarDetails.licenseExpirationDate = licenseExpirationDate;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdateCarDetails", updateCarDetails, false);
        serverRequestData.setMethodId(Constants.MethodIds.UPDATE_CAR_DETAILS);
        handleRequest(serverRequestData);
    }
    /**
     * Overload that sends a ready CarDetail as the payload, using the same endpoint and method id
     * as the field-by-field version.
     */
    public void updateCarDetails(CarDetail carDetail,HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdateCarDetails", carDetail, false);
        serverRequestData.setMethodId(Constants.MethodIds.UPDATE_CAR_DETAILS);
        handleRequest(serverRequestData);
    }
    /**
     * carID is parsed with Integer.parseInt, so a non-numeric string throws before the request is
     * built.
     */
    public void shareDocs(String carID, String email, HttpCallback callback) {
        ShareDocs shareDocs = new ShareDocs();
        shareDocs.carID = Integer.parseInt(carID);
        shareDocs.email = email;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/ShareDocs", shareDocs, false);
        serverRequestData.setMethodId(Constants.MethodIds.SHARE_DOCS);
        handleRequest(serverRequestData);
    }
    public void sendManagerReport(HttpCallback callback) {
        // Entries go reversed on a copy, so the helper's report keeps its order for a second send.
        ManagerReport managerReport = SingletonGson.getInstance().fromJson(
                SingletonGson.getInstance().toJson(ManagerReportHelper.getInstance().getManagerReport()), ManagerReport.class);
        // Reversal changes only the copy. For example, entries [A, B, C] in the helper are sent as
        // [C, B, A].
        Collections.reverse(managerReport.Entries);
        // isReport true nests the copied report under ReportRequest.Report. hasImages marks the
        // request for image handling by the upload task.
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/Email/ManagerReport", managerReport, true);
        serverRequestData.hasImages = true;
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData, true);
        imageUploadTask.execute();
    }
    /**
     * The crash object is fetched twice, once for createCustomRequest and once for the replacement
     * envelope below. Both fetches pass appContext.
     */
    public void sendCrashReport(HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/Accident",
                CrashReportManager.getInstance().getCrashReportObject(
                appContext), false);
        // This second envelope replaces objData and has no AppVersion set. The JSON string already
        // stored by createCustomRequest is left unchanged.
        ServerRequest objRequest = new ServerRequest();
        objRequest.AccessToken = UserManager.getToken();
        objRequest.DeviceId = SharedData.getInstance().getPrefString("device_id", "");
        objRequest.Data = CrashReportManager.getInstance().
                getCrashReportObject(appContext);
        serverRequestData.objData = objRequest;
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();
    }
    /**
     * Fills the call from its arguments. userLocation is written to both User_Location and
     * LocationNote.
     */
    public void sendServiceCall(String userLocation, String freeText, int icon, String callingAsk, Address address, Location location, HttpCallback callback) {
        GenericRequest sendData = new GenericRequest();
        sendData.calling = new RequestData();
        sendData.calling.FreeText = freeText;
        sendData.calling.User_Location = userLocation;
        sendData.calling.CallingAsk = callingAsk;
        sendData.calling.LocationNote = userLocation;
        if (address != null) {
            // Address parts are joined with single spaces. For example, city "A", street "B" and
            // number "12" give "A B 12", and a null address leaves Location unset.
            sendData.calling.Location = address.city + " " + address.street + " " + address.number;
        }
        if (location != null) {
            // Coordinates are sent as decimal strings via Double.toString. A null location leaves
            // both fields unset.
            sendData.calling.Location_lat = Double.toString(location.getLatitude());
            sendData.calling.Location_long = Double.toString(location.getLongitude());
        }
        // The default car comes from the cached initData. If getObject returns null, the next line
        // throws before the request is built.
        InitResponse currentCar = SharedData.getInstance().getObject("initData", InitResponse.class);
        sendData.calling.CarID = currentCar.getDefaultCar().Id ;

        // The icon id is sent as a string. For example, 7 becomes "7".
        sendData.calling.IconFromApp = Integer.toString(icon);
        sendData.PersonalDetails = UserManager.getExistingUser();
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/TicketOpen", sendData, false);
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();

    }
    /**
     * Sends the license number and the shop city and tags the call CARE_DAYS.
     */
    public void getCareOpenDays(String licensePlateNumber, String shopCityID,HttpCallback callback) {
        CareOpenDays careOpenDays = new CareOpenDays();
        careOpenDays.LicenseNumber = licensePlateNumber;
        careOpenDays.CityID = shopCityID;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/CareOpenDays", careOpenDays, false);
        serverRequestData.setMethodId(Constants.MethodIds.CARE_DAYS);
        handleRequest(serverRequestData);
    }
    /**
     * Posts to the same endpoint as getCareOpenDays, but with only the shop id and tagged
     * CARE_DATES.
     */
    public void getCareOpenDates( int tireShopIDValue,HttpCallback callback) {
        CareOpenDates careOpenDates = new CareOpenDates();
        careOpenDates.ServiceProvidersTireShopID = tireShopIDValue;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/CareOpenDays", careOpenDates, false);
        serverRequestData.setMethodId(Constants.MethodIds.CARE_DATES);
        handleRequest(serverRequestData);
    }
    /**
     * Payload carries only the car id. The request is tagged with the literal method id 27.
     */
    public void getCarUsers( int carId, HttpCallback callback) {
        CarUsers carUsers = new CarUsers();
        carUsers.carID = carId;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/CarUsers", carUsers, false);
        serverRequestData.setMethodId(27);
        handleRequest(serverRequestData);
    }
    /**
     * Sends the car id together with the device's push token, device id and app version for the
     * pairing step. The request uses the literal method id 27, the same as getCarUsers.
     */
    public void connectMultimedia( int carId, String pushToken, String deviceId, String appVersion, HttpCallback callback) {
        MultimediaConnect multimediaConnect = new MultimediaConnect();
        multimediaConnect.carID = carId;
        multimediaConnect.MultimediaPushToken = pushToken;
        multimediaConnect.MultimediaDeviceId = deviceId;
        multimediaConnect.MultimediaAppVersion = appVersion;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/MultimediaConnectStep1", multimediaConnect, false);
        serverRequestData.setMethodId(27);
        handleRequest(serverRequestData);
    }
    /**
     * The numeric icon id is converted to a string for IconFromApp.id.
     */
    public void getIconFromApp( int iconFromApp, HttpCallback callback) {
        IconFromApp iconFromAppPack = new IconFromApp();
        iconFromAppPack.id = Integer.toString(iconFromApp);
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/IconFromApp", iconFromAppPack, false);
        serverRequestData.setMethodId(Constants.MethodIds.CARE_ICON_FROM_APP);
        handleRequest(serverRequestData);
    }
    /**
     * Sends the icon id, kilometre reading and car id as integers and tags the call
     * CARE_ENTITLEMENT.
     */
    public void getCareEntitlement( int iconFromApp, int km,  int carId, HttpCallback callback) {
        CareEntitlement careEntitlement = new CareEntitlement();
        careEntitlement.CarID = carId;
        careEntitlement.IconFromApp = iconFromApp;
        careEntitlement.KM = km;

        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/CareEntitlement", careEntitlement, false);
        serverRequestData.setMethodId(Constants.MethodIds.CARE_ENTITLEMENT);
        handleRequest(serverRequestData);
    }
    /**
     * Sends the kilometre reading for a car under the literal method id 19.
     */
    public void getKm(int km, int carId, HttpCallback callback) {
        CareKm careKm = new CareKm();
        careKm.CarID = carId;
        careKm.km = km;

        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/CareKm", careKm, false);
        serverRequestData.setMethodId(19);
        handleRequest(serverRequestData);
    }
    /**
     * The close data goes into Data unwrapped. objData is then replaced by an envelope built here
     * that has the token and device id but no AppVersion.
     */
    public void sendCloseTicket(TicketCloseData close, HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/TicketClose", close, false);
        ServerRequest objRequest = new ServerRequest();
        objRequest.AccessToken = UserManager.getToken();
        objRequest.DeviceId = SharedData.getInstance().getPrefString("device_id", "");
        objRequest.Data = close;
        serverRequestData.objData = objRequest;
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();
    }
    /**
     * Delegates to the int-icon sendRequest overload with no address. serviceString becomes
     * CallingAsk.
     */
    public void serviceCall(String serviceString, int iconFromApp, HttpCallback callback) {
        sendRequest(callback, null, serviceString, iconFromApp, "https://server.example/umi/api/TicketOpen");
    }
    /**
     * Not sent with isReport. AttendanceReportRequest supplies its own Report field, so the
     * nesting looks similar to the report calls.
     */
    public void attendanceReport( Address address, int identifier, HttpCallback callback) {
        AttendanceReportRequest report = new AttendanceReportRequest();
        report.Report = new AttendanceReport();
        report.Report.AbsenceId = identifier;
        if (address != null) {
            // Built the same way as elsewhere: city, street and number joined by spaces. It is
            // left unset when address is null.
            report.Report.Location = address.city + " " + address.street + " " + address.number;
        }
        ServerRequestData serverRequestData = createCustomRequest(callback,
                "https://server.example/umi/api/Report/Attendance", report, false);
        handleRequest(serverRequestData);


    }
    /**
     * Delegates to sendRequestFreeText, which fixes CallingAsk to the localized "other" string.
     */
    public void serviceCallFreeText(Address address, String textBody, String backToClient, HttpCallback callback) {
        sendRequestFreeText(callback, address, textBody, backToClient, "https://server.example/umi/api/TicketOpen");
    }
    /**
     * The Location argument selects the Location overload of sendRequest, which also attaches
     * coordinates and the default car id. backToClient is passed as null.
     */
    public void sosCall(Address address, Location location, String details, HttpCallback callback) {
        sendRequest(callback, address, location, null, "https://server.example/umi/api/Hazard");
    }
    /**
     * Wrapped as a report, flagged hasImages and tagged HAZARD_REPORT, then sent through the
     * upload task.
     */
    public void hazardReport(HazardReport hazardReport, HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/Email/HazardReport", hazardReport, true);
        serverRequestData.setMethodId(Constants.MethodIds.HAZARD_REPORT);
        serverRequestData.hasImages = true;
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();
    }
    /**
     * Sends the phone number, license plate and device id. The envelope built by
     * createCustomRequest also carries a device id, read from stored preferences.
     */
    public void login(String phoneNumber, String licensePlateNumber, String deviceId, HttpCallback callback) {
        LoginData data = new LoginData();
        data.MobilePhone = phoneNumber;
        data.LicenseNumber = licensePlateNumber;
        data.DeviceId = deviceId;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/login", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.LOGIN);
        handleRequest(serverRequestData);
    }
    /**
     * The verification code is sent in the key field. LicenseNumber is always sent as an empty
     * string.
     */
    public void sms_verification(String licensePlateNumber, String phoneNumber, String userEmailAddress, String deviceId, String userVerificationCode, String appSourceID, HttpCallback callback) {
        SmsVerificationData data = new SmsVerificationData();
        data.UserEmail = userEmailAddress;
        data.LicenseNumber = "";
        data.MobilePhone = phoneNumber;
        data.DeviceId = deviceId;
        data.key = userVerificationCode;
        data.appSourceID = appSourceID;

        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/smsVerification", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.SMS_VERIFICATION);
        handleRequest(serverRequestData);
    }
    public void idea(String topicFreeText, String labelFreeText, HttpCallback callback) {
        IdeaData data = new IdeaData();
        data.Subject = topicFreeText;
        data.Message = labelFreeText;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/smsVerification", data, false);
        serverRequestData.setMethodId(9);
        handleRequest(serverRequestData);
    }
    /**
     * Sends the car number as given and tags the call CAR_CHECK.
     */
    public void carCheck(String carNumber, HttpCallback callback) {
        CarCheckData carCheck = new CarCheckData();
        carCheck.car = carNumber;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/CarCheck", carCheck, false);
        serverRequestData.setMethodId(Constants.MethodIds.CAR_CHECK);
        handleRequest(serverRequestData);
    }
    /**
     * The notification id travels as messageID in a MessageRead payload.
     */
    public void updateMessageRead(String notificationID, HttpCallback callback) {
        MessageRead data = new MessageRead();
        data.messageID = notificationID;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdateMessageOpen", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.MESSAGE_READ);
        handleRequest(serverRequestData);
    }
    /**
     * refuse is sent as a boolean. Both acceptance (false) and refusal (true) go to the same
     * endpoint.
     */
    public void updateEula(boolean refuse, HttpCallback callback) {
        EulaData data = new EulaData();
        data.refuse = refuse;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/termOfUseRefusal", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.MESSAGE_EULA);
        handleRequest(serverRequestData);
    }
    /**
     * Integer ratings are sent as strings, so providerGrade 4 becomes "4". isCalled stays a
     * boolean in Rating6, and the current user is attached as PersonalDetails.
     */
    public void feedbackCall(String ticket, String expectationValue, String enhancement, int providerGrade, int serviceHelpful, boolean isCalled, HttpCallback callback) {
        FeedbackData data = new FeedbackData();
        data.PersonalDetails = UserManager.getExistingUser();
        data.TicketId = ticket;
        data.Answer_1_text = expectationValue;
        data.Answer_open_text = enhancement;
        data.Rating1 = Integer.toString(providerGrade);
        data.Rating2 = Integer.toString(serviceHelpful);
        data.Rating6 = isCalled;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/TicketFeedback", data, false);
        handleRequest(serverRequestData);
    }
    /**
     * Uses the two-argument createCustomRequest, so the body holds only the token, device id and
     * app version, with no Data.
     */
    public void initCall(HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/init");
        serverRequestData.setMethodId(Constants.MethodIds.INIT);
        handleRequest(serverRequestData);
    }
    /**
     * Like initCall: an envelope-only body, tagged UPDATE_PACKAGE.
     */
    public void updatePackage(HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdatePackage");
        serverRequestData.setMethodId(Constants.MethodIds.UPDATE_PACKAGE);
        handleRequest(serverRequestData);
    }
    /**
     * The access token appears twice: in the envelope from createCustomRequest and again in the
     * payload's AccessToken field.
     */
    public void pushTokenCall(String token, HttpCallback callback) {
        PushTokenData data = new PushTokenData();
        data.AccessToken = UserManager.getToken();
        data.PushToken = token;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/UpdatePushToken", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.PUSH_TOKEN);
        handleRequest(serverRequestData);
    }
    /**
     * Sends only the banner id and tags the call BANNER_CLICK.
     */
    public void bannerClicked(int bannerID, HttpCallback callback) {
        BannerClickData data = new BannerClickData();
        data.BannerID = bannerID;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/BannerClick", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.BANNER_CLICK);
        handleRequest(serverRequestData);
    }
    /**
     * The address text goes into city and businessField into serviceType. Coordinates are added
     * only when location is non-null.
     */
    public void searchNavigate(String address, String businessField, Location location, HttpCallback callback) {
        SearchNavigateData data = new SearchNavigateData();
        data.city = address;
        data.serviceType = businessField;
        if (location != null) {
            data.lan = Double.toString(location.getLatitude());
            data.lng = Double.toString(location.getLongitude());
        }
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/SearchNavigate", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.SEARCH_NAVIGATE);
        handleRequest(serverRequestData);
    }
    /**
     * Builds the full care-appointment payload and sends it through the upload task. The car and
     * personal details come from the cached initData, not from arguments.
     */
    public void careCallback(int carCareType, String tireShopIDValue, String kilometer, boolean errandPackage,
                             String otherNote, String careDate, boolean callMeBack, String userLocation,
                             String locationNote, String userCity,
                             String userStreet, String userStreetNumber,
                             boolean wipers, boolean light, boolean brakes, boolean ac, boolean tires,
                             Address address, Location location, String wipersNote, String lightNote,
                             String brakesNote, String acNote, String tiresNote, String shopCityID,
                             boolean replacementCar, IconFromAppData[] careArrayDetails, String otherUserMessage,
                             HttpCallback callback) {

        // If no initData is cached and getObject returns null, the next line throws before any
        // payload is built.
        InitResponse carData = SharedData.getInstance().getObject("initData", InitResponse.class);
        String carId = carData.getDefaultCar().Id;

        CareCallBackData data = new CareCallBackData();
        // Personal details come from the cached init response's vwUserDetail, not from UserManager
        // as in other calls.
        data.personalDetails = carData.vwUserDetail;
        // APP_Source is fixed to the string "1".
        data.APP_Source = "1";
        data.CareType = carCareType;
        data.OtherUserMsg = otherUserMessage;
        data.ServiceProvidersTireShopID = tireShopIDValue;
        data.CarID = carId;
        data.date = careDate;
        data.SpecialNote = otherNote;
        data.NeedDeliveryService = errandPackage;
        data.Kilometer = kilometer;
        data.CallBack = callMeBack;
        data.User_Location = userLocation;
        data.LocationNote = locationNote;
        data.User_LocationCity = userCity;
        data.User_LocationStreet = userStreet;
        data.User_LocationNumber = userStreetNumber;
        // Each checkbox is sent as 1 or 0. For example, wipers=true and tires=false give Wipers=1
        // and Tires=0.
        if (wipers) {
            data.Wipers = 1;
        } else {
            data.Wipers = 0;
        }
        if (light) {
            data.Bolbs = 1;
        } else {
            data.Bolbs = 0;
        }
        if (brakes) {
            data.Brakes = 1;
        } else {
            data.Brakes = 0;
        }
        if (ac) {
            data.Aircondition = 1;
        } else {
            data.Aircondition = 0;
        }
        if (tires) {
            data.Tires = 1;
        } else {
            data.Tires = 0;
        }
        // A missing location is sent as empty strings rather than left unset, unlike
        // sendServiceCall.
        if (location != null) {
            data.Location_lat = Double.toString(location.getLatitude());
            data.Location_long = Double.toString(location.getLongitude());
        } else {
            data.Location_lat = "";
            data.Location_long = "";
        }
        if (address != null) {
            // Uses Address.toString here, while other methods join city, street and number by
            // hand.
            data.Location = address.toString();
        } else {
            data.Location = "";
        }
        data.WipersUserMsg = wipersNote;
        data.BolbsUserMsg = lightNote;
        data.BrakesUserMsg = brakesNote;
        data.AirconditionUserMsg = acNote;
        data.TiresUserMsg = tiresNote;
        data.CityID = shopCityID;
        data.NeedReplaceCar = replacementCar;
        // A null array leaves CallingChild at its default.
        if (careArrayDetails != null) {
            data.CallingChild = careArrayDetails;
        }

        // Sent without isReport, so the care data goes directly into Data.
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/CareSaveDay", data, false);
        imageUploadTask = new ReportTaskWithImageUpload(serverRequestData);
        imageUploadTask.execute();

    }
    /**
     * Uses the envelope-only createCustomRequest, so no payload is sent. The call is tagged
     * MESSAGE_TICKET.
     */
    public void getMessageAndTicket(HttpCallback callback) {
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/MessageTicket");
        serverRequestData.setMethodId(Constants.MethodIds.MESSAGE_TICKET);
        handleRequest(serverRequestData);
    }

    /**
     * Sends the message type and id as given and tags the call SINGLE_MESSAGE_TICKET.
     */
    public void getSingleMessageAndTicket(String msgType, String msgID, HttpCallback callback) {
        SingleMessageTicketData data = new SingleMessageTicketData();
        data.msgType = msgType;
        data.msgID = msgID;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/SingleMessageTicket", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.SINGLE_MESSAGE_TICKET);
        handleRequest(serverRequestData);
    }

    /**
     * The new date goes into CareDate for the given ticket id and the call is tagged
     * TICKET_UPDATE.
     */
    public void TicketUpdate(int TicketID, String date, HttpCallback callback) {
        TicketUpdate data = new TicketUpdate();
        data.TicketID = TicketID;
        data.CareDate = date;
        ServerRequestData serverRequestData = createCustomRequest(callback, "https://server.example/umi/api/TicketChangeDate", data, false);
        serverRequestData.setMethodId(Constants.MethodIds.TICKET_UPDATE);
        handleRequest(serverRequestData);
    }


    /**
     * The int fourth parameter selects this overload. It sets CallingAsk, the optional joined
     * address, the icon as a string and the current user, but no coordinates, car id or return
     * date.
     */
    public void sendRequest(HttpCallback callback, Address address, String callingAsk, int icon, String url) {
        GenericRequest sendData = new GenericRequest();
        sendData.calling = new RequestData();
        sendData.calling.CallingAsk = callingAsk;

        if (address != null) {

            sendData.calling.Location = address.city + " " + address.street + " " + address.number;
        }

        sendData.calling.IconFromApp = Integer.toString(icon);
        sendData.PersonalDetails = UserManager.getExistingUser();

        ServerRequestData serverRequestData = createCustomRequest(callback, url, sendData, false);
        handleRequest(serverRequestData);

    }


    /**
     * The String fourth parameter selects this overload. It is like the icon version but sets
     * DateBackToClient in place of an icon.
     */
    public void sendRequest(HttpCallback callback, Address address, String callingAsk, String backToClient, String url) {
        GenericRequest sendData = new GenericRequest();
        sendData.calling = new RequestData();
        sendData.calling.CallingAsk = callingAsk;

        if (address != null) {
            sendData.calling.Location = address.city + " " + address.street + " " + address.number;

        }
        sendData.calling.DateBackToClient = backToClient;
        sendData.PersonalDetails = UserManager.getExistingUser();
        ServerRequestData serverRequestData = createCustomRequest(callback, url, sendData, false);
        handleRequest(serverRequestData);

    }

    /**
     * The only sendRequest overload that adds coordinates and the default car id. It reads
     * initData, so it throws if getObject returns null.
     */
    public void sendRequest(HttpCallback callback, Address address, Location location, String backToClient, String url) {
        GenericRequest sendData = new GenericRequest();
        sendData.calling = new RequestData();
        if (address != null) {
            sendData.calling.Location = address.city + " " + address.street + " " + address.number;
        }
        if (location != null) {
            sendData.calling.Location_long = Double.toString(location.getLongitude());
            sendData.calling.Location_lat = Double.toString(location.getLatitude());
        }
        sendData.calling.DateBackToClient = backToClient;
        sendData.PersonalDetails = UserManager.getExistingUser();
        InitResponse currentUser = SharedData.getInstance().getObject("initData", InitResponse.class);
        sendData.calling.CarID = currentUser.getDefaultCar().Id ;


        ServerRequestData serverRequestData = createCustomRequest(callback, url, sendData, false);
        handleRequest(serverRequestData);

    }

    /**
     * CallingAsk is fixed to the localized R.string.other text, and the caller's text goes into
     * FreeText.
     */
    public void sendRequestFreeText(HttpCallback callback, Address address, String freeText, String backToClient, String url) {

        GenericRequest sendData = new GenericRequest();
        sendData.calling = new RequestData();
        sendData.calling.FreeText = freeText;
        sendData.calling.CallingAsk = appContext.getString(R.string.other);
        if (address != null) {
            sendData.calling.Location = address.city + " " + address.street + " " + address.number;

        }
        sendData.calling.DateBackToClient = backToClient;
        sendData.PersonalDetails = UserManager.getExistingUser();
        ServerRequestData serverRequestData = createCustomRequest(callback, url, sendData, false);
        handleRequest(serverRequestData);
    }




    /**
     * A new HttpRequestTask is made for every request. Exceptions thrown while building or
     * starting it are caught here and not passed on to the caller.
     */
    private void handleRequest(ServerRequestData request) {
        try {
            task = new HttpRequestTask(request, appContext);
            task.execute();
        } catch (Exception ex) {

        }
    }


    /**
     * Builds the request: URL and callback first, then an envelope with the token, stored device
     * id and app version, then Data set from the payload. Gson serializes the envelope once, so
     * later changes to objData, as in sendCrashReport, do not alter the stored string.
     */
    private ServerRequestData createCustomRequest(HttpCallback callback, String url, Object sendData, boolean isReport) {


        ServerRequestData retVal = new ServerRequestData();


        retVal.setUrl(url);
        retVal.setCallback(callback);

        ServerRequest currentRequest = new ServerRequest();
        currentRequest.AccessToken = UserManager.getToken();
        currentRequest.DeviceId = SharedData.getInstance().getPrefString("device_id", "");


        try {
            // Reads versionName for this app's own package. If the lookup throws
            // NameNotFoundException, AppVersion keeps its default and the request is still built.
            currentRequest.AppVersion = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // With isReport true, the payload sits one level deeper, as Data.Report. Otherwise it is
        // Data itself.
        if (isReport) {
            // reports are wrapped in a ReportRequest envelope
            ReportRequest report = new ReportRequest();
            report.Report = sendData;
            currentRequest.setData(report);


        } else {

            currentRequest.setData(sendData);
        }
        // This string is the request body built here. objData keeps the same envelope object for
        // tasks that need it.
        retVal.setData(gson.toJson(currentRequest));
        retVal.objData = currentRequest;
        return retVal;
    }

    /**
     * Envelope-only variant used by initCall, updatePackage and getMessageAndTicket. It never sets
     * Data or objData, so the body holds only the token, device id and app version.
     */
    private ServerRequestData createCustomRequest(HttpCallback callback, String url) {


        ServerRequestData retVal = new ServerRequestData();

        retVal.setUrl(url);
        retVal.setCallback(callback);

        ServerRequest currentRequest = new ServerRequest();
        currentRequest.AccessToken = UserManager.getToken();
        currentRequest.DeviceId = SharedData.getInstance().getPrefString("device_id", "");


        try {
            // Same version lookup as the four-argument form. A failed lookup leaves AppVersion at
            // its default.
            currentRequest.AppVersion = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        retVal.setData(gson.toJson(currentRequest));
        return retVal;
    }


}
