/*
 * Abstract base for the message types built by ApprovableMessageFactory. Subclasses must supply a
 * tracing number and a user. Every other attribute has a neutral default: an empty string, 0, 0.0,
 * 2 for POS entry mode or "0.0" for coordinates. Every base setter ignores its argument. Code
 * holding an ApprovableMessage can therefore read any attribute without knowing the concrete type.
 */
package ralmelin.mobile.messaging;

public abstract class ApprovableMessage extends Message{
    public ApprovableMessage(){
    }
    /**
     * Subclasses may throw instead; AdjustCheckOut does on every call.
     */
    public abstract String getTracingNumber();

    public abstract String getUser();
    /**
     * Base setters do nothing, so a value set through a type that does not override the setter is
     * lost.
     */
    public void setUser(String user){}
    public String getAuthorizationNumber(){
      return "";
    }

    public String getRetrievalReferenceCode(){
      return "";
    }
    public String getRoomNumber() {
      return "";
    }
    /**
     * Amounts default to 0.0 rather than null; subclasses such as AdjustTip may return null
     * instead.
     */
    public Double getAmount(){
        return 0.0;
    }
    public Double getFeeAmount(){
        return 0.0;
    }
    public void setRetrievalReferenceCode(String rrefCode){}
    public String getCardNumber(){
        return "";
    }
    public String getCardNumberMask() {
        return "";
    }
    public void setCardNumber(String CardNumber) {}
    public String getCardHolderName() {return "";}
    public String getLastNameClient() {return "";}
    public String getLastSecondNameClient() {return "";}
    public String getNameClient() { return "";}	
    public String getTrackI() { return "";}
    public String getTrackII() { return "";}
    public void setTrackII(String trackII) {}
    public void setPosEntryMode(int posEntryMode) {}
	public void setEmvTags(String sEmvtags) {}
    public String getDataTlv(){ return "";}
    public void setDataTlv(String dataTlv){}
    public String getUserMerchant(){ return ""; }
	public String getOriginatorMerchant(){ return ""; }
	public int getIdContract(){ return 0; }
    public int getIdTerminal(){ return 0; }
    public int getPlanID(){ return 0; }
    public int getGraceNumbers(){ return 0; }		
	public String getPeriodMonthRecurringCharge(){ return ""; }
	public String getExpirationDate() { return ""; }
	public String getOrderDesc() { return ""; }
    public String getReferenceInfo() { return ""; }
    public String getField_1() { return ""; }
    public String getField_2() { return ""; }
    public String getField_3() { return ""; }
	public int getQtyPay(){ return 0; }
    public String getB_purchaseAndRecurringCharge(){ return ""; }	
	public String getFirstPeriodCharge(){ return ""; }
	public String getDayRecurringCharge(){ return ""; }
	public String getCard_Verify(){ return ""; }
	public String getNumberContract() {return "";}
    public String getZzz() {return "";}
    public String getE_mail(){return "";}
    /**
     * AdjustTip overrides this with its parsed value and uses the same 2 when the JSON omits it.
     */
    public int getPOSEntryMode(){ return 2;}
    public String getTokens(){return "";}
    public void setTokens(String tokens){}
    public String getTokenPush() {return "";}
    public String getTypeOperation(){return "";}
    public String getCurrencyCode(){return "";}
    public String getTerminalCountryCode(){return "";}
    public void setTerminalCountryCode(String terminalCountryCode){}
    public String getMesa() {return "";}
    public String getMesero() {return "";}
    public String getTurno() {return "";}
    public String getOriginalAuthorizationCode() {return "";}
    public String getAID() {return "";}	
    public String getARQC() {return "";}

	/**
	 * Coordinates default to the text "0.0" rather than the empty string the other string getters
	 * return.
	 */
	public String getLongitud() {return "0.0";}
    public String getLatitud() {return "0.0";}
    
    public String getFirstPeriodCharge_calculate() {return "";}
    public String getLasDateModify() {return "";}
    public int getIsCapX() {return 0;}
	
	
}
