package no.evralia.parko.utils;

import com.google.gson.Gson;

/**
 * JSON of the transport classes, keyed by their field names.
 */
public class JsonParser {

    public static String buildJson(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * Returns null for null or empty JSON.
     */
    public static Object parseJson(String json, Class<?> type) {
        return new Gson().fromJson(json, type);
    }
}
