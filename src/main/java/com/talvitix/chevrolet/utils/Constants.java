/*
 * Holds the app's fixed values: server and web addresses, a timeout, activity request codes, and
 * many groups of integer and string codes kept in nested static classes. It also has one helper,
 * resolveUrl, which rewrites known server hosts when a system property is set. Almost every member
 * is a compile-time constant, so the compiler copies its value into each class that reads it, and
 * callers must be rebuilt after a value changes. TEMP_PATH is the exception, because it is
 * computed when the class is first loaded. Numbers repeat across nested classes (1 appears in
 * many), so a code means something only together with the class it came from.
 */
package com.talvitix.chevrolet.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Constants
 */
public class Constants {
	Context context;
	/**
	 * Built once, when Constants is first loaded, by appending File.separator and "aag_temp" to
	 * the external storage root; a root of /sdcard gives /sdcard/aag_temp. It is not a
	 * compile-time constant, so readers get the run-time value, and a later change of storage root
	 * is not seen.
	 */
	public static final String TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "aag_temp";
	/**
	 * Prefix for the MethodUrls entries, which concatenate onto it, so it must keep its trailing
	 * slash: appending "login" gives ".../umi/api/login", while without the slash the result would
	 * be ".../umi/apilogin".
	 */
	public static final String BASE_URL = "https://app-backend.example/umi/api/";
	/**
	 * The one setting that points the code's server URLs at another host: the system property
	 * "backend.url" (e.g. http://127.0.0.1:8765/) replaces the scheme and host of the company server
	 * and of the geocoding service. Unset, a URL is used as written.
	 */
	public static String resolveUrl(String url) {
		// Read on every call, not cached, so setting or clearing the property affects the next URL
		// resolved; the constants themselves never change, only what this method returns.
		String backend = System.getProperty("backend.url");
		// A null on either side returns the input untouched: a null url comes back null, and with
		// the property unset any URL comes back exactly as given.
		if (backend == null || url == null)
			return url;
		return url.replaceFirst("^https?://(server\\.example|app-backend\\.example|maps\\.googleapis\\.com)/", backend.endsWith("/") ? backend : backend + "/");
	}
	/**
	 * A string, not a number: compare it with equals, since "1" and the int 1 are different
	 * values.
	 */
	public static final String APP_SOURCE_ID = "1";
	/**
	 * 15 * 1000 = 15000; the unit is set by whatever the value is passed to, and the product is
	 * far inside int range.
	 */
	public static final int TIMEOUT = 15*1000;
	/**
	 * Fixed document address used as written; it points at another host only if a caller passes it
	 * through resolveUrl, whose pattern accepts this http scheme as well as https.
	 */
	public static final String EULA = "http://app-backend.example/content/eulaforumi.html";
	/**
	 * Held as a string so the leading zero of the dialled number is kept; stored as an int that
	 * first digit would be dropped.
	 */
	public static final String SUPPORT_CALL_NUMBER = "035550100";
	/**
	 * The paths of these rental-site addresses contain non-ASCII letters; resolveUrl leaves them
	 * alone because their host is not one of those it rewrites.
	 */
	public static final String RENT_LOCAL_WEBSITE_URL = "https://www.rental-site.example/השכרת-רכב-בארץ/";
	public static final String RENT_ABROAD_WEBSITE_URL = "https://www.rental-site.example/השכרת-רכב-בחול/";
	public static final String BUY_WEBSITE_URL = "https://www.rental-site.example/מכירת-רכב/";
	public static final String WEBSITE_URL = "https://www.rental-site.example/";
	/**
	 * Differs from RIGHTS_URL only in the trailing query, "?0" here and "?1" there, which picks
	 * the page section.
	 */
	public static final String Q_AND_ANSWER = "https://app-backend.example/UMI/faq.html?0";
	/**
	 * Spells out the same prefix as BASE_URL instead of building on it, so changing BASE_URL does
	 * not move this address; as written it equals BASE_URL + "ReportClientCrashes".
	 */
	public static final String CRASH_REPORTS_URL = "https://app-backend.example/umi/api/ReportClientCrashes";
	public static final String ITURAN_EULA = "http://app-backend.example/content/eulaforIturan.html";
	public static final String OWNERSHIP_TRANSFER_AGREEMENT = "http://app-backend.example/content/LeasingUMI.html";
	public static final String RIGHTS_URL = "https://app-backend.example/UMI/faq.html?1";

	/**
	 * The three request codes 555, 777 and 999 are distinct so a result callback can tell which
	 * started activity is returning; a new code must differ from these and from any other code the
	 * same activity uses.
	 */
	public static final int CAPTURE_IMAGE__FROM_CAMERA_ACTIVITY_REQUEST_CODE = 555;
	public static final int AQUIURE_IMAGE_FORM_GALLERY_ACTIVITY_REQUEST_CODE = 777;
	public static final int ACCIDENT_REPORT_ACTIVITY_REQUEST_CODE = 999;
    /**
     * Keys into persistent key-value storage. Stored data is found by the string, not the field
     * name, so renaming a field is harmless but changing a value orphans what earlier runs saved.
     * All sixteen values are distinct; a repeated one would make two settings overwrite one slot.
     */
    public static final class PrefsKeys{
		public static final String USER = "userkey";
		public static final String INIT_DATA = "initData";
		public static final String LAST_POSITION = "last_position";
		public static final String DEVICE_ID = "device_id";
		public static final String TOKEN = "token";
		public static final String FIRST_LAUNCH = "first_launch";
		public static final String CRASH_DATA = "crashReport";
		/**
		 * Same simple name as Constants.EULA, but inside PrefsKeys this name means the storage key
		 * "eula", not the document address; qualify it wherever both are in reach.
		 */
		public static final String EULA = "eula";
		public static final String LAST_ENTRY_ID = "last_entry_id";
		public static final String CAR_NUMBER = "car_number";
		public static final String DEFAULT_CAR_ID = "default_car_id";
		public static final String LAST_ABSENCE_DATE = "last_absence_date";
		public static final String IS_SAW_NEW_ACCOUNT= "is_saw_new_account";
		public static final String IS_SAW_TUTORIAL = "is_saw_tutorial";
		public static final String LAST_IMAGE_TYPE = "lasttype";
		public static final String IMAGES = "images";
	}

