package cz.dorvezo.util;

import cz.dorvezo.ali.Json;

/** Reads JSON values that may be missing or of another type. */
public final class Types {
    private Types() {
    }

    /** @return the string, or null when the value is missing or no string */
    public static String asString(Json json) {
        return json == null ? null : json.asString();
    }

    /** @return the string, or defaultValue when the value is missing or no string */
    public static String asString(Json json, String defaultValue) {
        String value = asString(json);
        // Only null gives the default; an empty string is kept.
        return value == null ? defaultValue : value;
    }

    /** @return the array, or null when the value is missing or no array */
    public static Json.Array asArray(Json json) {
        return json == null ? null : json.asArray();
    }
}
