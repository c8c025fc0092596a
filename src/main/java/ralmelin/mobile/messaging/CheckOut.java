/*
 * Represents a check-out with a room number, retrieval reference code, user and amount, and
 * converts it to and from JSON under "rn", "rrc", "us" and "am". fromJSON checks the amount first,
 * then the three text fields, collecting the names of missing or negative values into one
 * exception message. On any runtime failure it resets the fields before rethrowing: the room
 * number becomes empty, the amount -1.0, and the reference code and user null.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CheckOut extends ApprovableMessage implements JSONAble {

    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String ROOM_NUMBER = "rn";
    private final String USER = "us";
    private final String AMOUNT = "am";
    private String roomNumber ;
    private String retrievalReferenceCode ;
    private String user ;
    /**
     * -1.0 lies outside the range fromJSON accepts (zero and above), so a successful parse always
     * replaces it.
     */
    private Double amount = -1.0 ;
    
   
    
    public CheckOut() {
    }
    /**
     *Obtiene la referencecode de un elemento de la clase CheckOut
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
    public String getRoomNumber() {
        return roomNumber;
    }
    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }
    @Override
    public String getUser() {
        return user;
    }
    @Override
    public void setUser(String user) {
        this.user = user;
    }
    @Override
    public Double getAmount() {
        return amount;
    }
    public void setAmount(Double amount) {
        this.amount = amount;
    }
    
    @Override
    public String toJSON() {
         // Serializes the current fields as they are, so a CheckOut that was never parsed writes
         // an amount of -1.0.
         JSONObject object = new JSONObject();
        try {
            object.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            object.put(ROOM_NUMBER, getRoomNumber());            
            object.put(USER, getUser());
            object.put(AMOUNT, getAmount());
            
        } catch (Exception e) {
            System.out.println("CheckOut.toJson(Error) : "+e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return object.toString();
    }

    @Override
    public void fromJSON(String jsonObject) {
         try {
            JSONObject object = new JSONObject(jsonObject);
            // This is a local string of missing or rejected field names, despite sharing the class
            // name. For example, an amount of "-5" and no "us" give "amount user is(are) required
            // field(s)."
            String CheckOut = "";
            if (object.has(AMOUNT)) {
                // Text that is not a number throws NumberFormatException, which is not caught
                // here. It ends the parse at once, so later fields are not checked, and the
                // RuntimeException clause resets the fields and rethrows with the parser's
                // message.
                Double amount = Double.parseDouble(object.getString(AMOUNT));
                // 0 and above are accepted, while negative amounts are reported as "amount".
                if (amount >= 0.0) {

                    setAmount(amount);
                } else {
                  CheckOut+= "amount ";  
                    
                }
                
            } else {
              CheckOut+= "amount ";  
            }
            
            
            if (object.has(ROOM_NUMBER)) {
                setRoomNumber(object.getString(ROOM_NUMBER));
            } else {
               CheckOut+= "roomNumber ";  
            }
            if (object.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(object.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                CheckOut+="RetrievalReferenceCode ";
            }
             if (object.has(USER)) {
                setUser(object.getString(USER));
            } else {
                CheckOut+="user ";
            }
             // When anything was reported, the exception thrown here is caught by the
             // RuntimeException clause below, which undoes the setters already applied.
             if (CheckOut.length() > 0) {
                    String tv = "";
                    tv += CheckOut + "is(are) required field(s).";
                    throw new RuntimeException(tv);
                }
        } catch (JSONException e) {
            // Malformed JSON becomes an IllegalArgumentException, and this clause leaves the
            // fields untouched.
            System.out.println("CheckOut.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException e) {
            roomNumber =  "";
            amount= -1.0;
            retrievalReferenceCode = null;
            user = null;
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return getRetrievalReferenceCode()+"-"+getRoomNumber()+"-"+getUser()+"-"+getAmount();
    }

    @Override
    public String getTracingNumber() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

   
}
