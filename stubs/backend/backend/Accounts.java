package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The account endpoints of the backend replacement (registered by Backend): connecting a car
 * (CarCheck, Invite), the drivers of a car (CarUsers, InviteStatus), the user's details and car
 * details with their photos, sharing car documents, the multimedia link, the price list and the
 * plan upgrade. A user's link to a car ({Id, defaultCar, userType, userStatus}) is active with
 * userStatus 21; 20 awaits the owner's approval (the owner's link has userType 10), 22 was refused.
 * Seed data: users, cars, providers, PriceList.
 */
class Accounts {

    static final int OWNER = 10;
    static final int LICENSED_DRIVER = 11;
    static final int LEASING_DRIVER = 12;
    static final int OWNERSHIP_TRANSFER = 20;
    static final int WAITING = 20;
    static final int ACTIVE = 21;
    static final int REFUSED = 22;
    static final int DELETE = 23;

    private final Backend backend;
    private final JsonObject seed;
    /** The documents ShareDocs would have mailed (it sends no mail), for tests: {carID, email}. */
    final List<JsonObject> sharedDocs = new ArrayList<>();

    Accounts(Backend backend, JsonObject seed) {
        this.backend = backend;
        this.seed = seed;
    }

    /** CarCheck {car: plate} → {carID, ownerID} of the car with that plate; carID 0 when none has it. */
    Reply carCheck(Call call) {
        String plate = call.get("car").replaceAll("[-\\s]", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("carID", 0);
        answer.addProperty("ownerID", 0);
        for (JsonElement c : seed.getAsJsonArray("cars")) {
            JsonObject car = c.getAsJsonObject();
            if (!plate.isEmpty() && plate.equals(Call.text(car, "licenceNumber").replaceAll("[-\\s]", ""))) {
                answer.addProperty("carID", number(Call.text(car, "Id")));
                answer.addProperty("ownerID", number(Call.text(car, "userID")));
            }
        }
        return Reply.ok(answer);
    }

    /**
     * Invite (multipart). Sent with the user's own phone it is a request about the car: ownership
     * transfer (20: VIN and car-licence photo, waits for approval), licensed driver (11: waits for
     * the owner) or leasing driver (12: VIN, linked at once). Sent by the car's owner with another
     * phone it adds that person (a new user when the phone is unknown) as an active driver, or
     * renames a driver already on the car.
     */
    Reply invite(Call call) {
        JsonObject car = backend.car(call.get("carID"));
        if (car == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב לא נמצא");
        }
        String firstName = call.get("firstName").trim();
        String lastName = call.get("lastName").trim();
        String phone = call.get("MobilePhone").replaceAll("[-\\s]", "");
        if (firstName.isEmpty() || lastName.isEmpty() || phone.isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נא למלא שם פרטי, שם משפחה וטלפון");
        }
        int type = number(call.get("userType"));
        String carId = Call.text(car, "Id");
        JsonObject details = Backend.details(call.user);
        if (!phone.equals(Call.text(details, "PhoneNumber"))) {
            JsonObject own = link(call.user, carId);
            if (own == null || number(Call.text(own, "userType")) != OWNER || number(Call.text(own, "userStatus")) != ACTIVE) {
                return Reply.error(Reply.WRONG_ARGUMENTS, "רק בעל הרכב יכול להוסיף לו נהגים");
            }
            JsonObject driver = backend.userByPhone(phone);
            if (driver == null) {
                driver = newUser(phone);
            }
            Backend.details(driver).addProperty("firstName", firstName);
            Backend.details(driver).addProperty("lastName", lastName);
            if (link(driver, carId) == null) {
                driver.getAsJsonArray("cars").add(newLink(carId, LICENSED_DRIVER, ACTIVE, !hasDefaultCar(driver)));
            }
            return Reply.ok(null);
        }
        if (type != OWNERSHIP_TRANSFER && type != LICENSED_DRIVER && type != LEASING_DRIVER) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "סוג הבקשה אינו מוכר");
        }
        if (link(call.user, carId) != null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "כבר קיימת בקשה או קישור לרכב זה");
        }
        if (type != LICENSED_DRIVER && !call.get("chassis").trim().equalsIgnoreCase(Call.text(car, "chassis"))) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "מספר השלדה אינו תואם לרכב");
        }
        File licence = call.files.get("CarlicenceImage.jpg");
        if (type == OWNERSHIP_TRANSFER && licence == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נא לצרף צילום של רישיון הרכב");
        }
        details.addProperty("firstName", firstName);
        details.addProperty("lastName", lastName);
        if (!call.get("idNumber").isEmpty()) {
            details.addProperty("IdNumber", call.get("idNumber"));
        }
        if (!call.get("emailAddress").isEmpty()) {
            details.addProperty("Email", call.get("emailAddress"));
        }
        boolean leasing = type == LEASING_DRIVER;
        JsonObject link = newLink(carId, type, leasing ? ACTIVE : WAITING, leasing && !hasDefaultCar(call.user));
        if (licence != null && type == OWNERSHIP_TRANSFER) {
            link.addProperty("licenceImage", backend.fileUrl(licence));
        }
        call.user.getAsJsonArray("cars").add(link);
        return Reply.ok(null);
    }

    /** CarUsers {carID} → DriverObject[]: the other users linked to the car, whatever their status. */
    Reply carUsers(Call call) {
        String carId = call.get("carID");
        if (activeLink(call.user, carId) == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו משויך למשתמש");
        }
        JsonArray drivers = new JsonArray();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            JsonObject link = link(user, carId);
            if (user == call.user || link == null) {
                continue;
            }
            JsonObject details = Backend.details(user);
            JsonObject driver = new JsonObject();
            driver.addProperty("firstName", Call.text(details, "firstName"));
            driver.addProperty("lastName", Call.text(details, "lastName"));
            driver.addProperty("userImage", Call.text(details, "userImage"));
            driver.addProperty("PhoneNumber", Call.text(details, "PhoneNumber"));
            driver.addProperty("userID", number(Call.text(details, "Id")));
            driver.addProperty("carID", number(carId));
            driver.addProperty("userType", number(Call.text(link, "userType")));
            driver.addProperty("userStatus", number(Call.text(link, "userStatus")));
            drivers.add(driver);
        }
        return Reply.ok(drivers);
    }

    /** InviteStatus {carID, userID, status}: the owner approves (21), refuses (22) or removes (23) a user of the car. */
    Reply inviteStatus(Call call) {
        String carId = call.get("carID");
        JsonObject own = activeLink(call.user, carId);
        if (own == null || number(Call.text(own, "userType")) != OWNER) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "רק בעל הרכב יכול לאשר נהגים");
        }
        JsonObject user = null;
        for (JsonElement u : users()) {
            if (call.get("userID").equals(Call.text(Backend.details(u.getAsJsonObject()), "Id"))) {
                user = u.getAsJsonObject();
            }
        }
        JsonObject link = user == null || user == call.user ? null : link(user, carId);
        int status = number(call.get("status"));
        if (link == null || (status != ACTIVE && status != REFUSED && status != DELETE)) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הנהג אינו משויך לרכב");
        }
        if (status == DELETE) {
            user.getAsJsonArray("cars").remove(link);
        } else {
            link.addProperty("userStatus", status);
            if (status == ACTIVE && !hasDefaultCar(user)) {
                link.addProperty("defaultCar", true);
            }
        }
        return Reply.ok(null);
    }

    /**
     * UpdatePersonalDetails(WithImage) {vwUserDetail, vwCar, updateUserImage}: stores the fields the
     * user may edit, the profile photo (UserImage.jpg) when updateUserImage, and the car's fields.
     */
    Reply updatePersonalDetails(Call call) {
        JsonObject details = Backend.details(call.user);
        JsonObject sent = call.data.has("vwUserDetail") && call.data.get("vwUserDetail").isJsonObject()
                ? call.data.getAsJsonObject("vwUserDetail") : new JsonObject();
        String email = Call.text(sent, "Email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error(600, "כתובת הדואר האלקטרוני אינה תקינה"); // 600: wrong personal details
        }
        if (call.data.has("vwCar") && call.data.get("vwCar").isJsonObject()) {
            Reply car = updateCar(call.user, call.data.getAsJsonObject("vwCar"));
            if (car.code != Reply.SUCCESS) {
                return car;
            }
        }
        for (String key : new String[]{"firstName", "lastName", "Email", "IdNumber", "BirthDay", "MarriageDate",
                "LicenseExpirationDate", "LicenseNumber", "DriverLicenseType", "codeService"}) {
            if (sent.has(key) && !sent.get(key).isJsonNull()) {
                details.add(key, sent.get(key));
            }
        }
        File photo = call.files.get("UserImage.jpg");
        if ("true".equals(call.get("updateUserImage")) && photo != null) {
            details.addProperty("userImage", backend.fileUrl(photo));
        }
        return Reply.ok(details.deepCopy());
    }

    /** UpdateCarDetails (a CarDetail) → the car's id, after storing the fields the user may edit. */
    Reply updateCarDetails(Call call) {
        return updateCar(call.user, call.data);
    }

    private Reply updateCar(JsonObject user, JsonObject sent) {
        String carId = Call.text(sent, "Id").isEmpty() ? Call.text(sent, "carID") : Call.text(sent, "Id");
        if (activeLink(user, carId) == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו משויך למשתמש");
        }
        if (!provider(Call.text(sent, "serviceProviderBrandTireShopGarage"), "11")
                || !provider(Call.text(sent, "serviceProviderBrandTireShopShow"), "15")) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נותן השירות שנבחר אינו מוכר");
        }
        JsonObject car = backend.car(carId);
        for (String key : new String[]{"licenseExpirationDate", "InsuranceCompany", "PolicyNumber", "InsuranceExpirationDate",
                "serviceProviderBrandTireShopGarage", "serviceProviderBrandTireShopShow"}) {
            if (sent.has(key) && !sent.get(key).isJsonNull()) {
                car.add(key, sent.get(key));
            }
        }
        return Reply.ok(carId);
    }

    /** True when no provider id is given, or it names a provider of that service type. */
    private boolean provider(String id, String serviceType) {
        if (id.isEmpty()) {
            return true;
        }
        for (JsonElement p : seed.getAsJsonArray("providers")) {
            if (id.equals(Call.text(p.getAsJsonObject(), "id")) && serviceType.equals(Call.text(p.getAsJsonObject(), "Service_Type"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * UpdateCarImage {carID, ImageType} (multipart): 1 the car's photo, 2 its licence, 3 its
     * insurance policy → kept on the car, answering the URL; with no file the photo is removed.
     */
    Reply updateCarImage(Call call) {
        String carId = call.get("carID");
        String[] names = {null, "CarImage.jpg", "CarlicenceImage.jpg", "CarInsuranceImage.jpg"};
        String[] members = {null, "carImage", "licenceImage", "InsuranceImage"};
        int type = number(call.get("ImageType"));
        if (activeLink(call.user, carId) == null || type < 1 || type > 3) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו משויך למשתמש");
        }
        File image = call.files.get(names[type]);
        String url = image == null ? "" : backend.fileUrl(image);
        backend.car(carId).addProperty(members[type], url);
        return Reply.ok(url);
    }

    /** UpdateCarDefault {carID}: the user's active car becomes the default; the user's other cars are not. */
    Reply updateCarDefault(Call call) {
        if (activeLink(call.user, call.get("carID")) == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו משויך למשתמש");
        }
        for (JsonElement link : call.user.getAsJsonArray("cars")) {
            link.getAsJsonObject().addProperty("defaultCar", call.get("carID").equals(Call.text(link.getAsJsonObject(), "Id")));
        }
        return Reply.ok(null);
    }

    /** ShareDocs {carID, email}: records the car documents it would mail to the address (logged, not sent). */
    Reply shareDocs(Call call) {
        String email = call.get("email").trim();
        JsonObject car = activeLink(call.user, call.get("carID")) == null ? null : backend.car(call.get("carID"));
        if (car == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נא להזין כתובת דואר אלקטרוני תקינה");
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("carID", Call.text(car, "Id"));
        mail.addProperty("email", email);
        sharedDocs.add(mail);
        System.out.println("ShareDocs: would mail the licence (" + Call.text(car, "licenceImage") + ") and insurance ("
                + Call.text(car, "InsuranceImage") + ") of car " + Call.text(car, "licenceNumber") + " to " + email);
        return Reply.ok(null);
    }

    /** UpdatePushToken {PushToken} → kept on the user. */
    Reply updatePushToken(Call call) {
        if (call.get("PushToken").isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "חסר מזהה התראות");
        }
        Backend.details(call.user).addProperty("PushToken", call.get("PushToken"));
        return Reply.ok(null);
    }

    /** MultimediaConnectStep1 {carID, MultimediaPushToken, MultimediaDeviceId, MultimediaAppVersion}: links the car's head unit. */
    Reply multimediaConnect(Call call) {
        String carId = call.get("carID");
        if (activeLink(call.user, carId) == null || call.get("MultimediaDeviceId").isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "לא ניתן לחבר את מערכת המולטימדיה");
        }
        JsonObject car = backend.car(carId);
        car.addProperty("multimedia", true);
        car.addProperty("MultimediaDeviceId", call.get("MultimediaDeviceId"));
        car.addProperty("MultimediaPushToken", call.get("MultimediaPushToken"));
        car.addProperty("MultimediaAppVersion", call.get("MultimediaAppVersion"));
        return Reply.ok(null);
    }

    /** PriceList → {PriceList: the active items of the seed's price list}. */
    Reply priceList(Call call) {
        JsonArray items = new JsonArray();
        for (JsonElement item : seed.getAsJsonArray("PriceList")) {
            if (item.getAsJsonObject().get("active").getAsBoolean()) {
                items.add(item.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("PriceList", items);
        return Reply.ok(answer);
    }

    /** UpdatePackage (no data): a user who holds a plan asks to upgrade it; the request is kept on the plan. */
    Reply updatePackage(Call call) {
        JsonArray purchases = call.user.getAsJsonArray("Purchase");
        if (purchases.size() == 0) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "אין מסלול פעיל לשדרוג");
        }
        purchases.get(purchases.size() - 1).getAsJsonObject().addProperty("upgradeRequested", true);
        return Reply.ok(null);
    }

    // ---- data ----

    private JsonArray users() {
        return seed.getAsJsonArray("users");
    }

    /** The user's link to the car, whatever its status, or null. */
    static JsonObject link(JsonObject user, String carId) {
        return Backend.byId(user.getAsJsonArray("cars"), carId);
    }

    static JsonObject activeLink(JsonObject user, String carId) {
        JsonObject link = link(user, carId);
        return link != null && number(Call.text(link, "userStatus")) == ACTIVE ? link : null;
    }

    private static boolean hasDefaultCar(JsonObject user) {
        for (JsonElement l : user.getAsJsonArray("cars")) {
            JsonObject link = l.getAsJsonObject();
            if (link.get("defaultCar").getAsBoolean() && number(Call.text(link, "userStatus")) == ACTIVE) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject newLink(String carId, int userType, int userStatus, boolean defaultCar) {
        JsonObject link = new JsonObject();
        link.addProperty("Id", carId);
        link.addProperty("defaultCar", defaultCar);
        link.addProperty("userType", userType);
        link.addProperty("userStatus", userStatus);
        return link;
    }

    /** A user for a phone nobody has yet: the next id, the phone, no cars, orders or messages. */
    private JsonObject newUser(String phone) {
        int id = 0;
        for (JsonElement u : users()) {
            id = Math.max(id, number(Call.text(Backend.details(u.getAsJsonObject()), "Id")));
        }
        JsonObject details = new JsonObject();
        details.addProperty("Id", String.valueOf(id + 1));
        details.addProperty("PhoneNumber_Country_Code", "972");
        details.addProperty("PhoneNumber", phone);
        JsonObject user = new JsonObject();
        user.add("vwUserDetail", details);
        for (String list : new String[]{"cars", "PurchaseOrder", "Purchase", "tickets", "clubMessages", "guides"}) {
            user.add(list, new JsonArray());
        }
        users().add(user);
        return user;
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
