/*
 * Models three groups of single-bit flags as separate booleans: a three-byte capabilities group
 * parsed from the hex constant sTerminalCapabilities, a five-byte TVR group and a two-byte TSI
 * group. Construction runs initAtt, which clears every flag and calls binaryTermCap to turn the
 * constant into 24 bits. A failed parse is kept only as the error code and description, which
 * callers read through getiError and getsError. Callers switch TVR and TSI bits on through the
 * public setters, then call getTVRResult or getTSIResult; each rebuilds the matching string copies
 * from the booleans and joins one UtilsHelper.getHexaFromBinary result per four bits. The
 * capabilities bits have private setters, so outside code can read them but only the constant
 * decides them.
 */
package com.sf.upos.reader.idtech.kernel;

/**
 * Within each group, bit b8 is the most significant bit of its byte and b1 the least, and byte B1
 * comes first. Both the parser and the result builders read or write bits in that order, b8 to b1
 * and then B1 to the last byte.
 */
public class TerminalCapabilities {

	/**
	 * Capabilities flags, one per bit of three bytes. Only initAtt (writing false) and
	 * binaryTermCap (writing true) change them, and both are private, so the flags are fixed once
	 * construction ends.
	 */
	private boolean TermCapB1b8;
	private boolean TermCapB1b7;
    private boolean TermCapB1b6;
    private boolean TermCapB1b5;
    private boolean TermCapB1b4;
    private boolean TermCapB1b3;
    private boolean TermCapB1b2;
    private boolean TermCapB1b1;
    private boolean TermCapB2b8;
    private boolean TermCapB2b7;
    private boolean TermCapB2b6;
    private boolean TermCapB2b5;
    private boolean TermCapB2b4;
    private boolean TermCapB2b3;
    private boolean TermCapB2b2;
    private boolean TermCapB2b1;
    private boolean TermCapB3b8;
    private boolean TermCapB3b7;
    private boolean TermCapB3b6;
    private boolean TermCapB3b5;
    private boolean TermCapB3b4;
    private boolean TermCapB3b3;
    private boolean TermCapB3b2;
    private boolean TermCapB3b1;
	
    /**
     * TVR flags for five bytes, changed only through the public setters. getTVRResult reads them
     * but does not clear them, so a flag set for one result stays set for the next call on the
     * same instance.
     */
    private boolean TVRB1b1;
    private boolean TVRB1b2;
    private boolean TVRB1b3;
    private boolean TVRB1b4;
    private boolean TVRB1b5;
    private boolean TVRB1b6;
    private boolean TVRB1b7;
    private boolean TVRB1b8;
    private boolean TVRB2b1;
    private boolean TVRB2b2;
    private boolean TVRB2b3;
    private boolean TVRB2b4;
    private boolean TVRB2b5;
    private boolean TVRB2b6;
    private boolean TVRB2b7;
    private boolean TVRB2b8;
    private boolean TVRB3b1;
    private boolean TVRB3b2;
    private boolean TVRB3b3;
    private boolean TVRB3b4;
    private boolean TVRB3b5;
    private boolean TVRB3b6;
    private boolean TVRB3b7;
    private boolean TVRB3b8;
    private boolean TVRB4b1;
    private boolean TVRB4b2;
    private boolean TVRB4b3;
    private boolean TVRB4b4;
    private boolean TVRB4b5;
    private boolean TVRB4b6;
    private boolean TVRB4b7;
    private boolean TVRB4b8;
    private boolean TVRB5b1;
    private boolean TVRB5b2;
    private boolean TVRB5b3;
    private boolean TVRB5b4;
    private boolean TVRB5b5;
    private boolean TVRB5b6;
    private boolean TVRB5b7;
    private boolean TVRB5b8;
    
    /**
     * The '1' or '0' copies of the TVR flags, used as the digits passed to getHexaFromBinary. The
     * setters never touch them, so they match the booleans only right after getTVRResult runs;
     * that method overwrites all forty before use.
     */
    private String sTVRB1b1;
    private String sTVRB1b2;
    private String sTVRB1b3;
    private String sTVRB1b4;
    private String sTVRB1b5;
    private String sTVRB1b6;
    private String sTVRB1b7;
    private String sTVRB1b8;
    private String sTVRB2b1;
    private String sTVRB2b2;
    private String sTVRB2b3;
    private String sTVRB2b4;
    private String sTVRB2b5;
    private String sTVRB2b6;
    private String sTVRB2b7;
    private String sTVRB2b8;
    private String sTVRB3b1;
    private String sTVRB3b2;
    private String sTVRB3b3;
    private String sTVRB3b4;
    private String sTVRB3b5;
    private String sTVRB3b6;
    private String sTVRB3b7;
    private String sTVRB3b8;
    private String sTVRB4b1;
    private String sTVRB4b2;
    private String sTVRB4b3;
    private String sTVRB4b4;
    private String sTVRB4b5;
    private String sTVRB4b6;
    private String sTVRB4b7;
    private String sTVRB4b8;
    private String sTVRB5b1;
    private String sTVRB5b2;
    private String sTVRB5b3;
    private String sTVRB5b4;
    private String sTVRB5b5;
    private String sTVRB5b6;
    private String sTVRB5b7;
    private String sTVRB5b8;

