/*
 * Carries a reprint request (currency code, tracing number, retrieval reference code and user) as
 * an ApprovableMessage and converts it to and from JSON with short keys. fromJSON requires all
 * four keys, gathers the missing names and throws once, resetting the fields before it rethrows.
 * getTracingNumber exposes numberTracing under the overridden name.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Reprint extends ApprovableMessage implements JSONAble {

	private String currencyCode;
	private String numberTracing;

	private String retrievalReferenceCode;
	private String user;

	private final String CURRENCY_CODE = "cc";
	/**
	 * Uses ns and us, the same keys ReportRequest uses for its tracing number and user.
	 */
	private final String NUMBER_TRACING = "ns";

	private final String RETRIEVAL_REFERENCE_CODE = "rrc";

	private final String USER = "us";

	/**
	 * Class Constructor
	 */
	public Reprint() {
		super();

	}

	/**
	 * Return the value of the field currencyCode.
	 * 
	 * @return
	 */
	@Override
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * Set the value of the field currencyCode.
	 * 
	 * @param currencyCode
	 */
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * Return the value of the field numberTracing.
	 * 
	 * @return
	 */
	public String getNumberTracing() {
		return numberTracing;
	}

	/**
	 * Set the value of the field numberTracing.
	 * 
	 * @param numberTracing
	 */
	public void setNumberTracing(String numberTracing) {
		this.numberTracing = numberTracing;
	}

	/**
	 * Return the value of the field retrievalReferenceCode.
	 * 
	 * @return
	 */
	@Override
	public String getRetrievalReferenceCode() {
		return retrievalReferenceCode;
	}

	/**
	 * Set the value of the field retrievalReferenceCode.
	 * 
	 * @param retrievalReferenceCode
	 */
	@Override
	public void setRetrievalReferenceCode(String retrievalReferenceCode) {
		this.retrievalReferenceCode = retrievalReferenceCode;
	}

	/**
	 * Return the value of the field user.
	 * 
	 * @return
	 */
	@Override
	public String getUser() {
		return user;
	}

	/**
	 * Set the value of the field user.
	 * 
	 * @param user
	 */
	@Override
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Unlike RegisterMessageContract, any exception while building is printed and then turned into
	 * a RuntimeException, so callers never receive partial JSON.
	 */
	@Override
	public String toJSON() {
		JSONObject jsonReprint = new JSONObject();

		try {
			jsonReprint.put(CURRENCY_CODE, getCurrencyCode());
			jsonReprint.put(NUMBER_TRACING, getNumberTracing());
			jsonReprint.put(RETRIEVAL_REFERENCE_CODE,
					getRetrievalReferenceCode());
			jsonReprint.put(USER, getUser());

		} catch (Exception e) {
			System.out.println("Reprint.toJson(Error) : " + e.getMessage());
			throw new RuntimeException("Message couldn't be builded");
		}

		return jsonReprint.toString();
	}

	/**
	 * Example: input with only cc and ns ends in a RuntimeException reading RetrievalReferenceCode
	 * user is(are) required field(s).
	 */
	@Override
	public void fromJSON(String info) {
		try {
			JSONObject jsonReprint = new JSONObject(info);
			String inputValidator = "";
			if (jsonReprint.has(CURRENCY_CODE)) {
				setCurrencyCode(jsonReprint.getString(CURRENCY_CODE));

			} else {
				inputValidator += "currencyCode ";
			}

			if (jsonReprint.has(NUMBER_TRACING)) {
				setNumberTracing(jsonReprint.getString(NUMBER_TRACING));
			} else {
				inputValidator += "numberTracing ";
			}
			if (jsonReprint.has(RETRIEVAL_REFERENCE_CODE)) {
				setRetrievalReferenceCode(jsonReprint
						.getString(RETRIEVAL_REFERENCE_CODE));
			} else {

				inputValidator += "RetrievalReferenceCode ";
			}

			if (jsonReprint.has(USER)) {
				setUser(jsonReprint.getString(USER));
			} else {
				inputValidator += "user ";
			}

			if (inputValidator.length() > 0) {
				inputValidator += "is(are) required field(s).";
				throw new RuntimeException(inputValidator);
			}

		} catch (JSONException e) {
			// Malformed JSON raises an IllegalArgumentException with a fixed message and skips the
			// field reset in the next catch.
			System.out.println("CheckIn.fromJson (error) : " + e.getMessage());
			throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
		} catch (RuntimeException e1) {
			// Resets the fields so a rejected message keeps no partial data: the currency code and
			// tracing number become empty strings, and the reference code and user become null.
			// Only the message of the original exception is kept.
			currencyCode = "";
			numberTracing = "";
			retrievalReferenceCode = null;
			user = null;
			throw new RuntimeException(e1.getMessage());
		}
	}

	@Override
	public String toString() {

		// Joins the four fields with dashes in the same order as the JSON keys; a null field
		// prints as null.
		return "" + this.getCurrencyCode() + "-" + this.getNumberTracing()
				+ "-" + this.getRetrievalReferenceCode() + "-"
				+ this.getUser();
	}

	/**
	 * Delegates to getNumberTracing so both names return the same field.
	 */
	@Override
	public String getTracingNumber() {
		return getNumberTracing();
	}

}
