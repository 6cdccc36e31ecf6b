package cz.dorvezo.ali;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;
import java.util.Optional;

/**
 * A JSON value as the SDK hands it over: a {@link Dict}, an {@link Array} or a plain value.
 */
public class Json {
    final Object mValue;

    private Json(Object value) {
        mValue = value;
    }

    /** The value of JSON text; throws IllegalArgumentException when it is not JSON. */
    public static Json parse(String text) {
        try {
            // Empty or malformed text surfaces as IllegalArgumentException.
            return of(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Json of(Object value) {
        // A missing value and JSON null both become Java null, so callers cannot tell them apart.
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return new Dict((JSONObject) value);
        if (value instanceof JSONArray) return new Array((JSONArray) value);
        // Strings, numbers and booleans stay plain values. asString gives null for anything but a
        // string.
        return new Json(value);
    }

    /** @return this value as a dictionary, or null when it is none */
    public Dict asDict() {
        return this instanceof Dict ? (Dict) this : null;
    }

    /** @return this value as an array, or null when it is none */
    public Array asArray() {
        return this instanceof Array ? (Array) this : null;
    }

    /** @return this value as a string, or null when it is none */
    public String asString() {
        return mValue instanceof String ? (String) mValue : null;
    }

    public static final class Dict extends Json {
        private Dict(JSONObject value) {
            super(value);
        }

        /** @return the value under the key, or null when the key is missing */
        public Json get(String key) {
            return of(((JSONObject) mValue).opt(key));
        }

        /** @return the string under the key; empty when missing or not a string */
        public Optional<String> getString(String key) {
            Json value = get(key);
            return Optional.ofNullable(value == null ? null : value.asString());
        }
    }

    public static final class Array extends Json implements Iterable<Json> {
        private Array(JSONArray value) {
            super(value);
        }

        @Override
        public Iterator<Json> iterator() {
            JSONArray array = (JSONArray) mValue;
            return new Iterator<Json>() {
                private int mNext = 0;

                @Override
                public boolean hasNext() {
                    // The length is read on every call, so it follows the array as it is now.
                    return mNext < array.length();
                }

                @Override
                public Json next() {
                    // Past the end, opt returns null, so next() gives null rather than throwing.
                    // JSON null elements also come out as null.
                    return of(array.opt(mNext++));
                }
            };
        }
    }
}
