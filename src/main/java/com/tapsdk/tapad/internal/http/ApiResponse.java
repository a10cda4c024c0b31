/*
 * Wraps a JSON reply: success comes from its "success" flag and is false when the flag is absent,
 * and data is parsed from the "data" object into the given class, or left null.
 */
package com.tapsdk.tapad.internal.http;

import com.tapsdk.tapad.internal.http.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse<T> {
    public final boolean success;

    public final T data;

    ApiResponse(JSONObject json, Class<T> klass) throws JSONException {
        success = json.optBoolean("success");
        if (json.has("data")) {
            data = JsonParser.parseObject(json.getJSONObject("data"), klass);
        } else {
            data = null;
        }
    }
}
