/*
 * Turns a magnetic-stripe swipe from the audio reader into TransactionData for the host callback.
 * process fetches the reader buffer, drops its first byte and passes the rest to processDataAES,
 * which decrypts it with AES-CBC under a fixed key, collects tagged track strings and checks a
 * CRC. getTransactionData then slices PAN, name, expiry, service code and track II out of those
 * strings. The callback fires inside that chain, before process returns its result. IOException,
 * IllegalStateException and IllegalArgumentException raised along the way become response codes or
 * descriptions in process.
 */
package com.sf.upos.reader.infinite;

import android.util.Log;

import com.datecs.audioreader.AudioReader;
import com.datecs.audioreaderemv.util.HexUtil;
import com.sf.connectors.ISwitchConnector;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.utils.CryptoUtil;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.io.IOException;
import java.util.Arrays;

class CardTypeProcessorMagnetic extends CardTypeProcessor {
	
	/**
	 * Field separator in track I; the first two occurrences bound the card holder name.
	 */
	private static final String CIRCUM = "^";
	/**
	 * Start marker of track II; the PAN and track II slices begin after it.
	 */
	private static final String SEMI_COLON = ";";
	/**
	 * End marker of track II; the stored track II slice stops just before it.
	 */
	private static final String QUESTION_MARK = "?";
	/**
	 * Leading service-code digits that validServiceCode rejects.
	 */
	private static final String SC_6 = "6";
	private static final String SC_2 = "2";
	/**
	 * Prefix of track I; the PAN starts two characters after where it begins.
	 */
	private static final String PCT_B = "%B";
	private static final String INVALID_CARD = "Tarjeta EMV, debe ser insertada en el lector";
	private static final String READING_ERROR = "No fue posible leer la tarjeta";
	private static final String FAILED_TO_DECRYPT = "Failed to decrypt";
	private static final String TAG = CardTypeProcessorMagnetic.class.getSimpleName();
	private static final int KSN_KEY_SIZE = 10;
	private static final int DUKPT_KEY_SIZE = 16;
	private String token;

	public String getToken() {
		return token;
	}

	/**
	 * Response code 0 and entry mode 1 are set only when processDataAES returns normally, and by
	 * then the callback has already received the card data. A service code starting with 2 or 6
	 * gives -6, a malformed track layout gives -7, and a null or empty read sets only the
	 * description, not the code. The RuntimeException thrown on a CRC mismatch is not caught here
	 * and reaches the caller.
	 */
	@Override
	public TransactionDataResult process(ISwitchConnector swConn, final AudioReader reader, final TransactionDataRequest tdr, final HALReaderCallback cb) {
		
		if(buildConfigDebug)Log.d(TAG, "== process() ==");
		
		TransactionDataResult tdResult = new TransactionDataResult();
		
		InfiniteReaderImpl.getCurrent().updateDialog("Leyendo datos de tarjeta..");
		
		try {
			byte[] dataKey = getDataKey();
			byte[] data = getData(reader);
			
			processDataAES(cb, dataKey, data, tdr);
			tdResult.setResponseCode(0);
			tdResult.setPosEntryMode(1);
		} catch (IOException e) {
			Log.e(TAG, ""+e.getMessage());
			tdResult.setResponseCodeDescription(READING_ERROR);
		} catch (IllegalStateException e){
			Log.e(TAG, ""+e.getMessage());
			tdResult.setResponseCode(-6);
			tdResult.setResponseCodeDescription(e.getMessage());
		} catch (IllegalArgumentException e){
			Log.e(TAG, ""+e.getMessage());
			tdResult.setResponseCode(-7);
			tdResult.setResponseCodeDescription(e.getMessage());
		}
		
		return tdResult;
	}
	
	private byte[] getDataKey(){
		
		if(buildConfigDebug)Log.d(TAG, "== getDataKey()() ==");
		
		// Parses the same fixed hex string on every call, with a space as the byte separator, so
		// each swipe is decrypted under one key.
		return HexUtil.hexStringToByteArray("<DATA_KEY_HEX>", ' ');
	}
	