    /**
     * TSI flags for two bytes, handled like the TVR flags: false at construction, changed through
     * the public setters and read by getTSIResult.
     */
    private boolean TSIB1b1;
    private boolean TSIB1b2;
    private boolean TSIB1b3;
    private boolean TSIB1b4;
    private boolean TSIB1b5;
    private boolean TSIB1b6;
    private boolean TSIB1b7;
    private boolean TSIB1b8;
    private boolean TSIB2b1;
    private boolean TSIB2b2;
    private boolean TSIB2b3;
    private boolean TSIB2b4;
    private boolean TSIB2b5;
    private boolean TSIB2b6;
    private boolean TSIB2b7;
    private boolean TSIB2b8;
    
    /**
     * Digit copies of the TSI flags, rewritten from the booleans on every getTSIResult call before
     * any conversion.
     */
    private String sTSIB1b1;
    private String sTSIB1b2;
    private String sTSIB1b3;
    private String sTSIB1b4;
    private String sTSIB1b5;
    private String sTSIB1b6;
    private String sTSIB1b7;
    private String sTSIB1b8;
    private String sTSIB2b1;
    private String sTSIB2b2;
    private String sTSIB2b3;
    private String sTSIB2b4;
    private String sTSIB2b5;
    private String sTSIB2b6;
    private String sTSIB2b7;
    private String sTSIB2b8;

    /**
     * Set to 0 by initAtt, or to -20 when binaryTermCap does not get 24 binary digits; no other
     * value is written in this class.
     */
    private int errorCode;
    /**
     * Empty on success; otherwise it holds the Spanish message that is set together with errorCode
     * -20.
     */
    private String errorDescription;
    
    
    /** 
	 * Terminal Capabilities
	 */     
    public static final String sAddTerminalCapabilities = "600000A000";
	/**
	 * Hex form of the capabilities bytes, parsed on every construction. binaryTermCap accepts it
	 * only if its binary form is exactly 24 digits. If hexToBin gives four digits per hex digit,
	 * any length other than six hex digits makes every new instance report -20 with all
	 * capabilities flags false.
	 */
	public static final String sTerminalCapabilities = "602000";
	
	
    
    /**
     * Every instance starts from the same state: capabilities taken from sTerminalCapabilities,
     * all TVR and TSI flags false, and the error set only if that parse fails.
     */
    public TerminalCapabilities(){
    	initAtt();
    }
        
