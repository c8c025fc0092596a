package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;


/** Utilitarios compartidos: conversiones Hex, fechas, validacion de TLV y mensajes */
public class UtilsHelper
{
	/**
	 * Shared by every instance; stays false, so debug logging stays off, until setBuildConfigDebug
	 * is called.
	 */
	private static final String TAG = UtilsHelper.class.getSimpleName();
	
	private static boolean BuildConfig_DEBUG; //Hack to apply BuildConfig.DEBUG on Android Library Project
	
	private final Activity myActivity;
	
	private static final String hexArray = "0123456789ABCDEF";
	
	/** Tag TC de Track II */
	private final String cTrackII = "57";
	
	
	/**
	 * Per-instance result and error state, overwritten by the next call that sets it. Read it
	 * right after the call that produced it.
	 */
	private String sValue = "";
	private String sError = "";
	private String sReplace = "";
	private int iError = 0;
	/**
	 * A length byte of 0x81 marks the long form: the real length is in the next byte.
	 */
	private static final String MAX_LENGTH = "81";
	private boolean bExtraLen = false;
	
	public UtilsHelper(Activity inActivity)
	{
		this.myActivity = inActivity;
	}
	
	/**
	 * Workaround to share BuildConfig.DEBUG value among other projects
	 * @param inBuildConfigDEBUG Value to use BuildConfig.DEBUG project
	 */
	static void setBuildConfigDebug(boolean inBuildConfigDEBUG)
	{
		BuildConfig_DEBUG = inBuildConfigDEBUG;
	}
	
	/** Regresa la fecha siguiente (yyMMdd) a la fecha recibida (yyMMdd). */
	public static String getNextDay(String inLocalDate) 
	{
		String result = "";
	
        String DATE_PATTERN = "yyyyMMdd";
        SimpleDateFormat formatter1 = new SimpleDateFormat(DATE_PATTERN);
        Calendar cal = Calendar.getInstance();
        String sLocalDate = "";
        
        if(Integer.parseInt(inLocalDate.substring(0,2)) >= 0 
        		&& Integer.parseInt(inLocalDate.substring(0,2)) < 50)
        {
        	sLocalDate = "20" + inLocalDate;
        }
        else if(Integer.parseInt(inLocalDate.substring(0,2)) > 49)
        {
        	sLocalDate = "19" + inLocalDate;
        }
        else
        	return "";
        
        
        // The non-lenient check rejects a day 32 or month 13 instead of letting them roll over
        // into a later date.
        if(!isDateValid(sLocalDate, DATE_PATTERN))
        	return "";
        
        try {
        	cal.setTime(formatter1.parse(sLocalDate));
			//Add a day.
			cal.add(Calendar.DAY_OF_YEAR, 1);
			Date finalValue = cal.getTime();
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");

			result = formatter2.format(finalValue);
			
		} catch (ParseException e) {

			e.printStackTrace();
		}
        
        // Drops the two century digits to return yyMMdd again.
        return result.substring(2,8);
    }
	
	
	
	/** Verifies if a string is a valid date. */
	public static boolean isDateValid(String inDate, String DATE_FORMAT) {
		if(inDate == null)
			return false;
		 
	    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	    // With lenient parsing, out-of-range fields would roll over and pass as valid.
	    sdf.setLenient(false);
	    try {
	        // if not valid, it will throw ParseException
            @SuppressWarnings("unused")
            Date date = sdf.parse(inDate);
	    } catch (ParseException e) {
	        return false;
	    }
	    return true;
	}
	
	/** Convierte hexadecimal a Byte Array */
	private static final byte[] hexStringToByteArray(char[] data, int offset, int len)
	{
		// Each byte needs two hex characters, so an odd count cannot be decoded.
		if((len & 0x1) != 0) {
			throw new IllegalArgumentException("The argument 'len' can not be odd value");
		}
		
		byte[] out = new byte[len/2];
		
		for(int i = 0; i < len; i++){
			// Even positions hold the high nibble and odd positions the low nibble, e.g. "1F"
			// gives 0x10 + 0x0F = 0x1F.
			int shift = (i&1) != 0 ? 0 : 4;
			char ch = data[offset+i];
			int tmp;
			if('0' <= ch && ch <='9'){
				tmp = ch - '0';
			}else if('A' <= ch && ch <= 'F'){
				tmp = ch - 'A';
				tmp += 10;
			}else if('a' <= ch && ch <= 'f'){
				tmp = ch - 'a';
				tmp += 10;
			}else{
				throw new IllegalArgumentException("The argument 'src' can contains only HEX characters");
			}
			// make byte value from HEX array.
			if ((i & 1)!= 0){
				out[i/2] = (byte)(out[i/2] + tmp);
			}else{
				out[i/2] = (byte)(tmp << shift);
			}
		}

		return out;
	}