	private byte[] getData(AudioReader reader) throws IOException{
		
		if(buildConfigDebug)Log.d(TAG, "== getData() ==");
		
		// The first byte of the reader buffer is not passed on for decryption: a 33-byte buffer
		// yields 32 bytes. A null or empty buffer counts as a read failure.
		final byte[] buffer = reader.getCardData();
		if (buffer == null || buffer.length < 1)
			throw new IOException(READING_ERROR);
		final int dataLen = buffer.length - 1;
		final byte[] data = new byte[dataLen];
		System.arraycopy(buffer, 1, data, 0, data.length);

		return data;
	}
	
	private static void checkRange(int length, int offset, int count) {
		if (offset < 0 || count < 0 || offset > length - count)
			throw new IllegalArgumentException(READING_ERROR);
	}
	
	/**
	 * Bounds-checked substring used for every track slice: a missing marker (index -1) or reversed
	 * bounds throws IllegalArgumentException, which process reports as -7, rather than
	 * StringIndexOutOfBoundsException. For example part("=2512", 1, 5) gives "2512".
	 */
	private static String part(String s, int begin, int end) {
		if (s == null || begin < 0 || end < begin || end > s.length())
			throw new IllegalArgumentException(READING_ERROR);
		return s.substring(begin, end);
	}
	