	/**
	 * Banner codes start at 101, so they never coincide with the small 1-based codes elsewhere in
	 * this class.
	 */
	public static final class BannerTypes{
		public static final int MAIN_BANNER = 101;
		public static final int SEARCH_NAVIGATE_BANNER = 102;
	}

	/**
	 * Values 1 to 3 coincide with ImageTypes.Accident_Place_1 to Accident_Place_3, so an
	 * image-type number only has meaning together with the table it was taken from.
	 */
	public static final class carImageType{
		public static final int CAR_IMAGE_TYPE = 1;
		public static final int CAR_LICENCE_TYPE = 2;
		public static final int CAR_INSURANCE_TYPE = 3;
	}

	/**
	 * Provider ids are kept as strings, so matching must use string equality: "10" will not equal
	 * the int 10 or the text "010".
	 */
	public static final class SearchNavigateDisableProvider{
		public static final String ELDAN = "3";
		public static final String ELDAN_GISHUR = "4";
		public static final String KIA_ELDAN = "10";
	}
	/**
	 * Runs without gaps from 1 to 57, one number per image slot, in the same order as
	 * ImageFileNames. For example, ProfileImage = 48 lines up with the 48th entry there,
	 * "UserImage.jpg". Nothing in this class links the two except that order and the similar
	 * names, so a new slot needs an entry in both.
	 */
	public static final class ImageTypes{
		public static final int Accident_Place_1  = 1;
		public static final int Accident_Place_2  = 2;
		public static final int Accident_Place_3  = 3;
		public static final int Accident_Place_4  = 4;
		public static final int Other_Driver_Licence = 5;
		public static final int Other_Driver_Licence_2 = 6;
		public static final int Other_Driver_Car_Licence = 7;
		public static final int Other_Driver_Car_Licence_2 = 8;
		/**
		 * Written with lowercase "insurance" and no numeric suffix; its file-name partner is
		 * ImageFileNames.Other_Driver_Insurance_1.
		 */
		public static final int Other_Driver_insurance = 9;
		public static final int Other_Driver_insurance_2 = 10;
		public static final int Injured_1 = 11;
		public static final int Injured_2 = 12;
		public static final int Injured_3 = 13;
		public static final int Injured_4 = 14;
		public static final int witness_1 = 15;
		public static final int witness_2 = 16;
		public static final int witness_3 = 17;
		public static final int witness_4 = 18;
		public static final int My_Car_1 = 19;
		public static final int My_Car_2 = 20;
		public static final int My_Car_3 = 21;
		public static final int My_Car_4 = 22;
		public static final int Other_Driver_Car_1 = 23;
		public static final int Other_Driver_Car_2 = 24;
		public static final int Other_Driver_Car_3 = 25;
		public static final int Other_Driver_Car_4 = 26;
		public static final int Signature = 27;
		/**
		 * Hazard and event slots use words (One to Four) here but digits (Hazard_1, Event_1) in
		 * ImageFileNames; the numbers 28 to 35 line up with "hazard_1.jpg" through "event_4.jpg".
		 */
		public static final int Hazard_One = 28;
		public static final int Hazard_Two = 29;
		public static final int Hazard_Three = 30;
		public static final int Hazard_Four = 31;
		public static final int Event_One = 32;
		public static final int Event_Two = 33;
		public static final int Event_Three = 34;
		public static final int Event_Four = 35;
		public static final int ServiceCall_1 = 36;
		public static final int ServiceCall_2 = 37;
		public static final int ServiceCall_3 = 38;
		public static final int ServiceCall_4 = 39;
		public static final int TicketClose_1 = 40;
		public static final int TicketClose_2 = 41;
		public static final int TicketClose_3 = 42;
		public static final int TicketClose_4 = 43;
		public static final int CarCare_1 = 44;
		public static final int CarCare_2 = 45;
		public static final int CarCare_3 = 46;
		public static final int CarCare_4 = 47;
		public static final int ProfileImage = 48;
		public static final int CarImage = 49;
		public static final int DriverLicenseImage = 50;
		public static final int CarCareOther_1 = 51;
		public static final int CarCareOther_2 = 52;
		public static final int CarCareOther_3 = 53;
		public static final int CarCareOther_4 = 54;
		public static final int CarLicenseImage = 55;
		public static final int CarInsuranceImage = 56;
		public static final int ContactImage = 57;
		
	}
	/**
	 * Fifty-seven file names, in the same order as ImageTypes. They are exact file names, so
	 * letter case matters on case-sensitive storage: witness_1 gives "Witness_1.jpg" while
	 * Hazard_1 gives lowercase "hazard_1.jpg". Each ends in ".jpg" and all are distinct, so no two
	 * slots collide in the same folder.
	 */
	public static final class ImageFileNames{