	private static final byte[] hexStringToByteArray(char[] data)
	{
		return hexStringToByteArray(data, 0, data.length);
	}
	
	private static final byte[] hexStringToByteArray(String string)
	{
		return hexStringToByteArray(string.toCharArray());
	}

	/** Obtiene el hash SHA1 correspondiente a un TC */
	public static String TCHashValue(String inTC)
	{
		byte[] bytes = null;
		MessageDigest md = null;
		StringBuilder sb = new StringBuilder();	
		
		try
		{
			bytes = hexStringToByteArray(inTC);
			md = MessageDigest.getInstance("SHA1");
		}
		catch(Exception e)
		{
		  throw new RuntimeException(e);
		}
		 
		md.update(bytes);
		byte[] digest = md.digest();

		for(byte b : digest) 
		{
			sb.append(String.format("%02x", b & 0xff));
		}

		return  sb.toString().toUpperCase();
	}

	
	/** Calcula la longitud en bytes de una cadena Hex, se regresa 0 si la longitud es impar */
	public int calcCommandLength(String sCommand) 
	{
		int iResult = 0;
		
		//All the characters must be in pairs
		sCommand = sCommand.replace(" ","");

		if(sCommand.length() % 2 == 0)
			iResult = sCommand.length()/2;

		return iResult;
	}

	/** Verifica si solo contiene numeros */
	public boolean containsOnlyNumbers(String inValue)
	{
		boolean bValueSu = false;
		
		if(BuildConfig_DEBUG) Log.d(TAG, "== containsOnlyNumbers() ==");
        if(BuildConfig_DEBUG) Log.d(TAG, "value <-- " + inValue);
    	
        // Null and empty both count as not numeric.
        if (inValue == null || inValue.length() == 0)
		{
			bValueSu = false;
		}
		else
		{
			bValueSu = true;
			
			for (int x = 0; x < inValue.length(); x++)
			{
				if (!Character.isDigit(inValue.charAt(x)))
					bValueSu = false;
				
				if(!bValueSu)
					break;
			}
		}
		
        if(BuildConfig_DEBUG) Log.d(TAG, "result ? " + bValueSu);
        
		return bValueSu;
	}
	
	/** Convierte Hex a Bin */
	public static String hexToBin(String s) 
	{
		String ret = "";
		
	    s = s.trim();
	    s = s.replaceFirst("0x", "");
	    
	    for(int i = 0; i < s.length(); ++i) 
	    {
	        ret += h2b(String.valueOf(s.charAt(i)));
	    }
	    
	    return ret;
	}
	
	private static String h2b(String v) 
	{
	    int m = 4;

	    String r = Integer.toBinaryString(Integer.parseInt(v, 16));

	    while(r.length() < m) r = "0" + r;

	    return r;
	}
	
