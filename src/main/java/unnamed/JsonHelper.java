/*
 * Converts Java values into org.json values through JSONObject.wrap, so they can be put into JSON
 * objects or arrays.
 */
package unnamed;

import org.json.JSONObject;

public final class JsonHelper {

    /**
     * Maps become JSONObjects, collections and arrays JSONArrays (their contents wrapped the same
     * way), null JSONObject.NULL; JSON values, strings, numbers and booleans stay as they are.
     */
    public static Object toJsonValue(Object value) {
        return JSONObject.wrap(value);
    }
}
