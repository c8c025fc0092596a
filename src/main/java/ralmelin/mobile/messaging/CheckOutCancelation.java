/*
 * Represents a check-out cancelation with an authorization number, retrieval reference code and
 * user, converted to and from JSON under "an", "rrc" and "us". fromJSON requires the reference
 * code and the user and reports each missing one in a single exception; the authorization number
 * is optional. toString and getTracingNumber read the room number through the inherited
 * getRoomNumber, which this class neither sets nor serializes.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CheckOutCancelation extends ApprovableMessage implements JSONAble{
    private final String AUTHORIZATION_NUMBER = "an";
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";   
    private final String USER = "us";
    private String retrievalReferenceCode;
    private String authorizationNumber;
    private String user;
    public CheckOutCancelation(){
        
    }
     /**
     *Obtiene la referencecode de una transaccion
     */
    @Override
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }
    /**
     *Asigna el referencecode 
     */
     @Override
    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }
    @Override
    public String getAuthorizationNumber() {
        return authorizationNumber;
    }
        @Override
    public String getOriginalAuthorizationCode() {
        // Returns the same value as getAuthorizationNumber, the number read from "an".
        return getAuthorizationNumber();
    }
    public void setAuthorizationNumber(String Code) {
        this.authorizationNumber = Code;
    }
     @Override
    public String toJSON() {
         JSONObject object = new JSONObject();

        try {
            // Writes the authorization number even when fromJSON found none; in that case it
            // carries whatever the field already held.
            object.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
            object.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());     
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
            // Only the reference code and the user are reported here. For example, a message with
            // just "an" gives "retrievalReferenceCode user is(are) required field(s)."
            String CheckOutCancelation = "";

            if (object.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(object.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                CheckOutCancelation+="retrievalReferenceCode ";
            }
            if (object.has(USER)) {
                setUser(object.getString(USER));
            } else {
                CheckOutCancelation+="user ";
            }
            // The key is optional: when "an" is absent, the earlier authorization number is kept
            // and no error is added.
            if (object.has(AUTHORIZATION_NUMBER)) {
                setAuthorizationNumber(object.getString(AUTHORIZATION_NUMBER));
            }
          
            if (CheckOutCancelation.length() > 0) {
                    String tv = "";
                    tv += CheckOutCancelation + "is(are) required field(s).";
                    throw new RuntimeException(tv);
                }
        } catch (JSONException e) {
            // Malformed JSON becomes an IllegalArgumentException, and this clause leaves the
            // fields as they were.
            System.out.println("CheckOutCancelation.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException e) {
            // Clears the authorization number and the reference code, then rethrows a
            // RuntimeException with the same message.
            authorizationNumber = null;
            retrievalReferenceCode = null;
            throw new RuntimeException(e.getMessage());
        }
    }
    
    /**
     * Genera un String con el formato RetrievalreferenceCode - RoomNumber - User
     */
    @Override
    public String toString() {
        return getRetrievalReferenceCode()+"-"+getRoomNumber()+"-"+getUser();
    }
    
    @Override
    public String getTracingNumber() {
        // Returns the room number held by the parent type, since this class keeps no room number
        // of its own.
        return getRoomNumber();
    }
     /**
     *Obtiene la usuario de un elemento de la clase CheckOutCancelation
     */
    @Override
    public String getUser() {
        return user;
    }
     /**
     *Asigna el usuario 
     */
    @Override
    public void setUser(String user) {
        this.user = user;
    }
}
