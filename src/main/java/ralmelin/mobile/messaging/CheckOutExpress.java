/*
 * Carries an express check-out request made of four values: a retrieval reference code, a room
 * number, a user and an amount. It converts the request to and from a JSON object with short keys.
 * toJSON writes all four fields as they stand. fromJSON reads each key, collects the names of
 * missing or invalid ones, and fails with one message that lists them. On such a failure it resets
 * all four fields to their empty markers before rethrowing, so a rejected message leaves no partly
 * filled object.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CheckOutExpress extends Message implements JSONAble
{

    /**
     * The four key constants are the wire names, and toJSON and fromJSON must use the same ones or
     * a round trip loses fields.
     */
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String ROOM_NUMBER = "rn";
    private final String USER = "us";
    private final String AMOUNT = "am";
    /**
     * -1 marks the amount as unset. fromJSON only accepts zero and above, so this starting value
     * can never come from a valid message.
     */
    private Double amount = -1d;
    private String retrievalReferenceCode;
    private String roomNumber;
    private String user;

    public CheckOutExpress()
    {
    }

    /**
     * @return the retrievalReferenceCode
     */
    public String getRetrievalReferenceCode()
    {
        return retrievalReferenceCode;
    }

    /**
     * @param retrievalReferenceCode the retrievalReferenceCode to set
     */
    public void setRetrievalReferenceCode(String retrievalReferenceCode)
    {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    /**
     * @return the roomNumber
     */
    public String getRoomNumber()
    {
        return roomNumber;
    }

    /**
     * @param roomNumber the roomNumber to set
     */
    public void setRoomNumber(String roomNumber)
    {
        this.roomNumber = roomNumber;
    }

    /**
     * @return the user
     */
    public String getUser()
    {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * @return the amount
     */
    public Double getAmount()
    {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(Double amount)
    {
        this.amount = amount;
    }

    @Override
    public String toJSON()
    {
        JSONObject o = new JSONObject();
        // Any failure while filling the object is printed and turned into a RuntimeException with
        // a fixed message, so callers never get partial JSON text.
        try
        {
            o.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            o.put(ROOM_NUMBER, this.getRoomNumber());
            o.put(USER, this.getUser());
            o.put(AMOUNT, this.getAmount());

        }
        catch (Exception e)
        {
            System.out.println("CheckOut.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return o.toString();
    }

    @Override
    public void fromJSON(String s)
    {
        try
        {
            JSONObject json = new JSONObject(s);
            // Names of absent or rejected fields are appended in check order. With the room number
            // and user missing, the final message is "roomNumber user is(are) required field(s)."
            String postData = "";
            if (json.has(AMOUNT))
            {
                // A non-numeric amount makes parseDouble throw NumberFormatException. That lands
                // in the RuntimeException handler below and resets the object, the same as a
                // missing field.
                Double temp = Double.parseDouble(json.getString(AMOUNT));
                if (temp >= 0)
                {
                    this.setAmount(temp);
                }
                else
                {
                    postData += "amount ";
                }
            }
            else
            {
                postData += "amount ";
            }

            if (json.has(ROOM_NUMBER))
            {
                this.setRoomNumber(json.getString(ROOM_NUMBER));
            }
            else
            {
                postData += "roomNumber ";
            }
            if (json.has(RETRIEVAL_REFERENCE_CODE))
            {
                this.setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
            }
            else
            {
                postData += "RetrievalReferenceCode ";
            }
            if (json.has(USER))
            {
                this.setUser(json.getString(USER));
            }
            else
            {
                postData += "user ";
            }
            // The check runs only after all four keys are tried, so fields that were present are
            // already stored here, and the handler below clears them again.
            if (postData.length() > 0)
            {
                postData += "is(are) required field(s).";
                throw new RuntimeException(postData);
            }
        }
        catch (org.json.me.JSONException e)
        {
            System.out.println("CheckOut.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }
        catch (RuntimeException e)
        {
            this.roomNumber = "";
            this.amount = -1d;
            this.retrievalReferenceCode = null;
            this.user = null;
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        // Unset values print as "null", and an amount that was never read prints as -1.0.
        return getRetrievalReferenceCode() + "-" + this.getRoomNumber() + "-" + this.getUser() + "-" + this.getAmount();
    }
}
