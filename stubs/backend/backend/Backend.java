package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The state and the endpoints of the backend replacement. Everything lives in memory, seeded from
 * backend-seed.json: users (their vwUserDetail, links to cars, orders, tickets and messages),
 * cars, service providers and the shared lists init carries. An endpoint is one method taking the
 * Call and answering a Reply, registered by name in the constructor.
 */
public class Backend {

    public interface Handler {
        Reply handle(Call call);
    }

    /** The lists init hands every user as they are in the seed. */
    private static final String[] SHARED_LISTS = {"City", "Phone", "banners", "tblDriverLicenseType",
            "AccidentType", "SuggestionBoxMailList", "serviceProviderFinding", "serviceProviderTicketNewStatus"};

    private final Map<String, Handler> handlers = new HashMap<>();
    private final JsonObject seed;
    private final JsonArray users;
    private final JsonArray cars;
    /** Access token → user. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Access token → the device it was issued to. */
    private final Map<String, String> tokenDevices = new HashMap<>();
    /** Phone → the SMS code last issued for it and the device it was issued to. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** Endpoint name → the last call it got (for tests). */
    private final Map<String, Call> lastCalls = new LinkedHashMap<>();
    /** Endpoint name → the reports it recorded (attendance, mailed reports, suggestions), oldest first. */
    private final Map<String, JsonArray> reports = new HashMap<>();
    private final Random random = new Random();
    /** The car-care endpoints. */
    private final CareBooking care;
    /** The account, car and plan endpoints. */
    final Accounts accounts;
    /** The Ituran (telematics) endpoints. */
    private final Telematics telematics;
    /** Set by BackendServer: where uploaded files are kept and the URL they are served under. */
    File uploadDir;
    String baseUrl = "";
    /** Banner id → how many times the app reported a tap on it. */
    private final Map<Integer, Integer> bannerClicks = new HashMap<>();

    public Backend(JsonObject seed) {
        this.seed = seed;
        this.users = seed.getAsJsonArray("users");
        this.cars = seed.getAsJsonArray("cars");
        handlers.put("login", this::login);
        handlers.put("smsVerification", this::smsVerification);
        handlers.put("init", this::init);
        handlers.put("termOfUseRefusal", signedIn(this::termOfUseRefusal));
        handlers.put("ReportClientCrashes", this::reportClientCrashes);
        handlers.put("Report/Attendance", signedIn(this::attendance));
        handlers.put("Email/HazardReport", signedIn(mailed(true, "Title")));
        handlers.put("Email/ExceptionalEventReport", signedIn(mailed(true, "Title")));
        handlers.put("Email/EnvironmentEventReport", signedIn(mailed(true, "Title")));
        handlers.put("Email/ManagerReport", signedIn(this::managerReport));
        handlers.put("SuggestionBox", signedIn(mailed(false, "SuggestionMessage")));
        handlers.put("UpdateDriverLicenceImage", signedIn(this::updateDriverLicenceImage));
        handlers.put("MessageTicket", signedIn(this::messageTicket));
        handlers.put("SingleMessageTicket", signedIn(this::singleMessageTicket));
        handlers.put("UpdateMessageOpen", signedIn(this::updateMessageOpen));
        handlers.put("SearchNavigate", signedIn(this::searchNavigate));
        handlers.put("BannerClick", signedIn(this::bannerClick));
        care = new CareBooking(this, seed);
        handlers.put("CareKm", signedIn(care::careKm));
        handlers.put("CareEntitlement", signedIn(care::careEntitlement));
        handlers.put("IconFromApp", signedIn(care::iconFromApp));
        handlers.put("CarePrice", signedIn(care::carePrice));
        handlers.put("CareOpenDays", signedIn(care::careOpenDays));
        handlers.put("CareSaveDay", signedIn(care::careSaveDay));
        handlers.put("TicketChangeDate", signedIn(care::ticketChangeDate));
        handlers.put("TicketOpen", signedIn(this::ticketOpen));
        handlers.put("Hazard", signedIn(this::hazard));
        handlers.put("Accident", signedIn(this::accident));
        handlers.put("TicketClose", signedIn(this::ticketClose));
        handlers.put("TicketFeedback", signedIn(this::ticketFeedback));
        accounts = new Accounts(this, seed);
        handlers.put("CarCheck", signedIn(accounts::carCheck));
        handlers.put("Invite", signedIn(accounts::invite));
        handlers.put("CarUsers", signedIn(accounts::carUsers));
        handlers.put("InviteStatus", signedIn(accounts::inviteStatus));
        handlers.put("UpdatePersonalDetails", signedIn(accounts::updatePersonalDetails));
        handlers.put("UpdatePersonalDetailsWithImage", signedIn(accounts::updatePersonalDetails));
        handlers.put("UpdateCarDetails", signedIn(accounts::updateCarDetails));
        handlers.put("UpdateCarImage", signedIn(accounts::updateCarImage));
        handlers.put("UpdateCarDefault", signedIn(accounts::updateCarDefault));
        handlers.put("ShareDocs", signedIn(accounts::shareDocs));
        handlers.put("UpdatePushToken", signedIn(accounts::updatePushToken));
        handlers.put("MultimediaConnectStep1", signedIn(accounts::multimediaConnect));
        handlers.put("PriceList", signedIn(accounts::priceList));
        handlers.put("UpdatePackage", signedIn(accounts::updatePackage));
        telematics = new Telematics(this, seed);
        handlers.put("IturanConnect", signedIn(telematics::connect));
        handlers.put("IturanGetLocation", signedIn(telematics::location));
        handlers.put("IturanGetDrive", signedIn(telematics::drive));
        handlers.put("IturanSetAlert", signedIn(telematics::setAlert));
    }

