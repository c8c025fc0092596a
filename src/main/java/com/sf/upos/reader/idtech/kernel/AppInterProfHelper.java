/*
 * Decodes a four-hex-digit value into eight boolean flags taken from its first byte, with bit8 the
 * most significant bit. setAppInterchangeProf clears every flag through initBits, turns the hex
 * text into a zero-padded 16-character binary string with stringHextoBinary, and sets a flag for
 * each '1' among the first eight characters. The second byte is ignored. The isBitN getters
 * reflect only the latest call.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import java.math.BigInteger;

public class AppInterProfHelper {	

	private static final String TAG = AppInterProfHelper.class.getSimpleName();
	
	// bit8 is the highest bit of the first AIP byte, bit1 the lowest
	private boolean bit8;
	private boolean bit7=false;
	private boolean bit6;
	private boolean bit5;
	private boolean bit4;
	private boolean bit3=false;
	private boolean bit2;
	private boolean bit1;
	
	
	/**
	 * For example "5C00" becomes 0101110000000000, whose first byte 01011100 sets bit7, bit5, bit4
	 * and bit3. A length other than 4 leaves all flags false. A non-hex digit makes BigInteger
	 * throw NumberFormatException, after the flags have already been cleared.
	 */
	public void setAppInterchangeProf(String vAip) {
		String aipBin;

		// Runs before the length check so a rejected value never keeps flags from an earlier call.
		initBits();
		
		if(vAip.length()==4) {
			System.out.println("mi vaip vale: " + vAip);			
			
			aipBin = stringHextoBinary(vAip);
			Log.d(TAG, "aipBin: " + aipBin);
	        // Character indexes 0 to 7 map to bit8 down to bit1.
	        if (aipBin.substring(0 , 1).equals("1")) {
	        	setBit8(true);
	        }
	        
	        if (aipBin.substring(1 , 2).equals("1")) {
	        	setBit7(true);
            }
	        
	        if (aipBin.substring(2 , 3).equals("1")) {
	        	setBit6(true);
            }

	        if (aipBin.substring(3 , 4).equals("1")) {
	        	setBit5(true);
            }
	        	        
	        if (aipBin.substring(4 , 5).equals("1")) {
	        	setBit4(true);
            }
	        
	        if (aipBin.substring(5 , 6).equals("1")) {
	        	setBit3(true);
            }
	        	        
	        if (aipBin.substring(6 , 7).equals("1")) {
	        	setBit2(true);
            }
	        
	        if (aipBin.substring(7 , 8).equals("1")) {
	        	setBit1(true);
            }			
	        
		}
		
	}
	
	private void initBits() {			
		
		this.setBit8(false);
		this.setBit7(false);
		this.setBit6(false);
		this.setBit5(false);
		this.setBit4(false);
		this.setBit3(false);
		this.setBit2(false);
		this.setBit1(false);
		
	}
	
	// Converts a hex string to a binary string, left-padded with zeros to 4 bits per hex digit
	private String stringHextoBinary(String pHexString) {

	    String myBinary;
	    int vLongitudString;
	    String vCadena="0000000000000000";

	    if( pHexString.length() > 0 ){
	        vLongitudString = pHexString.length()*4;

	        System.out.println("Longitud del string: "+pHexString.length());

	        myBinary = new BigInteger(pHexString, 16).toString(2);

	        System.out.println("myBinary: "+myBinary);

	        // BigInteger drops leading zeros, so "0A00" gives 12 binary digits and 16 - 12 = 4
	        // zeros are prepended.
	        return vCadena.substring(0, vLongitudString-myBinary.length()) + myBinary;        

	    }
	    else
	    {
	        return "";
	    }
	}

	public boolean isBit8() {
		return bit8;
	}


	private void setBit8(boolean bit8) {
		this.bit8 = bit8;
	}


	public boolean isBit7() {
		return bit7;
	}


	private void setBit7(boolean bit7) {
		this.bit7 = bit7;
	}


	public boolean isBit6() {
		return bit6;
	}


	private void setBit6(boolean bit6) {
		this.bit6 = bit6;
	}


	public boolean isBit5() {
		return bit5;
	}


	private void setBit5(boolean bit5) {
		this.bit5 = bit5;
	}


	public boolean isBit4() {
		return bit4;
	}


	private void setBit4(boolean bit4) {
		this.bit4 = bit4;
	}


	public boolean isBit3() {
		return bit3;
	}


	private void setBit3(boolean bit3) {
		this.bit3 = bit3;
	}


	public boolean isBit2() {
		return bit2;
	}


	private void setBit2(boolean bit2) {
		this.bit2 = bit2;
	}


	public boolean isBit1() {
		return bit1;
	}


	private void setBit1(boolean bit1) {
		this.bit1 = bit1;
	}


}
