/*
 * Carries a QR purchase request as JSON with short keys: toJSON writes the fields kept here, and
 * fromJSON reads them back. fromJSON requires the user, card mask, user merchant, amount and
 * originator merchant. It sets the order description, push token and three extra fields to empty
 * strings when they are absent. It throws one RuntimeException naming every missing or rejected
 * entry. The card number, tokens, entry mode and retrieval code are only held through the
 * overridden accessors and are not part of either JSON form.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PurchaseQR extends ApprovableMessage implements JSONAble {

    // <editor-fold defaultstate="collapsed" desc="Comment to expand fields. [Click here].">    
    // <editor-fold defaultstate="collapsed" desc="Comment to expand constant values. [Click here].">
    private final String USER = "usr";
    /**
     * Short JSON keys. toJSON and fromJSON use the same constant for each field, so changing one
     * value changes both the written and the accepted key.
     */
    private final String CARD_NUMBER_MASK = "cnbk";
    private final String USER_MERCHANT = "um";
    private final String AMOUNT = "am";
    private final String ORDER_DESC = "odc";
    private final String ORIGINATOR_MERCHANT = "orm";
    private final String TOKEN_PUSH = "tph";
    private final String FIELD_1 = "fd1";
    private final String FIELD_2 = "fd2";
    private final String FIELD_3 = "fd3";

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Comment to expand auxliar fields. [Click here].">						
    private String user;
    private String originatorMerchant;
    private String cardNumberMask;
    private String userMerchant;
    /**
     * Boxed, so it stays null until fromJSON accepts a value of zero or more. toJSON passes
     * whatever is held, null included, to put.
     */
    private Double amount;
    private String orderDesc;
    private String tokenPush;

    private String field_1;
    private String field_2;
    private String field_3;
    // </editor-fold>
    //</editor-fold>		

    //<editor-fold defaultstate="collapsed" desc="<Methods. [Click here].">
    public String toJSON() {
        // Each key is put in turn. If any put throws, the message is printed and the object built
        // so far is still returned as a string, so the caller gets no exception.
        JSONObject retorno = new JSONObject();
        try {
            retorno.put(USER, getUser());
            retorno.put(CARD_NUMBER_MASK, getCardNumberMask());
            retorno.put(USER_MERCHANT, getUserMerchant());
            retorno.put(AMOUNT, getAmount());
            retorno.put(ORDER_DESC, getOrderDesc());
            retorno.put(ORIGINATOR_MERCHANT, getOriginatorMerchant());
            retorno.put(TOKEN_PUSH, getTokenPush());

            retorno.put(FIELD_1, getField_1());
            retorno.put(FIELD_2, getField_2());
            retorno.put(FIELD_3, getField_3());
        } catch (Exception es) {
            System.out.println(es.getMessage());
        }
        return retorno.toString();
    }

    /**
     * @return the field_1
     */
    public String getField_1() {
        return field_1;
    }

    /**
     * @param field_1 the field_1 to set
     */
    public void setField_1(String field_1) {
        this.field_1 = field_1;
    }

    /**
     * @return the field_2
     */
    public String getField_2() {
        return field_2;
    }

    /**
     * @param field_2 the field_2 to set
     */
    public void setField_2(String field_2) {
        this.field_2 = field_2;
    }

    /**
     * @return the field_3
     */
    public String getField_3() {
        return field_3;
    }

    /**
     * @param field_3 the field_3 to set
     */
    public void setField_3(String field_3) {
        this.field_3 = field_3;
    }

    /**
     * @return the cardNumberMask
     */
    public String getCardNumberMask() {
        return cardNumberMask;
    }

    /**
     * @param cardNumberMask the cardNumberMask to set
     */
    public void setCardNumberMask(String cardNumberMask) {
        this.cardNumberMask = cardNumberMask;
    }

    /**
     * @return the userMerchant
     */
    public String getUserMerchant() {
        return userMerchant;
    }

    /**
     * @param userMerchant the userMerchant to set
     */
    public void setUserMerchant(String userMerchant) {
        this.userMerchant = userMerchant;
    }

    /**
     * @return the amount
     */
    public Double getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * @return the orderDesc
     */
    public String getOrderDesc() {
        return orderDesc;
    }

    /**
     * @param orderDesc the orderDesc to set
     */
    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    /**
     * @return the tokenPush
     */
    public String getTokenPush() {
        return tokenPush;
    }

    /**
     * @param tokenPush the tokenPush to set
     */
    public void setTokenPush(String tokenPush) {
        this.tokenPush = tokenPush;
    }

    public void fromJSON(String inputJSON) {
        try {
            // A malformed string throws JSONException here, and the outer catch turns it into
            // IllegalArgumentException.
            JSONObject jso = new JSONObject(inputJSON);

            // Collects the names of all missing or rejected fields so they are reported together
            // instead of stopping at the first one.
            String error = "";
            if (jso.has(USER)) {
                setUser(jso.getString(USER));
            } else {
                error = error + "USER(isEmpty=True) ";
            }
            if (jso.has(CARD_NUMBER_MASK)) {
                setCardNumberMask(jso.getString(CARD_NUMBER_MASK));
            } else {
                error = error + "CARD_NUMBER_MASK(isEmpty=True) ";
            }

            if (jso.has(USER_MERCHANT)) {
                setUserMerchant(jso.getString(USER_MERCHANT));
            } else {
                error = error + "USER_MERCHANT(isEmpty=True) ";
            }
            if (jso.has(AMOUNT)) {
                try {
                    // The amount is read as a string and then parsed, so "12.5" gives 12.5. Text
                    // that does not parse adds the amount message instead of throwing.
                    Double fcant = Double.parseDouble(jso.getString(AMOUNT));
                    // Any value of zero or above is kept. Negative values are reported as
                    // "amount ".
                    if (fcant >= 0) {
                        setAmount(fcant);
                    } else {
                        error = error + "amount ";
                    }
                } catch (JSONException t) {
                    System.out.println(t.getMessage());
                    // Thrown inside the outer try, so the outer RuntimeException catch rethrows it
                    // with the same message.
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException n) {
                    error = error + "Valor Incorrecto, en la cantidad ";
                }
            } else {
                error = error + "amount ";
            }

            if (jso.has(ORDER_DESC)) {
                setOrderDesc(jso.getString(ORDER_DESC));
            } else {
                // An absent order description becomes an empty string rather than null, as do the
                // push token and the three extra fields below.
                setOrderDesc("");
            }

            if (jso.has(ORIGINATOR_MERCHANT)) {
                setOriginatorMerchant(jso.getString(ORIGINATOR_MERCHANT));
            } else {
                error = error + "ORIGINATOR_MERCHANT(isEmpty=True) ";
            }

            if (jso.has(TOKEN_PUSH)) {
                setTokenPush(jso.getString(TOKEN_PUSH));
            } else {
                setTokenPush("");
            }

            if (jso.has(FIELD_1)) {
                setField_1(jso.getString(FIELD_1));
            } else {
                setField_1("");
            }

            if (jso.has(FIELD_2)) {
                setField_2(jso.getString(FIELD_2));
            } else {
                setField_2("");
            }

            if (jso.has(FIELD_3)) {
                setField_3(jso.getString(FIELD_3));
            } else {
                setField_3("");
            }

            // Trace: input lacking usr, with am set to "-5", ends with "USER(isEmpty=True) amount
            // is(are) required field(s)." Fields set earlier in this call keep their new values
            // when this is thrown.
            if (error.length() > 0) {
                error = error + "is(are) required field(s).";
                throw new RuntimeException(error);
            }
        } catch (JSONException t) {
            System.out.println("RegisterMessage.fromJson (error) : " + t.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException ex) {
            // Rewraps any RuntimeException, including the one just built, as a plain
            // RuntimeException with the same message. The IllegalArgumentException from the
            // JSONException handler is not caught here because it is thrown from a sibling
            // handler.
            throw new RuntimeException(ex.getMessage());
        }
    }

    public String toString() {
        // Joins the values with "-" in field order and ends with a trailing "-". Unset fields
        // print as null.
        return getUser() + "-"
                + getCardNumberMask() + "-"
                + getUserMerchant() + "-"
                + getAmount() + "-"
                + getOrderDesc() + "-"
                + getTokenPush() + "-"
                + getOriginatorMerchant() + "-"
                + getField_1() + "-"
                + getField_2() + "-"
                + getField_3() + "-";
    }
    //</editor-fold>	 

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getOriginatorMerchant() {
        return originatorMerchant;
    }

    public void setOriginatorMerchant(String originatorMerchant) {
        this.originatorMerchant = originatorMerchant;
    }

    @Override
    public String getTracingNumber() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // <editor-fold defaultstate="collapsed" desc="Auxiliar poseEntryMode field.">                                
    private int posEntryMode;

    /**
     * @return the posEntryMode
     */
    public int getPosEntryMode() {
        return posEntryMode;
    }

    /**
     * @param posEntryMode the posEntryMode to set
     */
    @Override
    public void setPosEntryMode(int posEntryMode) {
        // Kept for the parent type only; neither JSON method reads or writes it.
        this.posEntryMode = posEntryMode;
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Fields to store card information, just for compatiblity">
    private String cardNumber;
    private String tokens;

    @Override
    public void setCardNumber(String cardNumber) {
        // The card number and tokens are held here, but toJSON never writes them and fromJSON
        // never reads them.
        this.cardNumber = cardNumber;
    }

    @Override
    public void setTokens(String tokens) {
        this.tokens = tokens;
    }
    // </editor-fold>

    @Override
    public String getCardNumber() {
        return this.cardNumber;
    }

    @Override
    public String getTokens() {
        return this.tokens;
    }

    // <editor-fold defaultstate="collapsed" desc="retrival field.">
    private String retrivalReferenceCode;

    @Override
    public void setRetrievalReferenceCode(String retrivalReferenceCode) {
        // The retrieval reference code is likewise kept only in memory and never serialized.
        this.retrivalReferenceCode = retrivalReferenceCode;
    }

    @Override
    public String getRetrievalReferenceCode() {
        return retrivalReferenceCode;
    }
    //</editor-fold>    
}
