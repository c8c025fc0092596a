/*
 * Represents the cancelation of a check-in: it holds the authorization number, retrieval reference
 * code, room number and user, and converts them to and from JSON under "an", "rrc", "rn" and "us".
 * fromJSON requires all four keys and reports every missing one in a single exception. On that
 * failure it clears all four fields, so no partial data remains. The authorization number doubles
 * as the original authorization code, and the room number as the tracing number.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CheckInCancelation extends ApprovableMessage implements JSONAble {

    /**
     * These are the JSON member names read by fromJSON and written by toJSON. JSON written by
     * CheckIn carries "anu" and "room" instead of "an" and "rn", so it does not satisfy this
     * class's fromJSON.
     */
    private final String AUTHORIZATION_NUMBER = "an";
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String ROOM_NUMBER ="rn";
    private final String USER = "us";
    private String authorizationNumber;
    private String retrievalReferenceCode;
    private String roomNumber;
    private String user;

   
    
    @Override
    public String getUser() {
        return user;
    }
    @Override
    public void setUser(String user) {
        this.user = user;
    }
    @Override
    public String getRoomNumber() {
        return roomNumber;
    }
    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }
   
    @Override
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    @Override
    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    @Override
    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    /**
     * Returns the same value as getAuthorizationNumber, the number read from "an".
     */
    @Override
    public String getOriginalAuthorizationCode() {
        return getAuthorizationNumber();
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    /**
     * Builds the JSON Object String of this checkin cancelation.
     */
    @Override
    public String toJSON() {
        // Writes the four fields as they are, with no presence check, under the same keys fromJSON
        // requires.
        JSONObject object = new JSONObject();
        try {
            object.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
            object.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            object.put(ROOM_NUMBER, getRoomNumber());
            object.put(USER, getUser());
        } catch (Exception e) {
            System.out.println(e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return object.toString();
    }

    @Override
    public void fromJSON(String jsonObject) {
        try {
            JSONObject object = new JSONObject(jsonObject);

            // Collects the name of each missing key in check order. For example, a message with
            // only "an" and "rn" yields "retrievalReferenceCode user is(are) required field(s)."
            String checkIncancel = "";
            // Presence is the only check, so values, including empty strings, are stored as given.
            if (object.has(AUTHORIZATION_NUMBER)) {
                setAuthorizationNumber(object.getString(AUTHORIZATION_NUMBER));
            } else {

                checkIncancel += "authorizationNumber ";
            }
            if (object.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(object.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                checkIncancel += "retrievalReferenceCode ";
            }

            if (object.has(ROOM_NUMBER)) {
                setRoomNumber(object.getString(ROOM_NUMBER));
            } else {
                checkIncancel += "roomNumber ";
            }
            if (object.has(USER)) {
                setUser(object.getString(USER));
            } else {
                checkIncancel += "user ";
            }
            if (checkIncancel.length() > 0) {
                String tv = "";
                tv += checkIncancel + "is(are) required field(s).";
                throw new RuntimeException(tv);
            }
        } catch (JSONException e) {
            // Malformed JSON is reported as an IllegalArgumentException. This clause does not
            // clear the fields, and its exception is not seen by the RuntimeException clause
            // below.
            System.out.println("CheckInCancelation.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException e) {
            // Clearing all four fields before rethrowing means a failed parse also erases values
            // left by an earlier successful call.
            authorizationNumber = null;
            retrievalReferenceCode = null;
            roomNumber = null;
            user = null;
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return getAuthorizationNumber() + "-" + getRetrievalReferenceCode() + "-" + getRoomNumber()+ "-" + getUser();
    }

    @Override
    public String getTracingNumber() {
        // For check-in cancelations the room number serves as the tracing number.
        return getRoomNumber();
    }
    /**
     * Constructor por default
     */
    public CheckInCancelation() {
    }
}
