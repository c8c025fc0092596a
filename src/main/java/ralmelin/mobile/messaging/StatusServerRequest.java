/*
 * Holds a user and a message type and converts them to and from a two-key JSON text. toJSON reads
 * the fields through the getters, and fromJSON fills them through the setters and rejects text
 * that lacks either key.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class StatusServerRequest extends Message implements JSONAble {

    private String messageTypeRequest;
    private String user;

    /**
     * Keys under which the message type and the user travel; toJSON and fromJSON share them, so
     * changing one changes both directions.
     */
    private String MESSAGE_TYPE_REQUEST = "msq";
    private String USER = "usr";

    /**
     * Build string message like a JSON
     *
     * @return return String
     */
    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MESSAGE_TYPE_REQUEST, getMessageTypeRequest());
            jsonObject.put(USER, getUser());
        } catch (Exception e) {
            // Errors are only printed here, so the method still returns the JSON built up to the
            // failure.
            System.err.println("erroToJson" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Parse string to status server request message
     *
     * @param json String parameter that contain json to parse
     * @throws IllegalArgumentException
     */
    @Override
    public void fromJSON(String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);

            // Keys are checked in order, so if only "usr" is missing, the message type has already
            // been overwritten before the throw.
            if (jsonObject.has(MESSAGE_TYPE_REQUEST)) {
                setMessageTypeRequest(jsonObject.getString(MESSAGE_TYPE_REQUEST));
            } else {
                throw new RuntimeException("MESSAGE_TYPE_REQUEST field is required");
            }

            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                throw new RuntimeException("User field is required");
            }

        } catch (JSONException err) {
            throw new IllegalArgumentException(err.getMessage());
        } catch (RuntimeException err) {
            // The user is cleared but the message type keeps its value; wrapping the exception
            // makes its message start with the inner exception's class name.
            user = null;
            throw new RuntimeException(err);
        }
    }

    /**
     * Convert object to string
     *
     * @return String
     */
    @Override
    public String toString() {
        return getUser() + "-" + getMessageTypeRequest();
    }

    public String getMessageTypeRequest() {
        return messageTypeRequest;
    }

    public void setMessageTypeRequest(String messageTypeRequest) {
        this.messageTypeRequest = messageTypeRequest;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
