/*
 * Holds a commit request made of a retrieval reference code, the code of the transaction to
 * commit, a transaction date kept as text and a user. It maps these to and from JSON under short
 * keys. toJSON writes the four fields as they are. fromJSON requires all four keys, setting each
 * one it finds and naming each one it misses. After all four checks it throws a single
 * RuntimeException that lists the missing names.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Commit extends Message implements JSONAble
{

    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String RRC_TO_COMMIT = "rtc";
    private final String DATE_TRANSACTION = "dt";
    private final String USER = "us";
    private String retrievalReferenceCode;
    private String rrcToCommit;
    private String dateTransaction;
    private String user;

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
     * @return the rrcToCommit
     */
    public String getRrcToCommit()
    {
        return rrcToCommit;
    }

    /**
     * @param rrcToCommit the rrcToCommit to set
     */
    public void setRrcToCommit(String rrcToCommit)
    {
        this.rrcToCommit = rrcToCommit;
    }

    /**
     * @return the dateTransaction
     */
    public String getDateTransaction()
    {
        return dateTransaction;
    }

    /**
     * @param dateTransaction the dateTransaction to set
     */
    public void setDateTransaction(String dateTransaction)
    {
        this.dateTransaction = dateTransaction;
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

    @Override
    public String toJSON()
    {
        JSONObject o = new JSONObject();
        // Any exception while building is printed and replaced by a RuntimeException with a fixed
        // message, so the cause text appears only on standard output.
        try
        {
            o.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            o.put(RRC_TO_COMMIT, this.getRrcToCommit());
            o.put(DATE_TRANSACTION, this.getDateTransaction());
            o.put(USER, this.getUser());
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());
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
            // Missing names accumulate in check order. A message lacking "rtc" and "dt" ends as
            // "rrcToCommit dateTransaction is(are) required field(s)."
            String postData = "";
            if (json.has(RETRIEVAL_REFERENCE_CODE))
            {
                this.setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
            }
            else
            {
                postData += "retrievalReferenceCode ";
            }
            if (json.has(RRC_TO_COMMIT))
            {
                this.setRrcToCommit(json.getString(RRC_TO_COMMIT));
            }
            else
            {
                postData += "rrcToCommit ";
            }
            if (json.has(DATE_TRANSACTION))
            {
                this.setDateTransaction(json.getString(DATE_TRANSACTION));
            }
            else
            {
                postData += "dateTransaction ";
            }
            if (json.has(USER))
            {
                this.setUser(json.getString(USER));
            }
            else
            {
                postData += "user ";
            }
            // Fields found before a missing one are already stored when this check throws.
            if (postData.length() > 0)
            {
                postData += "is(are) required field(s).";
                throw new RuntimeException(postData);
            }
        }
        catch (org.json.me.JSONException e)
        {
            System.out.println("ReverseMessage.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }
        catch (RuntimeException e)
        {
            this.setRetrievalReferenceCode(null);
            this.setUser(null);
            this.setDateTransaction(null);
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        // Fields join with "-" in the order reference code, code to commit, date, user, and any
        // unset one prints as "null".
        return getRetrievalReferenceCode() + "-" + this.getRrcToCommit() + "-" + this.getDateTransaction() + "-" + this.getUser();
    }
}
