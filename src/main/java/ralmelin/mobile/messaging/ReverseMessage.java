package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Mensaje encargado de llevar la informaci&oacute;n de la aplicaci&oacute;n
 *   m&oacute;vil, hacia el modulo en el hotel, con el fin de abortar la
 *   transacci&oacute;n que se hab&iacute;a iniciado en el dispositivo m&oacute;vil.
 */
public class ReverseMessage extends ApprovableMessage implements JSONAble
{
    /**
     * fromJSON requires rrc, us and tt. The rtr and dt values are optional and read back when
     * present.
     */
    private String retrievalReferenceCode;

    private final String RETRIEVAL_REFERENCE_CODE = "rrc";

    private String rrcToReverse;

    private final String RRC_TO_REVERSE = "rtr";

    private String dateTransaction;

    private final String DATE_TRANSACTION = "dt";

    private String user;

    private final String USER = "us";

    private String transactionType;

    private final String TRANSACTION_TYPE = "tt";

    /**
     * Default Constructor.
     */
    public ReverseMessage()
    {
    }

    /**
     * @return Retrieval Reference Code that should was referenced as rtr in the
     *  message.
     */
    public String getRrcToReverse()
    {
        return rrcToReverse;
    }

    /**
     * @param rrcToReverse Retrieval Reference Code that want to cancel in the
     *  interchange.
     */
    public void setRrcToReverse(String rrcToReverse)
    {
        this.rrcToReverse = rrcToReverse;
    }

    /**
     * @return Transaction type that has originated the message.
     */
    public String getTransactionType()
    {
        return transactionType;
    }

    /**
     * @param transactionType Transaction type that has originated the message.
     */
    public void setTransactionType(String transactionType)
    {
        this.transactionType = transactionType;
    }

    /**
     * @return Application user that generated the interchange message.
     */
    public String getUser()
    {
        return user;
    }

    /**
     * @param user Application user that generated the interchange message.
     */
    public void setUser(String user)
    {
        this.user = user;
    }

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
     *  database (might find as Batch).
     */
    public void setRetrievalReferenceCode(String retrievalReferenceCode)
    {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    /**
     * @return Date that referenced the transaction that wants to reverse.
     */
    public String getDateTransaction()
    {
        return dateTransaction;
    }

    /**
     * @param dateTransaction Date that referenced the transaction that wants to
     *  reverse.
     */
    public void setDateTransaction(String dateTransaction)
    {
        this.dateTransaction = dateTransaction;
    }

    /**
     * Always "1", whatever the message holds.
     */
    public String getTracingNumber()
    {
        return "1";
    }

    /**
     * Transform a Java object to JSON format.
     *
     * @return String JSON String built with the reverse information.
     */
    public String toJSON()
    {
        JSONObject json = new JSONObject();
        try
        {
            // Null fields are passed to put as they are. Only the three keys required by fromJSON are
            // guaranteed on input.
            json.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            json.put(RRC_TO_REVERSE, this.getRrcToReverse());
            json.put(DATE_TRANSACTION, this.getDateTransaction());
            json.put(USER, this.getUser());
            json.put(TRANSACTION_TYPE, this.getTransactionType());
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return json.toString();
    }

    /**
     * Transform a Reverse Message from JSON format to this object.
     *
     * @param strJson String JSON that contains the Reverse Message.
     */
    public void fromJSON(String strJson)
    {
        // Collects every missing required key so that one exception names them all.
        String message = "";
        try
        {
            JSONObject json = new JSONObject(strJson);
            if(json.has(RETRIEVAL_REFERENCE_CODE))
                this.setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
            else
                message += "retrievalReferenceCode ";
            if(json.has(USER))
                this.setUser(json.getString(USER));
            else
                message += "user ";
            if(json.has(TRANSACTION_TYPE))
                this.setTransactionType(json.getString(TRANSACTION_TYPE));
            else
                message += "transactionType ";
            if(json.has(RRC_TO_REVERSE))
                this.setRrcToReverse(json.getString(RRC_TO_REVERSE));
            if(json.has(DATE_TRANSACTION))
                this.setDateTransaction(json.getString(DATE_TRANSACTION));
            if (message.length() > 0)
            {
                message += "is(are) required field(s).";
                throw new RuntimeException(message);
            }
        }
        catch (JSONException je)
        {
            System.out.println("ReverseMessage.fromJson (error) : " + je.getMessage());
            // The parse details go only to the console. Callers get a fixed text as an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }
        catch (RuntimeException re)
        {
            // On a failed parse, the reference code, user, date, transactionType and
            // rrcToReverse are cleared.
            this.setRetrievalReferenceCode(null);
            this.setUser(null);
            this.setDateTransaction(null);
            this.setTransactionType(null);
            this.setRrcToReverse(null);
            // Re-thrown as a plain RuntimeException carrying only the message text.
            throw new RuntimeException(re.getMessage());
        }
    }

    public String toString()
    {
        // transactionType is not included.
        return this.getRetrievalReferenceCode() + "-" + this.getRrcToReverse() +
            "-" + this.getDateTransaction() + "-" + this.getUser();
    }

    public int getPOSEntryMode()
    {
        // Always 0. A reverse message carries no entry mode.
        return 0;
    }

}
