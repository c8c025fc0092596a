/*
 * Stand-in for the JSON ME library (org.json.me, the Java ME port of org.json), which no
 * registry serves. It hands the work on to the org.json that Android carries.
 */
package org.json.me;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
