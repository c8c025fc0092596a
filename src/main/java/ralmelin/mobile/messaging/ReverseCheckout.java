package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Mensaje encargado de llevar la informaci&oacute;n de la aplicaci&oacute;n
 *   m&oacute;vil, hacia el modulo en el hotel.
 */
public class ReverseCheckout extends ApprovableMessage implements JSONAble
{
    /**
     * Every field of this message is required by fromJSON.
     */
    private String retrievalReferenceCode;

    private final String RETRIEVAL_REFERENCE_CODE = "rrc";

    private String roomNumber;

    /**
     * This message uses "rn" for the room number, while ReverseCheckin uses "room".
     */
    private final String ROOM_NUMBER = "rn";

    private String user;

    private final String USER = "us";

    /**
     * -1.0 marks "not set". fromJSON accepts only zero and above.
     */
    private Double amount = -1.0;

    private final String AMOUNT = "am";
    /**
     * @return Correlative transaction number in the database (might find as
     *  Batch).
     */
    public String getRetrievalReferenceCode()
    {
        return retrievalReferenceCode;
    }

    /**
     * @param retrievalReferenceCode Correlative transaction number in the
     *  database. Batch
     */
    public void setRetrievalReferenceCode(String retrievalReferenceCode)
    {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    /**
     * @return Room number that identifies the user.
     */
    public String getRoomNumber()
    {
        return roomNumber;
    }

    /**
     * @param roomNumber Room number that identifies the user.
     */
    public void setRoomNumber(String roomNumber)
    {
        this.roomNumber = roomNumber;
    }

    /**
     * @return User that sent the transaction.
     */
    public String getUser()
    {
        return user;
    }

    /**
     * @param user User that sent the transaction.
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    /**
     * @return Amount.
     */
    public Double getAmount()
    {
        return amount;
    }

    /**
     * @param amount Amount.
     */
    public void setAmount(Double amount)
    {
        this.amount = amount;
    }

    /**
     * Builds a JSON string that represents this message.
     *
     * @return String JSON string that represents this message.
     */
    public String toJSON()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            json.put(ROOM_NUMBER, this.getRoomNumber());
            json.put(USER, this.getUser());
            json.put(AMOUNT, this.getAmount());
        }
        catch (Exception e)
        {
            System.out.println("CheckOut.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return json.toString();
    }

    /**
     * Transform a message from JSON format to this object.
     *
     * @param strJson String JSON that contains the message.
     */
    public void fromJSON(String strJson)
    {
        String message = "";
        try
        {
            JSONObject json = new JSONObject(strJson);

            // Checked first. A non-numeric amount throws NumberFormatException straight to the
            // RuntimeException catch, so the later fields are not read.
            if (json.has(AMOUNT))
            {
                Double temp = Double.parseDouble(json.getString(AMOUNT));
                if(temp >= 0)
                    this.setAmount(temp);
                else
                    message += "amount ";
            }
            else
                message += "amount ";
            if(json.has(ROOM_NUMBER))
                this.setRoomNumber(json.getString(ROOM_NUMBER));
            else
                message += "roomNumber ";
            if(json.has(RETRIEVAL_REFERENCE_CODE))
                this.setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
            else
                message += "RetrievalReferenceCode ";
            if(json.has(USER))
                this.setUser(json.getString(USER));
            else
                message += "user ";

            if (message.length() > 0)
            {
                message += "is(are) required field(s).";
                throw new RuntimeException(message);
            }
        }
        catch (JSONException je)
        {
            // On this path the fields are not reset, so values parsed before the error remain.
            System.out.println("CheckOut.fromJson (error) : " + je.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }
        catch (RuntimeException re)
        {
            // Clears the partially parsed state before re-throwing. amount goes back to the
            // initial -1.0.
            this.roomNumber = "";
            this.amount = -1.0;
            this.retrievalReferenceCode = null;
            this.user = null;
            throw new RuntimeException(re.getMessage());
        }
    }

    public String toString()
    {
        return this.getRetrievalReferenceCode() + "-" +
            this.getRoomNumber() + "-" + this.getUser() + "-" + this.getAmount();
    }

    public String getTracingNumber()
    {
        // Always throws. Callers must not ask this message type for a tracing number.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
