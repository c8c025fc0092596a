/*
 * Carries a reauthorization request holding a retrieval reference code, room number, user,
 * currency code and amount, and converts it to and from JSON with toJSON and fromJSON. All five
 * keys are required on read. The amount uses -1.0 as its unset marker: the constructor sets it,
 * and fromJSON restores it on failure. Every other field starts as null.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Reauthorization extends Message implements JSONAble {

    // <editor-fold defaultstate="collapsed" desc="Comment to expand Constant fields. [Click here].">
    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String ROOM_NUMBER = "rn";
    private final String USER = "us";
    private final String AMOUNT = "am";
    private final String CURRENCY_CODE = "cc";
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Comment to expand auxiliar fields. [Click here].">
    private String retrievalReferenceCode;
    private String roomNumber;
    private String user;
    private Double amount;
    private String currencyCode;
    // </editor-fold>

    public Reauthorization() {
        // -1.0 means no amount has been set yet, since fromJSON never accepts a negative value.
        amount = -1.0d;
    }

    /**
     * @return the currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * @param currencyCode the currencyCode to set
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Read and written only through the rrc key; a failed fromJSON resets it to null.
     */
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    public void setRetrievalReferenceCode(String rrc) {
        this.retrievalReferenceCode = rrc;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    // <editor-fold defaultstate="collapsed" desc="Methods. [Click here].">
    public String toJSON() {
        // Keys are put in a fixed order. Any failure is printed and replaced by a RuntimeException
        // with a fixed message.
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            jsonResponse.put(ROOM_NUMBER, getRoomNumber());
            jsonResponse.put(USER, getUser());
            jsonResponse.put(CURRENCY_CODE, getCurrencyCode());
            jsonResponse.put(AMOUNT, getAmount());
        } catch (Exception ex) {
            System.out.println("Reauthorization.toJson(Error) : " + ex.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonResponse.toString();
    }

    public void fromJSON(String inputJSON) {
        try {
            JSONObject jsonResponse = new JSONObject(inputJSON);
            String missingAttributes = "";
            if (jsonResponse.has(AMOUNT)) {
                // The amount is checked first and parsed from its string form. Text like "abc"
                // throws NumberFormatException, which skips the remaining checks and reaches the
                // RuntimeException catch carrying the parser's message rather than a
                // missing-fields list.
                Double amount = Double.parseDouble(jsonResponse.getString(AMOUNT));
                // 0 and above pass. Negative values are listed as "amount ".
                if (amount >= 0) {
                    setAmount(amount);
                } else {
                    missingAttributes += "amount ";
                }
            } else {
                missingAttributes += "amount ";
            }
            if (jsonResponse.has(ROOM_NUMBER)) {
                setRoomNumber(jsonResponse.getString(ROOM_NUMBER));
            } else {
                missingAttributes += "roomNumber ";
            }

            if (jsonResponse.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(jsonResponse.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                missingAttributes += "RetrievalReferenceCode ";
            }
            if (jsonResponse.has(USER)) {
                setUser(jsonResponse.getString(USER));
            } else {
                missingAttributes += "user ";
            }
            if (jsonResponse.has(CURRENCY_CODE)) {
                setCurrencyCode(jsonResponse.getString(CURRENCY_CODE));
            } else {
                missingAttributes += "currencyCode ";
            }

            // Trace: "am":"-2" with no "cc" key yields "amount currencyCode is(are) required
            // field(s)."
            if (missingAttributes.length() > 0) {
                missingAttributes = missingAttributes + "is(are) required field(s).";
                throw new RuntimeException(missingAttributes);
            }
        } catch (JSONException t) {
            System.out.println("Reauthorization.fromJson (error) : " + t.getMessage());
            // A JSON syntax error leaves all fields unchanged; only the RuntimeException path
            // resets them.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException ex) {
            // roomNumber goes to "", amount to the -1.0 marker, and the code and user to null.
            // currencyCode goes to null as well. The exception is then rethrown as a plain
            // RuntimeException with its message.
            this.setRoomNumber("");
            this.setAmount(-1.0d);
            this.setRetrievalReferenceCode(null);
            this.setUser(null);
            this.setCurrencyCode(null);
            throw new RuntimeException(ex.getMessage());
        }
    }

    public String toString() {
        // Lists the fields in a different order from toJSON, joined with "-". Null fields print as
        // null, and an unset amount prints as -1.0.
        return getRetrievalReferenceCode() + "-"
                + getCurrencyCode() + "-"
                + getRoomNumber() + "-"
                + getUser() + "-"
                + getAmount();
    }
    // </editor-fold>
}
