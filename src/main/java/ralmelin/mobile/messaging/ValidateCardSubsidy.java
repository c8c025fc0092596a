/*
 * Carries a card number and subsidiary id for a validation request and converts them to and from a
 * JSON object under keys "a" and "b".
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ValidateCardSubsidy extends Message implements JSONAble
{
	private String cardNumber;
	private String idSubsidiary;

	private final String CARD_NUMBER = "a";
	private final String ID_SUBSIDIARY = "b";

	public ValidateCardSubsidy()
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

	public String getIdSubsidiary()
	{
		return idSubsidiary;
	}

	public void setIdSubsidiary(String idSubsidiary)
	{
		this.idSubsidiary = idSubsidiary;
	}

	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(getCardNumber()).append("-");
		stringBuffer.append(getIdSubsidiary());
		return stringBuffer.toString();
	}

	public String toJSON()
	{
		JSONObject j = new JSONObject();

		try
		{
			// Errors during put are printed and swallowed, and the caller still gets whatever keys
			// were written.
			j.put(CARD_NUMBER, getCardNumber());
			j.put(ID_SUBSIDIARY, getIdSubsidiary());
		}
		catch (Exception e)
		{
			System.out.println("Error toJSON : " + e.getMessage());
		}

		return j.toString();
	}

	public void fromJSON(String s)
	{
		JSONObject j;

		try
		{
			j = new JSONObject(s);

			// getString throws JSONException when a key is absent. A message missing either key
			// therefore fails here with IllegalArgumentException, and the later has-checks only
			// run once both keys exist.
			setCardNumber(j.getString(CARD_NUMBER));
			setIdSubsidiary(j.getString(ID_SUBSIDIARY));
			setCardNumber(j.has(CARD_NUMBER) ? j.getString(CARD_NUMBER) : null);
			setIdSubsidiary(j.has(ID_SUBSIDIARY) ? j.getString(ID_SUBSIDIARY) : null);
		}
		catch (JSONException jsone)
		{
			throw new IllegalArgumentException(jsone.getMessage());
		}
	}
}
