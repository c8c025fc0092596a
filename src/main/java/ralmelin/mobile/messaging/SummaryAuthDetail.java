/*
 * Carries a count, a status and an amount, and converts them to and from JSON under the keys "qt",
 * "st" and "am". fromJSON sets each field it finds and gathers the names of the missing ones. Only
 * after checking all three does it throw one exception listing them, and any runtime failure
 * resets every field.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class SummaryAuthDetail extends Message implements JSONAble {

    private int qty;
    private String status;
    private double amount;

    private final String QTY = "qt";
    private final String STATUS = "st";
    private final String AMOUNT = "am";

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String toString() {
        return getQty() + "-" + getStatus() + "-" + getAmount();
    }

    /**
     * Build string message like a JSON
     *
     * @return return String
     */
    @Override
    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(QTY, getQty());
            jsonObject.put(STATUS, getStatus());
            jsonObject.put(AMOUNT, Double.valueOf(getAmount()));
        } catch (Exception e) {
            System.out.println("SummaryAuthDetail.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

    /**
     * Parse string to summaryAuthDetail object
     *
     * @param json String parameter that contain json to parse
     * @throws IllegalArgumentException
     */
    @Override
    public void fromJSON(String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);
            String strMsg = "";

            if (jsonObject.has(QTY)) {
                setQty(jsonObject.getInt(QTY));
            } else {
                strMsg += "qty ";
            }

            if (jsonObject.has(STATUS)) {
                setStatus(jsonObject.getString(STATUS));
            } else {
                strMsg += "status ";
            }

            if (jsonObject.has(AMOUNT)) {
                // The amount is read as text and parsed, so a value that is not a number ends in a
                // NumberFormatException, handled by the runtime branch below.
                setAmount(Double.parseDouble(jsonObject.getString(AMOUNT)));
            } else {
                strMsg += "amount ";
            }

            // For example, text with only "st" produces the message "qty amount is(are) required
            // field(s).".
            if (strMsg.length() > 0) {
                strMsg += "is(are) required field(s).";
                throw new RuntimeException(strMsg);
            }

        } catch (JSONException err) {
            System.out.println("SummaryAuthDetail.fromJson (error) : " + err.getMessage());
            // The parser's own message is only printed; callers get a fixed message.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException err) {
            // Fields already set from the text are overwritten here, so a failed parse leaves qty
            // and amount at -1 and status null.
            qty = -1;
            status = null;
            amount = -1;
            throw new RuntimeException(err.getMessage());
        }
    }
}
