package com.talvitix.chevrolet.utils;

import com.talvitix.chevrolet.objects.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server envelope {Code, Message, Data}. Data is kept as text: a nested object or array
 * becomes its JSON text, so callers can hand it to Gson. Text that is not a JSON object, such as
 * "" or "0" (what HttpRequestTask holds when no reply came), throws.
 */
public class JSONParser {

    public static ServerResponse parseResponse(String raw) throws JSONException {
        JSONObject json = new JSONObject(raw);
        ServerResponse response = new ServerResponse();
        response.Code = json.getInt("Code");
        response.Message = getText(json, "Message");
        response.Data = getText(json, "Data");
        return response;
    }

    private static String getText(JSONObject json, String name) {
        Object value = json.opt(name);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }
}