		public static final String Accident_Place_1  = "Accident_Place_1.jpg";
		public static final String Accident_Place_2  = "Accident_Place_2.jpg";
		public static final String Accident_Place_3  = "Accident_Place_3.jpg";
		public static final String Accident_Place_4  = "Accident_Place_4.jpg";
		public static final String Other_Driver_Licence = "Other_Driver_Licence_1.jpg";
		public static final String Other_Driver_Licence_2 = "Other_Driver_Licence_2.jpg";
		public static final String Other_Driver_Car_Licence = "Other_Driver_Car_Licence_1.jpg";
		public static final String Other_Driver_Car_Licence_2 = "Other_Driver_Car_Licence_2.jpg";
		public static final String Other_Driver_Insurance_1 = "Other_Driver_Insurance_1.jpg";
		public static final String Other_Driver_Insurance_2 = "Other_Driver_Insurance_2.jpg";
		public static final String Injured_1 = "Injured_1.jpg";
		public static final String Injured_2 = "Injured_2.jpg";
		public static final String Injured_3 = "Injured_3.jpg";
		public static final String Injured_4 = "Injured_4.jpg";
		public static final String witness_1 = "Witness_1.jpg";
		public static final String witness_2 = "Witness_2.jpg";
		public static final String witness_3 = "Witness_3.jpg";
		public static final String witness_4 = "Witness_4.jpg";
		public static final String My_Car_1 = "My_Car_1.jpg";
		public static final String My_Car_2 = "My_Car_2.jpg";
		public static final String My_Car_3 = "My_Car_3.jpg";
		public static final String My_Car_4 = "My_Car_4.jpg";
		public static final String Other_Driver_Car_1 = "Other_Driver_Car_1.jpg";
		public static final String Other_Driver_Car_2 = "Other_Driver_Car_2.jpg";
		public static final String Other_Driver_Car_3 = "Other_Driver_Car_3.jpg";
		public static final String Other_Driver_Car_4 = "Other_Driver_Car_4.jpg";
		public static final String Signature = "My_Signature.jpg";
		public static final String Hazard_1 = "hazard_1.jpg";
		public static final String Hazard_2 = "hazard_2.jpg";
		public static final String Hazard_3 = "hazard_3.jpg";
		public static final String Hazard_4 = "hazard_4.jpg";
		public static final String Event_1 = "event_1.jpg";
		public static final String Event_2 = "event_2.jpg";
		public static final String Event_3 = "event_3.jpg";
		public static final String Event_4 = "event_4.jpg";
		/**
		 * Service-call slots use "TicketOpenImage_" file names rather than "ServiceCall_", which
		 * matters when searching storage for them.
		 */
		public static final String ServiceCall_1 = "TicketOpenImage_1.jpg";
		public static final String ServiceCall_2 = "TicketOpenImage_2.jpg";
		public static final String ServiceCall_3 = "TicketOpenImage_3.jpg";
		public static final String ServiceCall_4 = "TicketOpenImage_4.jpg";
		public static final String TicketClose_1 = "TicketClose_1.jpg";
		public static final String TicketClose_2 = "TicketClose_2.jpg";
		public static final String TicketClose_3 = "TicketClose_3.jpg";
		public static final String TicketClose_4 = "TicketClose_4.jpg";
		public static final String CarCare_1 = "CarCareImage_1.jpg";
		public static final String CarCare_2 = "CarCareImage_2.jpg";
		public static final String CarCare_3 = "CarCareImage_3.jpg";
		public static final String CarCare_4 = "CarCareImage_4.jpg";
		public static final String ProfileImage = "UserImage.jpg";
		public static final String CarImage = "CarImage.jpg";
		/**
		 * DriverLicenceImage, CarlicenceImage and ContactUs are spelled differently from their
		 * ImageTypes partners (DriverLicenseImage, CarLicenseImage, ContactImage); pair them by
		 * order, 50, 55 and 57, not by name.
		 */
		public static final String DriverLicenceImage = "licenceImage.jpg";
		public static final String CarCareOther_1 = "CarCareOtherImage_1.jpg";
		public static final String CarCareOther_2 = "CarCareOtherImage_2.jpg";
		public static final String CarCareOther_3 = "CarCareOtherImage_3.jpg";
		public static final String CarCareOther_4 = "CarCareOtherImage_4.jpg";
		public static final String CarlicenceImage = "CarlicenceImage.jpg";
		public static final String CarInsuranceImage = "CarInsuranceImage.jpg";
		public static final String ContactUs = "ContactUsImage.jpg";
		


		
	}
	
	