	/** Convierte el Hex devuelto a una cadena */
	public String convertHexToString(String hex)
	{
		StringBuilder sb = new StringBuilder();
		StringBuilder temp = new StringBuilder();
		
		// Pairs are read left to right. A trailing odd character is ignored, e.g. "4142" gives
		// "AB".
		for( int i = 0; i < hex.length()-1; i+=2 )
		{
			String output = hex.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char)decimal);			
			temp.append(decimal);			
		}
		
		return sb.toString();
	}
	
	/** Separa un Hex en pares de caracteres seguidos de un espacio */
	public String formatBiteString(String inBiteString)
	{
    	String formatedBiteString = "";
    	
    	if(BuildConfig_DEBUG) Log.d(TAG, "== formatBiteString() ==");
    	
    	if(BuildConfig_DEBUG) Log.d(TAG, "in --> " +  inBiteString);
    	
    	String internalBiteString = inBiteString.replace(" ","");

    	// Even input comes back with a space after every pair, including the last, e.g. "9F02"
    	// gives "9F 02 ". Odd input comes back only with its spaces removed.
    	if(internalBiteString.length() % 2 == 0)
    	{

    		while(internalBiteString.length() > 0)
    		{
    			formatedBiteString += internalBiteString.substring(0,2) + " ";
    			internalBiteString = internalBiteString.substring(2);
    		}
    		
    		if(BuildConfig_DEBUG) Log.d(TAG, "formattedBiteString --> " +  formatedBiteString);
    		
    		return formatedBiteString;
    	}
    	else
    	{
    		return internalBiteString;
    	}
    }
	
	/**
	 * Pads or cuts a string to the given size.
	 * @param inBiteString Value to format
	 * @param padString Padding to add
	 * @param size Final size
	 * @param inPadLeft If true pads left, otherwise pads right
	 * @param inCutLeft If true keeps the last characters when cutting, otherwise the first ones
	 * @return The formatted string
	 */
	public String formatString(String inBiteString, String padString, int size, boolean inPadLeft, boolean inCutLeft)
	{
		if(inBiteString.length() > size)
		{
			return  inCutLeft
					?
					inBiteString.substring(inBiteString.length() - size)
					:
					inBiteString.substring(0,size);
		}
		
		// One padString is added per missing character, so the result is exactly size long only
		// when padString is a single character.
		for(int i = inBiteString.length(); i < size; i++)
		{
			if(inPadLeft)
				inBiteString = padString + inBiteString;
			else
				inBiteString = inBiteString + padString;
		}
		
		return inBiteString;
	}
	
	/** Obtiene la fecha del sistema local*/
	public String getDate()
	{
		Date dNow = new Date( );
	    SimpleDateFormat ft = new SimpleDateFormat ("yyMMdd");
	    return ft.format(dNow);      
	}
	
		
	//---------------------------------------------------
	// Function: Return TLV data value
	//---------------------------------------------------
	public static String getFinalString(String TLVMaster,String inicio,int Field)
	{
		String sDataInput = TLVMaster; //TLV Data
		String sInicio = "";  //TAG
		int iInicio = 0; //Inicio del cursor para TLV Data
		int iFinTag = 0; //Indica donde termina el TAG
		int iInteronDatos = 0; //Longitud de TLV Data para substring
		sInicio = inicio;
		
		try {
			iFinTag = sInicio.length() + Field;
			iInteronDatos =  
					hex2dec(sDataInput.substring(sDataInput.indexOf(sInicio)+sInicio.length(),iFinTag +(sDataInput.indexOf(sInicio)))) * 2;
			iInicio = iFinTag +(sDataInput.indexOf(sInicio)); 
		
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return sDataInput.substring(iInicio,iInicio+iInteronDatos);
	}    
	 
	/**
	 * Digits are not zero-padded, so each char gives two hex digits only when its code is 0x10 to
	 * 0xFF.
	 */
	public static String stringToHex(String str) 
	{
	     
		char[] chars = str.toCharArray();
		
		StringBuffer hex = new StringBuffer();
		
		for (int i = 0; i < chars.length; i++) 
		{
			hex.append(String.format("%02x", (int) chars[i]));
		}
	
		return hex.toString();
	}  
	
	 
	/**
	 * Reads a one-byte length right after the command, e.g. "9F0206" followed by 12 hex characters
	 * returns those 12. sReplace is cleared first, so after a miss it is empty. After a hit it
	 * holds the length plus the value.
	 */
	public String getFinalValueCmd(String comando, String sCadena)
	{

        if(BuildConfig_DEBUG) Log.d(TAG, "== getFinalValueCmd() ==");
        if(BuildConfig_DEBUG) Log.d(TAG, "comando --> " +  comando);
        if(BuildConfig_DEBUG) Log.d(TAG, "sCadena --> " +  sCadena);
        
        sCadena = sCadena.replace(" ","");
	 		 		
	 	String sSubCadena;
	 	int i = 0;
 		int iLong = 0;
 		
 		comando= comando.replace(" ","");
 		
 		this.setsReplace("");
     	 	
	 	if (sCadena.contains(comando)) 
	 	{
	 	    
	 		//Posicion de la cadena buscada
	 		i = sCadena.indexOf(comando);
	 		
	 		//Inicio de expresion en la que se encuentra la longitud
	 		i+=comando.length();        
	 		int iLen = sCadena.length();    
	 		
	 		if(iLen < (i+2))
	 		{
	 			return "";
	 		}
	 		
	 		//Parte de la cadena donde se encuentra la longitud
	 		sSubCadena = sCadena.substring(i,i+2);
	 		//Obtenemos la longitud
	 		iLong = hex2dec(sSubCadena)*2;
	 		
	 		//Verificamos que la parte restante de la cadena sea mayor a la longitud indicada.
	 		sSubCadena = sCadena.substring(i+2);
	 		if (sSubCadena.length()>=iLong)
	 		{
	 			//La longitud es correcta, se regresa el parametro
	 		    
	 			this.setsReplace(sCadena.substring(i,i+2) + sCadena.substring(i+2, (i+2)+iLong));
	 			return sCadena.substring(i+2, (i+2)+iLong);
	 		}
	 		else
	 			return "";
	 	}
	 	else
	 		return "";
	}

	public String getRandom()
	{
		// The '-' of a negative number becomes '0', so negative values start with '0'. The result
		// has at most 8 digits but can be shorter.
		String sInputString = String.valueOf(new SecureRandom().nextInt());
		sInputString = sInputString.replace("-", "0");
		
		if (sInputString.length()>8)
			sInputString = sInputString.substring(0,8);
		
		return sInputString;
	}
	
	/** Verifica que la cadena contenga completo el valor del TAG segun su longitud */
	public boolean isValidTAGLen(String sCadena, String sTAG)
	{	
		int iLongTag = 0;
		String sLong = "";
		String sSubCadenaAux = "";
		int iLong = 0;
		int i;
 		
		this.setiError(0);
		this.setsError("");
 		
 		System.out.println("La cadena en la que busco es: " + sCadena);
 		
 		try
 		{
		 		i = sCadena.indexOf(sTAG);

		 		if(i<0)
		 			return true;
		 		
		 		sSubCadenaAux = sCadena.substring(i);

		 		iLongTag = sTAG.length();
		 		sLong = sSubCadenaAux.substring(iLongTag, iLongTag+2);

		 		if(sLong.equals(UtilsHelper.MAX_LENGTH))
		 		{
		 			sLong = sSubCadenaAux.substring(iLongTag+2, iLongTag+4);
		 			Log.w(TAG, "Sip es longitd 81. Mi longitud ahora es: " + sLong);
		 			
		 			sSubCadenaAux = sSubCadenaAux.substring((iLongTag+4));
		 		}
		 		else
		 		{
		 			sSubCadenaAux = sSubCadenaAux.substring((iLongTag+2));
		 		}
		 		
		 		iLong = hex2dec(sLong)*2;
				
		 		System.out.println("El TAG buscado es: " + sTAG);
		 		System.out.println("La longitud del TAG es: " + sLong);
		 		System.out.println("Mi cadena que me sobra es: " + "");
		 		
		 		if(sSubCadenaAux.length()<iLong)
		 		{
		 			Log.e(TAG, "El " + sTAG + " es incorrecto");
		 			return false;
		 		}
		 		else
		 			return true;
 		}
 		catch(Exception e)
 		{
 			this.setiError(-1);
	 		this.setsError("Failed to retrieve the length of TAG: " + sTAG);
	 		
	 		e.printStackTrace();
	 		return false;
 		}
	}
    
    /** Obtiene el valor de un TAG desde una cadena */
	public String getTAGValue(String sCadena, String sTAG)
	{
		String sSubCadena = "";
		String sSubCadenaAux = "";
		String sLong = "";
		int iLongTag = 0;
		
		this.setiError(0);
		this.setsError("");
		
		try
		{
			// A missing tag makes indexOf return -1, which throws here. The catch then returns ""
			// with error -1.
			sCadena = sCadena.substring(sCadena.indexOf(sTAG));
			sCadena = sCadena.replace(" ", "");
			sTAG = sTAG.replace(" ", "");
			
			iLongTag = sTAG.length(); 
			
			Log.e(TAG, "iLongTAG: " + iLongTag);
			sLong = sCadena.substring(iLongTag, iLongTag+2); 
			

			if(sLong.equals(UtilsHelper.MAX_LENGTH))
			{
		 		sLong = sCadena.substring(iLongTag+2, iLongTag+4); 
		 		sSubCadena = sCadena.substring(iLongTag+4);
			}
			else
			{
				sSubCadena = sCadena.substring(iLongTag+2);

			}
			
			// Exactly length*2 hex characters are returned. Any bytes after the value are dropped.
			sSubCadenaAux = sSubCadena.substring(0, hex2dec(sLong)*2);
		}
		catch(Exception e)
		{
			this.setiError(-1);
			this.setsError("Failed to retrieve the value of TAG: " + sTAG);
			
			e.printStackTrace();
		}
		
		return sSubCadenaAux;
	}

	public String getTime()
	{
		Date dNow = new Date( );
	    SimpleDateFormat ft = new SimpleDateFormat ("HHmmss");
	    return ft.format(dNow);   
	}
	
	public static int hex2dec(String s)
	{
		return Integer.parseInt(s, 16);
	}
	
	/** Converts a hexadecimal String to a long value */
	public static long hex2decLong(String s)
	{
		return Long.parseLong(s, 16);
	}
	
	/**
	 * Not cancelable, so only the button closes the dialog. Must run on the UI thread of
	 * myActivity.
	 */
	public void messageOK(String sMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setMessage(sMessage)
	    .setCancelable(false)
	    .setIcon(android.R.drawable.ic_dialog_info)
	    .setTitle("Informaci\u00f3n")
	    .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() 
	    {
	        @Override
			public void onClick(DialogInterface dialog, int id) {
	             dialog.cancel();
	        }
	    });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	public void messageError(String sMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
		builder.setMessage(sMessage)
	    .setCancelable(false)
	    .setIcon(android.R.drawable.ic_delete)
	    .setTitle("Error")
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() 
	    {
	        @Override
			public void onClick(DialogInterface dialog, int id) {
	             dialog.cancel();
	        }
	    });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Always emits an even number of digits: while the count is odd, one more nibble is taken,
	 * which adds a leading '0', e.g. 0xABC gives "0ABC". 0 or a negative number gives "".
	 */
	public static String toHex(long num)
	{
		StringBuffer sb = new StringBuffer(32);
		int i = 0;
		
		while (num > 0 || i % 2 != 0)
		{
			sb.append(hexArray.charAt((int) (num & 0x0F)));
			num >>= 4;
			
			i++;
		}
		
		// return reversed result
		return sb.reverse().toString();
	}
	
	
	/**
	 * Convert Binary to Decimal.
	 */
	public static int getDecimalFromBinary(String strBinary)
	{
		int Binary;
		int Number ; // user given number(x)
		int i=0,r=0,j=0,k=0;
		
		try 
		{	
			// The binary string is parsed as a decimal int, so more than 10 digits cannot parse.
			// The exception is printed and 0 returned.
			Binary = Integer.parseInt(strBinary);
			for(i=0;Binary!=0;i++)
			{
				Number=Binary;
				Binary=Binary/10;//dividing the number by 10 every time
				// to split the numbers and add them as per equation
				j=Number%10;
				k=j*(int)Math.pow(2,i);
				r+=k;//adding the k's every time.
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
		return r;
	}
	
	
	/**
	 * The bits are joined in the order OTC1, OTC3, OTC2, OTC4, most significant first. With values
	 * 1,0,1,1 this gives "1101" = 13, which becomes "0D", and "D" is returned. Only the last hex
	 * digit is kept. Zero gives "" from toHex, hence "0".
	 */
	public static String getHexaFromBinary(String OTC1, String OTC3, String OTC2, String OTC4)
	{
		if(BuildConfig_DEBUG) Log.d(TAG, "== getHexaFromBinary() ==");
		
		int iDec = Integer.parseInt(OTC1+OTC3+OTC2+OTC4,2);
		String sHex = UtilsHelper.toHex(iDec);
		if(sHex.equals(""))
			return "0";
		else
			return sHex.substring(sHex.length()-1);
	}
	
	
	/*
	 * This validation is used to know if an application has 
	 * a valid PAN.
	 * 
	 */
	public boolean validAppPAN(String commandResponse,String tag)
	{
		int index = 0, tempCmdRespLength = 0;
		boolean result = false;
		
		index = commandResponse.indexOf(tag);

		if(BuildConfig_DEBUG) Log.d(TAG, "== validAppPAN() ==");
        if(BuildConfig_DEBUG) Log.d(TAG, "commandResponse --> " +  commandResponse);
        if(BuildConfig_DEBUG) Log.d(TAG, "index --> " +  index);
		
		if(index >= 0)
		{
			commandResponse = commandResponse.substring(index).replace(" ","");
			
			if(commandResponse.length() >= 4)//Se suma cuatro, dos byte para el TAG y dos para el tag length
			{
				if(BuildConfig_DEBUG) Log.d(TAG, "commandResponse --> " +  commandResponse);
				
                // Assumes a two-character tag at the start. "81" marks the long form, so the
                // length is in the next byte.
                if(commandResponse.substring(2,4).equals("81"))
                {
                    tempCmdRespLength = hex2dec(commandResponse.substring(4,6));
                }
                else
                {
                    tempCmdRespLength = hex2dec(commandResponse.substring(2,4));
                }

                if(BuildConfig_DEBUG) Log.d(TAG, "tempCommandResponseLength <-- " +  tempCmdRespLength);
                if(BuildConfig_DEBUG) Log.d(TAG, "commandResponse.length() --> " +  commandResponse.length());
                
                //No tiene que tener mas de 20 caracteres y no puede ser cero
				if(commandResponse.length() >= (commandResponse.substring(2,4).equals("81") ? 6 : 4) + tempCmdRespLength*2)
				{
	                // Accepts lengths of 1 to 10 bytes.
	                if(tempCmdRespLength*2 <= 20 && tempCmdRespLength != 0)
	                {
	                	 result = true;
	                }
				}
               
			}
		}

        if(BuildConfig_DEBUG) Log.d(TAG, "result ? " +  result);
        
		return result;
	}
	
	/*
	 * This validation is used to know if a Track II value
	 * represents a valid PAN value.
	 * 
	 */
	public boolean validTrackII(String commandResponse)
	{
		int i = 0;
		this.setsValue("");
		
		i = commandResponse.indexOf(cTrackII);
		
		while(i>=0)//indexOf return -1
		{
			try
			{
					// Skips the tag plus one separator character, so the data is expected as "57
					// LL VV..." with single spaces.
					if(commandResponse.length() < (i+cTrackII.length()+1))
						return false;
					
					Log.e(TAG, "PASE AQUI 495");
					commandResponse = commandResponse.substring(i+cTrackII.length()+1);
					
					int iLenTLVMaster = hex2dec(commandResponse.substring(0,2));
					
					if(commandResponse.length() >= iLenTLVMaster)
					{
						Log.e(TAG, "PASE AQUI 501");
						
						if(iLenTLVMaster <= 20)
						{
							Log.e(TAG, "PASE AQUI 504");
							
							// Skips the two length digits and the space after them.
							String sTrackII = commandResponse.substring(3);
							sTrackII = sTrackII.replace(" ", "");
							
							if(sTrackII.length() < (iLenTLVMaster*2))
								return false;
							
							sTrackII = sTrackII.substring(0,iLenTLVMaster*2);
							
							//PAN seguido del separador "D"
							int iSeparator = sTrackII.indexOf("D");
							Log.e(TAG, "PASE AQUI 509");
							
							// The PAN must have at least one digit, all digits, before the 'D'
							// separator. The stored value is capped at 32 characters.
							if(iSeparator > 0 && this.containsOnlyNumbers(sTrackII.substring(0,iSeparator)))
							{
								if(sTrackII.length() > 32)
									sTrackII = sTrackII.substring(0, 32);
								
								this.setsValue(sTrackII);
								return true;
							}
						}
					}
					
					//Busca la siguiente ocurrencia del TAG en el resto de la cadena
					i = commandResponse.indexOf(cTrackII);
			}
			catch(Exception e)
			{
				this.setiError(-1);
				this.setsError(e.getMessage());
				return false;
			}
		}
    
		return false;
	}
	
	/**
	 * Assumes a two-character tag. Returns the tag and length header (4 chars, or 6 with the 0x81
	 * long form) only when the value is exactly as long as declared. For example "6F05" followed
	 * by 10 hex characters returns "6F05". A length mismatch sets error -1, while an unparsable
	 * length sets error 1.
	 */
	public String validateLenResponse(String commandResponse)
	{
		if(BuildConfig_DEBUG) Log.d(TAG, "== validateLenResponse() ==");
		this.setiError(0);
		this.setsError("");
		// Cleared on every call so a previous long-form result does not carry over.
		this.setbExtraLen(false);
		
		String sVLen = "";
		String sVTrama = "";
		String sResult = "";
		
		if(commandResponse.length() < 4)
		{
			this.setiError(-1);
			this.setsError("Invalid command response ( > 4 )");
			
			return "";
		}
		
		sVTrama = commandResponse.substring(4);//Se obtiene el valor de la trama
		sResult = commandResponse.substring(0, 4);
		sVLen = commandResponse.substring(2,4);

		if(sVLen.equals("81"))
		{
			bExtraLen = true;
			
			if(commandResponse.length() < 6)
			{
				this.setiError(-1);
				this.setsError("Invalid command response ( > 6 )");
				
				return "";
			}
			
			sVTrama = commandResponse.substring(6);		//Se obtiene el valor de la trama
			sResult = commandResponse.substring(0, 6);	//Response con TAG y Longitud
			sVLen = commandResponse.substring(4,6); 	//Solo longitud	
			
		}
		
		try
		{
			int iLen = hex2dec(sVLen); 					//Convierte el valor hexadecimal a entero.
			iLen *= 2;
		    System.out.println("La longitud reportada hex es: " + sVLen + ". En entero: " + iLen);
			if(iLen == sVTrama.length())
				return sResult;		
			else
			{
		    	System.out.println("sResult: " + sVTrama);
				
				this.setiError(-1);
				this.setsError("Transaction Aborted\nError in response's length");
				
				return "";
			}
		}
		catch(Exception e)
		{
			this.setiError(1);
			this.setsError(e.getMessage());
			
			return "";
		}
	}
	
	/*
	 * Regresa el importe sin punto decimal y con dos decimales:
	 *  1) "25"   -> "2500"
	 *  2) "25."  -> "2500"
	 *  3) "1.5"  -> "150"
	 *  4) "0.855" -> "085"
     */
	public static String validaImportes(String importe)	
	{
		
		String valid = "";
		
		if (importe.indexOf(".")<0)//Si no tiene (.)
		{
			valid = importe + ".00"; //Entera, agregamos .00
		}
		else
		{
			String decimal = importe.substring(importe.indexOf(".")+1);
			importe = importe.substring(0,importe.indexOf("."));
				
			if (decimal.length() >= 2)		//Mas de dos decimales
			{
				valid = importe +  decimal.substring(0,2);	//Integer   + 2 decimales
			}
			else if (decimal.length() == 1)	//Un decimal
			{
				valid = importe + decimal +"0";	//Integer + 1 decimal + 0
			}	
			else if (decimal.length() == 0)	//Decimal = ""
			{
				valid = importe + decimal+ ".00";	//Integer + 00
			}
		}
		
		//Eliminando simbolos
		valid = valid.replace(".","");
		
		return valid;
	}
	
	public int getErrorCode()
	{
		return this.iError;
	}
	
	public String getErrorDescription()
	{
		return this.sError;
	}
	
	public String getsReplace()
	{
		return this.sReplace;
	}
	
	public String getsValue()
	{
		return this.sValue;
	}
	
	private void setiError(int iError)
	{
		this.iError = iError;
	}
	
	private void setsError(String sError)
	{
		this.sError = sError;
	}
	
	private void setsReplace(String sReplace)
	{
		this.sReplace = sReplace;
	}
	
	private void setsValue(String sValue)
	{
		this.sValue = sValue;
	}

	public boolean isbExtraLen() {
		return bExtraLen;
	}

	private void setbExtraLen(boolean bExtraLen) {
		this.bExtraLen = bExtraLen;
	}
}