	private void processData(final HALReaderCallback cb, byte[] dataKey, byte[] data, final TransactionDataRequest tdr){
		
		if(buildConfigDebug)Log.d(TAG, "== processData() ==");
		
		// Byte 2 - Byte length of Track 1 message (ASCII encoded track 1 or all 0's if track 1 not encoded by reader)
		// Byte 3 - Byte length of Track 2 message (ASCII encoded track 2 or all 0's if track 2 not encoded by reader)
		// Byte 4 - Byte length of Track 3 message (ASCII encoded track 3 or all 0's if track 3 not encoded by reader)
		checkRange(data.length, 0, 5);
		int trackI_StartIndex = 2;
		int trackI_EndIndex = data[trackI_StartIndex] & 0xFF;
		int trackII_StartIndex = 3;
		int trackII_EndIndex = data[trackII_StartIndex] & 0xFF;
		int trackIII_StartIndex = 4;
		int trackIII_EndIndex = data[trackIII_StartIndex] & 0xFF;

		int encryptedStartIndex = 5;//preconfigurado a 5 ya que es el byte siguiente al #3 de tracks
		int encryptedEndIndex = encryptedStartIndex;
		
		//Calculo del fin de datos encriptados
		if (trackI_EndIndex > 0) 
			encryptedEndIndex += trackI_EndIndex;
		if (trackII_EndIndex > 0) 
			encryptedEndIndex += trackII_EndIndex;
		if (trackIII_EndIndex > 0) 
			encryptedEndIndex += trackIII_EndIndex;
		
		int encryptedLength = 0;
		//Validación en caso de haber solo datos en el tracksIII, pues este aún no necesita encriptarse
		if( (trackI_EndIndex + trackII_EndIndex) > 0 ){
			// Encrypted data is padded to the next 8 byte boundary. So for 30 bytes of data the actual size is 32 bytes. 2 garbage bytes are added in this case.
			encryptedLength = 7 +  (trackI_EndIndex + trackII_EndIndex);
			// Round down to nearest multiple of 8 bytes for Encrypted data length
			encryptedLength = (encryptedLength & 0xFFFFFFF8);
			checkRange(data.length, encryptedEndIndex, encryptedLength);
			byte[] encryptedBuffer = new byte[encryptedLength];
			System.arraycopy(data, encryptedEndIndex, encryptedBuffer, 0, encryptedBuffer.length);
	
			int trackIHashLength = 20;
			int trackIIHashLength = 20;

			// SHA-1 Hash of Track I is 20 bytes long.
			// SHA-1 Hash of Track II is 20 bytes long.
			
			// Non-Enc data section = trackI hash + trackII hash + Key serial number
			int trackIHashIndex = encryptedEndIndex + encryptedLength;
			byte[] trackIHash = null;
			
			if (trackI_EndIndex > 0) {
				trackIHash = new byte[trackIHashLength];
				checkRange(data.length, trackIHashIndex, trackIHash.length);
				System.arraycopy(data, trackIHashIndex, trackIHash, 0, trackIHash.length);
			}
			
			int trackIIHashIndex = trackIHashIndex + trackIHashLength;
	
			byte[] trackIIHash = null;
			if (trackII_EndIndex > 0) {
				trackIIHash = new byte[trackIIHashLength];
				checkRange(data.length, trackIIHashIndex, trackIIHash.length);
				System.arraycopy(data, trackIIHashIndex, trackIIHash, 0, trackIIHash.length);
			}
	
			//KSN
			int ksnIndex = trackIIHashIndex + trackIIHashLength;
			byte[] encKey = new byte[DUKPT_KEY_SIZE];
			System.arraycopy(dataKey, 0, encKey, 0, encKey.length);
			byte[] initialKSN = new byte[KSN_KEY_SIZE];
			checkRange(data.length, ksnIndex, initialKSN.length);
			System.arraycopy(data, ksnIndex, initialKSN, 0, initialKSN.length);
			int ksn = initialKSN.length;
			
			byte[] dataKeyDukpt = CryptoUtil.calculateDataKey(initialKSN, encKey);
	
			byte[] decryptedData = CryptoUtil.decryptAESCBC(dataKeyDukpt, encryptedBuffer);
	
			if (decryptedData == null)
				throw new RuntimeException(FAILED_TO_DECRYPT);
			checkRange(decryptedData.length, 0, trackI_EndIndex + trackII_EndIndex);
	
			//Vefificando el HASH1
			if(trackIHash != null){
				byte[] trackIDigest = CryptoUtil.calculateSHA1(decryptedData, 0, trackI_EndIndex);
				if (!Arrays.equals(trackIHash, trackIDigest))
					throw new RuntimeException(FAILED_TO_DECRYPT);
			}
			
			//Vefificando el HASH2
			if(trackIIHash != null){
				byte[] trackIIDigest = CryptoUtil.calculateSHA1(decryptedData, trackI_EndIndex, trackII_EndIndex);
				if (!Arrays.equals(trackIIHash, trackIIDigest))
					throw new RuntimeException(FAILED_TO_DECRYPT);
			}
			
			String trackI = new String(decryptedData, 0, trackI_EndIndex);
			trackI = trackI.replace(" ", "");
	    	String trackII = new String(decryptedData, trackI_EndIndex, trackII_EndIndex);
	    	
	    	//validación para un track II con = al final
	    	int index = trackII.lastIndexOf("=");
	    	if(index > 18){
	    		StringBuilder cuenta = new StringBuilder(trackII);
	    		cuenta.replace(index, index+1, "");
	    		trackII = cuenta.toString();
	    	}
	    	
	    	//Token
	    	this.token = trackII + "||" + trackI;
	    	
	    	if(buildConfigDebug)Log.d(TAG, "trackI.lenght : " + trackI.length());
			if(buildConfigDebug)Log.d(TAG, "trackII.lenght : " + trackII.length());
			
			//Indicando lectura exitosa,
			InfiniteReaderImpl.getCurrent().updateDialog("Datos leidos correctamente..");
		    	
	    	if(cb != null){
	    		cb.onSwipedCard(getTransactionData(trackI, trackII, tdr));
	    	}
		}
	}

