package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The car-care endpoints of the backend replacement (registered by Backend): service intervals by
 * km, entitlement, accessory and malfunction lists, a garage's price offer, open days and hours
 * (from the garages' opening times, less the hours already booked) and the booking itself, kept
 * as a ticket of the user. Seed data: careIntervals, careParts, garageLaborRates, iconFromApp,
 * providers.
 */
class CareBooking {

    /** Days ahead (from tomorrow) a booking can be made for. */
    private static final int DAYS_AHEAD = 14;
    /** Each booking takes a window of this many hours from its start. */
    private static final int SLOT_HOURS = 2;
    private static final double VAT = 0.17;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private final Backend backend;
    private final JsonObject seed;
    /** The price offers mailed (CarePrice with Send), for tests: {to, code, garage}. */
    final List<JsonObject> mails = new ArrayList<>();

    CareBooking(Backend backend, JsonObject seed) {
        this.backend = backend;
        this.seed = seed;
    }

    /** CareKm {CarID, km} → CareKmObject[]: the intervals from the first one due at or after km (at least two). */
    Reply careKm(Call call) {
        JsonObject car = userCar(call, call.get("CarID"));
        int km = number(call.get("km"));
        if (car == null || km <= 0) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נא להזין קילומטראז' תקין");
        }
        JsonArray intervals = seed.getAsJsonArray("careIntervals");
        int first = 0;
        while (first < intervals.size() - 2 && number(Call.text(intervals.get(first).getAsJsonObject(), "kmField")) < km) {
            first++;
        }
        JsonArray answer = new JsonArray();
        for (int i = first; i < intervals.size(); i++) {
            JsonObject interval = intervals.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String member : new String[]{"codeField", "kmField", "desField"}) {
                item.add(member, interval.get(member));
            }
            answer.add(item);
        }
        return Reply.ok(answer);
    }

    /** CareEntitlement {CarID, KM, IconFromApp} → CareEntitlementData: a periodic care due within 1,000 km. */
    Reply careEntitlement(Call call) {
        JsonObject car = userCar(call, call.get("CarID"));
        int km = number(call.get("KM"));
        if (car == null || km <= 0) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נא להזין קילומטראז' תקין");
        }
        JsonObject next = null;
        for (JsonElement e : seed.getAsJsonArray("careIntervals")) {
            if (number(Call.text(e.getAsJsonObject(), "kmField")) >= km - 1000) {
                next = e.getAsJsonObject();
                break;
            }
        }
        JsonObject answer = new JsonObject();
        boolean entitled = "150".equals(call.get("IconFromApp")) && next != null
                && number(Call.text(next, "kmField")) - km <= 1000;
        answer.addProperty("entitled", entitled);
        answer.addProperty("text", next == null ? "" : entitled ? "הרכב זכאי ל" + Call.text(next, "desField")
                : "הטיפול הבא ב-" + Call.text(next, "kmField") + " ק\"מ");
        return Reply.ok(answer);
    }

    /** IconFromApp {id} → IconFromAppItem[]: the items under that care type. */
    Reply iconFromApp(Call call) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("iconFromApp")) {
            if (call.get("id").equals(Call.text(e.getAsJsonObject(), "parent"))) {
                answer.add(e.deepCopy());
            }
        }
        if (answer.size() == 0) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "סוג הטיפול אינו מוכר");
        }
        return Reply.ok(answer);
    }

    /**
     * CarePrice {CarID, Code, ServiceProvidersTireShopID, Send, Email} → CarePriceResponse: the
     * garage's labour rate times the treatment's hours, its parts original and replacement, totals
     * with VAT. With Send the offer is mailed to Email, or else to the user's address.
     */
    Reply carePrice(Call call) {
        JsonObject interval = byMember(seed.getAsJsonArray("careIntervals"), "codeField", call.get("Code"));
        JsonObject garage = provider(call.get("ServiceProvidersTireShopID"));
        String rate = garage == null ? "" : Call.text(seed.getAsJsonObject("garageLaborRates"), Call.text(garage, "id"));
        if (userCar(call, call.get("CarID")) == null || interval == null || rate.isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "לא נמצאה הצעת מחיר לטיפול זה במוסך שנבחר");
        }
        float hours = Float.parseFloat(Call.text(interval, "laborHours"));
        float work = hours * Float.parseFloat(rate);
        float partsOrg = 0;
        float partsRep = 0;
        JsonArray parts = new JsonArray();
        for (JsonElement e : interval.getAsJsonArray("parts")) {
            JsonObject part = seed.getAsJsonObject("careParts").getAsJsonObject(Call.text(e.getAsJsonObject(), "part"));
            String qt = Call.text(e.getAsJsonObject(), "qt");
            JsonObject line = new JsonObject();
            line.addProperty("desOrgField", Call.text(part, "desOrg"));
            line.addProperty("qtOrgField", qt);
            line.addProperty("priceOrgField", Call.text(part, "priceOrg"));
            line.addProperty("desTahField", Call.text(part, "desRep"));
            line.addProperty("qtTahField", qt);
            line.addProperty("priceTahField", Call.text(part, "priceRep"));
            parts.add(line);
            partsOrg += Float.parseFloat(qt) * Float.parseFloat(Call.text(part, "priceOrg"));
            partsRep += Float.parseFloat(qt) * Float.parseFloat(Call.text(part, "priceRep"));
        }
        JsonArray operations = new JsonArray();
        for (JsonElement e : interval.getAsJsonArray("operations")) {
            JsonObject operation = new JsonObject();
            operation.add("oRD_DESField", e);
            operations.add(operation);
        }
        JsonObject labour = new JsonObject();
        labour.addProperty("labor_TimeField", Call.text(interval, "laborHours"));
        JsonObject answer = new JsonObject();
        answer.addProperty("workTotalField", money(work));
        answer.addProperty("partsTotalOrgField", money(partsOrg));
        answer.addProperty("partsTotalRepField", money(partsRep));
        answer.addProperty("totalOrgField", money((work + partsOrg) * (1 + VAT)));
        answer.addProperty("totalRepField", money((work + partsRep) * (1 + VAT)));
        answer.add("workField", labour);
        answer.add("partsListField", parts);
        answer.add("oprOrdListField", operations);
        if ("true".equals(call.get("Send"))) {
            String to = call.get("Email").isEmpty() ? Call.text(Backend.details(call.user), "Email") : call.get("Email");
            if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Reply.error(Reply.WRONG_ARGUMENTS, "כתובת הדואר אינה תקינה");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("to", to);
            mail.addProperty("code", call.get("Code"));
            mail.addProperty("garage", Call.text(garage, "id"));
            mails.add(mail);
        }
        return Reply.ok(answer);
    }

    /**
     * CareOpenDays: with ServiceProvidersTireShopID (CareOpenDates) → CareDate[] of that garage;
     * else {CityID, LicenseNumber} → CareDays {days} of the city's garages together (every city
     * without a CityID).
     */
    Reply careOpenDays(Call call) {
        String garageId = call.get("ServiceProvidersTireShopID");
        if (!garageId.isEmpty()) {
            JsonObject garage = provider(garageId);
            if (garage == null) {
                return Reply.error(Reply.WRONG_ARGUMENTS, "המוסך לא נמצא");
            }
            return Reply.ok(days(openHours(garage)));
        }
        String city = call.get("CityID").isEmpty() ? null
                : Call.text(byMember(seed.getAsJsonArray("City"), "clientID", call.get("CityID")), "name");
        if (backend.userCarByPlate(call.user, call.get("LicenseNumber")) == null || "".equals(city)) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "לא נמצאו מועדים לרכב או לעיר");
        }
        JsonObject answer = new JsonObject();
        answer.add("days", days(cityHours(city)));
        return Reply.ok(answer);
    }

    /**
     * CareSaveDay (multipart: json + photos) → the new ticket's id. The hour must still be free
     * (at the garage, or at some garage of the city without one); the booking is kept as an open
     * ticket of the user with the car, the garage, the note and the photos.
     */
    Reply careSaveDay(Call call) {
        JsonObject car = userCar(call, call.get("CarID"));
        JsonObject garage = provider(call.get("ServiceProvidersTireShopID"));
        String date = call.get("date");
        String city = call.get("CityID").isEmpty() ? null
                : Call.text(byMember(seed.getAsJsonArray("City"), "clientID", call.get("CityID")), "name");
        if (car == null || call.get("CareType").isEmpty() || "0".equals(call.get("CareType"))) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "חסרים פרטי הטיפול");
        }
        TreeMap<LocalDate, TreeSet<LocalDateTime>> open = garage != null ? openHours(garage)
                : !call.get("ServiceProvidersTireShopID").isEmpty() || "".equals(city) ? new TreeMap<>() : cityHours(city);
        LocalDateTime start;
        try {
            start = LocalDateTime.parse(date, ISO);
        } catch (DateTimeParseException e) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "נא לבחור מועד לטיפול");
        }
        if (!open.containsKey(start.toLocalDate()) || !open.get(start.toLocalDate()).contains(start)) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "המועד שנבחר כבר אינו פנוי, נא לבחור מועד אחר");
        }
        JsonObject details = Backend.details(call.user);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("Id", String.valueOf(nextTicketId()));
        ticket.addProperty("User_ID", Call.text(details, "Id"));
        ticket.addProperty("CarID", Call.text(car, "Id"));
        ticket.addProperty("IconFromApp", call.get("CareType"));
        ticket.addProperty("CallingAsk", Call.text(seed.getAsJsonObject("careTypeNames"), call.get("CareType")));
        ticket.addProperty("Ticket_Status", "1");
        ticket.addProperty("Ticket_Status_Step", "נקלטה");
        ticket.addProperty("client_time", LocalDateTime.now().withNano(0).format(ISO));
        ticket.addProperty("CareDate", date);
        ticket.addProperty("CityID", call.get("CityID"));
        ticket.addProperty("ServiceProvidersTireShopID", call.get("ServiceProvidersTireShopID"));
        if (garage != null) {
            ticket.addProperty("Service_name", Call.text(garage, "Service_name"));
            ticket.addProperty("Service_Address", Call.text(garage, "Service_Address") + ", " + Call.text(garage, "Service_City"));
            ticket.addProperty("TireShop_Lat", Call.text(garage, "lat"));
            ticket.addProperty("TireShop_Long", Call.text(garage, "lng"));
        }
        ticket.addProperty("User_Location", "true".equals(call.get("NeedDeliveryService")) ? call.get("User_Location") : call.get("Location"));
        ticket.addProperty("Ticket_User_Message", (call.get("SpecialNote") + " " + call.get("OtherUserMsg")).trim());
        ticket.addProperty("Kilometer", call.get("Kilometer"));
        ticket.addProperty("NeedDeliveryService", "true".equals(call.get("NeedDeliveryService")));
        ticket.addProperty("NeedReplaceCar", "true".equals(call.get("NeedReplaceCar")));
        if (call.data.has("CallingChild")) {
            ticket.add("CallingChild", call.data.get("CallingChild").deepCopy());
        }
        ticket.addProperty("user_name", Call.text(details, "firstName") + " " + Call.text(details, "lastName"));
        ticket.addProperty("user_phone", Call.text(details, "PhoneNumber"));
        ticket.addProperty("licenceNumber", Call.text(car, "licenceNumber"));
        ticket.addProperty("CarManufacturerBrand", Call.text(car, "ManufacturerBrand"));
        ticket.addProperty("CarModelType", Call.text(car, "Model"));
        ticket.addProperty("User_Feedback", false);
        for (int i = 1; i <= 4; i++) {
            File photo = call.files.get("CarCareImage_" + i + ".jpg");
            File other = call.files.get("CarCareOtherImage_" + i + ".jpg");
            if (photo != null) {
                ticket.addProperty("clint_Url_For_PIC_" + i, backend.fileUrl(photo));
            }
            if (other != null) {
                ticket.addProperty("clint_Url_For_Other_PIC_" + i, backend.fileUrl(other));
            }
        }
        call.user.getAsJsonArray("tickets").add(ticket);
        return Reply.ok(Call.text(ticket, "Id"));
    }

    /** TicketChangeDate {TicketID, CareDate} → the user's open ticket gets the new care date. */
    Reply ticketChangeDate(Call call) {
        JsonObject ticket = Backend.byId(call.user.getAsJsonArray("tickets"), call.get("TicketID"));
        if (ticket == null || "3".equals(Call.text(ticket, "Ticket_Status")) || call.get("CareDate").isEmpty()) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "לא ניתן לשנות את מועד הקריאה");
        }
        ticket.addProperty("CareDate", call.get("CareDate"));
        return Reply.ok(null);
    }

    // ---- data ----

    /** The user's car (as CarDetail) with that id, or null. */
    private JsonObject userCar(Call call, String carId) {
        for (JsonElement car : backend.carsOf(call.user)) {
            if (carId.equals(Call.text(car.getAsJsonObject(), "Id"))) {
                return car.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject provider(String id) {
        return id.isEmpty() ? null : byMember(seed.getAsJsonArray("providers"), "id", id);
    }

    private static JsonObject byMember(JsonArray items, String member, String value) {
        for (JsonElement e : items) {
            if (value.equals(Call.text(e.getAsJsonObject(), member))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The free booking hours of the garages (Service_Type "11") of the city, all cities for null, merged. */
    private TreeMap<LocalDate, TreeSet<LocalDateTime>> cityHours(String city) {
        TreeMap<LocalDate, TreeSet<LocalDateTime>> all = new TreeMap<>();
        for (JsonElement e : seed.getAsJsonArray("providers")) {
            JsonObject garage = e.getAsJsonObject();
            if ("11".equals(Call.text(garage, "Service_Type")) && (city == null || city.equals(Call.text(garage, "Service_City")))) {
                openHours(garage).forEach((day, hours) -> all.computeIfAbsent(day, d -> new TreeSet<>()).addAll(hours));
            }
        }
        return all;
    }

    /**
     * The garage's free booking hours from tomorrow on: a window every SLOT_HOURS from opening that
     * ends by closing, on the days its opening time for that weekday is "HH:mm-HH:mm", less the
     * windows its open tickets already hold.
     */
    private TreeMap<LocalDate, TreeSet<LocalDateTime>> openHours(JsonObject garage) {
        TreeSet<String> booked = new TreeSet<>();
        for (JsonElement user : seed.getAsJsonArray("users")) {
            for (JsonElement t : user.getAsJsonObject().getAsJsonArray("tickets")) {
                JsonObject ticket = t.getAsJsonObject();
                if (Call.text(garage, "id").equals(Call.text(ticket, "ServiceProvidersTireShopID"))
                        && !"3".equals(Call.text(ticket, "Ticket_Status"))) {
                    booked.add(Call.text(ticket, "CareDate"));
                }
            }
        }
        TreeMap<LocalDate, TreeSet<LocalDateTime>> days = new TreeMap<>();
        for (LocalDate day = LocalDate.now().plusDays(1); !day.isAfter(LocalDate.now().plusDays(DAYS_AHEAD)); day = day.plusDays(1)) {
            String member = day.getDayOfWeek() == DayOfWeek.FRIDAY ? "Open_Time_Friday"
                    : day.getDayOfWeek() == DayOfWeek.SATURDAY ? "Open_Time_Saturday" : "Open_Time_Sunday_Thursday";
            String[] times = Call.text(garage, member).split("-");
            if (times.length != 2 || !times[0].matches("\\d\\d:\\d\\d") || !times[1].matches("\\d\\d:\\d\\d")) {
                continue;
            }
            LocalDateTime close = "24:00".equals(times[1]) ? day.plusDays(1).atStartOfDay() : day.atTime(LocalTime.parse(times[1]));
            TreeSet<LocalDateTime> hours = new TreeSet<>();
            for (LocalDateTime from = day.atTime(LocalTime.parse(times[0])); !from.plusHours(SLOT_HOURS).isAfter(close); from = from.plusHours(SLOT_HOURS)) {
                if (!booked.contains(from.format(ISO))) {
                    hours.add(from);
                }
            }
            if (!hours.isEmpty()) {
                days.put(day, hours);
            }
        }
        return days;
    }

    /** CareDate[]: {day "yyyy-MM-ddT08:00:00", hours [{id, from}]} in day order. */
    private static JsonArray days(TreeMap<LocalDate, TreeSet<LocalDateTime>> open) {
        JsonArray days = new JsonArray();
        int id = 1;
        for (LocalDate day : open.keySet()) {
            JsonArray hours = new JsonArray();
            for (LocalDateTime from : open.get(day)) {
                JsonObject hour = new JsonObject();
                hour.addProperty("id", id++);
                hour.addProperty("from", from.format(ISO));
                hours.add(hour);
            }
            JsonObject date = new JsonObject();
            date.addProperty("day", day.atTime(8, 0).format(ISO));
            date.add("hours", hours);
            days.add(date);
        }
        return days;
    }

    int nextTicketId() {
        int max = 5000;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            for (JsonElement t : user.getAsJsonObject().getAsJsonArray("tickets")) {
                max = Math.max(max, number(Call.text(t.getAsJsonObject(), "Id")));
            }
        }
        return max + 1;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
