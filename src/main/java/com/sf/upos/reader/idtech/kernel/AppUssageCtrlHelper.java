/*
 * Decodes a four-hex-digit value into sixteen boolean flags: byte1bit8 through byte1bit1 for the
 * first byte and byte2bit8 through byte2bit1 for the second, with bit8 the most significant in
 * each. The constructor and every call to setAppUssageCtrlByte1 clear all flags through initBits.
 * The setter then turns the hex text into a zero-padded 16-character binary string via
 * stringHextoBinary and sets a flag for each '1'. The isByteNbitM getters expose only the state
 * left by the latest call.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import java.math.BigInteger;

public class AppUssageCtrlHelper {

	private static final String TAG = AppUssageCtrlHelper.class.getSimpleName();
	
	// Bits of the first byte, bit8 is the highest
	private boolean byte1bit8;
	private boolean byte1bit7;
	private boolean byte1bit6;
	private boolean byte1bit5;
	private boolean byte1bit4;
	private boolean byte1bit3;
	private boolean byte1bit2;
	private boolean byte1bit1;
	
	// Bits of the second byte, bit8 is the highest
	private boolean byte2bit8;
	private boolean byte2bit7;
	private boolean byte2bit6;
	private boolean byte2bit5;
	private boolean byte2bit4;
	private boolean byte2bit3;
	private boolean byte2bit2;
	private boolean byte2bit1;
	
	
	public AppUssageCtrlHelper() {
		super();
		
		// Boolean fields already default to false, so this only makes the all-clear starting state
		// explicit.
		initBits();
	}


	private void initBits() {			
		this.setByte1bit8(false);
		this.setByte1bit7(false);
		this.setByte1bit6(false);
		this.setByte1bit5(false);
		this.setByte1bit4(false);
		this.setByte1bit3(false);
		this.setByte1bit2(false);
		this.setByte1bit1(false);
		
		this.setByte2bit8(false);
		this.setByte2bit7(false);
		this.setByte2bit6(false);
		this.setByte2bit5(false);
		this.setByte2bit4(false);
		this.setByte2bit3(false);
		this.setByte2bit2(false);
		this.setByte2bit1(false);
	}
	
	
	/**
	 * Decodes both bytes, though the name mentions only the first. Example: "9C40" becomes
	 * 1001110001000000. The first byte 10011100 sets byte1bit8, byte1bit5, byte1bit4 and
	 * byte1bit3, and the second byte 01000000 sets only byte2bit7. A length other than 4 leaves
	 * all sixteen flags false.
	 */
	public void setAppUssageCtrlByte1(String vAip) {
		String aipBin;

		// Reset comes first so rejected input, or a NumberFormatException from a non-hex digit,
		// never leaves flags from an earlier call.
		initBits();
		
		if(vAip.length()==4) {
			
			aipBin = stringHextoBinary(vAip);
			Log.d(TAG, "aipBin: " + aipBin);
	        // Indexes 0 to 7 are the first byte, from bit8 down to bit1.
	        if (aipBin.substring(0 , 1).equals("1")) {
	        	setByte1bit8(true);
	        }
	        
	        if (aipBin.substring(1 , 2).equals("1")) {
	        	setByte1bit7(true);
            }
	        
	        if (aipBin.substring(2 , 3).equals("1")) {
	        	setByte1bit6(true);
            }

	        if (aipBin.substring(3 , 4).equals("1")) {
	        	setByte1bit5(true);
            }
	        	        
	        if (aipBin.substring(4 , 5).equals("1")) {
	        	setByte1bit4(true);
            }
	        
	        if (aipBin.substring(5 , 6).equals("1")) {
	        	setByte1bit3(true);
            }
	        	        
	        if (aipBin.substring(6 , 7).equals("1")) {
	        	setByte1bit2(true);
            }
	        
	        if (aipBin.substring(7 , 8).equals("1")) {
	        	setByte1bit1(true);
            }
	        
	        // Indexes 8 to 15 are the second byte in the same order; they always exist because
	        // four hex digits always pad to 16 characters.
	        if (aipBin.substring(8 , 9).equals("1")) {
	        	setByte2bit8(true);
            }
	        
	        if (aipBin.substring(9 , 10).equals("1")) {
	        	setByte2bit7(true);
            }
	        
	        if (aipBin.substring(10 , 11).equals("1")) {
	        	setByte2bit6(true);
            }	        	        
	        
	        if (aipBin.substring(11 , 12).equals("1")) {
	        	setByte2bit5(true);
            }	        	        
	        
	        if (aipBin.substring(12 , 13).equals("1")) {
	        	setByte2bit4(true);
            }	        
	        
	        if (aipBin.substring(13 , 14).equals("1")) {
	        	setByte2bit3(true);
            }
	        
	        if (aipBin.substring(14 , 15).equals("1")) {
	        	setByte2bit2(true);
            }
	        
	        if (aipBin.substring(15 , 16).equals("1")) {
	        	setByte2bit1(true);
            }
	        
		}
		
	}

	
	// Converts a hex string to a binary string, left-padded with zeros to 4 bits per hex digit
	private String stringHextoBinary(String pHexString) {

	    String myBinary;
	    int vLongitudString;
	    // Holds 24 zeros, enough padding for up to six hex digits, though the setter only passes
	    // four.
	    String vCadena="000000000000000000000000";

	    if( pHexString.length() > 0 ){
	        vLongitudString = pHexString.length()*4;

	        System.out.println("Longitud del string: "+pHexString.length());

	        myBinary = new BigInteger(pHexString, 16).toString(2);

	        System.out.println("myBinary: "+myBinary);

	        // For "0040", BigInteger gives "1000000" (7 digits), so 16 - 7 = 9 zeros are
	        // prepended.
	        return vCadena.substring(0, vLongitudString-myBinary.length()) + myBinary;        

	    }
	    else
	    {
	        // Empty input yields an empty string; the setter never reaches this because it only
	        // calls with length 4.
	        return "";
	    }
	}


	public boolean isByte1bit8() {
		return byte1bit8;
	}


	private void setByte1bit8(boolean byte1bit8) {
		this.byte1bit8 = byte1bit8;
	}


	public boolean isByte1bit7() {
		return byte1bit7;
	}


	private void setByte1bit7(boolean byte1bit7) {
		this.byte1bit7 = byte1bit7;
	}


	public boolean isByte1bit6() {
		return byte1bit6;
	}


	private void setByte1bit6(boolean byte1bit6) {
		this.byte1bit6 = byte1bit6;
	}


	public boolean isByte1bit5() {
		return byte1bit5;
	}


	private void setByte1bit5(boolean byte1bit5) {
		this.byte1bit5 = byte1bit5;
	}


	public boolean isByte1bit4() {
		return byte1bit4;
	}


	private void setByte1bit4(boolean byte1bit4) {
		this.byte1bit4 = byte1bit4;
	}


	public boolean isByte1bit3() {
		return byte1bit3;
	}


	private void setByte1bit3(boolean byte1bit3) {
		this.byte1bit3 = byte1bit3;
	}


	public boolean isByte1bit2() {
		return byte1bit2;
	}


	private void setByte1bit2(boolean byte1bit2) {
		this.byte1bit2 = byte1bit2;
	}


	public boolean isByte1bit1() {
		return byte1bit1;
	}


	private void setByte1bit1(boolean byte1bit1) {
		this.byte1bit1 = byte1bit1;
	}


	/**
	 * Second-byte getters follow the same order, starting at binary index 8 for bit8.
	 */
	public boolean isByte2bit8() {
		return byte2bit8;
	}


	private void setByte2bit8(boolean byte2bit8) {
		this.byte2bit8 = byte2bit8;
	}


	public boolean isByte2bit7() {
		return byte2bit7;
	}


	private void setByte2bit7(boolean byte2bit7) {
		this.byte2bit7 = byte2bit7;
	}


	public boolean isByte2bit6() {
		return byte2bit6;
	}


	private void setByte2bit6(boolean byte2bit6) {
		this.byte2bit6 = byte2bit6;
	}


	public boolean isByte2bit5() {
		return byte2bit5;
	}


	private void setByte2bit5(boolean byte2bit5) {
		this.byte2bit5 = byte2bit5;
	}


	public boolean isByte2bit4() {
		return byte2bit4;
	}


	private void setByte2bit4(boolean byte2bit4) {
		this.byte2bit4 = byte2bit4;
	}


	public boolean isByte2bit3() {
		return byte2bit3;
	}


	private void setByte2bit3(boolean byte2bit3) {
		this.byte2bit3 = byte2bit3;
	}


	public boolean isByte2bit2() {
		return byte2bit2;
	}


	private void setByte2bit2(boolean byte2bit2) {
		this.byte2bit2 = byte2bit2;
	}


	public boolean isByte2bit1() {
		return byte2bit1;
	}


	private void setByte2bit1(boolean byte2bit1) {
		this.byte2bit1 = byte2bit1;
	}	
	
	

	
}
