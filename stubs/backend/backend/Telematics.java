package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The Ituran (telematics) endpoints of the backend replacement (registered by Backend); the
 * provider sits behind the company backend. A car is joined by a code sent by SMS (printed) to
 * the user's phone. A joined car's GPS log (seed ituranLog: per car, its trips in time order, each
 * with the days ago and time it started, its points [lat, lng, minutes from the start] and the
 * driving events it recorded) answers the car's last position and a day's trips; its trips of the
 * last 30 days give the safety grade and event counts init carries (seed ituranGrades: the title
 * and text of each grade band). The alert settings are kept on the car.
 */
class Telematics {

    /** The event counts of CarDetail, each summed from the trips' events. */
    private static final String[] COUNTS = {"accelerationCount", "bearkCount", "passCount", "laneCount",
            "leftTurnCount", "rightTurnCount", "speedCount"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private final Backend backend;
    private final JsonObject seed;
    /** Car id → the join code last sent for it. */
    final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    Telematics(Backend backend, JsonObject seed) {
        this.backend = backend;
        this.seed = seed;
    }

    /** IturanConnect {CarID, code}: no code sends a new one; the code last sent joins the car. */
    Reply connect(Call call) {
        JsonObject car = userCar(call);
        if (car == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו משויך למשתמש");
        }
        String id = Call.text(car, "Id");
        if (call.get("code").isEmpty()) {
            String old = codes.get(id);
            String code;
            do {
                code = String.format("%05d", random.nextInt(100000));
            } while (code.equals(old));
            codes.put(id, code);
            System.out.println("Ituran SMS code for " + Call.text(Backend.details(call.user), "PhoneNumber")
                    + " (car " + Call.text(car, "licenceNumber") + "): " + code);
            return Reply.ok(null);
        }
        if (!call.get("code").equals(codes.get(id))) {
            return Reply.error(Reply.WRONG_CREDENTIALS, "הקוד שגוי");
        }
        codes.remove(id);
        backend.car(id).addProperty("ituranConnected", true);
        return Reply.ok(null);
    }

    /** IturanGetLocation {CarID} → LocationDetails: the last point of the car's log. */
    Reply location(Call call) {
        JsonObject car = joinedCar(call);
        if (car == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו מחובר לשירותי איתוראן");
        }
        JsonArray log = log(car);
        if (log == null || log.size() == 0) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "אין נתוני מיקום לרכב");
        }
        JsonArray details = trip(log.get(log.size() - 1).getAsJsonObject()).getAsJsonArray("details");
        return Reply.ok(details.get(details.size() - 1));
    }

    /** IturanGetDrive {CarID, date} → LocationData[]: the trips the car started on that day. */
    Reply drive(Call call) {
        JsonObject car = joinedCar(call);
        if (car == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו מחובר לשירותי איתוראן");
        }
        LocalDate day;
        try {
            day = LocalDate.parse(call.get("date"), ISO);
        } catch (DateTimeParseException e) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "תאריך שגוי");
        }
        JsonArray trips = new JsonArray();
        JsonArray log = log(car);
        for (int i = 0; log != null && i < log.size(); i++) {
            if (start(log.get(i).getAsJsonObject()).toLocalDate().equals(day)) {
                trips.add(trip(log.get(i).getAsJsonObject()));
            }
        }
        return Reply.ok(trips);
    }

    /** IturanSetAlert {CarID, ituranAlert…}: the speed (0-220 km/h) and switches are kept on the car. */
    Reply setAlert(Call call) {
        JsonObject car = joinedCar(call);
        if (car == null) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "הרכב אינו מחובר לשירותי איתוראן");
        }
        int speed = call.data.get("ituranAlertSpeedVal").getAsInt();
        if (speed < 0 || speed > 220) {
            return Reply.error(Reply.WRONG_ARGUMENTS, "מהירות ההתראה שגויה");
        }
        for (String key : call.data.keySet()) {
            if (key.startsWith("ituranAlert")) {
                backend.car(Call.text(car, "Id")).add(key, call.data.get(key));
            }
        }
        return Reply.ok(null);
    }

    /**
     * On a joined car (as init sends it): the safety grade of its trips of the last 30 days, 100
     * less one for each event per 100 km (at least 1), the band's title and text, and the event
     * counts; -1 for all when it drove none.
     */
    void grade(JsonObject car) {
        if (!"true".equals(Call.text(car, "ituranConnected"))) {
            return;
        }
        double km = 0;
        int[] counts = new int[COUNTS.length];
        int events = 0;
        JsonArray log = log(car);
        for (int t = 0; log != null && t < log.size(); t++) {
            JsonObject trip = log.get(t).getAsJsonObject();
            if (trip.get("daysAgo").getAsInt() < 30) {
                km += Double.parseDouble(Call.text(trip(trip), "km"));
                for (int i = 0; i < COUNTS.length; i++) {
                    int n = trip.getAsJsonObject("events").has(COUNTS[i]) ? trip.getAsJsonObject("events").get(COUNTS[i]).getAsInt() : 0;
                    counts[i] += n;
                    events += n;
                }
            }
        }
        int grade = km == 0 ? -1 : (int) Math.max(1, Math.round(100 - events * 100 / km));
        car.addProperty("currSafetyGrade", grade);
        for (int i = 0; i < COUNTS.length; i++) {
            car.addProperty(COUNTS[i], km == 0 ? -1 : counts[i]);
        }
        for (JsonElement b : seed.getAsJsonArray("ituranGrades")) {
            if (grade >= b.getAsJsonObject().get("from").getAsInt()) {
                car.add("currSafetyGradeTitle", b.getAsJsonObject().get("title"));
                car.add("currSafetyGradeDes", b.getAsJsonObject().get("des"));
                break;
            }
        }
    }

    /**
     * One trip as LocationData: its points with their time and nearest address, the start
     * address, and the distance driven in km (one decimal).
     */
    private JsonObject trip(JsonObject trip) {
        JsonArray details = new JsonArray();
        double km = 0;
        JsonArray previous = null;
        for (JsonElement e : trip.getAsJsonArray("points")) {
            JsonArray p = e.getAsJsonArray();
            double lat = p.get(0).getAsDouble();
            double lng = p.get(1).getAsDouble();
            if (previous != null) {
                double lat1 = Math.toRadians(previous.get(0).getAsDouble());
                double dLng = Math.toRadians(lng - previous.get(1).getAsDouble());
                km += 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(Math.toRadians(lat))
                        + Math.cos(lat1) * Math.cos(Math.toRadians(lat)) * Math.cos(dLng)));
            }
            JsonObject point = new JsonObject();
            point.addProperty("lat", lat);
            point.addProperty("lon", lng);
            point.addProperty("date", ISO.format(start(trip).plusMinutes(p.get(2).getAsLong())));
            point.add("address", backend.geocode(lat, lng).getAsJsonArray("results").get(0).getAsJsonObject().get("formatted_address"));
            details.add(point);
            previous = p;
        }
        JsonObject answer = new JsonObject();
        answer.add("details", details);
        answer.add("address", details.get(0).getAsJsonObject().get("address"));
        answer.addProperty("km", String.format(Locale.US, "%.1f", km));
        return answer;
    }

    private static LocalDateTime start(JsonObject trip) {
        return LocalDate.now().minusDays(trip.get("daysAgo").getAsLong()).atTime(LocalTime.parse(Call.text(trip, "start")));
    }

    private JsonArray log(JsonObject car) {
        return seed.getAsJsonObject("ituranLog").getAsJsonArray(Call.text(car, "Id"));
    }

    /** The user's car the call names (CarID), or null. */
    private JsonObject userCar(Call call) {
        return Backend.byId(backend.carsOf(call.user), call.get("CarID"));
    }

    /** The user's car the call names when it is joined to Ituran, or null. */
    private JsonObject joinedCar(Call call) {
        JsonObject car = userCar(call);
        return car != null && "true".equals(Call.text(car, "ituranConnected")) ? car : null;
    }
}