	/**
	 * Maps each binary digit to one capabilities flag by position: indexes 0-7 fill B1 from b8
	 * down to b1, 8-15 fill B2 and 16-23 fill B3. Only '1' digits cause a write, so the other bits
	 * keep the false that initAtt gave them. Example, assuming hexToBin writes four digits per hex
	 * digit: "602000" becomes 0110 0000 0010 0000 0000 0000. Indexes 1, 2 and 10 are '1', so only
	 * B1b7, B1b6 and B2b6 end up true.
	 */
	private void binaryTermCap() {
		String binVal = UtilsHelper.hexToBin(sTerminalCapabilities);
		// The length check guards the fixed substring indexes below. A shorter string would make
		// substring throw, and a longer one would be read only in part, so both cases set the
		// error and leave every capabilities flag false.
		if(binVal.length() != 24) {
			setErrorCode(-20);
			setErrorDescription("Error al recuperar el Terminal Capabilities");
		}else {
			if (binVal.substring(0,1).equals("1")) {setTermCapB1b8(true);}
			if (binVal.substring(1,2).equals("1")) {setTermCapB1b7(true);}
			if (binVal.substring(2,3).equals("1")) {setTermCapB1b6(true);}
			if (binVal.substring(3,4).equals("1")) {setTermCapB1b5(true);}
			if (binVal.substring(4,5).equals("1")) {setTermCapB1b4(true);}
			if (binVal.substring(5,6).equals("1")) {setTermCapB1b3(true);}
			if (binVal.substring(6,7).equals("1")) {setTermCapB1b2(true);}
			if (binVal.substring(7,8).equals("1")) {setTermCapB1b1(true);}
			
			// Second byte, indexes 8-15, again most significant bit first.
			if (binVal.substring(8,9).equals("1")) {setTermCapB2b8(true);}		
			if (binVal.substring(9,10).equals("1")) {setTermCapB2b7(true);}		
			if (binVal.substring(10,11).equals("1")) {setTermCapB2b6(true);}	
			if (binVal.substring(11,12).equals("1")) {setTermCapB2b5(true);}	
			if (binVal.substring(12,13).equals("1")) {setTermCapB2b4(true);}	
			if (binVal.substring(13,14).equals("1")) {setTermCapB2b3(true);}	
			if (binVal.substring(14,15).equals("1")) {setTermCapB2b2(true);}	
			if (binVal.substring(15,16).equals("1")) {setTermCapB2b1(true);}
			
			// Third byte, indexes 16-23; the final index 23 maps to B3b1.
			if (binVal.substring(16,17).equals("1")) {setTermCapB3b8(true);}
			if (binVal.substring(17,18).equals("1")) {setTermCapB3b7(true);}
			if (binVal.substring(18,19).equals("1")) {setTermCapB3b6(true);}
			if (binVal.substring(19,20).equals("1")) {setTermCapB3b5(true);}
			if (binVal.substring(20,21).equals("1")) {setTermCapB3b4(true);}
			if (binVal.substring(21,22).equals("1")) {setTermCapB3b3(true);}
			if (binVal.substring(22,23).equals("1")) {setTermCapB3b2(true);}
			if (binVal.substring(23,24).equals("1")) {setTermCapB3b1(true);}
		}
	}
    
    
    /**
     * Order matters here. The error fields and TermCap bits are reset before binaryTermCap runs,
     * because that call can set the error and only ever writes true bits. Resetting the error
     * afterwards would hide a failed parse, and clearing TermCap afterwards would wipe the parsed
     * capabilities. TVR and TSI booleans start false and their string copies start at "0"; the
     * result builders rewrite every copy from its boolean.
     */
    private void initAtt(){
    	setErrorCode(0);
    	setErrorDescription("");
    	//Inicializar Terminal Capabilities
    		//Byte 1
		setTermCapB1b8(false);
		setTermCapB1b7(false);
		setTermCapB1b6(false);
		setTermCapB1b5(false);
		setTermCapB1b4(false);
		setTermCapB1b3(false);
		setTermCapB1b2(false);
		setTermCapB1b1(false);
			//Byte 2
		setTermCapB2b8(false);
		setTermCapB2b7(false);
		setTermCapB2b6(false);
		setTermCapB2b5(false);
		setTermCapB2b4(false);
		setTermCapB2b3(false);
		setTermCapB2b2(false);
		setTermCapB2b1(false);
		    //Byte 3
		setTermCapB3b8(false);
		setTermCapB3b7(false);
		setTermCapB3b6(false);
		setTermCapB3b5(false);
		setTermCapB3b4(false);
		setTermCapB3b3(false);
		setTermCapB3b2(false);
		setTermCapB3b1(false);
		
			//Obtener Terminal Capabilities en binario.
		binaryTermCap();

    		//Inicializar TVR.
    		//Byte 1.
		setTVRB1b1(false);
		setTVRB1b2(false);
		setTVRB1b3(false);
		setTVRB1b4(false);
		setTVRB1b5(false);
		setTVRB1b6(false);
		setTVRB1b7(false);
		setTVRB1b8(false);
			//Byte 2.
		setTVRB2b1(false);
		setTVRB2b2(false);
		setTVRB2b3(false);
		setTVRB2b4(false);
		setTVRB2b5(false);
		setTVRB2b6(false);
		setTVRB2b7(false);
		setTVRB2b8(false);
			//Byte 3.
		setTVRB3b1(false);
		setTVRB3b2(false);
		setTVRB3b3(false);
		setTVRB3b4(false);
		setTVRB3b5(false);
		setTVRB3b6(false);
		setTVRB3b7(false);
		setTVRB3b8(false);
			//Byte 4.
		setTVRB4b1(false);
		setTVRB4b2(false);
		setTVRB4b3(false);
		setTVRB4b4(false);
		setTVRB4b5(false);
		setTVRB4b6(false);
		setTVRB4b7(false);
		setTVRB4b8(false);
			//Byte 5.
		setTVRB5b1(false);
		setTVRB5b2(false);
		setTVRB5b3(false);
		setTVRB5b4(false);
		setTVRB5b5(false);
		setTVRB5b6(false);
		setTVRB5b7(false);
		setTVRB5b8(false);
		
		//TVR
			//Byte 1
		sTVRB1b1 = "0";
		sTVRB1b2 = "0";
		sTVRB1b3 = "0";
		sTVRB1b4 = "0";
		sTVRB1b5 = "0";
		sTVRB1b6 = "0";
		sTVRB1b7 = "0";
		sTVRB1b8 = "0";
			//Byte 2		
		sTVRB2b1 = "0";
		sTVRB2b2 = "0";
		sTVRB2b3 = "0";
		sTVRB2b4 = "0";
		sTVRB2b5 = "0";
		sTVRB2b6 = "0";
		sTVRB2b7 = "0";
		sTVRB2b8 = "0";
			//Byte 3		
		sTVRB3b1 = "0";
		sTVRB3b2 = "0";
		sTVRB3b3 = "0";
		sTVRB3b4 = "0";
		sTVRB3b5 = "0";
		sTVRB3b6 = "0";
		sTVRB3b7 = "0";
		sTVRB3b8 = "0";
			//Byte 4		
		sTVRB4b1 = "0";
		sTVRB4b2 = "0";
		sTVRB4b3 = "0";
		sTVRB4b4 = "0";
		sTVRB4b5 = "0";
		sTVRB4b6 = "0";
		sTVRB4b7 = "0";
		sTVRB4b8 = "0";
			//Byte 5	
		sTVRB5b1 = "0";
		sTVRB5b2 = "0";
		sTVRB5b3 = "0";
		sTVRB5b4 = "0";
		sTVRB5b5 = "0";
		sTVRB5b6 = "0";
		sTVRB5b7 = "0";
		sTVRB5b8 = "0";
		
    		//Inicializar TSI
    		//Byte 1
		setTSIB1b1(false);
		setTSIB1b2(false);
		setTSIB1b3(false);
		setTSIB1b4(false);
		setTSIB1b5(false);
		setTSIB1b6(false);
		setTSIB1b7(false);
		setTSIB1b8(false);
			//Byte 2		
		setTSIB2b1(false);
		setTSIB2b2(false);
		setTSIB2b3(false);
		setTSIB2b4(false);
		setTSIB2b5(false);
		setTSIB2b6(false);
		setTSIB2b7(false);
		setTSIB2b8(false);
		
		//TSI
		//Byte 1
		sTSIB1b1 = "0"; 
		sTSIB1b2 = "0";
		sTSIB1b3 = "0";
		sTSIB1b4 = "0";
		sTSIB1b5 = "0";
		sTSIB1b6 = "0";
		sTSIB1b7 = "0";
		sTSIB1b8 = "0";
			//Byte 2
		sTSIB2b1 = "0";
		sTSIB2b2 = "0";
		sTSIB2b3 = "0";
		sTSIB2b4 = "0";
		sTSIB2b5 = "0";
		sTSIB2b6 = "0";
		sTSIB2b7 = "0";
		sTSIB2b8 = "0";
	}
    