	/**
	 * Screen identifiers covering every value from 1 to 74 exactly once. THANKS = 30 is written
	 * after IMAGE = 31, but declaration order has no effect; only the values count. Because they
	 * are constants they can label switch cases, where a repeated value would be rejected at
	 * compile time.
	 */
	public static final class FragmentTypes {
		public static final int MAIN = 1;
		public static final int PERSONAL_DETAILS = 2;
		public static final int SERVICE_CALL = 3;
		public static final int OTHER_SERVICE_CALL = 4;
		public static final int HAZARD_REPORT = 5;
		public static final int REPORT_EVENT = 6;
		public static final int MANAGER_REPORT = 7;
		public static final int CLOCK_REPORT = 8;
		public static final int ENVIRONMENT_REPORT = 9;
		public static final int HUMAN_RESOURCE = 10;
		public static final int SAFETY = 11;
		public static final int VEHICLE = 12;
		public static final int ENVIRONMENT = 13;
		public static final int IDEA = 14;
		public static final int TICKET_STATUS = 15;
		public static final int SEARCH_NAVIGATE = 16;
		public static final int MY_CAR = 17;
		public static final int CAR_BOOK = 18;
		public static final int SOS = 19;
		public static final int MESSAGES = 20;
		public static final int RATE_TICKET = 21;
		public static final int TICKET_CLOSE = 22;
		public static final int MESSAGE = 23;
		public static final int SEARCH_NAVIGATE_RESULTS = 24;
		public static final int QUESTION_AND_ANSWER=25;
		public static final int KILOMETER = 26;
		public static final int DATE = 27;
		public static final int CARE_DETAILS = 28;
		public static final int ADDRESS = 29;
		public static final int IMAGE = 31;
		public static final int THANKS = 30;
		public static final int TICKET_CLOSE_THANKS = 32;
		public static final int TICKET = 33;
		public static final int GARAGE_SERVICE = 34;
		public static final int TICKET_CANCEL = 35;
		public static final int CONTACT = 36;
		public static final int CARE_CITY = 37;
		public static final int CARE_OTHER = 38;
		public static final int ACCESSORIES = 39;
		public static final int REPLACEMENT_CAR = 40;
		public static final int UPDATE_PROFILE = 41;
		public static final int UPDATE_CAR = 42;
		public static final int SERVICE_PLAN_SELECTION = 43;
		public static final int STARTER_SERVICE_PLAN = 44;
		public static final int SELECT_SERVICE_PLAN = 45;
		public static final int GOLD_SERVICE_PLAN = 46;
		public static final int PLATINUM_SERVICE_PLAN = 47;
		public static final int CLUB_MESSAGES = 48;
		public static final int CAR_DELIVERY = 49;
		public static final int CARE_SELECT_GARAGE = 50;
		public static final int CARE_HOME = 51;
		public static final int TYRE_FIX_SERVICE_PLAN = 52;
		public static final int TYRE_DEAL_SERVICE_PLAN = 53;
		public static final int CARE_WASHING_PREVIEW = 54;
		public static final int CARE_WASHING_TYPE = 55;
		public static final int CAR_ADD_TYPE = 56;
		public static final int DRIVER_TYPE = 57;
		public static final int OWNERSHIP_TRANSFER = 58;
		public static final int WELCOME_NEW_ACCOUNT = 59;
		public static final int LICENSE_DRIVER = 60;
		public static final int LEASING_DRIVER= 61;
		public static final int CARE_PERIODIC = 62;
		public static final int CARE_DATE = 63;
		public static final int CARE_PRICE_OFFER = 64;
		public static final int ADD_DRIVER_PREVIEW = 65;
		public static final int ADD_DRIVER = 66;
		public static final int MULTIMEDIA_PREVIEW = 67;
		public static final int MULTIMEDIA = 68;
		public static final int HOW_I_DRIVE = 69;
		public static final int HOW_I_DRIVE_DEFINITION = 70;
		public static final int DRIVES_LOG = 71;
		public static final int ITURAN_LOGIN = 72;
		public static final int ITURAN_SMS_VERIFICATION = 73;
		public static final int CAR_LOCATION = 74;

	}


    /**
     * Request identifiers from 1 to 30, with 6 unassigned. The names only partly mirror
     * MethodUrls: there the attendance and share entries are ATTENDANCE_REPORT_CALL and
     * SHARE_CAR_DOCS, and many URLs have no id of the same name, so check both classes when adding
     * a request.
     */
    public static final class MethodIds {
		public static final int LOGIN = 1;
		public static final int INIT = 2;
		public static final int HAZARD_REPORT = 3;
		public static final int EXCEPTIONAL_REPORT = 4;
		public static final int ATTENDANCE_REPORT= 5;
		public static final int ENVIRONMENT_REPORT = 7;
		public static final int PUSH_TOKEN = 8;
		public static final int SMS_VERIFICATION = 9;
		public static final int SEARCH_NAVIGATE = 10;
		public static final int MESSAGE_TICKET = 11;
		public static final int MESSAGE_READ = 12;
		public static final int MESSAGE_EULA = 13;
		public static final int CARE_DAYS = 14;
		public static final int BANNER_CLICK = 15;
		public static final int SINGLE_MESSAGE_TICKET = 16;
		public static final int SHARE_DOCS = 17;
		public static final int CARE_ICON_FROM_APP = 18;
		public static final int CARE_ENTITLEMENT = 19;
		public static final int TICKET_UPDATE = 20;
		public static final int MANUFACTURE_BRAND = 21;
		public static final int UPDATE_CAR_DETAILS = 22;
		public static final int PRICE_LIST = 23;
		public static final int COUPON_CHECK = 24;
		public static final int UPDATE_PACKAGE = 25;
		public static final int CAR_CHECK = 26;
		public static final int CARE_DATES = 27;
		public static final int CARE_PRICE = 28;
		public static final int CAR_USERS = 29;
		public static final int INVITE_STATUS = 30;
	}

