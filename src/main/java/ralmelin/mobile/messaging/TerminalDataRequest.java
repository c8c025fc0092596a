/*
 * Carries a user and an operation type and converts them to and from JSON under "us" and "tp".
 * Only the user is required: fromJSON leaves the operation type unchanged when "tp" is absent, and
 * clears the user when parsing fails.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class TerminalDataRequest extends Message implements JSONAble {

    private String user;
    private String typeOperation;

    private final String USER = "us";
    private final String TYPE = "tp";

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(USER, getUser());
            jsonObject.put(TYPE, getTypeOperation());
        } catch (Exception e) {
            System.out.println("TerminalData.toJson(Error) : " + e.getMessage());
            // Any failure while building is printed and rethrown as a RuntimeException with a
            // fixed message, so no partial JSON is returned.
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

    @Override
    public void fromJSON(String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);
            String strMsg = "";

            if (jsonObject.has(USER)) {
                setUser(jsonObject.getString(USER));
            } else {
                strMsg += "user ";
            }

            if (jsonObject.has(TYPE)) {
                setTypeOperation(jsonObject.getString(TYPE));
            } 

            if (strMsg.length() > 0) {
                strMsg += "is(are) required field(s).";
                throw new RuntimeException(strMsg);
            }

        } catch (JSONException err) {
            System.out.println("TerminalData.fromJson (error) : " + err.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException err) {
            // Only the user is cleared; an operation type set from the same text stays in place.
            user = null;
            throw new RuntimeException(err.getMessage());
        }
    }

    /**
     * Convert object to string
     *
     * @return String
     */
    public String toString() {
        // Prints the user followed by a dash and omits the operation type, e.g. user "u7" gives
        // "u7-".
        return getUser() + "-";
    }

    public String getTypeOperation() {
        return typeOperation;
    }

    public void setTypeOperation(String typeOperation) {
        this.typeOperation = typeOperation;
    }

}