    /**
     * Builds the two TSI bytes as hex text with one getHexaFromBinary call per nibble, starting
     * with the high nibble of B1. Example, if each call returns one hex digit: with only TSIB1b8
     * and TSIB1b6 true, the nibbles are 1010, 0000, 0000 and 0000, so the result is "A000". The
     * call also overwrites the sixteen string copies and prints the digits of each nibble to
     * standard output.
     */
    public String getTSIResult() {
    	
    	// Starts empty. The first nibble assigns and later nibbles append, so the result is the
    	// four conversion results joined in order.
    	String sTSI1 = "";
    	
    	 // Each string field is set to "1" or "0" from its flag before the group is
    	 // converted.
    	 sTSIB1b8 = TSIB1b8 ? "1" : "0";
    	 sTSIB1b7 = TSIB1b7 ? "1" : "0";
    	 sTSIB1b6 = TSIB1b6 ? "1" : "0";
    	 sTSIB1b5 = TSIB1b5 ? "1" : "0";
    	 // Writes the four digits to standard output before converting them; the result does not
    	 // depend on it.
    	 System.out.println("Mis valores son: " + sTSIB1b8+sTSIB1b7+sTSIB1b6+sTSIB1b5);
    	 sTSI1 = UtilsHelper.getHexaFromBinary(sTSIB1b8, sTSIB1b7, sTSIB1b6, sTSIB1b5);
    	 
    	 // Low nibble of byte 1, b4 down to b1, appended after the high nibble so the byte reads
    	 // in normal order.
    	 sTSIB1b4 = TSIB1b4 ? "1" : "0";
    	 sTSIB1b3 = TSIB1b3 ? "1" : "0";
    	 sTSIB1b2 = TSIB1b2 ? "1" : "0";
    	 sTSIB1b1 = TSIB1b1 ? "1" : "0";
    	 System.out.println("Mis valores son: " + sTSIB1b4+sTSIB1b3+sTSIB1b2+sTSIB1b1);
    	 sTSI1 += UtilsHelper.getHexaFromBinary(sTSIB1b4, sTSIB1b3, sTSIB1b2, sTSIB1b1);
    	 
    	 // Byte 2 is built after byte 1, so its digits follow the first byte's digits in the
    	 // result.
    	 sTSIB2b8 = TSIB2b8 ? "1" : "0";
    	 sTSIB2b7 = TSIB2b7 ? "1" : "0";
    	 sTSIB2b6 = TSIB2b6 ? "1" : "0";
    	 sTSIB2b5 = TSIB2b5 ? "1" : "0";
    	 System.out.println("Mis valores son: " + sTSIB2b8+sTSIB2b7+sTSIB2b6+sTSIB2b5);
    	 sTSI1 += UtilsHelper.getHexaFromBinary(sTSIB2b8, sTSIB2b7, sTSIB2b6, sTSIB2b5);
    	 
    	 sTSIB2b4 = TSIB2b4 ? "1" : "0";
    	 sTSIB2b3 = TSIB2b3 ? "1" : "0";
    	 sTSIB2b2 = TSIB2b2 ? "1" : "0";
    	 sTSIB2b1 = TSIB2b1 ? "1" : "0";
    	 System.out.println("Mis valores son: " + sTSIB2b4+sTSIB2b3+sTSIB2b2+sTSIB2b1);
    	 sTSI1 += UtilsHelper.getHexaFromBinary(sTSIB2b4, sTSIB2b3, sTSIB2b2, sTSIB2b1);
    	 
    	 // The result length and the error state are not checked here; the flags are converted
    	 // whatever getiError reports.
    	 return sTSI1;
    }
    
    /**
     * Uses the same nibble-by-nibble build as getTSIResult, but for five bytes: ten conversion
     * results, in order from the B1 high nibble to the B5 low nibble. Example, if each call
     * returns one hex digit: with only TVRB1b8 and TVRB5b1 true, the first nibble is 1000 and the
     * last is 0001, so the result is "8000000001". The forty string copies are overwritten on each
     * call, and only the finished string is printed.
     */
    public String getTVRResult() {
    	
    	String sTVR = "";
    			
    	 // Bits are passed highest first, the same order in which binaryTermCap reads the
    	 // capabilities digits.
    	 sTVRB1b8 = TVRB1b8 ? "1" : "0";
    	 sTVRB1b7 = TVRB1b7 ? "1" : "0";
    	 sTVRB1b6 = TVRB1b6 ? "1" : "0";
    	 sTVRB1b5 = TVRB1b5 ? "1" : "0";
    	 // The first conversion assigns instead of appending, which replaces the empty starting
    	 // value.
    	 sTVR = UtilsHelper.getHexaFromBinary(sTVRB1b8, sTVRB1b7, sTVRB1b6, sTVRB1b5);
    	 
    	 sTVRB1b4 = TVRB1b4 ? "1" : "0";
    	 sTVRB1b3 = TVRB1b3 ? "1" : "0";
    	 sTVRB1b2 = TVRB1b2 ? "1" : "0";
    	 sTVRB1b1 = TVRB1b1 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB1b4, sTVRB1b3, sTVRB1b2, sTVRB1b1);
    	 
