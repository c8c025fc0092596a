/*
 * Carries one transaction's card number, authorization number, amount and date, and converts them
 * to and from a JSON object with short keys. The amount travels as a string and the date as epoch
 * milliseconds, and fromJSON turns both back into their field types.
 */
package ralmelin.mobile.messaging;

import java.util.Date;

import org.json.me.JSONObject;

public class TransactionDetail extends Message implements JSONAble
{
	private String cardNumber;
	private String authorizationNumber;
	private double authorizationAmount;
	private Date dateTransaction;

	private final String CARD_NUMBER = "cn";
	private final String AUTHORIZATION_NUMBER = "an";
	private final String AUTHORIZATION_AMOUNT = "aa";
	private final String DATE_TRANSACTION = "dt";

	public TransactionDetail()
	{
	}

	public String getCardNumber()
	{
		return cardNumber;
	}

	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}

	public String getAuthorizationNumber()
	{
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber)
	{
		this.authorizationNumber = authorizationNumber;
	}

	public double getAuthorizationAmount()
	{
		return authorizationAmount;
	}

	public void setAuthorizationAmount(double amountAuthorization)
	{
		this.authorizationAmount = amountAuthorization;
	}

	public Date getDateTransaction()
	{
		return dateTransaction;
	}

	public void setDateTransaction(Date dateTransaction)
	{
		this.dateTransaction = dateTransaction;
	}

	public String toJSON()
	{
		JSONObject j = new JSONObject ();

		try
		{
			j.put (CARD_NUMBER, getCardNumber());
			j.put (AUTHORIZATION_NUMBER, getAuthorizationNumber());
			// The amount is written as text, e.g. 12.5 becomes "12.5", and fromJSON reads it back
			// with Double.parseDouble.
			j.put (AUTHORIZATION_AMOUNT, String.valueOf(getAuthorizationAmount()));
			// A null date throws NullPointerException here. The catch prints it, and the returned
			// JSON then lacks only the "dt" key, since the first three puts already ran.
			j.put (DATE_TRANSACTION, getDateTransaction().getTime());
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}

		return j.toString ();
	}

	public void fromJSON (String s)
	{
		JSONObject j;

		try
		{
			j = new JSONObject (s);

			setCardNumber(j.has(CARD_NUMBER) ? j.getString(CARD_NUMBER) : null);
			setAuthorizationNumber(j.has(AUTHORIZATION_NUMBER) ? j.getString(AUTHORIZATION_NUMBER) : null);
			// Absent keys fall back to 0 for the amount and to new Date(0) for the date, while the
			// card and authorization numbers become null.
			setAuthorizationAmount(Double.parseDouble(j.has(AUTHORIZATION_AMOUNT) ? j.getString(AUTHORIZATION_AMOUNT) : "0"));
			setDateTransaction(new Date(j.has(DATE_TRANSACTION) ? j.getLong(DATE_TRANSACTION) : 0));
		}
		catch (Exception e)
		{
			// Any failure, including a non-numeric amount string, reaches callers as
			// IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(getCardNumber()).append("-");
		stringBuffer.append(getAuthorizationNumber()).append("-");
		stringBuffer.append(getAuthorizationAmount()).append("-");
		stringBuffer.append(getDateTransaction()).append("-");
		return stringBuffer.toString();
	}
}
