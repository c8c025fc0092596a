/*
 * Holds a card transaction: an amount, card data, a tracing number, an original authorization
 * code, a reference code, a user, an entry mode, a capx flag and tokens. It maps these to and from
 * JSON under short keys. It extends ApprovableMessage and supplies its getters, including int
 * views of the entry mode and capx text. toJSON writes all twelve fields as they stand. fromJSON
 * reads required keys, which it names when missing or invalid, and optional keys, which default to
 * an empty string. After all checks it throws one RuntimeException naming every problem, and a
 * failed read clears most fields first.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Devolution extends ApprovableMessage implements JSONAble
{

    private final String AMOUNT = "am";
    private final String CARD_NUMBER = "cn";
    private final String CURRENCY_CODE = "cc";
    private final String CARD_HOLDER_NAME = "chn";
    private final String EXPIRATION_DATE = "ed";
    private final String NUMBER_TRACING = "ns";
    private final String ORIGINAL_AUTHORIZATION_CODE = "oac";
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String USER = "us";
    private final String POS_ENTRY_MODE = "pe";
    private final String CAPX = "capx";
    private final String TOKENS = "tk";
    /**
     * Starts at -1, a value fromJSON never stores because it rejects negative amounts, and the
     * failure path sets it back to -1.
     */
    private Double amount = -1d;
    private String cardNumber;
    private String currencyCode;
    private String cardHolderName;
    private String expirationDate;
    private String numberTracing;
    private String originalAuthorizationCode;
    private String retrievalReferenceCode;
    private String user;
    private String posEntryMode;
    private String capX;
    private String tokens;

    public Devolution()
    {
    }

    /**
     * Tokens are optional on read and become an empty string when absent, and the failure path
     * does not clear them.
     */
    @Override
    public String getTokens()
    {
        return tokens;
    }

    @Override
    public void setTokens(String tk)
    {
        this.tokens = tk;
    }

    @Override
    public int getIsCapX()
    {
        // Parses the capX text as an int, so "1" gives 1, while a null or non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(this.getCapX());
    }

    public String getCapX()
    {
        return capX;
    }

    public void setCapX(String capX)
    {
        this.capX = capX;
    }

    @Override
    public int getPOSEntryMode()
    {
        // Applies the same conversion to the entry mode, so "05" gives 5, while an unset field
        // throws NumberFormatException.
        return Integer.parseInt(this.getPosEntryMode());
    }

    public String getPosEntryMode()
    {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode)
    {
        this.posEntryMode = posEntryMode;
    }

    /**
     * @return the amount
     */
    @Override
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

    /**
     * @return the cardNumber
     */
    @Override
    public String getCardNumber()
    {
        return cardNumber;
    }

    /**
     * @param cardNumber the cardNumber to set
     */
    @Override
    public void setCardNumber(String cardNumber)
    {
        this.cardNumber = cardNumber;
    }

    /**
     * @return the currencyCode
     */
    @Override
    public String getCurrencyCode()
    {
        return currencyCode;
    }

    /**
     * @param currencyCode the currencyCode to set
     */
    public void setCurrencyCode(String currencyCode)
    {
        this.currencyCode = currencyCode;
    }

    /**
     * @return the cardHolderName
     */
    @Override
    public String getCardHolderName()
    {
        return cardHolderName;
    }

    /**
     * @param cardHolderName the cardHolderName to set
     */
    public void setCardHolderName(String cardHolderName)
    {
        this.cardHolderName = cardHolderName;
    }

    /**
     * @return the expirationDate
     */
    @Override
    public String getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * @param expirationDate the expirationDate to set
     */
    public void setExpirationDate(String expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    /**
     * @return the numberTracing
     */
    public String getNumberTracing()
    {
        return numberTracing;
    }

    /**
     * @param numberTracing the numberTracing to set
     */
    public void setNumberTracing(String numberTracing)
    {
        this.numberTracing = numberTracing;
    }

    /**
     * @return the originalAuthorizationCode
     */
    @Override
    public String getOriginalAuthorizationCode()
    {
        return originalAuthorizationCode;
    }

    /**
     * @param originalAuthorizationCode the originalAuthorizationCode to set
     */
    public void setOriginalAuthorizationCode(String originalAuthorizationCode)
    {
        this.originalAuthorizationCode = originalAuthorizationCode;
    }

    /**
     * @return the retrievalReferenceCode
     */
    @Override
    public String getRetrievalReferenceCode()
    {
        return retrievalReferenceCode;
    }

    /**
     * @param retrievalReferenceCode the retrievalReferenceCode to set
     */
    @Override
    public void setRetrievalReferenceCode(String retrievalReferenceCode)
    {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    /**
     * @return the user
     */
    @Override
    public String getUser()
    {
        return user;
    }

    /**
     * @param user the user to set
     */
    @Override
    public void setUser(String user)
    {
        this.user = user;
    }

    @Override
    public String toJSON()
    {

        JSONObject o = new JSONObject();
        try
        {
            // All twelve fields are written as they stand, with the amount as a Double. Any
            // failure is printed and replaced by a RuntimeException with a fixed message.
            o.put(AMOUNT, this.getAmount());
            o.put(CARD_NUMBER, this.getCardNumber());
            o.put(CURRENCY_CODE, this.getCurrencyCode());
            o.put(CARD_HOLDER_NAME, this.getCardHolderName());
            o.put(EXPIRATION_DATE, this.getExpirationDate());
            o.put(NUMBER_TRACING, this.getNumberTracing());
            o.put(ORIGINAL_AUTHORIZATION_CODE, this.getOriginalAuthorizationCode());
            o.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            o.put(USER, this.getUser());
            o.put(POS_ENTRY_MODE, this.getPosEntryMode());
            o.put(CAPX, this.getCapX());
            o.put(TOKENS, this.getTokens());
        }
        catch (Exception e)
        {
            System.out.println("Devolution.toJson(Error) : " + e.getMessage());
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
            // Collects the names of missing or invalid required fields in check order. For
            // example, it ends as "currencyCode user is(are) required field(s)." when both are
            // absent.
            String postData = "";
            if (json.has(AMOUNT))
            {
                // The amount is read as text. Only zero and above are kept, so 0 passes, while
                // -0.5 and -1 are reported as "amount".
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
            if (json.has(CARD_NUMBER))
            {
                this.setCardNumber(json.getString(CARD_NUMBER));
            }
            else
            {
                // The card number, holder name, expiration date, tracing number and tokens are
                // optional, and each defaults to an empty string when its key is absent.
                this.setCardNumber("");
            }
            if (json.has(CURRENCY_CODE))
            {
                this.setCurrencyCode(json.getString(CURRENCY_CODE));
            }
            else
            {
                postData += "currencyCode ";
            }
            if (json.has(CARD_HOLDER_NAME))
            {
                this.setCardHolderName(json.getString(CARD_HOLDER_NAME));
            }
            else
            {
                this.setCardHolderName("");
            }
            if (json.has(EXPIRATION_DATE))
            {
                // A present date is trimmed, must pass isInteger and must be exactly four
                // characters. " 1225 " is stored as "1225", while "123" adds
                // "expirationDate(Invalid Length)". An invalid date is reported rather than
                // replaced by the empty default.
                String field = json.getString(EXPIRATION_DATE).trim();
                if (!isInteger(field))
                {
                    // Characters are checked before length, so a value failing both reports only
                    // the invalid characters.
                    postData += "expirationDate(Contains invalid characters) ";
                }
                else
                {
                    if (field.length() != 4)
                    {
                        postData += "expirationDate(Invalid Length) ";
                    }
                    else
                    {
                        this.setExpirationDate(field);
                    }
                }
            }
            else
            {
                this.setExpirationDate("");
            }
            if (json.has(NUMBER_TRACING))
            {
                this.setNumberTracing(json.getString(NUMBER_TRACING));
            }
            else
            {
                this.setNumberTracing("");
            }
            if (json.has(ORIGINAL_AUTHORIZATION_CODE))
            {
                this.setOriginalAuthorizationCode(json.getString(ORIGINAL_AUTHORIZATION_CODE));
            }
            else
            {
                // The original authorization code, reference code, user, entry mode and capX are
                // required as well, besides the amount and currency code above.
                postData += "OriginalAuthorizationCode ";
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
            if (json.has(POS_ENTRY_MODE))
            {
                this.setPosEntryMode(json.getString(POS_ENTRY_MODE));
            }
            else
            {
                postData += "posEntryMode ";
            }
            if (json.has(CAPX))
            {
                this.setCapX(json.getString(CAPX));
            }
            else
            {
                postData += "capX ";
            }
            if (json.has(TOKENS))
            {
                this.setTokens(json.getString(TOKENS));
            }
            else
            {
                this.setTokens("");
            }



            // This runs only after every key is tried, so one message names all problems at once.
            // Fields found earlier are already set, and the handler below clears them.
            if (postData.length() > 0)
            {
                postData += "is(are) required field(s).";
                throw new RuntimeException(postData);
            }
        }
        catch (org.json.me.JSONException e)
        {
            // A malformed JSON string gives an IllegalArgumentException with a fixed text, and
            // fields set before the error are not cleared on this path.
            System.out.println("Devolution.fromJson (error) : " + e.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }
        catch (RuntimeException e)
        {
            this.currencyCode = null;
            this.numberTracing = null;
            this.retrievalReferenceCode = null;
            this.user = null;
            this.amount = -1d;
            this.cardNumber = null;
            this.cardHolderName = null;
            this.expirationDate = null;
            this.originalAuthorizationCode = null;
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public String toString()
    {
        // Delegates entirely to the superclass's toString and adds nothing from this class's
        // fields.
        return super.toString();
    }

    /**
     * @return the numberTracing
     */
    @Override
    public String getTracingNumber()
    {
        // Exposes the tracing number under the name the superclass declares. It is an empty string
        // when the key was absent on read, and null after a failed read.
        return this.getNumberTracing();
    }
}
