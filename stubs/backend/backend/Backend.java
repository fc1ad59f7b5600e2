package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
    /** Phone → the SMS code last issued for it and the device it was issued to. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** Endpoint name → the last call it got (for tests). */
    private final Map<String, Call> lastCalls = new LinkedHashMap<>();
    private final Random random = new Random();
    /** Set by BackendServer: where uploaded files are kept and the URL they are served under. */
    File uploadDir;
    String baseUrl = "";

    public Backend(JsonObject seed) {
        this.seed = seed;
        this.users = seed.getAsJsonArray("users");
        this.cars = seed.getAsJsonArray("cars");
        handlers.put("login", this::login);
        handlers.put("smsVerification", this::smsVerification);
        handlers.put("init", this::init);
        handlers.put("UpdateDriverLicenceImage", signedIn(this::updateDriverLicenceImage));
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
        return Reply.ok(token);
    }

    /** The signed-in user's InitResponse; an unknown token answers WRONG_CREDENTIALS (Splash → login). */
    private Reply init(Call call) {
        if (call.user == null) {
            return Reply.error(Reply.WRONG_CREDENTIALS, "תוקף ההתחברות פג, נא להתחבר מחדש");
        }
        return Reply.ok(initResponse(call.user));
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

    /** The user's cars as CarDetail: the car's record with the user's link (defaultCar, userType, …) on it. */
    JsonArray carsOf(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement link : user.getAsJsonArray("cars")) {
            JsonObject car = car(Call.text(link.getAsJsonObject(), "Id")).deepCopy();
            for (String key : link.getAsJsonObject().keySet()) {
                car.add(key, link.getAsJsonObject().get(key));
            }
            list.add(car);
        }
        return list;
    }

    JsonObject car(String id) {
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