    /**
     * Every entry except BANNER_CLICK is BASE_URL plus a path, joined at compile time, so after a
     * rebuild they all follow a change to BASE_URL. Moving them to another host is not automatic:
     * a caller passes the value through resolveUrl, which keeps the "umi/api/..." path and swaps
     * only the scheme and host.
     */
    public static final class MethodUrls {
		public static final String LOGIN = BASE_URL + "login";
		public static final String INIT = BASE_URL + "init";
		/**
		 * Path segments differ in case and nesting, e.g. "login" beside "Email/HazardReport", so
		 * keep each spelling exactly as written.
		 */
		public static final String HAZARD_REPORT = BASE_URL + "Email/HazardReport";
		public static final String EXCEPTIONAL_REPORT = BASE_URL + "Email/ExceptionalEventReport";
		public static final String MANAGER_REPORT = BASE_URL + "Email/ManagerReport";
		public static final String ENVIRONMENT_REPORT = BASE_URL + "Email/EnvironmentEventReport";
		public static final String PUSH_TOKEN = BASE_URL + "UpdatePushToken";
		public static final String SMS_VERIFICATION = BASE_URL + "smsVerification";
		public static final String SOS = BASE_URL + "Hazard";
		public static final String SERVICE_CALL = BASE_URL + "TicketOpen";
		public static final String CRASH_REPORT = BASE_URL + "Accident";
		public static final String SUGGESTION = BASE_URL + "SuggestionBox";
		public static final String CARE_DAYS = BASE_URL + "CareOpenDays";
		public static final String TICKET_CLOSE = BASE_URL + "TicketClose";
		public static final String SINGLE_MESSAGE_TICKET = BASE_URL + "SingleMessageTicket";
		public static final String MESSAGE_TICKET = BASE_URL + "MessageTicket";
		public static final String MESSAGE_READ = BASE_URL + "UpdateMessageOpen";
		public static final String MESSAGE_EULA = BASE_URL + "termOfUseRefusal";
		public static final String SEARCH_NAVIGATE = BASE_URL + "SearchNavigate";
		public static final String SHARE_CAR_DOCS = BASE_URL + "ShareDocs";
		public static final String TICKET_FEEDBACK = BASE_URL + "TicketFeedback";
		public static final String CARE_ICON_FROM_APP = BASE_URL + "IconFromApp";
		public static final String CARE_ENTITLEMENT = BASE_URL + "CareEntitlement";
		public static final String TICKET_UPDATE = BASE_URL + "TicketChangeDate";
		public static final String CARE_CALLBACK = BASE_URL + "CareSaveDay";
		public static final String MANUFACTURE_BRAND = BASE_URL + "tblManufacturerBrand";
		public static final String UPDATE_CAR_DETAILS = BASE_URL + "UpdateCarDetails";
		public static final String UPDATE_DEFAULT_CAR = BASE_URL + "UpdateCarDefault";
		public static final String UPDATE_DETAILS = BASE_URL + "UpdatePersonalDetails";
		public static final String UPDATE_DETAILS_WITH_IMAGE = BASE_URL + "UpdatePersonalDetailsWithImage";
		public static final String PRICE_LIST = BASE_URL + "PriceList";
		public static final String COUPON_CHECK = BASE_URL + "DiscountCheck";
		public static final String UPDATE_PACKAGE = BASE_URL + "UpdatePackage";
		public static final String ATTENDANCE_REPORT_CALL = BASE_URL + "Report/Attendance";
		/**
		 * Written out in full rather than built from BASE_URL, so it does not follow changes to
		 * BASE_URL; as written it equals BASE_URL + "BannerClick".
		 */
		public static final String BANNER_CLICK = "https://app-backend.example/umi/api/BannerClick";
		public static final String CAR_CHECK = BASE_URL + "CarCheck";
		public static final String CARE_KM = BASE_URL + "CareKm";
		public static final String CARE_PRICE = BASE_URL + "CarePrice";
		public static final String UPDATE_CAR_IMAGE = BASE_URL + "UpdateCarImage";
		public static final String CAR_USERS = BASE_URL + "CarUsers";
		public static final String INVITE = BASE_URL + "Invite";
		public static final String INVITE_STATUS = BASE_URL + "InviteStatus";
		public static final String ITURAN_CONNECT = BASE_URL + "IturanConnect";
		public static final String SET_ITURAN_ALERT = BASE_URL + "IturanSetAlert";
		public static final String GET_ITURAN_DRIVE = BASE_URL + "IturanGetDrive";
		public static final String GET_ITURAN_LOCATION = BASE_URL + "IturanGetLocation";
		public static final String MULTIMEDIA_CONNECT = BASE_URL + "MultimediaConnectStep1";
		public static final String UPDATE_DRIVER_LICENSE_IMAGE = BASE_URL + "UpdateDriverLicenceImage";
    }




    /**
     * Status numbers compared by exact value. They are sparse (100, 200, 201, 205, 206, 300, 400,
     * 500, 600, 900), so a range test such as "at least 200" would also accept numbers listed
     * nowhere here.
     */
    public static final class ServerCodes{
    	public static final int SUCCESS = 100;
    	public static final int WRONG_TOKEN = 200;
    	public static final int WRONG_CREDENTIALS = 201;
    	public static final int WRONG_APP_SOURCE = 205;
    	public static final int WRONG_PHONE_NUMBER = 206;
    	public static final int CANT_SEND_EMAIL = 400;
    	public static final int PARSE_ERROR = 500;
    	public static final int WRONG_ARGUMENTS = 300;
    	public static final int GENERAL_ERROR = 900;
		public static final int WRONG_PERSONAL_DETAILS = 600;
    	
    }


    public static final class ActionbarTypes{
    	public static final int NORMAL = 1;
    	public static final int REPORT = 2;
    }
    
    /**
     * Consecutive values 1601 to 1603, well away from the small codes elsewhere; a number in this
     * range names a wash tier only through this class.
     */
    public static final class CarWashTypes{
    	public static final int BASIC_WASH = 1601;
    	public static final int PLUS_WASH = 1602;
    	public static final int PREMIUM_WASH = 1603;
    }