    	 sTVRB2b8 = TVRB2b8 ? "1" : "0";
    	 sTVRB2b7 = TVRB2b7 ? "1" : "0";
    	 sTVRB2b6 = TVRB2b6 ? "1" : "0";
    	 sTVRB2b5 = TVRB2b5 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB2b8, sTVRB2b7, sTVRB2b6, sTVRB2b5);
    	 
    	 sTVRB2b4 = TVRB2b4 ? "1" : "0";
    	 sTVRB2b3 = TVRB2b3 ? "1" : "0";
    	 sTVRB2b2 = TVRB2b2 ? "1" : "0";
    	 sTVRB2b1 = TVRB2b1 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB2b4, sTVRB2b3, sTVRB2b2, sTVRB2b1);
    	 
    	 sTVRB3b8 = TVRB3b8 ? "1" : "0";
    	 sTVRB3b7 = TVRB3b7 ? "1" : "0";
    	 sTVRB3b6 = TVRB3b6 ? "1" : "0";
    	 sTVRB3b5 = TVRB3b5 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB3b8, sTVRB3b7, sTVRB3b6, sTVRB3b5);
    	 
    	 sTVRB3b4 = TVRB3b4 ? "1" : "0";
    	 sTVRB3b3 = TVRB3b3 ? "1" : "0";
    	 sTVRB3b2 = TVRB3b2 ? "1" : "0";
    	 sTVRB3b1 = TVRB3b1 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB3b4, sTVRB3b3, sTVRB3b2, sTVRB3b1);
    	 
    	 sTVRB4b8 = TVRB4b8 ? "1" : "0";
    	 sTVRB4b7 = TVRB4b7 ? "1" : "0";
    	 sTVRB4b6 = TVRB4b6 ? "1" : "0";
    	 sTVRB4b5 = TVRB4b5 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB4b8, sTVRB4b7, sTVRB4b6, sTVRB4b5);
    	 
    	 sTVRB4b4 = TVRB4b4 ? "1" : "0";
    	 sTVRB4b3 = TVRB4b3 ? "1" : "0";
    	 sTVRB4b2 = TVRB4b2 ? "1" : "0";
    	 sTVRB4b1 = TVRB4b1 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB4b4, sTVRB4b3, sTVRB4b2, sTVRB4b1);
    	 
    	 sTVRB5b8 = TVRB5b8 ? "1" : "0";
    	 sTVRB5b7 = TVRB5b7 ? "1" : "0";
    	 sTVRB5b6 = TVRB5b6 ? "1" : "0";
    	 sTVRB5b5 = TVRB5b5 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB5b8, sTVRB5b7, sTVRB5b6, sTVRB5b5);
    	 
    	 sTVRB5b4 = TVRB5b4 ? "1" : "0";
    	 sTVRB5b3 = TVRB5b3 ? "1" : "0";
    	 sTVRB5b2 = TVRB5b2 ? "1" : "0";
    	 sTVRB5b1 = TVRB5b1 ? "1" : "0";
    	 sTVR += UtilsHelper.getHexaFromBinary(sTVRB5b4, sTVRB5b3, sTVRB5b2, sTVRB5b1);
    	 
    	 System.out.println("Mis valores del TVR son: " + sTVR);
    	 
    	 // The flags are not reset after building, so a second call with no setter changes in
    	 // between returns the same string.
    	 return sTVR;
    }
    
    /**
     * Plain accessors for the TSI flags. Each setter changes only the boolean; the matching sTSI
     * copy catches up on the next getTSIResult call.
     */
    public boolean isTSIB1b1() {
		return TSIB1b1;
	}

	public void setTSIB1b1(boolean isTSIB1b1) {
		this.TSIB1b1 = isTSIB1b1;
	}

	public boolean isTSIB1b2() {
		return TSIB1b2;
	}

	public void setTSIB1b2(boolean isTSIB1b2) {
		this.TSIB1b2 = isTSIB1b2;
	}

	public boolean isTSIB1b3() {
		return TSIB1b3;
	}

	public void setTSIB1b3(boolean isTSIB1b3) {
		this.TSIB1b3 = isTSIB1b3;
	}

	public boolean isTSIB1b4() {
		return TSIB1b4;
	}

	public void setTSIB1b4(boolean isTSIB1b4) {
		this.TSIB1b4 = isTSIB1b4;
	}

	public boolean isTSIB1b5() {
		return TSIB1b5;
	}

	public void setTSIB1b5(boolean isTSIB1b5) {
		this.TSIB1b5 = isTSIB1b5;
	}

	public boolean isTSIB1b6() {
		return TSIB1b6;
	}

	public void setTSIB1b6(boolean isTSIB1b6) {
		this.TSIB1b6 = isTSIB1b6;
	}

	public boolean isTSIB1b7() {
		return TSIB1b7;
	}

	public void setTSIB1b7(boolean isTSIB1b7) {
		this.TSIB1b7 = isTSIB1b7;
	}

	public boolean isTSIB1b8() {
		return TSIB1b8;
	}

	public void setTSIB1b8(boolean isTSIB1b8) {
		this.TSIB1b8 = isTSIB1b8;
	}

	public boolean isTSIB2b1() {
		return TSIB2b1;
	}

	public void setTSIB2b1(boolean isTSIB2b1) {
		this.TSIB2b1 = isTSIB2b1;
	}

	public boolean isTSIB2b2() {
		return TSIB2b2;
	}

	public void setTSIB2b2(boolean isTSIB2b2) {
		this.TSIB2b2 = isTSIB2b2;
	}

	public boolean isTSIB2b3() {
		return TSIB2b3;
	}

	public void setTSIB2b3(boolean isTSIB2b3) {
		this.TSIB2b3 = isTSIB2b3;
	}

	public boolean isTSIB2b4() {
		return TSIB2b4;
	}

	public void setTSIB2b4(boolean isTSIB2b4) {
		this.TSIB2b4 = isTSIB2b4;
	}

	public boolean isTSIB2b5() {
		return TSIB2b5;
	}

	public void setTSIB2b5(boolean isTSIB2b5) {
		this.TSIB2b5 = isTSIB2b5;
	}

	public boolean isTSIB2b6() {
		return TSIB2b6;
	}

	public void setTSIB2b6(boolean isTSIB2b6) {
		this.TSIB2b6 = isTSIB2b6;
	}

	public boolean isTSIB2b7() {
		return TSIB2b7;
	}

	public void setTSIB2b7(boolean isTSIB2b7) {
		this.TSIB2b7 = isTSIB2b7;
	}

	public boolean isTSIB2b8() {
		return TSIB2b8;
	}

	public void setTSIB2b8(boolean isTSIB2b8) {
		this.TSIB2b8 = isTSIB2b8;
	}

	/**
	 * Plain accessors for the TVR flags. Setting one here does not change a string already
	 * returned by getTVRResult, only the next one.
	 */
	public boolean isTVRB1b1() {
		return TVRB1b1;
	}

	public void setTVRB1b1(boolean isTVRB1b1) {
		this.TVRB1b1 = isTVRB1b1;
	}

	public boolean isTVRB1b2() {
		return TVRB1b2;
	}

	public void setTVRB1b2(boolean isTVRB1b2) {
		this.TVRB1b2 = isTVRB1b2;
	}

	public boolean isTVRB1b3() {
		return TVRB1b3;
	}

	public void setTVRB1b3(boolean isTVRB1b3) {
		this.TVRB1b3 = isTVRB1b3;
	}

	public boolean isTVRB1b4() {
		return TVRB1b4;
	}

	public void setTVRB1b4(boolean isTVRB1b4) {
		this.TVRB1b4 = isTVRB1b4;
	}

	public boolean isTVRB1b5() {
		return TVRB1b5;
	}

	public void setTVRB1b5(boolean isTVRB1b5) {
		this.TVRB1b5 = isTVRB1b5;
	}

	public boolean isTVRB1b6() {
		return TVRB1b6;
	}

	public void setTVRB1b6(boolean isTVRB1b6) {
		this.TVRB1b6 = isTVRB1b6;
	}

	public boolean isTVRB1b7() {
		return TVRB1b7;
	}

	public void setTVRB1b7(boolean isTVRB1b7) {
		this.TVRB1b7 = isTVRB1b7;
	}

	public boolean isTVRB1b8() {
		return TVRB1b8;
	}

	public void setTVRB1b8(boolean isTVRB1b8) {
		this.TVRB1b8 = isTVRB1b8;
	}

	public boolean isTVRB2b1() {
		return TVRB2b1;
	}

	public void setTVRB2b1(boolean isTVRB2b1) {
		this.TVRB2b1 = isTVRB2b1;
	}

	public boolean isTVRB2b2() {
		return TVRB2b2;
	}

	public void setTVRB2b2(boolean isTVRB2b2) {
		this.TVRB2b2 = isTVRB2b2;
	}

	public boolean isTVRB2b3() {
		return TVRB2b3;
	}

	public void setTVRB2b3(boolean isTVRB2b3) {
		this.TVRB2b3 = isTVRB2b3;
	}

	public boolean isTVRB2b4() {
		return TVRB2b4;
	}

	public void setTVRB2b4(boolean isTVRB2b4) {
		this.TVRB2b4 = isTVRB2b4;
	}

	public boolean isTVRB2b5() {
		return TVRB2b5;
	}

	public void setTVRB2b5(boolean isTVRB2b5) {
		this.TVRB2b5 = isTVRB2b5;
	}

	public boolean isTVRB2b6() {
		return TVRB2b6;
	}

	public void setTVRB2b6(boolean isTVRB2b6) {
		this.TVRB2b6 = isTVRB2b6;
	}

	public boolean isTVRB2b7() {
		return TVRB2b7;
	}

	public void setTVRB2b7(boolean isTVRB2b7) {
		this.TVRB2b7 = isTVRB2b7;
	}

	public boolean isTVRB2b8() {
		return TVRB2b8;
	}

	public void setTVRB2b8(boolean isTVRB2b8) {
		this.TVRB2b8 = isTVRB2b8;
	}

	public boolean isTVRB3b1() {
		return TVRB3b1;
	}

	public void setTVRB3b1(boolean isTVRB3b1) {
		this.TVRB3b1 = isTVRB3b1;
	}

	public boolean isTVRB3b2() {
		return TVRB3b2;
	}

	public void setTVRB3b2(boolean isTVRB3b2) {
		this.TVRB3b2 = isTVRB3b2;
	}

	public boolean isTVRB3b3() {
		return TVRB3b3;
	}

	public void setTVRB3b3(boolean isTVRB3b3) {
		this.TVRB3b3 = isTVRB3b3;
	}

	public boolean isTVRB3b4() {
		return TVRB3b4;
	}

	public void setTVRB3b4(boolean isTVRB3b4) {
		this.TVRB3b4 = isTVRB3b4;
	}

	public boolean isTVRB3b5() {
		return TVRB3b5;
	}

	public void setTVRB3b5(boolean isTVRB3b5) {
		this.TVRB3b5 = isTVRB3b5;
	}

	public boolean isTVRB3b6() {
		return TVRB3b6;
	}

	public void setTVRB3b6(boolean isTVRB3b6) {
		this.TVRB3b6 = isTVRB3b6;
	}

	public boolean isTVRB3b7() {
		return TVRB3b7;
	}

	public void setTVRB3b7(boolean isTVRB3b7) {
		this.TVRB3b7 = isTVRB3b7;
	}

	public boolean isTVRB3b8() {
		return TVRB3b8;
	}

	public void setTVRB3b8(boolean isTVRB3b8) {
		this.TVRB3b8 = isTVRB3b8;
	}

	public boolean isTVRB4b1() {
		return TVRB4b1;
	}

	public void setTVRB4b1(boolean isTVRB4b1) {
		this.TVRB4b1 = isTVRB4b1;
	}

	public boolean isTVRB4b2() {
		return TVRB4b2;
	}

	public void setTVRB4b2(boolean isTVRB4b2) {
		this.TVRB4b2 = isTVRB4b2;
	}

	public boolean isTVRB4b3() {
		return TVRB4b3;
	}

	public void setTVRB4b3(boolean isTVRB4b3) {
		this.TVRB4b3 = isTVRB4b3;
	}

	public boolean isTVRB4b4() {
		return TVRB4b4;
	}

	public void setTVRB4b4(boolean isTVRB4b4) {
		this.TVRB4b4 = isTVRB4b4;
	}

	public boolean isTVRB4b5() {
		return TVRB4b5;
	}

	public void setTVRB4b5(boolean isTVRB4b5) {
		this.TVRB4b5 = isTVRB4b5;
	}

	public boolean isTVRB4b6() {
		return TVRB4b6;
	}

	public void setTVRB4b6(boolean isTVRB4b6) {
		this.TVRB4b6 = isTVRB4b6;
	}

	public boolean isTVRB4b7() {
		return TVRB4b7;
	}

	public void setTVRB4b7(boolean isTVRB4b7) {
		this.TVRB4b7 = isTVRB4b7;
	}

	public boolean isTVRB4b8() {
		return TVRB4b8;
	}

	public void setTVRB4b8(boolean isTVRB4b8) {
		this.TVRB4b8 = isTVRB4b8;
	}

	public boolean isTVRB5b1() {
		return TVRB5b1;
	}

	public void setTVRB5b1(boolean isTVRB5b1) {
		this.TVRB5b1 = isTVRB5b1;
	}

	public boolean isTVRB5b2() {
		return TVRB5b2;
	}

	public void setTVRB5b2(boolean isTVRB5b2) {
		this.TVRB5b2 = isTVRB5b2;
	}

	public boolean isTVRB5b3() {
		return TVRB5b3;
	}

	public void setTVRB5b3(boolean isTVRB5b3) {
		this.TVRB5b3 = isTVRB5b3;
	}

	public boolean isTVRB5b4() {
		return TVRB5b4;
	}

	public void setTVRB5b4(boolean isTVRB5b4) {
		this.TVRB5b4 = isTVRB5b4;
	}

	public boolean isTVRB5b5() {
		return TVRB5b5;
	}

	public void setTVRB5b5(boolean isTVRB5b5) {
		this.TVRB5b5 = isTVRB5b5;
	}

	public boolean isTVRB5b6() {
		return TVRB5b6;
	}

	public void setTVRB5b6(boolean isTVRB5b6) {
		this.TVRB5b6 = isTVRB5b6;
	}

	public boolean isTVRB5b7() {
		return TVRB5b7;
	}

	public void setTVRB5b7(boolean isTVRB5b7) {
		this.TVRB5b7 = isTVRB5b7;
	}

	public boolean isTVRB5b8() {
		return TVRB5b8;
	}

	public void setTVRB5b8(boolean isTVRB5b8) {
		this.TVRB5b8 = isTVRB5b8;
	}




	/**
	 * Returns errorCode: 0 after a good parse of sTerminalCapabilities, -20 after a bad one. It is
	 * fixed at construction, because only initAtt and binaryTermCap call setErrorCode.
	 */
	public int getiError() {
		return errorCode;
	}

	/**
	 * Private, so error state can come only from initAtt and binaryTermCap.
	 */
	private void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Returns errorDescription, which is empty whenever getiError returns 0.
	 */
	public String getsError() {
		return errorDescription;
	}

	private void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * Read-only view of the parsed capabilities. Each getter returns the bit binaryTermCap set
	 * from sTerminalCapabilities, or false if the parse failed.
	 */
	public boolean isTermCapB1b1() {
		return TermCapB1b1;
	}

	/**
	 * The capabilities setters are private: initAtt uses them to clear and binaryTermCap to set.
	 * Wider access would let callers change bits that otherwise follow only the constant.
	 */
	private void setTermCapB1b1(boolean isTermCapB1b1) {
		this.TermCapB1b1 = isTermCapB1b1;
	}

	public boolean isTermCapB1b2() {
		return TermCapB1b2;
	}

	private void setTermCapB1b2(boolean isTermCapB1b2) {
		this.TermCapB1b2 = isTermCapB1b2;
	}

	public boolean isTermCapB1b3() {
		return TermCapB1b3;
	}

	private void setTermCapB1b3(boolean isTermCapB1b3) {
		this.TermCapB1b3 = isTermCapB1b3;
	}

	public boolean isTermCapB1b4() {
		return TermCapB1b4;
	}

	private void setTermCapB1b4(boolean isTermCapB1b4) {
		this.TermCapB1b4 = isTermCapB1b4;
	}

	public boolean isTermCapB1b5() {
		return TermCapB1b5;
	}

	private void setTermCapB1b5(boolean isTermCapB1b5) {
		this.TermCapB1b5 = isTermCapB1b5;
	}

	public boolean isTermCapB1b6() {
		return TermCapB1b6;
	}

	private void setTermCapB1b6(boolean isTermCapB1b6) {
		this.TermCapB1b6 = isTermCapB1b6;
	}

	public boolean isTermCapB1b7() {
		return TermCapB1b7;
	}

	private void setTermCapB1b7(boolean isTermCapB1b7) {
		this.TermCapB1b7 = isTermCapB1b7;
	}

	public boolean isTermCapB1b8() {
		return TermCapB1b8;
	}

	private void setTermCapB1b8(boolean isTermCapB1b8) {
		this.TermCapB1b8 = isTermCapB1b8;
	}

	/**
	 * B2 accessors, for bit positions 8-15 of the parsed binary string, with B2b8 at index 8.
	 */
	public boolean isTermCapB2b1() {
		return TermCapB2b1;
	}

	private void setTermCapB2b1(boolean isTermCapB2b1) {
		this.TermCapB2b1 = isTermCapB2b1;
	}

	public boolean isTermCapB2b2() {
		return TermCapB2b2;
	}

	private void setTermCapB2b2(boolean isTermCapB2b2) {
		this.TermCapB2b2 = isTermCapB2b2;
	}

	public boolean isTermCapB2b3() {
		return TermCapB2b3;
	}

	private void setTermCapB2b3(boolean isTermCapB2b3) {
		this.TermCapB2b3 = isTermCapB2b3;
	}

	public boolean isTermCapB2b4() {
		return TermCapB2b4;
	}

	private void setTermCapB2b4(boolean isTermCapB2b4) {
		this.TermCapB2b4 = isTermCapB2b4;
	}

	public boolean isTermCapB2b5() {
		return TermCapB2b5;
	}

	private void setTermCapB2b5(boolean isTermCapB2b5) {
		this.TermCapB2b5 = isTermCapB2b5;
	}

	public boolean isTermCapB2b6() {
		return TermCapB2b6;
	}

	private void setTermCapB2b6(boolean isTermCapB2b6) {
		this.TermCapB2b6 = isTermCapB2b6;
	}

	public boolean isTermCapB2b7() {
		return TermCapB2b7;
	}

	private void setTermCapB2b7(boolean isTermCapB2b7) {
		this.TermCapB2b7 = isTermCapB2b7;
	}

	public boolean isTermCapB2b8() {
		return TermCapB2b8;
	}

	private void setTermCapB2b8(boolean isTermCapB2b8) {
		this.TermCapB2b8 = isTermCapB2b8;
	}

	/**
	 * B3 accessors, for positions 16-23, with B3b1 at the final index 23.
	 */
	public boolean isTermCapB3b1() {
		return TermCapB3b1;
	}

	private void setTermCapB3b1(boolean isTermCapB3b1) {
		this.TermCapB3b1 = isTermCapB3b1;
	}

	public boolean isTermCapB3b2() {
		return TermCapB3b2;
	}

	private void setTermCapB3b2(boolean isTermCapB3b2) {
		this.TermCapB3b2 = isTermCapB3b2;
	}

	public boolean isTermCapB3b3() {
		return TermCapB3b3;
	}

	private void setTermCapB3b3(boolean isTermCapB3b3) {
		this.TermCapB3b3 = isTermCapB3b3;
	}

	public boolean isTermCapB3b4() {
		return TermCapB3b4;
	}

	private void setTermCapB3b4(boolean isTermCapB3b4) {
		this.TermCapB3b4 = isTermCapB3b4;
	}

	public boolean isTermCapB3b5() {
		return TermCapB3b5;
	}

	private void setTermCapB3b5(boolean isTermCapB3b5) {
		this.TermCapB3b5 = isTermCapB3b5;
	}

	public boolean isTermCapB3b6() {
		return TermCapB3b6;
	}

	private void setTermCapB3b6(boolean isTermCapB3b6) {
		this.TermCapB3b6 = isTermCapB3b6;
	}

	public boolean isTermCapB3b7() {
		return TermCapB3b7;
	}

	private void setTermCapB3b7(boolean isTermCapB3b7) {
		this.TermCapB3b7 = isTermCapB3b7;
	}

	public boolean isTermCapB3b8() {
		return TermCapB3b8;
	}

	/**
	 * binaryTermCap calls this setter for index 16, the first digit of the third byte.
	 */
	private void setTermCapB3b8(boolean isTermCapB3b8) {
		this.TermCapB3b8 = isTermCapB3b8;
	}
    
    
}
