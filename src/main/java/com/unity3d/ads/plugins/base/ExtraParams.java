package com.unity3d.ads.plugins.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Key/value details of an ad event, serialized as a JSON object. A null value leaves the key out.
 */
public class ExtraParams {
    private final JSONObject mJson = new JSONObject();

    public ExtraParams put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException ignored) {
            // non-finite numbers have no JSON form
        }
        return this;
    }

    public ExtraParams merge(ExtraParams other) {
        if (other != null) {
            for (Iterator<String> keys = other.mJson.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                put(key, other.mJson.opt(key));
            }
        }
        return this;
    }

    public String toJsonString() {
        return mJson.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
