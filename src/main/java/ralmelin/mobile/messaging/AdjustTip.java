/*
 * Tip adjustment message with tracing number, retrieval reference code, user, amount, fee amount
 * and POS entry mode, exchanged as JSON under short keys. fromJSON validates like AdjustCheckOut:
 * it collects the names of missing or negative required fields and throws once at the end. POS
 * entry mode alone is optional and defaults to 2. It overrides getTracingNumber and
 * getPOSEntryMode, so objects built for factory code 29 answer both with their own values.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class AdjustTip extends ApprovableMessage implements JSONAble{

    private String numberTracing;
    private String retrievalReferenceCode;
    private String user;
    /**
     * amount and feeAmount start as null rather than at a -1.0 sentinel as in AdjustCheckOut, so
     * their getters can return null before a successful parse.
     */
    private Double amount;
    private Double feeAmount;
    private int posEntryMode;

    private final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private final String NUMBER_TRACING = "ns";
    private final String USER = "us";
    private final String AMOUNT = "am";
    private final String FEE_AMOUNT = "fam";
	private final String POS_ENTRY_MODE = "pem";

    public AdjustTip(){

    }

    public int getPosEntryMode() {
	    return posEntryMode;
	}

	public void setPosEntryMode(int posEntryMode) {
	    this.posEntryMode = posEntryMode;
	}

    public String getRetrievalReferenceCode() {
            return retrievalReferenceCode;
    }
    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
            this.retrievalReferenceCode = retrievalReferenceCode;
    }
    public String getNumberTracing() {
            return numberTracing;
    }
    public void setNumberTracing(String numberTracing) {
            this.numberTracing = numberTracing;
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
    public Double getFeeAmount() {
            return feeAmount;
    }
    public void setFeeAmount(Double feeAmount) {
            this.feeAmount = feeAmount;
    }

    @Override
    public String toJSON(){
            JSONObject json = new JSONObject();

            try{
                json.put(NUMBER_TRACING, this.getNumberTracing());
                json.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
                json.put(FEE_AMOUNT, this.getFeeAmount());
                json.put(USER, this.getUser());
                json.put(AMOUNT, this.getAmount());
                // posEntryMode is a primitive int, so it is always written, as 0 if never set.
                json.put(POS_ENTRY_MODE, this.getPosEntryMode());
            }catch(Exception e){
                    System.out.println("AdjustTip.toJson(Error) : " + e.getMessage());
                    throw new RuntimeException("Message couldn't be builded");
            }

            return json.toString();
    }

    @Override
    public void fromJSON(String json){
        try{
            String ceros = "";
            JSONObject jsonObject = new JSONObject(json);

            if(jsonObject.has(AMOUNT)){
                // Amounts are parsed from text and must not be negative. A negative value is
                // reported as missing, and a non-number throws NumberFormatException.
                Double temp = Double.parseDouble(jsonObject.getString(AMOUNT));
                if(temp >= 0){
                    this.setAmount(temp);
                }else{
                    ceros += "amount ";
                }
            }else{
                ceros += "amount ";
            }
            if(jsonObject.has(FEE_AMOUNT)){
                // The fee follows the same non-negative rule as amount: a zero fee passes, while a
                // missing or negative one is reported.
                Double temp = Double.parseDouble(jsonObject.getString(FEE_AMOUNT));
                if(temp >= 0){
                    this.setFeeAmount(temp);
                }else{
                    ceros += "feeAmount ";
                }				
            }else{
                ceros += "feeAmount ";
            }
            if(jsonObject.has(NUMBER_TRACING)){
                this.setNumberTracing(jsonObject.getString(NUMBER_TRACING));
            }else{
                ceros += "numberTracing ";
            }
            if(jsonObject.has(RETRIEVAL_REFERENCE_CODE)){
                this.setRetrievalReferenceCode(jsonObject.getString(RETRIEVAL_REFERENCE_CODE));
            }else{
                ceros += "RetrievalReferenceCode ";
            }
            if(jsonObject.has(USER)){
                this.setUser(jsonObject.getString(USER));
            }else{
                ceros += "user ";
            }
            if(jsonObject.has(POS_ENTRY_MODE)){
                this.setPosEntryMode(jsonObject.getInt(POS_ENTRY_MODE));
            }else{
                // An absent entry mode falls back to 2, matching the ApprovableMessage default.
                this.setPosEntryMode(2);
            }
            // Example: with am "5", fam "-1" and ns, rrc and us present, parsing fails with
            // "feeAmount is(are) required field(s)." after posEntryMode has already become 2.
            if(ceros.length() > 0){
                ceros += "is(are) required field(s).";
                throw new RuntimeException(ceros);
            }
        }catch(JSONException jsonException){
            // JSON errors reach callers only as IllegalArgumentException with a fixed text; the
            // detail is only printed.
            System.out.println("CheckIn.fromJson (error) : " + jsonException.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }catch(RuntimeException runtimeException){
            // Unlike AdjustCheckOut, no fields are reset here, so values parsed before the failure
            // stay on the object; only the message is kept in the new exception.
            throw new RuntimeException(runtimeException.getMessage());
        }
    }

    @Override
    public String toString(){
            // Omits posEntryMode and lists the fields in a different order from toJSON.
            return this.getRetrievalReferenceCode() +
                            "-" + this.getNumberTracing() +
                            "-" + this.getUser() +
                            "-" + this.getAmount() +
                            "-" + this.getFeeAmount();
    }

    @Override
    public int getPOSEntryMode() {
        // Replaces the base default of 2 with the parsed or defaulted value.
        return this.getPosEntryMode();
    }

	@Override
	public String getTracingNumber() {
		// numberTracing serves as the tracing number the base class requires.
		return this.getNumberTracing();
	}
    
}