    /** The seed file given, or else backend-seed.json from the class path (stubs/data). */
    public static Backend load(String seedFile) throws IOException {
        InputStream in = seedFile != null ? new FileInputStream(seedFile)
                : Backend.class.getResourceAsStream("/backend-seed.json");
        if (in == null) {
            throw new IOException("backend-seed.json is not on the class path");
        }
        try {
            return new Backend(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } finally {
            in.close();
        }
    }

    public synchronized Reply handle(Call call) {
        lastCalls.put(call.name, call);
        Handler handler = handlers.get(call.name);
        if (handler == null) {
            return Reply.error(Reply.GENERAL_ERROR, "Unknown endpoint " + call.name);
        }
        call.user = call.token().isEmpty() ? null : tokens.get(call.token());
        return handler.handle(call);
    }

    /** Answers WRONG_TOKEN when the call carries no known access token. */
    private static Handler signedIn(Handler handler) {
        return call -> call.user == null ? Reply.error(Reply.WRONG_TOKEN, "נא להתחבר מחדש") : handler.handle(call);
    }

    // ---- endpoints ----

    /** Phone and car plate must belong to one user and car; issues an SMS code (printed, as the SMS). */
    private Reply login(Call call) {
        if (!call.get("appSourceID").isEmpty() && !"1".equals(call.get("appSourceID"))) {
            return Reply.error(Reply.WRONG_APP_SOURCE, "האפליקציה אינה מורשית");
        }
        String phone = call.get("MobilePhone");
        JsonObject user = userByPhone(phone);
        if (user == null) {
            return Reply.error(Reply.WRONG_PHONE_NUMBER, "מספר הטלפון אינו מוכר");
        }
        if (userCarByPlate(user, call.get("LicenseNumber")) == null) {
            return Reply.error(Reply.WRONG_CREDENTIALS, "מספר הרכב אינו תואם למספר הטלפון");
        }
        String[] old = smsCodes.get(phone);
        String code;
        do {
            code = String.format("%05d", random.nextInt(100000));
        } while (old != null && old[0].equals(code));
        smsCodes.put(phone, new String[]{code, call.deviceId()});
        System.out.println("SMS code for " + phone + ": " + code);
        return Reply.ok(null);
    }

    /** The code last issued to this phone and device → a new access token for its user. */
    private Reply smsVerification(Call call) {
        String phone = call.get("MobilePhone");
        String[] issued = smsCodes.get(phone);
        if (issued == null || !issued[0].equals(call.get("key")) || !issued[1].equals(call.deviceId())) {
            return Reply.error(Reply.WRONG_CREDENTIALS, "הקוד שגוי");
        }
        smsCodes.remove(phone);
        JsonObject user = userByPhone(phone);
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        tokenDevices.put(token, call.deviceId());
        return Reply.ok(token);
    }

    /**
     * The signed-in user's InitResponse. An unknown token answers WRONG_TOKEN; a token used from
     * another device than the one it was issued to answers WRONG_CREDENTIALS (Splash → login).
     */
    private Reply init(Call call) {
        if (call.user == null) {
            return Reply.error(Reply.WRONG_TOKEN, "נא להתחבר מחדש");
        }
        if (!call.deviceId().equals(tokenDevices.get(call.token()))) {
            return Reply.error(Reply.WRONG_CREDENTIALS, "החשבון חובר ממכשיר אחר, נא להתחבר מחדש");
        }
        return Reply.ok(initResponse(call.user));
    }

    /** termOfUseRefusal {refuse}: the user's answer to the terms, kept on the user. */
    private Reply termOfUseRefusal(Call call) {
        details(call.user).addProperty("TermOfUseRefusal", "true".equals(call.get("refuse")));
        return Reply.ok(null);
    }

    /** ReportClientCrashes: an ACRA crash report (its form fields) with a stack trace → recorded. */
    private Reply reportClientCrashes(Call call) {
        if (call.get("STACK_TRACE").isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "חסר דוח קריסה");
        }
        reports.computeIfAbsent(call.name, name -> new JsonArray()).add(call.data.deepCopy());
        return Reply.ok(null);
    }