	/**
	 * Declared out of numeric order (AC 515 before BRAKES 510, CAR_NOT_START 115 after 135), but
	 * all nineteen values are distinct. They fall in two bands, 10 to 175 and 500 to 525.
	 */
	public static final class ServiceCallTransportationCodes {
		public static final int TRANSPORTATION_SOS = 10;
		public static final int TRANSPORTATION_CAR_ACCIDENT = 15;
		public static final int TRANSPORTATION_FUEL_RUN_OUT = 100;
		public static final int TRANSPORTATION_ROAD_CAR_STUCK = 105;
		public static final int TRANSPORTATION_ROAD_LOCK_BRAKE = 120;
		public static final int TRANSPORTATION_ROAD_SERVICE_LIGHT = 135;
		public static final int TRANSPORTATION_AC = 515;
		public static final int TRANSPORTATION_BRAKES = 510;
		public static final int TRANSPORTATION_CAR_NOT_START = 115;
		public static final int TRANSPORTATION_CARE_WINTER_CHECK = 175;
		public static final int TRANSPORTATION_CARE_DAY = 150;
		public static final int TRANSPORTATION_CARE_DAY_MALFUNCTION = 155;
		public static final int TRANSPORTATION_CARE_DAY_TEST = 165;
		public static final int TRANSPORTATION_CARE_DAY_TIRE = 170;
		public static final int TRANSPORTATION_CARE_DAY_WASHING = 160;
		public static final int TRANSPORTATION_WIPERS = 500;
		public static final int TRANSPORTATION_LIGHT = 505;
		public static final int TRANSPORTATION_TIRES = 520;
		public static final int TRANSPORTATION_OTHER = 525;
	}


	/**
	 * Literal labels, so any comparison against them is exact, including spaces and hyphens. Names
	 * here do not match ServiceCallTransportationCodes one to one; for example,
	 * TRANSPORTATION_BATTERY_TEXT has no code of that name.
	 */
	public static final class ServiceCallTransportationStr {
		public static final String TRANSPORTATION_BATTERY_TEXT = "שירותי דרך - מצבר";
		public static final String TRANSPORTATION_BRAKES_CHECK_TEXT = "שירותי מוסך - בדיקת בלמים";
		public static final String TRANSPORTATION_BRAKES_TEXT = "שירותי דרך - בלמים";
		public static final String TRANSPORTATION_CARE_DAY_ACCESSORIES_TEXT = "שירותי מוסך - אביזרים";
		public static final String TRANSPORTATION_CARE_DAY_AC = "שירותי מוסך - בדיקת מזגן";
		public static final String TRANSPORTATION_CARE_DAY_MALFUNCTION_TEXT = "שירותי מוסך - תקלה ברכב";
		public static final String TRANSPORTATION_CARE_DAY_TEST_TEXT = "שירותי מוסך - שירותי מכון רישוי (טסט)";
		public static final String TRANSPORTATION_CARE_DAY_TEXT = "שירותי מוסך - הזמנת טיפול תקופתי";
		public static final String TRANSPORTATION_CARE_DAY_TIRES = "שירותי מוסך - פחחות וצבע";
		public static final String TRANSPORTATION_CARE_DAY_WASHING_TEXT = "שירותי מוסך - מולטימדיה ואביזרים";
		public static final String TRANSPORTATION_CARE_DAY_WINTER_TEXT = "שירותי מוסך - בדיקת מוכנות לחורף";
		public static final String TRANSPORTATION_CARE_DAY_WIPERS = "שירותי מוסך - בדיקת מגבים";
		public static final String TRANSPORTATION_CAR_ACCIDENT_TEXT = "דוח תאונת דרכים";
		public static final String TRANSPORTATION_CAR_BULB = "שירותי דרך - נורות חיווי";
		public static final String TRANSPORTATION_CAR_STUCK_TEXT = "שירותי דרך - רכב תקוע בצד הדרך";
		public static final String TRANSPORTATION_FUEL_END_TEXT = "שירותי דרך - נגמר לי הדלק";
		public static final String TRANSPORTATION_GEAR_TEXT = "שירותי דרך - תיבת הילוכים";
		public static final String TRANSPORTATION_LOCK_BRAKE = "שירותי דרך - פריצת רכב";
		public static final String TRANSPORTATION_NOT_START_TEXT = "שירותי דרך - רכב לא מניע";
		public static final String TRANSPORTATION_OTHER_CHECK_TEXT = "שירותי מוסך - בדיקת אחר";
		public static final String TRANSPORTATION_OTHER_TEXT = "שירותי דרך - אחר";
		public static final String TRANSPORTATION_REPLACE_TYRE_TEXT = "שירותי דרך - החלפת גלגל";
		/**
		 * ServiceCallTransportationCodesStr also declares TRANSPORTATION_SOS_TEXT, with different
		 * text, so always qualify these labels by class.
		 */
		public static final String TRANSPORTATION_SOS_TEXT = "סיוע טלפוני";
	}
	
	/**
	 * A second label set with the same TRANSPORTATION_ prefix. TRANSPORTATION_BATTERY_TEXT,
	 * TRANSPORTATION_BRAKES_TEXT, TRANSPORTATION_GEAR_TEXT and TRANSPORTATION_OTHER_TEXT exist in
	 * both label classes with different strings.
	 */
	public static final class ServiceCallTransportationCodesStr{
		public static final String TRANSPORTATION_SOS_TEXT = "דיווח SOS מצוקה";
		public static final String TRANSPORTATION_CAR_ACCIDENT_TEXT = "דיווח תאונת דרכים";
		public static final String TRANSPORTATION_FUEL_RUN_OUT_TEXT = "נגמר לי הדלק";
		public static final String TRANSPORTATION_ROAD_CAR_STUCK_TEXT = "רכב תקוע בצד הדרך";
		public static final String TRANSPORTATION_ROAD_SERVICE_LIGHT = "נורת חיווי";
		public static final String TRANSPORTATION_ROAD_LOCK_BRAKE = "שירותי פריצה";
		public static final String TRANSPORTATION_CAR_NOT_START_TEXT = "רכב לא מניע";
		public static final String TRANSPORTATION_ENGINE_TEXT = "בעיית מנוע";
		public static final String TRANSPORTATION_BATTERY_TEXT = "מצבר";
		public static final String TRANSPORTATION_LIGHT_TEXT = "נורות";
		public static final String TRANSPORTATION_WIPERS_TEXT = "מגבים";
		public static final String TRANSPORTATION_WARNING_LIGHT_TEXT = "נורות אזהרה";
		public static final String TRANSPORTATION_BRAKES_TEXT = "בלמים";
		public static final String TRANSPORTATION_GEAR_TEXT = "גיר";
		public static final String TRANSPORTATION_ROAD_WHEEL_CHANGE_TEXT = "החלפת גלגל בדרך";
		public static final String TRANSPORTATION_OTHER_TEXT = "אחר";
		
	}
	
	
	
