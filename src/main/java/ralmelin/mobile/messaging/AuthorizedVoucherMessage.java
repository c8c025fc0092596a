/*
 * Carries a voucher's customer name, email, POS reference, authorization number and signature
 * bytes, and converts them to and from JSON. toJSON sends the signature as text cut into 54-byte
 * pieces, each followed by "|". fromJSON stores the bytes of the received sg string exactly as
 * given.
 */
package ralmelin.mobile.messaging;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.json.me.JSONObject;

public class AuthorizedVoucherMessage extends Message  implements JSONAble
{
	private final String CUSTOMER_NAME        = "cn";
	private final String REFERENCE_POS        = "rp";
	private final String AUTHORIZATION_NUMBER = "an";
	private final String E_MAIL               = "em";
	private final String SIGN             	  = "sg";
	
	private String customerName;
	private String referencePOS;
	private String authorizationNumber;
	private String email;
	private byte[] sign;
	
	
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getReferencePOS() {
		return referencePOS;
	}

	public void setReferencePOS(String referencePOS) {
		this.referencePOS = referencePOS;
	}

	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}

	public byte[] getSign() {
		return sign;
	}

	public void setSign(byte[] sign) {
		this.sign = sign;
	}

	/**
	 * A null string keeps the current signature. Otherwise the bytes come from the platform
	 * default charset.
	 */
	private void setSignAsString(String signString)
	{
		if(signString == null)
		{
			System.out.println("empty sign");
			return;
		}
		this.sign = signString.getBytes();
	}
	
	/**
	 * Needs a non-null sign. Reads it 54 bytes at a time until read returns -1; for example, 120
	 * bytes give pieces of 54, 54 and 12. Each piece is decoded with the default charset and
	 * followed by "|", so the result ends in "|", and an empty array gives an empty string.
	 */
	public String getSignAsString()
	{
		int size = 54;
		int bytesRead = 0;
		byte[] buf = new byte[size];
		StringBuilder sb = new StringBuilder();
		ByteArrayInputStream bas = new ByteArrayInputStream(this.sign);
	    
		
		while (true) 
		{
			bytesRead = 0;
			
			try {
				bytesRead = bas.read(buf);
			} catch (IOException e1) {
				System.out.println(e1);
			}
			
			if ( bytesRead > 0) 
			{
				sb.append(new String(buf, 0, bytesRead));
				sb.append("|");
			}
	        else 
			{
	          break;
			}
		}
		return sb.toString();
	}
	
	
	public String toJSON() {
	
		JSONObject jobj = new JSONObject();
		try
		{
			jobj.put(CUSTOMER_NAME, this.getCustomerName());
			jobj.put(E_MAIL, this.getEmail());
			jobj.put(REFERENCE_POS, this.getReferencePOS());
			jobj.put(AUTHORIZATION_NUMBER, this.getAuthorizationNumber());
			// If building the signature string throws, the catch below prints the error, and the
			// JSON keeps only the keys already put.
			jobj.put(SIGN,  this.getSignAsString());
			}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return jobj.toString();
	}

	public void fromJSON(String jsonString) {
		
		try
		{
			JSONObject jobj = new JSONObject(jsonString);
	
			this.setCustomerName(jobj.has(CUSTOMER_NAME) ? jobj.getString(CUSTOMER_NAME): null);
			this.setReferencePOS(jobj.has(REFERENCE_POS) ? jobj.getString(REFERENCE_POS): null);
			this.setAuthorizationNumber(jobj.has(AUTHORIZATION_NUMBER) ? jobj.getString(AUTHORIZATION_NUMBER): null);
			// Unlike the other keys, a missing sg leaves the current signature unchanged instead
			// of setting it to null.
			this.setSignAsString( (jobj.has(SIGN) ? jobj.getString(SIGN) : null) );
			this.setEmail(jobj.has(E_MAIL) ? jobj.getString(E_MAIL) : null);
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	
	  public String toString()
	   {
	     return    this.getCustomerName()
	     +"-"+ this.getAuthorizationNumber()
	     +"-"+ this.getReferencePOS()
	     +"-"+ this.getEmail()
	    
	     + "-";
	   }

}
