package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the backend replacement: the endpoint name (the path after /umi/api/, e.g.
 * "login" or "Report/Attendance"), the app's ServerRequest envelope {AccessToken, DeviceId,
 * AppVersion, Data} (for a multipart call, its "json" part) and the uploaded files by part name.
 */
public class Call {

    public final String name;
    public final JsonObject envelope;
    /** The envelope's Data; an empty object when the call has none. Reports nest it under "Report". */
    public final JsonObject data;
    /** Multipart calls: the kept copy of each file part, by part name (the app's image file name). */
    public final Map<String, File> files = new LinkedHashMap<>();
    /** The user whose access token the envelope carries, or null (set by Backend). */
    public JsonObject user;

    public Call(String name, JsonObject envelope) {
        this.name = name;
        this.envelope = envelope;
        JsonElement d = envelope.get("Data");
        this.data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
    }

    public String token() {
        return text(envelope, "AccessToken");
    }

    public String deviceId() {
        return text(envelope, "DeviceId");
    }

    /** A member of Data as text, "" when absent or null. */
    public String get(String member) {
        return text(data, member);
    }

    static String text(JsonObject o, String member) {
        JsonElement e = o == null ? null : o.get(member);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
