package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * One answer of the backend replacement, sent as the app's ServerResponse: {"Code", "Message",
 * "Data"}, where Data is JSON text carried as a string (or a plain string such as a token).
 */
public class Reply {

    public static final int SUCCESS = 100;
    public static final int WRONG_TOKEN = 200;
    public static final int WRONG_CREDENTIALS = 201;
    public static final int WRONG_APP_SOURCE = 205;
    public static final int WRONG_PHONE_NUMBER = 206;
    public static final int WRONG_ARGUMENTS = 300;
    public static final int PARSE_ERROR = 500;
    public static final int GENERAL_ERROR = 900;

    private static final Gson GSON = new Gson();

    public final int code;
    public final String message;
    public final String data;

    private Reply(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /** Success; a String is sent as it is, anything else (a JsonElement, a list) as its JSON text. */
    public static Reply ok(Object data) {
        String text = data == null || data instanceof String ? (String) data : GSON.toJson(data);
        return new Reply(SUCCESS, "", text);
    }

    public static Reply error(int code, String message) {
        return new Reply(code, message, null);
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("Code", code);
        json.addProperty("Message", message);
        json.addProperty("Data", data);
        return json.toString();
    }
}
