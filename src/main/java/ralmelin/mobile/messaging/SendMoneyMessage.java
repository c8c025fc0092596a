/*
 * Holds a target number and an amount and converts them to and from a two-key JSON object. The
 * amount is written as a string and parsed back, a missing target becomes null and a missing
 * amount 0.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class SendMoneyMessage extends Message implements JSONAble {

	private String targetNumber;
	private double amount;

	/**
	 * Keys shared by toJSON and fromJSON.
	 */
	private final String TARGET_NUMBER = "a";
	private final String AMOUNT = "b";

	public String getTargetNumber() {
		return targetNumber;
	}

	public void setTargetNumber(String targetNumber) {
		this.targetNumber = targetNumber;

	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double sendAmount) {
		amount = sendAmount;
	}

	@Override
	public String toString() {
		return getTargetNumber() + "-" + getAmount();
	}

	@Override
	public String toJSON() {
		JSONObject jobj = new JSONObject();
		try {			
			jobj.put(TARGET_NUMBER, getTargetNumber());
			jobj.put(AMOUNT, String.valueOf(getAmount()));
		} catch (Exception e) {
			// Errors are only printed, so the caller gets whatever keys were put before the
			// failure.
			System.out.println("Error toJSON : " + e.getMessage());
		}
		return jobj.toString();
	}

	@Override
	public void fromJSON(String json) {
		JSONObject jObj;
		try {
			jObj = new JSONObject(json);
			setTargetNumber(jObj.has(TARGET_NUMBER) ? jObj
					.getString(TARGET_NUMBER) : null);
			// A non-numeric amount throws NumberFormatException, which this method does not catch.
			setAmount(Double.parseDouble(jObj.has(AMOUNT) ? jObj
					.getString(AMOUNT) : "0"));
		} catch (JSONException jEx) {
			throw new IllegalArgumentException(jEx.getMessage());
		}
	}
}
