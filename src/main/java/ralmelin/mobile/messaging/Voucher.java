/*
 * Carries a payment voucher's customer, reference, authorization, e-mail, signature, user and
 * transaction-type data, and converts it to and from JSON with short keys. fromJSON fills optional
 * fields with defaults. It checks that user, authorization number and at least one of the two
 * retrieval reference codes are present. If a required field is missing, it clears part of the
 * state before rethrowing.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Voucher extends Message implements JSONAble
{
	private String customerName;
	private String retrievalReferenceCode;
	private String authorizationNumber;
	private String email;
	private String signature;
	private String user;
	/**
	 * Defaults to "V", and the setter and fromJSON keep that default when given an empty or absent
	 * value.
	 */
	private String transactionType = "V";
	private String retrievalReferenceCodeExt;

	private final String CUSTOMER_NAME = "cn";
	private final String RETRIEVAL_REFERENCE_CODE = "rrc";
	private final String AUTHORIZATION_NUMBER = "an";
	private final String E_MAIL = "em";
	private final String SIGNATURE = "sg";
	private final String USER = "us";
	private final String TRANSACTION_TYPE = "tt";
	private final String RETRIEVAL_REFERENCE_CODE_EXT = "ext";

	public Voucher()
	{
	}

	public String getTransactionType()
	{
		return transactionType;
	}

	public void setTransactionType(String transactionType)
	{
		// Only the empty string is mapped to "V"; null is stored as is.
		this.transactionType = "".equals(transactionType) ? "V" : transactionType;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getCustomerName()
	{
		return customerName;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getRetrievalReferenceCode()
	{
		return retrievalReferenceCode;
	}

	public void setRetrievalReferenceCode(String retrievalReferenceCode)
	{
		this.retrievalReferenceCode = retrievalReferenceCode;
	}

	public String getAuthorizationNumber()
	{
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber)
	{
		this.authorizationNumber = authorizationNumber;
	}

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	public String getRetrievalReferenceCodeExt() {
		return retrievalReferenceCodeExt;
	}

	public void setRetrievalReferenceCodeExt(String retrievalReferenceCodeExt) {
		this.retrievalReferenceCodeExt = retrievalReferenceCodeExt;
	}

	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(getCustomerName()).append("-");
		stringBuffer.append(getAuthorizationNumber()).append("-");
		stringBuffer.append(getRetrievalReferenceCode()).append("-");
		stringBuffer.append(getEmail()).append("-");
		stringBuffer.append(getUser()).append("-");
		// Prints the signature's length instead of its content, or "null" when it is unset.
		stringBuffer.append("sg=").append(signature == null ? "null" : String.valueOf(signature.length()));
		return stringBuffer.toString();
	}

	public String toJSON()
	{
		JSONObject j = new JSONObject();

		try
		{
			j.put(CUSTOMER_NAME, getCustomerName());
			j.put(E_MAIL, getEmail());
			j.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
			j.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
			j.put(SIGNATURE, getSignature());
			j.put(USER, getUser());
			j.put(TRANSACTION_TYPE, getTransactionType());
			j.put(RETRIEVAL_REFERENCE_CODE_EXT, getRetrievalReferenceCodeExt());
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

		return j.toString();
	}

	public void fromJSON(String s) {
		JSONObject j;

		try {
			j = new JSONObject(s);
			// Names of missing required fields accumulate here and are reported together in one
			// exception after all keys are read.
			String errorMessage = "";

			if (j.has(CUSTOMER_NAME))
				setCustomerName(j.getString(CUSTOMER_NAME));
			else
				setCustomerName("");

			if (j.has(SIGNATURE))
				setSignature(j.getString(SIGNATURE));
			else
				setSignature("");

			if (j.has(E_MAIL))
				setEmail(j.getString(E_MAIL));
			else
				setEmail("");

			if (j.has(RETRIEVAL_REFERENCE_CODE))
				setRetrievalReferenceCode(j.getString(RETRIEVAL_REFERENCE_CODE));
			else {
				// The plain reference code may be absent only when the extended one is present. If
				// both are missing, both names are added, giving "RetrievalReferenceCode
				// RetrievalReferenceCodeExt is(are) required field(s)."
				if (!j.has(RETRIEVAL_REFERENCE_CODE_EXT)) {
					errorMessage += "RetrievalReferenceCode ";
				}
			}

			if (j.has(USER))
				setUser(j.getString(USER));
			else
				errorMessage += "user ";

			if (j.has(AUTHORIZATION_NUMBER))
				setAuthorizationNumber(j.getString(AUTHORIZATION_NUMBER));
			else
				errorMessage += "authorizationNumber ";

			if (j.has(TRANSACTION_TYPE))
				setTransactionType(j.getString(TRANSACTION_TYPE));
			else
				setTransactionType("V");

			if (j.has(RETRIEVAL_REFERENCE_CODE_EXT)) {
				setRetrievalReferenceCodeExt(j.getString(RETRIEVAL_REFERENCE_CODE_EXT));
			}
			else {
				if (!j.has(RETRIEVAL_REFERENCE_CODE)) {
					errorMessage += "RetrievalReferenceCodeExt ";
				}
			}

			// E.g. a missing user and authorization number yields "user authorizationNumber
			// is(are) required field(s).". Fields read before this check keep their new values
			// until the catch below.
			if (errorMessage.length() > 0) {
				String message = errorMessage + "is(are) required field(s).";
				throw new RuntimeException(message);
			}
		} catch (JSONException jsone) {
			throw new IllegalArgumentException(jsone.getMessage());
		} catch (RuntimeException re){
			// This branch runs for the missing-field exception and other runtime errors, but not
			// for JSON errors, since the IllegalArgumentException thrown above leaves the try
			// statement without reaching this catch. It blanks the customer name and signature,
			// and nulls the e-mail, reference code and authorization number. User, transaction
			// type and extended code keep the values just read.
			customerName = "";
			signature = "";
			email = retrievalReferenceCode = authorizationNumber = null;
			// Rethrown as a new RuntimeException carrying only the message, so the original
			// exception type is lost to callers.
			throw new RuntimeException(re.getMessage());
		}
	}
}
