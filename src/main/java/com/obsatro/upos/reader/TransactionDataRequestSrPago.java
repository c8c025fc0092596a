/*
 * Extends TransactionDataRequest with affiliation, user, operator and context data. The context
 * changes two inherited values: getUser returns the user ID, operator ID and context ID joined
 * with commas, and in the AMEX context getTracingNumber pads and stores the tracing number.
 */
package com.obsatro.upos.reader;

import com.sf.string.utils.StringUtils;

public class TransactionDataRequestSrPago extends TransactionDataRequest {
	private String affiliation;
	private int userID;
	private int operatorID;
	/**
	 * Defaults to Mobile, so getUser ends in that context's ID until setContext is called.
	 */
	private SrPagoUtils.Context context = SrPagoUtils.Context.Mobile;
	private String affiliationID;
	private String shortNameAffiliation;	
	public String getAffiliation() {
		return affiliation;
	}
	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getOperatorID() {
		return operatorID;
	}
	public void setOperatorID(int operatorID) {
		this.operatorID = operatorID;
	}
	public SrPagoUtils.Context getContext() {
		return context;
	}
	public void setContext(SrPagoUtils.Context context) {
		this.context = context;
	}
	
	/**
	 * In the AMEX context it replaces the stored tracing number with the padLeft result (length
	 * 15, fill '0') before returning it, so later reads see the padded value. Other contexts
	 * return the stored value unchanged.
	 */
	@Override
	public String getTracingNumber() {		
		if(context == SrPagoUtils.Context.AMEX){
			setTracingNumber(StringUtils.padLeft(super.getTracingNumber(), 15, '0'));
		}		
		return super.getTracingNumber();
	}
		
	/**
	 * Builds the user from three fields instead of a stored name, e.g. userID 7 and operatorID 3
	 * in the Mobile context give "7,3,1". A null context gives -1 as the last part.
	 */
	@Override
	public String getUser() {		
		return userID+","+operatorID+","+SrPagoUtils.getContextID(context);
	}
	/**
	 * Keeps its own affiliationID field, so these overrides do not read or write the superclass's
	 * storage.
	 */
	@Override	
	public String getAffiliationID() {
		return affiliationID;
	}
	@Override	
	public void setAffiliationID(String affiliationID) {
		this.affiliationID = affiliationID;
	}
	public String getShortNameAffiliation() {
		return shortNameAffiliation;
	}
	public void setShortNameAffiliation(String shortNameAffiliation) {
		this.shortNameAffiliation = shortNameAffiliation;
	}	
	
}