    /** The driver's licence photo (multipart) → kept as the user's licenceImage; answers its URL. */
    private Reply updateDriverLicenceImage(Call call) {
        File image = call.files.get("licenceImage.jpg");
        if (image == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "לא התקבלה תמונה");
        }
        details(call.user).addProperty("licenceImage", fileUrl(image));
        return Reply.ok(fileUrl(image));
    }

    /** The user's tickets, club messages and guides (TicketMessage). */
    private Reply messageTicket(Call call) {
        JsonObject answer = new JsonObject();
        answer.add("tblTicket", call.user.getAsJsonArray("tickets").deepCopy());
        answer.add("tblClubMessage", call.user.getAsJsonArray("clubMessages").deepCopy());
        answer.add("tblGuide", call.user.getAsJsonArray("guides").deepCopy());
        return Reply.ok(answer);
    }

    /** One of the user's items by msgType ("1" guide, "2" ticket, "3" club message) and msgID (SingleTicketMessage). */
    private Reply singleMessageTicket(Call call) {
        String type = call.get("msgType");
        String list = "1".equals(type) ? "guides" : "2".equals(type) ? "tickets" : "3".equals(type) ? "clubMessages" : null;
        JsonObject item = list == null ? null : byId(call.user.getAsJsonArray(list), call.get("msgID"));
        if (item == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "ההודעה לא נמצאה");
        }
        JsonObject answer = new JsonObject();
        answer.add("2".equals(type) ? "tblTicket" : "tblMessage", item.deepCopy());
        return Reply.ok(answer);
    }

    /** Marks the user's guide or club message read, so init's unread counts drop. */
    private Reply updateMessageOpen(Call call) {
        JsonObject message = byId(call.user.getAsJsonArray("guides"), call.get("messageID"));
        if (message == null) {
            message = byId(call.user.getAsJsonArray("clubMessages"), call.get("messageID"));
        }
        if (message == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "ההודעה לא נמצאה");
        }
        message.addProperty("opened", true);
        return Reply.ok(null);
    }

    /**
     * SearchNavigate {city, serviceType, lan, lng} → SearchNavigateResponse: the providers of the type
     * (in the city, when given), nearest first with DistanceCalc in km when the fix is given.
     */
    private Reply searchNavigate(Call call) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement p : seed.getAsJsonArray("providers")) {
            JsonObject provider = p.getAsJsonObject().deepCopy();
            if (call.get("serviceType").equals(Call.text(provider, "Service_Type"))
                    && (call.get("city").isEmpty() || call.get("city").equals(Call.text(provider, "Service_City")))) {
                if (!call.get("lan").isEmpty() && !call.get("lng").isEmpty()) {
                    double lat1 = Math.toRadians(Double.parseDouble(call.get("lan")));
                    double lat2 = Math.toRadians(provider.get("lat").getAsDouble());
                    double dLng = Math.toRadians(provider.get("lng").getAsDouble() - Double.parseDouble(call.get("lng")));
                    double km = 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
                    provider.addProperty("DistanceCalc", String.format(Locale.US, "%.1f", km));
                }
                found.add(provider);
            }
        }
        found.sort(Comparator.comparingDouble(p -> p.has("DistanceCalc") ? p.get("DistanceCalc").getAsDouble() : 0));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("tblServiceProvidersTireShop", list);
        return Reply.ok(answer);
    }

    /** BannerClick {BannerID}: counts a tap on one of the banners init hands out. */
    private Reply bannerClick(Call call) {
        for (JsonElement banner : seed.getAsJsonArray("banners")) {
            int id = banner.getAsJsonObject().get("id").getAsInt();
            if (call.get("BannerID").equals(String.valueOf(id))) {
                bannerClicks.merge(id, 1, Integer::sum);
                return Reply.ok(null);
            }
        }
        return Reply.error(Reply.WRONG_ARGUMENTS, "הבאנר אינו מוכר");
    }

    /** Report/Attendance: AbsenceId 1 entrance, 2 exit, 3 sick, 4 day off, 5 reserve duty; recorded with its place. */
    private Reply attendance(Call call) {
        JsonObject report = call.data.getAsJsonObject("Report");
        if (!Call.text(report, "AbsenceId").matches("[1-5]")) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "סוג הדיווח אינו מוכר");
        }
        return record(call, report);
    }

    /** A mailed report (Data.Report) or a suggestion (Data): refused without its required text, else recorded. */
    private Handler mailed(boolean isReport, String required) {
        return call -> {
            JsonObject report = isReport ? call.data.getAsJsonObject("Report") : call.data;
            if (Call.text(report, required).trim().isEmpty()) {
                return Reply.error(Reply.WRONG_ARGUMENTS, "נא למלא את כל שדות החובה");
            }
            return record(call, report);
        };
    }

    /** Email/ManagerReport: one entry at least, each with a title; recorded with every entry's photos. */
    private Reply managerReport(Call call) {
        JsonObject report = call.data.getAsJsonObject("Report");
        JsonArray entries = report == null ? null : report.getAsJsonArray("Entries");
        if (entries == null || entries.size() == 0) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הדוח ריק");
        }
        for (JsonElement entry : entries) {
            if (Call.text(entry.getAsJsonObject(), "Title").trim().isEmpty()) {
                return Reply.error(Reply.WRONG_ARGUMENTS, "לכל ממצא נדרשת כותרת");
            }
        }
        return record(call, report);
    }

    /** Keeps the report under its endpoint with the sender, the time and the URLs of its uploaded images. */
    private Reply record(Call call, JsonObject report) {
        JsonObject entry = new JsonObject();
        entry.addProperty("UserId", Call.text(details(call.user), "Id"));
        entry.addProperty("Time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        entry.add("Report", report.deepCopy());
        JsonArray images = new JsonArray();
        for (File image : call.files.values()) {
            images.add(fileUrl(image));
        }
        entry.add("Images", images);
        reports.computeIfAbsent(call.name, name -> new JsonArray()).add(entry);
        return Reply.ok(null);
    }

    /**
     * TicketOpen {calling, PersonalDetails}: a road-service call (multipart, with its photos) or an
     * "other" call in free text → a ticket of the user with status 1; answers its Id.
     */
    private Reply ticketOpen(Call call) {
        JsonObject calling = calling(call);
        if (Call.text(calling, "CallingAsk").isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "לא נבחרה סיבת הקריאה");
        }
        // An "other" call (serviceCallFreeText) names no IconFromApp: 505 is "road services - other".
        String icon = Call.text(calling, "IconFromApp").isEmpty() ? "505" : Call.text(calling, "IconFromApp");
        if ("505".equals(icon) && Call.text(calling, "FreeText").trim().isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נא לתאר את הבעיה");
        }
        JsonObject ticket = openTicket(call, calling, icon);
        return ticket == null ? Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו משויך למשתמש") : Reply.ok(Call.text(ticket, "Id"));
    }

    /** Hazard {calling with the fix's address and coordinates}: an SOS ticket (IconFromApp 10) of the user. */
    private Reply hazard(Call call) {
        JsonObject ticket = openTicket(call, calling(call), "10");
        return ticket == null ? Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו משויך למשתמש") : Reply.ok(Call.text(ticket, "Id"));
    }

    /**
     * Accident (CrashReport, multipart with its photos): a car-accident ticket (IconFromApp 15) of the
     * user that keeps the report and its photos by file name; a report that is not a real-time one
     * must name the third party's car.
     */
    private Reply accident(Call call) {
        JsonElement third = call.data.get("ThirdPartDetails");
        if (!"true".equals(call.get("RealTime")) && (third == null || !third.isJsonObject()
                || Call.text(third.getAsJsonObject(), "CarNumber").trim().isEmpty())) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "חסרים פרטי הצד השלישי");
        }
        JsonObject ticket = openTicket(call, calling(call), "15");
        if (ticket == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו משויך למשתמש");
        }
        JsonObject report = call.data.deepCopy();
        report.remove("calling");
        JsonObject photos = new JsonObject();
        for (Map.Entry<String, File> photo : call.files.entrySet()) {
            photos.addProperty(photo.getKey(), fileUrl(photo.getValue()));
        }
        report.add("Photos", photos);
        ticket.add("Accident", report);
        return Reply.ok(Call.text(ticket, "Id"));
    }

    private static JsonObject calling(Call call) {
        JsonElement calling = call.data.get("calling");
        return calling != null && calling.isJsonObject() ? calling.getAsJsonObject() : new JsonObject();
    }

    /**
     * Adds a ticket (status 1) to the user's tickets for the call's car, or the user's default car
     * when the call names none, with the photos the call carries; null when the car is not the user's.
     */
    private JsonObject openTicket(Call call, JsonObject calling, String icon) {
        String carId = Call.text(calling, "CarID");
        JsonObject car = null;
        for (JsonElement c : carsOf(call.user)) {
            JsonObject candidate = c.getAsJsonObject();
            if (carId.isEmpty() ? "true".equals(Call.text(candidate, "defaultCar")) : carId.equals(Call.text(candidate, "Id"))) {
                car = candidate;
            }
        }
        if (car == null) {
            return null;
        }
        JsonObject details = details(call.user);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("Id", String.valueOf(care.nextTicketId()));
        ticket.addProperty("User_ID", Call.text(details, "Id"));
        ticket.addProperty("CarID", Call.text(car, "Id"));
        ticket.addProperty("IconFromApp", icon);
        ticket.addProperty("CallingAsk", Call.text(calling, "CallingAsk"));
        ticket.addProperty("Ticket_Status", "1");
        ticket.addProperty("Ticket_Status_Step", "נקלטה");
        ticket.addProperty("client_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        // The address the user typed, else the one geocoded from the fix.
        ticket.addProperty("User_Location", Call.text(calling, "User_Location").isEmpty()
                ? Call.text(calling, "Location") : Call.text(calling, "User_Location"));
        ticket.addProperty("Location_lat", Call.text(calling, "Location_lat"));
        ticket.addProperty("Location_long", Call.text(calling, "Location_long"));
        ticket.addProperty("Ticket_User_Message", Call.text(calling, "FreeText"));
        ticket.addProperty("user_name", Call.text(details, "firstName") + " " + Call.text(details, "lastName"));
        ticket.addProperty("user_phone", Call.text(details, "PhoneNumber"));
        ticket.addProperty("licenceNumber", Call.text(car, "licenceNumber"));
        ticket.addProperty("CarManufacturerBrand", Call.text(car, "ManufacturerBrand"));
        ticket.addProperty("CarModelType", Call.text(car, "Model"));
        ticket.addProperty("User_Feedback", false);
        JsonArray questions = seed.getAsJsonArray("feedbackQuestions");
        for (int i = 1; i <= questions.size(); i++) {
            ticket.add("User_Feedback_Questions_" + i, questions.get(i - 1));
        }
        for (int i = 1; i <= 4; i++) {
            File photo = call.files.get("TicketOpenImage_" + i + ".jpg");
            if (photo != null) {
                ticket.addProperty("clint_Url_For_PIC_" + i, fileUrl(photo));
            }
        }
        call.user.getAsJsonArray("tickets").add(ticket);
        return ticket;
    }

    /**
     * TicketClose {TicketId, User_Close_Details} (multipart, with the closing photos): the user's
     * open ticket is closed (status 3) with the reason.
     */
    private Reply ticketClose(Call call) {
        JsonObject ticket = byId(call.user.getAsJsonArray("tickets"), call.get("TicketId"));
        if (ticket == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הקריאה לא נמצאה");
        }
        if ("3".equals(Call.text(ticket, "Ticket_Status"))) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הקריאה כבר סגורה");
        }
        if (call.get("User_Close_Details").trim().isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נא לכתוב את סיבת הסגירה");
        }
        ticket.addProperty("Ticket_Status", "3");
        ticket.addProperty("Ticket_Status_Step", "נסגרה על ידי הלקוח");
        ticket.addProperty("User_Close_Details", call.get("User_Close_Details"));
        for (int i = 1; i <= 4; i++) {
            File photo = call.files.get("TicketClose_" + i + ".jpg");
            if (photo != null) {
                ticket.addProperty("clint_Url_For_Close_PIC_" + i, fileUrl(photo));
            }
        }
        return Reply.ok(null);
    }

    /**
     * TicketFeedback (FeedbackData): the user's closed ticket, not rated yet, keeps the answers
     * and is marked User_Feedback, so the app no longer offers to rate it.
     */
    private Reply ticketFeedback(Call call) {
        JsonObject ticket = byId(call.user.getAsJsonArray("tickets"), call.get("TicketId"));
        if (ticket == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הקריאה לא נמצאה");
        }
        if (!"3".equals(Call.text(ticket, "Ticket_Status"))) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "ניתן לדרג רק קריאה שנסגרה");
        }
        if ("true".equals(Call.text(ticket, "User_Feedback"))) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הקריאה כבר דורגה");
        }
        JsonObject feedback = call.data.deepCopy();
        feedback.remove("PersonalDetails");
        feedback.remove("TicketId");
        ticket.add("Feedback", feedback);
        ticket.addProperty("User_Feedback", true);
        return Reply.ok(null);
    }

    // ---- data ----

    JsonObject initResponse(JsonObject user) {
        JsonObject init = new JsonObject();
        JsonObject details = details(user).deepCopy();
        JsonObject settings = seed.getAsJsonObject("settings");
        for (String key : settings.keySet()) {
            details.add(key, settings.get(key));
        }
        details.addProperty("OpenTicketCount", count(user.getAsJsonArray("tickets"), "Ticket_Status", "1", "2"));
        details.addProperty("UnreadMessagesCount1", count(user.getAsJsonArray("clubMessages"), "opened", "false"));
        details.addProperty("UnreadMessagesCount2", count(user.getAsJsonArray("guides"), "opened", "false"));
        init.add("vwUserDetail", details);
        init.add("vwCar", carsOf(user));
        init.add("PurchaseOrder", user.get("PurchaseOrder").deepCopy());
        init.add("Purchase", user.get("Purchase").deepCopy());
        for (String list : SHARED_LISTS) {
            init.add(list, seed.get(list).deepCopy());
        }
        // Service types with their providers, and the cities those providers are in.
        JsonArray types = new JsonArray();
        JsonArray typesWithCity = new JsonArray();
        JsonArray providerCities = new JsonArray();
        for (JsonElement t : seed.getAsJsonArray("serviceTypes")) {
            String typeId = Call.text(t.getAsJsonObject(), "id");
            JsonArray providers = new JsonArray();
            JsonArray cityNames = new JsonArray();
            for (JsonElement p : seed.getAsJsonArray("providers")) {
                if (typeId.equals(Call.text(p.getAsJsonObject(), "Service_Type"))) {
                    providers.add(p.deepCopy());
                    String city = Call.text(p.getAsJsonObject(), "Service_City");
                    JsonObject name = new JsonObject();
                    name.addProperty("name", city);
                    if (!cityNames.contains(name)) {
                        cityNames.add(name);
                    }
                    for (JsonElement c : seed.getAsJsonArray("City")) {
                        if (city.equals(Call.text(c.getAsJsonObject(), "name")) && !providerCities.contains(c)) {
                            providerCities.add(c.deepCopy());
                        }
                    }
                }
            }
            JsonObject type = t.getAsJsonObject().deepCopy();
            type.add("tblServiceProvidersTireShops", providers);
            types.add(type);
            JsonObject withCity = t.getAsJsonObject().deepCopy();
            withCity.add("serviceProvidersTireShop_city", cityNames);
            typesWithCity.add(withCity);
        }
        init.add("serviceType", types);
        init.add("serviceTypeWithCity", typesWithCity);
        init.add("serviceProvidersTireShop_city", providerCities);
        return init;
    }

    /**
     * The user's cars as CarDetail: the car's record with the user's link (defaultCar, userType, …)
     * on it. A link awaiting approval or refused (userStatus other than 21) is not the user's car yet.
     */
    JsonArray carsOf(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement link : user.getAsJsonArray("cars")) {
            if (Accounts.activeLink(user, Call.text(link.getAsJsonObject(), "Id")) == null) {
                continue;
            }
            JsonObject car = car(Call.text(link.getAsJsonObject(), "Id")).deepCopy();
            for (String key : link.getAsJsonObject().keySet()) {
                car.add(key, link.getAsJsonObject().get(key));
            }
            telematics.grade(car);
            list.add(car);
        }
        return list;
    }

    public JsonObject car(String id) {
        for (JsonElement car : cars) {
            if (id.equals(Call.text(car.getAsJsonObject(), "Id"))) {
                return car.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's car (as CarDetail) whose plate matches, ignoring dashes and spaces; or null. */
    JsonObject userCarByPlate(JsonObject user, String plate) {
        String wanted = plate.replaceAll("[-\\s]", "");
        for (JsonElement car : carsOf(user)) {
            if (!wanted.isEmpty() && wanted.equals(Call.text(car.getAsJsonObject(), "licenceNumber").replaceAll("[-\\s]", ""))) {
                return car.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized JsonObject userByPhone(String phone) {
        for (JsonElement user : users) {
            if (!phone.isEmpty() && phone.equals(Call.text(details(user.getAsJsonObject()), "PhoneNumber"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The item of the list whose Id is the given one, or null. */
    static JsonObject byId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (!id.isEmpty() && id.equals(Call.text(item.getAsJsonObject(), "Id"))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject details(JsonObject user) {
        return user.getAsJsonObject("vwUserDetail");
    }

    /** How many items have one of the given values in the member. */
    private static int count(JsonArray items, String member, String... values) {
        int n = 0;
        for (JsonElement item : items) {
            for (String value : values) {
                if (value.equals(Call.text(item.getAsJsonObject(), member))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Where the server listens: from then on the seed's images (named images/NAME) carry their URL here. */
    synchronized void setBaseUrl(String url) {
        baseUrl = url;
        served(seed);
    }

    private void served(JsonElement element) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(this::served);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                JsonElement value = member.getValue();
                if (value.isJsonPrimitive() && value.getAsString().startsWith("images/")) {
                    member.setValue(new JsonPrimitive(baseUrl + value.getAsString()));
                } else {
                    served(value);
                }
            }
        }
    }

    /** The URL an uploaded file is served at. */
    String fileUrl(File file) {
        return baseUrl + "files/" + file.getName();
    }

    // ---- geocoding ----

    /** Google Geocoding's JSON for the seed place nearest to the point. */
    public synchronized JsonObject geocode(double lat, double lng) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement p : seed.getAsJsonArray("places")) {
            JsonObject place = p.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLng = (place.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        if (nearest != null) {
            JsonArray components = new JsonArray();
            components.add(component(Call.text(nearest, "number"), "street_number"));
            components.add(component(Call.text(nearest, "street"), "route"));
            components.add(component(Call.text(nearest, "city"), "locality", "political"));
            components.add(component("ישראל", "country", "political"));
            JsonObject location = new JsonObject();
            location.addProperty("lat", lat);
            location.addProperty("lng", lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", Call.text(nearest, "street") + " " + Call.text(nearest, "number")
                    + ", " + Call.text(nearest, "city") + ", ישראל");
            result.add("geometry", geometry);
            JsonArray types = new JsonArray();
            types.add("street_address");
            result.add("types", types);
            results.add(result);
        }
        answer.add("results", results);
        answer.addProperty("status", nearest != null ? "OK" : "ZERO_RESULTS");
        return answer;
    }

    private static JsonObject component(String name, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray t = new JsonArray();
        for (String type : types) {
            t.add(type);
        }
        c.add("types", t);
        return c;
    }

    // ---- for tests ----

    /** The reports the endpoint recorded, oldest first (empty when none). */
    public synchronized JsonArray reports(String name) {
        JsonArray list = reports.get(name);
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /** The price offers the backend would have mailed: {to, code, garage}. */
    public synchronized List<JsonObject> careMails() {
        return new ArrayList<>(care.mails);
    }

    /** How many taps on the banner the app reported. */
    public synchronized int bannerClicks(int id) {
        return bannerClicks.getOrDefault(id, 0);
    }

    /** The Ituran join code last sent for the car, or null. */
    public synchronized String ituranCode(String carId) {
        return telematics.codes.get(carId);
    }

    /** The SMS code last issued for the phone, or null. */
    public synchronized String smsCode(String phone) {
        String[] issued = smsCodes.get(phone);
        return issued == null ? null : issued[0];
    }

    /** The last call the endpoint got, or null. */
    public synchronized Call lastCall(String name) {
        return lastCalls.get(name);
    }
}