	/**
	 * Consecutive statuses 1 to 3 in the order open, in process, closed; any value outside
	 * TICKET_OPEN to TICKET_CLOSE is not one of them.
	 */
	public static final class TicketStatusCodes{
		public static final int TICKET_OPEN = 1;
		public static final int TICKET_IN_PROCESS = 2;
		public static final int TICKET_CLOSE = 3;
	}
	
	/**
	 * Message kinds 1, 2, 4 and 5, with 3 unassigned, so these do not form a dense 1-based range.
	 */
	public static final class MessagesCodes{
		
		public static final int MESSAGE_TRANSPORTATION = 1;
		public static final int MESSAGE_SPECIAL = 2;
		public static final int MESSAGE_SYSTEM = 4;
		public static final int MESSAGE_GUIDE = 5;
	}
	
	
	
	/**
	 * Five labels against four codes in MessagesCodes, with names that only partly match, so
	 * nothing here pairs a label with a code. The security label has two spaces between its words,
	 * and an exact comparison needs both.
	 */
	public static final class MessagesCodesStr{
		
		public static final String MESSAGE_TRANSPORTATION_TEXT = "Transportation Message";
		public static final String MESSAGE_SECURITY_SAFETY_TEXT = "Security  Message";
		public static final String MESSAGE_BUILDING_MAINTANCE_TEXT = "Building Message";
		public static final String MESSAGE_HR_TEXT = "HR Message";
		public static final String MESSAGE_SYSTEM_TEXT = "System Message";
	}
	
	


	public static final class PersonalInfoItemTypes {
		public static final int PERSONAL_DETAILS = 1;
		public static final int CAR_DETAILS = 2;
		public static final int INSURANCE = 3;
	}

	/**
	 * One numbering covers clock events 1 and 2 and absence kinds 3 to 5, so any value above EXIT
	 * is one of the absence kinds.
	 */
	public static final class AbsenceCodes {
		public static final int ENTRANCE = 1;
		public static final int EXIT = 2;
		public static final int SICK_ABSENCE = 3;
		public static final int DAY_OFF_ABSENCE = 4;
		public static final int RESERVE_DUTY_ABSENCE = 5;
	}




	/**
	 * Row kinds 1 to 4. CrashAdapterItemTypes.DATE (4) and FragmentTypes.DATE (27) are unrelated
	 * and must not be swapped.
	 */
	public static final class CrashAdapterItemTypes {
		public static final int REGULAR = 1;
		public static final int CHECK_BOX = 2;
		public static final int MULTI_LINE = 3;
		public static final int DATE = 4;

	}


	/**
	 * PICKER is 1 and NORMAL is 2, the reverse of ActionbarTypes, where NORMAL is 1; the two
	 * NORMAL constants are not interchangeable.
	 */
	public static final class ViewType {
		public static final int PICKER = 1;
		public static final int NORMAL = 2;
	}

	/**
	 * Unlike most tables here, these start at 0 and run to 15 without gaps, 16 values in all. 0 is
	 * a real member (CRASH_EXPLAIN), so 0 cannot stand for "unset" here.
	 */
	public static final class CrashFragmentTypes {
		public static final int CRASH_EXPLAIN = 0;
		public static final int CRASH_EVENT_INFO = 1;
		public static final int THIRD_PARTY = 2;
		public static final int MY_DETAILS = 3;
		public static final int CASUALTY_INFO = 4;
		public static final int CAR_DAMAGE = 5;
		public static final int SIGNATURE = 6;
		public static final int CRASH_SELECT = 7;
		public static final int REAL_TIME_PREVIEW = 8;
		public static final int REAL_TIME = 9;
		public static final int CASUALTY_HELP = 10;
		public static final int SHARE_HELP = 11;
		public static final int DETAILS_HELP = 12;
		public static final int INSURANCE_HELP = 13;
		public static final int RIGHTS_HELP = 14;
		public static final int RIGHTS_WEBVIEW = 15;

	}

