/*
 * Hides card numbers and Track II data by swapping each digit for a letter from a fixed table, and
 * reverses the swap. The encrypt methods write digit i and then a random run of i+2 characters.
 * The decrypt methods find the digits again by stepping over the same growing gaps.
 * decryptSensitiveData combines both decryptions into a PAN and a Track II string.
 */
package com.sf.cipher;

import com.sf.string.utils.RandomValues;

public class OwnMethod {
	
	public String[] decryptSensitiveData(String cardNumber, String trackII) {
		
		// A slot stays null when its input is null or empty.
		String[] data = new String[] { null, null };
		
		if( cardNumber != null & !"".equals(cardNumber) ) {
			data[0] = decryptCardNumber(cardNumber);
		}
		
		if( trackII != null & !"".equals(trackII) ) {
			// The Track II result is the decrypted PAN, an equals sign and the decrypted track;
			// with no card number it starts with the equals sign.
			data[1] = (data[0] != null ? data[0] : "") + "=" +
					decryptTrackII( trackII );
		}
		
		return data;
	}
	
	public String encryptCardNumber(String cardNumber) {
		
		StringBuilder encryptedPAN = new StringBuilder();
		
		// Digits land at positions 0, 3, 7, 12 and so on. Any non-digit makes the table method
		// throw.
		for( int i = 0; i < cardNumber.length(); i++ ) {
			encryptedPAN.append( getCharTranslatedPANForEncrypt( cardNumber.charAt(i) ) );
			encryptedPAN.append( RandomValues.getRandomString(i+2) );
		}
		
		return encryptedPAN.toString();
		
	}
	
	private char getCharTranslatedPANForEncrypt(char sourceChar) {
		
		if(sourceChar == '0') return 'R';
		if(sourceChar == '1') return 'G';
		if(sourceChar == '2') return 'B';
		if(sourceChar == '3') return 'H';
		if(sourceChar == '4') return 'X';
		if(sourceChar == '5') return '8';
		if(sourceChar == '6') return 'L';
		if(sourceChar == '7') return 'Z';
		if(sourceChar == '8') return 'K';
		if(sourceChar == '9') return 'I';
		throw new RuntimeException("[PAN] character "+sourceChar+" was not translated");
	}
	
	public String decryptCardNumber(String encryptedPAN) {
		
		StringBuilder decryptedPAN = new StringBuilder();
		// i starts at 2 so that index+i+1 repeats the encrypt gaps: 0+3=3, 3+4=7, 7+5=12. The
		// bound i<21 allows at most 19 digits.
		int i = 2,
			index = 0;
		
		try {
		while( i < 21 && index < encryptedPAN.length() ) {
		try {
			decryptedPAN.append( getCharTranslatedPANForDecrypt( encryptedPAN.charAt(index) ) );
			index += i + 1;
			i++;
		} catch(Exception exe) {
			System.out.println( exe.getMessage() );
			System.out.println( "Translated before error: "+decryptedPAN.length()+" chars" );
			throw new RuntimeException("i = "+(i-2)+", index = "+index);
		}
		
		}
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
		
		return decryptedPAN.toString();
	}
	
	private char getCharTranslatedPANForDecrypt(char sourceChar) {
		
		if(sourceChar == 'R') return '0';
		if(sourceChar == 'G') return '1';
		if(sourceChar == 'B') return '2';
		if(sourceChar == 'H') return '3';
		if(sourceChar == 'X') return '4';
		if(sourceChar == '8') return '5';
		if(sourceChar == 'L') return '6';
		if(sourceChar == 'Z') return '7';
		if(sourceChar == 'K') return '8';
		if(sourceChar == 'I') return '9';
		
		throw new RuntimeException("[PAN] character "+sourceChar+" was not translated");
	}
	
	public String encryptTrackII(String trackII) {
		
		StringBuilder encryptedTrack2 = new StringBuilder();
		
		for( int i = 0; i < trackII.length(); i++ ) {
			encryptedTrack2.append( getCharTranslatedTrackIIForEncrypt( trackII.charAt(i) ) );
			encryptedTrack2.append( RandomValues.getRandomString(i+2) );
		}
		
		// The plain length goes last as two digits, with a leading 0 below 10, so a 7-digit track
		// ends in 07.
		if( trackII.length() < 10 )
			encryptedTrack2.append( "0" );
		
		return encryptedTrack2.append( trackII.length() ).toString();
	}
	
	private char getCharTranslatedTrackIIForEncrypt(char sourceChar) {
		
		if(sourceChar == '0') return 'M';
		if(sourceChar == '1') return 'F';
		if(sourceChar == '2') return 'O';
		if(sourceChar == '3') return 'J';
		if(sourceChar == '4') return 'P';
		if(sourceChar == '5') return 'N';
		if(sourceChar == '6') return 'T';
		if(sourceChar == '7') return 'I';
		if(sourceChar == '8') return 'Y';
		if(sourceChar == '9') return 'Z';
		throw new RuntimeException("[TrackII] character '"+sourceChar+"' was not translated");
	}
	
	public String decryptTrackII(String encryptedTrackII) {
		String trackII = "";
		try {
			
			StringBuilder decryptedTrack2 = new StringBuilder();
			int i = 2, index = 0;
			// Adding 2 matches the starting i, so the loop reads exactly the stored count; for a
			// trailing 07, i runs from 2 to 8 and reads 7 digits.
			int validPositionsTill = Integer.parseInt( encryptedTrackII.substring( encryptedTrackII.length() - 2 ) ) + 2;
			
			while( i < validPositionsTill ) {
			try {
				decryptedTrack2.append( getCharTranslatedTrackIIForDecrypt(encryptedTrackII.charAt(index)));
				index += i + 1;
				i++;
			} catch(Exception exe) {
				System.out.println( exe.getMessage() );
				throw new RuntimeException("i = "+(i-2)+", index = "+index);
			}
		}
			
			trackII = decryptedTrack2.toString();
		} catch(Exception e) {
			System.out.println( e.getMessage() );
			throw new RuntimeException("TR Error");
		}
		
		return trackII;
	}
	
	private char getCharTranslatedTrackIIForDecrypt(char sourceChar) {
		
		if(sourceChar == 'M') return '0';
		if(sourceChar == 'F') return '1';
		if(sourceChar == 'O') return '2';
		if(sourceChar == 'J') return '3';
		if(sourceChar == 'P') return '4';
		if(sourceChar == 'N') return '5';
		if(sourceChar == 'T') return '6';
		if(sourceChar == 'I') return '7';
		if(sourceChar == 'Y') return '8';
		if(sourceChar == 'Z') return '9';
		throw new RuntimeException("[TrackII] character '"+sourceChar+"' was not translated");
	}
	
}