	/**
	 * Decrypts the whole payload in one call. The plaintext is read as 20 leading bytes that are
	 * skipped, then tagged track text, a 0x00 terminator and a 16-bit CRC in the two bytes after
	 * it.
	 */
	private void processDataAES(final HALReaderCallback cb, byte[] dataKey, byte[] data,
				final TransactionDataRequest tdr) {
		
		if(buildConfigDebug)Log.d(TAG, "== processDataAES() ==");

		byte[] decryptedData = CryptoUtil.decryptAESCBC(dataKey, data);

		final String SERIAL = "Serial: ";
		final String RANDOM = "Random: ";

		new StringBuffer().append(RANDOM + HexUtil.byteArrayToHexString(decryptedData, 0, 4) + "\n").append(SERIAL + HexUtil.byteArrayToHexString(decryptedData, 4, 16) + "\n");
		
		String[] msg = new String[3];
		int idx = 20; // Skip serial 
		// tag stays -1 until a track tag is seen, so bytes before the first tag are dropped.
		int tag = -1;
		int ch;
		
		// Tags 0xF1..0xF3 start tracks I..III; a 0x00 byte ends the data
		for (; idx < decryptedData.length && decryptedData[idx] != 0x00; ++idx) {
			ch = decryptedData[idx] & 0xFF;
			// A repeated tag resets that track to empty, so only text after its last tag survives;
			// tracks whose tag never appears stay null.
			switch (ch) {
				case 0xF1:
					msg[0] = "";
					tag = 0;
					break;
				case 0xF2:
					msg[1] = "";
					tag = 1;
					break;
				case 0xF3:
					msg[2] = "";
					tag = 2;
					break;
				default:
					if (tag != -1) {
						// Each byte becomes one char, so track text is read as 8-bit characters.
						msg[tag] += (char) ch;
					}
					break;
			}
		}
		
		// The loop must have stopped on a 0x00 with at least two bytes after it; running off the
		// end of the array or a shorter tail goes straight to the failure below.
		if ((idx < decryptedData.length - 2) && (decryptedData[idx] == 0)) {
			// The CRC is big-endian in the two bytes after the terminator and covers bytes 0
			// through the terminator inclusive: with the terminator at index 50 followed by 0x12,
			// 0x34, crc is 0x1234 and crcccit runs over 51 bytes.
			int crc = ((decryptedData[idx + 1] & 0xFF) << 8) + (decryptedData[idx + 2] & 0xFF);
			int crc2 = AudioReader.crcccit(decryptedData, 0, idx + 1);
			if (crc2 == crc) {
				String trackI = "";
				String trackII = "";
				
				if (msg.length == 3) {
					if (msg[0] != null) {
						trackI = msg[0];
					}
					trackII = msg[1];
				}
				
				//Indicando lectura exitosa,
				InfiniteReaderImpl.getCurrent().updateDialog("Datos leidos correctamente..");
			    // Without a callback the parsed data is discarded, yet process still reports
			    // success.
			    if(cb != null){
			    	cb.onSwipedCard(this.getTransactionData(trackI, trackII, tdr));
			    }
			    return;
			}
		}
		
		// Reached on a missing terminator, a short tail or a CRC mismatch; process does not catch
		// this RuntimeException.
		throw new RuntimeException(FAILED_TO_DECRYPT);
	}
	