	/**
	 * Field ids 1 to 52 without gaps. The WINTESS_ names are used as spelled, so a search for
	 * "WITNESS" will not find them.
	 */
	public static final class CrashFieldTypes {
		public static final int GPS_LOCATION = 1;
		public static final int CITY_ROAD = 2;
		public static final int STREET = 3;
		public static final int HOUSE_NUMBER = 4;
		public static final int EVENT_DESCRIPTION = 5;
		public static final int HAS_POLICE = 6;
		public static final int COP_STATION = 7;
		public static final int COP_NAME = 8;
		public static final int THIRD_PARTY_OWNER_NAME = 9;
		public static final int THIRD_PARTY_OWNER_ID = 10;
		public static final int THIRD_PARTY_OWNER_MAIL = 11;
		public static final int THIRD_PARTY_OWNER_NO = 12;
		public static final int THIRD_PARTY_OWNER_ADDRESS = 13;
		public static final int THIRD_PARTY_OWNER_PHONE = 14;
		public static final int THIRD_PARTY_OWNER_CAR_TYPE = 15;
		public static final int THIRD_PARTY_OWNER_CAR_NUMBER = 16;
		public static final int THIRD_PARTY_OWNER_INSURANCE_COMPANY = 17;
		public static final int THIRD_PARTY_OWNER_POLICY_NUMBER = 18;
		public static final int MY_DETAILS_NAME = 19;
		public static final int MY_DETAILS_ID = 20;
		public static final int MY_DETAILS_PHONE = 21;
		public static final int MY_DETAILS_MAIL = 22;
		public static final int MY_DETAILS_SECOND_MAIL = 23;
		public static final int MY_DETAILS_LICENSE_EXPIRE = 24;
		public static final int MY_DETAILS_LICENSE_TYPE = 25;
		public static final int MY_VEHICLE_MANUFATURE = 26;
		public static final int MY_VEHICLE_MODEL = 27;
		public static final int MY_VEHICLE_YEAR = 28;
		public static final int MY_VEHICLE_CAR_NUMBER = 29;
		public static final int MY_INSURANCE_COMPANY = 30;
		/**
		 * These two names carry a double underscore after INSURANCE, which a search for
		 * single-underscore spellings misses.
		 */
		public static final int MY_INSURANCE__POLICY_NUMBER = 31;
		public static final int MY_INSURANCE__EXPIRE = 32;
		public static final int CASUALTY_NAME = 33;
		public static final int CASUALTY_ID = 34;
		public static final int CASUALTY_ADDRESS = 35;
		public static final int CASUALTY_PHONE = 36;
		public static final int WINTESS_NAME = 37;
		public static final int WINTESS_ID = 38;
		public static final int WINTESS_ADDRESS = 39;
		public static final int WINTESS_PHONE = 40;
		public static final int MY_VEHICLE_DAMAGE_REMARKS = 41;
		public static final int OTHER_CAR_DAMAGE_REMARKS = 42;
		public static final int THIRD_PARTY_INVOLVE = 43;
		public static final int CASUALTY_MORE = 44;
		public static final int WINTESS_MORE = 45;
		public static final int THIRD_PARTY_DRIVER_LICENSE_NUMBER = 46;
		public static final int HAS_OTHER_DRIVER = 47;
		public static final int OTHER_DRIVER = 48;
		public static final int OTHER_DRIVER_NAME = 49;
		public static final int OTHER_DRIVER_ID = 50;
		public static final int OTHER_DRIVER_LICENSE_NUM = 51;
		public static final int OTHER_DRIVER_MOBILE_NUM = 52;


	}

	/**
	 * Shares its simple name with android.text.InputType, so a file that imports both must qualify
	 * one. The values 1 to 3 are this class's own codes.
	 */
	public static final class InputType {
		public static final int TEXT = 1;
		public static final int NUMBER = 2;
		public static final int EMAIL = 3;
	}

	/**
	 * Not contiguous: 1 to 11, then 13 to 16, then 19 and 20. A loop or array running from 1 to
	 * the highest value, 20, meets 12, 17 and 18, which name nothing here.
	 */
	public static final class PersonalInfoType {
		public static final int NAME = 1; // 1
		public static final int EMAIL = 2; // 2
		public static final int CELL_PHONE = 3; // 3
		public static final int ID = 4;   // 4
		public static final int LICENSE_DATE = 5; // 5
		public static final int LICENSE_TYPE = 6; //6
		public static final int BUSINESS = 7; //7
		public static final int COMPANY_NAME = 8; //8
		public static final int CAR_OFFICER_EMAIL = 9; //9
		public static final int MANUFACTURER = 10; //10
		public static final int CAR_NUMBER = 11; //11
		public static final int INSURANCE_COMPANY_NAME = 13;
		public static final int INSURANCE_NUMBER = 14;
		public static final int INSURANCE_DATE = 15;
		public static final int LICENSE_NUMBER = 16;
		public static final int CAR_LICENSE_EXPIRE_DATE = 19;
		public static final int DRIVERS_LICENSE_EXPIRE_DATE = 20;
	}
	
	/**
	 * Two billing kinds only, 1 for a monthly bill and 2 for a one-time charge.
	 */
	public static final class ProductBillingType{
		public static final int MONTHLY_BILL = 1;
		public static final int ONE_TIME_CHARGE = 2;
	}


    /**
     * Declared out of order, but the values cover 1 to 15 without gaps, plus 20 for
     * TIRE_DEAL_PLAN. This numbering is separate from FragmentTypes, where the tyre-deal screen is
     * 53.
     */
    public static final class ProductsCodes{
    	public static final int TIRE_DEAL_PLAN = 20;
    	public static final int PLATINUM_PLAN = 8;
    	public static final int GOLD_PLAN = 7;
    	public static final int STARTER_PLAN = 1;
    	public static final int TOW_OR_TECHNITION = 9;
    	public static final int GARAGE_CAR_TRANSPORT= 10;
    	public static final int TEST_CAR_TRANSPORT = 11;
    	public static final int TEST_CAR_SERVICE = 12;
    	public static final int WINTER_CHECK = 6;
    	public static final int ROAD_WHEEL_REPLACE = 5;
    	public static final int ENGINE_STATRT_OR_BATTERY_REPLACE = 4;
    	public static final int FUEL_SUPPLY = 3;
    	public static final int TIRE_FIX = 2;
    	public static final int ENGINE_OIL = 13;
    	public static final int CAR_START = 14;
    	public static final int ROAD_WHEEL_CHANGE = 15;
    }
}
