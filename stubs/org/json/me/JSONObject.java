/*
 * Stand-in for the JSON ME library (org.json.me, the Java ME port of org.json), which no
 * registry serves. It hands the work on to the org.json that Android carries; its checked
 * org.json.JSONException comes back as org.json.me.JSONException.
 */
package org.json.me;

public class JSONObject {

    private final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            json.put(key, value instanceof JSONObject ? ((JSONObject) value).json : value);
            return this;
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) throws JSONException {
        return put(key, Double.valueOf(value));
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, Boolean.valueOf(value));
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public String getString(String key) throws JSONException {
        try {
            return json.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public int getInt(String key) throws JSONException {
        try {
            return json.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public long getLong(String key) throws JSONException {
        try {
            return json.getLong(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String toString() {
        return json.toString();
    }
}
