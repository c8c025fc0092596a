/*
 * Carries a contact mean and a subsidiary id for a validation request, serialized as a JSON object
 * under keys "a" and "b".
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ValidateContactMeanSubsidy extends Message implements JSONAble
{
	private String contactMean;
	private String idSubsidiary;

	private final String CONTACT_MEAN = "a";
	private final String ID_SUBSIDIARY = "b";

	public ValidateContactMeanSubsidy()
	{
	}

	public String getContactMean()
	{
		return contactMean;
	}

	public void setContactMean(String contactMean)
	{
		this.contactMean = contactMean;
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
		stringBuffer.append(getContactMean()).append("-");
		stringBuffer.append(getIdSubsidiary());
		return stringBuffer.toString();
	}

	public String toJSON()
	{
		JSONObject j = new JSONObject();

		try
		{
			// Put failures are printed and not rethrown, so toJSON still returns a string holding
			// whatever keys were written before the failure.
			j.put(CONTACT_MEAN, getContactMean());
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

			// A missing key sets the field to null rather than failing. A JSONException from
			// parsing reaches the caller as IllegalArgumentException.
			setContactMean(j.has(CONTACT_MEAN) ? j.getString(CONTACT_MEAN) : null);
			setIdSubsidiary(j.has(ID_SUBSIDIARY) ? j.getString(ID_SUBSIDIARY) : null);

		}
		catch (JSONException jsone)
		{
			throw new IllegalArgumentException(jsone.getMessage());
		}
	}
}
