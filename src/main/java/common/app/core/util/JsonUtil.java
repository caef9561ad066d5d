/*
 * Wraps one shared Gson instance that writes any object as JSON and reads a JSON array back as a
 * typed ArrayList.
 */
package common.app.core.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    /** Reads a JSON array of T; null or empty text gives an empty list. */
    public static <T> ArrayList<T> fromJson(String json, Class<T> type) {
        ArrayList<T> list = json == null || json.isEmpty() ? null
                : GSON.<ArrayList<T>>fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
        // Gson returns null for the text "null", and that case also becomes an empty list.
        return list == null ? new ArrayList<T>() : list;
    }
}