	/**
	 * Copies amounts, user, location, references and extra fields from the request, fixes currency
	 * code and entry mode, then fills the card fields from the tracks. Every slice goes through
	 * part, so any absent marker ends in IllegalArgumentException.
	 */
	private TransactionData getTransactionData(final String trackI, final String trackII,
			final TransactionDataRequest tdr) {
		
		if(buildConfigDebug)Log.d(TAG, "== getTransactionData() ==");
		
		if (trackI == null || trackII == null)
			throw new IllegalArgumentException(READING_ERROR);
		
		int iCircum = trackI.indexOf(CIRCUM);
		// For "%B4111^DOE/J^2512" iCircum is 6 and the next '^' lies 5 characters into the rest,
		// so eCircum is 11, one before the second '^'. With no '^' at all iCircum and eCircum are
		// both -1.
		int eCircum = (iCircum > 0 ? trackI.substring(iCircum + 1).indexOf(CIRCUM) : 0) + iCircum;
		
		if(buildConfigDebug)Log.d(TAG, "--> firstCircum : " + iCircum);
		if(buildConfigDebug)Log.d(TAG, "--> secondCircum : "+eCircum);
		
		TransactionData tData = new TransactionData();
		tData.setAmount(tdr.getAmount());
		tData.setFeeAmount(tdr.getFeeAmount());
		tData.setUser(tdr.getUser());
		tData.setLatitud(tdr.getLatitud());
		tData.setLongitud(tdr.getLongitud());
		tData.setTransactionID(tdr.getTransactionID());
		tData.setTransactionCurrencyCode("0484");
		tData.setPosEntryMode(1);

		tData.setReference1(tdr.getReference1());
		tData.setReference2(tdr.getReference2());
		tData.setMesa(tdr.getMesa());
		tData.setMesero(tdr.getMesero());
		tData.setTurno(tdr.getTurno());
		
		tData.setField1(tdr.getField1());
		tData.setField2(tdr.getField2());
		tData.setField3(tdr.getField3());
		
		
		if(trackI.length() > 10){
			//Se ubica donde empieza el PAN
			int initIndex = trackI.indexOf(PCT_B) + 2; //pues A partir de %B se encuentra el PAN
			// In the example above the PAN is part(2, 6) = "4111" and the name is part(7, 12) =
			// "DOE/J"; a missing second '^' makes eCircum one less than iCircum and part throws.
			tData.setRawPAN(part(trackI, initIndex, iCircum));
			tData.setCardHolderName(part(trackI, iCircum + 1, eCircum + 1));
		}else{
			
			// For ";4111=2512" the ';' sits at index 0, which the > 0 test skips, so begin is
			// still 1 and the PAN is "4111"; a ';' later in the string moves begin to just after
			// it.
			tData.setRawPAN(part(trackII, trackII.indexOf(SEMI_COLON) > 0 ? trackII.indexOf(SEMI_COLON) + 1 : 1, trackII.indexOf("=")));
			tData.setCardHolderName("");
		}
		
		// Expiry is the four characters right after the first '=', e.g. "2512" from
		// "4111=2512201"; with no '=' the index becomes 0 and the first four characters are taken.
		int indexEExpirationDate = trackII.indexOf("=") + 1;
		String expDate = part(trackII, indexEExpirationDate, indexEExpirationDate + 4);
		System.out.println("Valor del cc: "+tData.getTransactionCurrencyCode());
		if(buildConfigDebug)Log.d(TAG, "--> expDate.lenght : " + (expDate != null ? expDate.length() : 0));
		
		tData.setExpirationDate(expDate);
		// Runs after expiry is stored but before track II is sliced, so a rejected card aborts
		// with -6 and no TransactionData reaches the callback.
		validServiceCode(trackII, indexEExpirationDate);
		
		// With no ';' the index is 0 and the slice starts at the beginning; a missing '?' makes
		// part throw.
		int iTII = trackII.indexOf(SEMI_COLON) +1;
		tData.setTrackII(part(trackII, iTII, trackII.indexOf(QUESTION_MARK)));
		
		
		//Guardando Tracks I por cualquier cosa
		tData.setField3(trackI);
		
		if(buildConfigDebug)Log.d(TAG, "--> (2) trackII.lenght : " + tData.getTrackIIEx().length());
		
		return tData;
	}

	/**
	 * The service code is the three characters after the four-character expiry, e.g. "201" from
	 * "=2512201"; a leading 2 or 6 throws IllegalStateException, which process maps to -6.
	 */
	private void validServiceCode(final String trackII, int indexEExpirationDate) {
		
		if(buildConfigDebug)Log.d(TAG, "== validServiceCode() ==");
		
		//verificando si es tarjeta EMV por el código de servicio del TrackII
		String serviceCode = part(trackII, indexEExpirationDate + 4, indexEExpirationDate + 7);
		if(buildConfigDebug)Log.d(TAG, "serviceCode --> : " + serviceCode);
		
		if(serviceCode.startsWith(SC_2) || serviceCode.startsWith(SC_6)){
			throw new IllegalStateException(INVALID_CARD);
		}
	}
}
