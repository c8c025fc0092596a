/*
 * Holds the issuer authentication data and issuer script from a purchase response and converts
 * them to and from a two-key JSON object. Both keys are required on read. A failure after the JSON
 * parses clears both fields to null before rethrowing.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PurchaseResponse extends Message implements JSONAble {

    // <editor-fold defaultstate="collapsed" desc="Comment to expand fields. [Click here]">
    private final String ISSUER_AUTHENTICATION_DATA = "iad";
    private final String ISSUER_SCRIPT = "isc";
    // </editor-fold>								 	 
    // <editor-fold defaultstate="collapsed" desc="Comment to expand auxiliar fields. [Click here]">
    private String isssuerAuthenticationData;
    private String issuerScript;
    // </editor-fold>

    /**
     * @return the isssuerAuthenticationData
     */
    public String getIssuerAuthenticationData() {
        return isssuerAuthenticationData;
    }

    /**
     * @param isssuerAuthenticationData the isssuerAuthenticationData to set
     */
    public void setIssuerAuthenticationData(String isssuerAuthenticationData) {
        this.isssuerAuthenticationData = isssuerAuthenticationData;
    }

    /**
     * @return the issuerScript
     */
    public String getIssuerScript() {
        return issuerScript;
    }

    /**
     * @param issuerScript the issuerScript to set
     */
    public void setIssuerScript(String issuerScript) {
        this.issuerScript = issuerScript;
    }

    public String toString() {
        // Joins both values with one "-"; an unset value prints as null.
        return getIssuerAuthenticationData() + "-"
                + getIssuerScript();
    }

    // <editor-fold defaultstate="collapsed" desc="Methods. [Click here]">
    public String toJSON() {
        // Any exception while adding the two keys is printed and replaced by a RuntimeException
        // with a fixed message, so callers never get a partial string.
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse.put(ISSUER_AUTHENTICATION_DATA, getIssuerAuthenticationData());
            jsonResponse.put(ISSUER_SCRIPT, getIssuerScript());
        } catch (Exception ex) {
            System.out.println("PurchaseResponse.toJson(Error) : " + ex.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonResponse.toString();
    }

    public void fromJSON(String jsonString) {
        try {
            JSONObject jsonResponse = new JSONObject(jsonString);
            String missingAttributes = "";
            // Each missing key adds its name to one message. With only iad present, the result is
            // "issuerScript is(are) required field(s)."
            if (jsonResponse.has(ISSUER_AUTHENTICATION_DATA)) {
                setIssuerAuthenticationData(jsonResponse.getString(ISSUER_AUTHENTICATION_DATA));
            } else {
                missingAttributes = "issuerAuthenticationData ";
            }
            if (jsonResponse.has(ISSUER_SCRIPT)) {
                setIssuerScript(jsonResponse.getString(ISSUER_SCRIPT));
            } else {
                missingAttributes += "issuerScript ";
            }

            if (missingAttributes.length() > 0) {
                missingAttributes = missingAttributes + "is(are) required field(s).";
                throw new RuntimeException(missingAttributes);
            }
        } catch (JSONException t) {
            System.out.println("PurchaseResponse.fromJson (error) : " + t.getMessage());
            // A syntax error leaves both fields as they were; only the RuntimeException path below
            // clears them.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException ex) {
            // Clearing both fields means a half-read response keeps no value, for example one
            // where iad was set before isc was found missing.
            setIssuerAuthenticationData(null);
            setIssuerScript(null);
            throw new RuntimeException(ex.getMessage());
        }
    }
    // </editor-fold>	
}
