/*
 * Carries a target number, subsidiary id and token for a token-validation request, serialized as a
 * JSON object under keys "a", "b" and "c".
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ValidateTokenMessage extends Message implements JSONAble
{
	private String targetNumber;
	private String idSubsidiary;
	private String token;

	private final String TARGET_NUMBER = "a";
	private final String ID_SUBSIDIARY = "b";
	private final String TOKEN = "c";

	public ValidateTokenMessage()
	{
	}

	public String getTargetNumber()
	{
		return targetNumber;
	}

	/**
	 * Whatever is passed here is stored as targetNumber, and toJSON writes it under key "a".
	 */
	public void setTargetNumber(String cardNumber)
	{
		this.targetNumber = cardNumber;
	}

	public String getIdSubsidiary()
	{
		return idSubsidiary;
	}

	public void setIdSubsidiary(String idSubsidiary)
	{
		this.idSubsidiary = idSubsidiary;
	}
	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		// Fields are joined with hyphens and unset ones print as null, e.g. 5512-7-null when no
		// token is set.
		stringBuffer.append(getTargetNumber()).append("-");
		stringBuffer.append(getIdSubsidiary()).append("-");
		stringBuffer.append(getToken());
		return stringBuffer.toString();
	}

	public String toJSON()
	{
		JSONObject j = new JSONObject();

		try
		{
			j.put(TARGET_NUMBER, getTargetNumber());
			j.put(ID_SUBSIDIARY, getIdSubsidiary());
			j.put(TOKEN, getToken());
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

			// Each absent key leaves its field null instead of failing, so a partial message still
			// loads. JSON parse errors become IllegalArgumentException.
			setTargetNumber(j.has(TARGET_NUMBER) ? j.getString(TARGET_NUMBER) : null);
			setIdSubsidiary(j.has(ID_SUBSIDIARY) ? j.getString(ID_SUBSIDIARY) : null);
			setToken(j.has(TOKEN) ? j.getString(TOKEN) : null);
		}
		catch (JSONException jsone)
		{
			throw new IllegalArgumentException(jsone.getMessage());
		}
	}
}
