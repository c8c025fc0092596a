package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

/**
 * Evaluates a CVM list rule by rule. It writes the outcome into termCap's TVR/TSI flags and into a
 * CVM Results string. Every call overwrites the instance state.
 */
public class CVMListHelper {
	private static final String TAG="CVMListHelper";
	boolean bFinalizaTransaccion=false;
	String sFirstbites="",sFinalbites="";
	String sMyBite1="",sMyBite2="",sAmountX="",sAmountY="";
	private String sCVMResults="",sLastCVM="";
	private String sTransCurrCode="",sAppCurrCode="";
	private String sTransAmount="";
	private TerminalCapabilities termCap;
	private int iError;
	private String sError;
	boolean bCVMConditionSatisfied ,bByte1bit8, bByte1bit7, bByte1bit6, bByte1bit5, bByte1bit4, bByte1bit3,bByte1bit2, bByte1bit1 ;
	String sByte1bit8,sByte1bit7,sByte1bit6,sByte1bit5,sByte1bit4,sByte1bit3,sByte1bit2,sByte1bit1;
	
	boolean bRFU, bFailedisCVMUnsuccessful, bApplyisCVMUnsuccessful, bFailCVMProcessing, bPlaintextPINVerifbyICC, 
	bEncipheredPINVerifOnline, bPlainPINVerifbyICC_Signature, bEncPINVerifICC, bEncPINVerifbyICC_Signature, 
	bValuesReservedforFuture, bSignature,bNoCVMRequired, bValuesReservedforIndividual, 
	bValuesReservedforIssuer, bValuesNotAvailable,bCVMCodeSatisfied;


	private String[] arrorderTags;
	public CVMListHelper(TerminalCapabilities termCap){
		this.termCap=termCap;
		initValues();
	}
	/**
	 * This runs at construction and before every rule. sFirstbites, sFinalbites, the amounts and
	 * bFinalizaTransaccion are not touched here; their own code overwrites them.
	 */
	private void initValues(){
		setiError(0);
	    setsError("");
	    sMyBite1="";sMyBite2="";
	    setsLastCVM("0000");
	    setsCVMResults("");
	    bCVMConditionSatisfied=false; bCVMCodeSatisfied=false; 
    	bByte1bit8=false; bByte1bit7=false; bByte1bit6=false; bByte1bit5=false; bByte1bit4=false; bByte1bit3=false; bByte1bit2=false; bByte1bit1=false;
    	sByte1bit8="";sByte1bit7="";sByte1bit6="";sByte1bit5="";sByte1bit4="";sByte1bit3="";sByte1bit2="";sByte1bit1="";
    	bRFU=false;bFailedisCVMUnsuccessful=false; bApplyisCVMUnsuccessful=false; bFailCVMProcessing=false; bPlaintextPINVerifbyICC=false; 
    	bEncipheredPINVerifOnline=false; bPlainPINVerifbyICC_Signature=false; bEncPINVerifICC=false; bEncPINVerifbyICC_Signature=false; 
    	bValuesReservedforFuture=false; bSignature=false;bNoCVMRequired=false; bValuesReservedforIndividual=false; 
    	bValuesReservedforIssuer=false; bValuesNotAvailable=false;
	}
	/**
	 * The input must be a non-empty digit string. The point is placed two digits from the right:
	 * "5" becomes "0.05", "12" becomes "0.12", "1234" becomes "12.34". An empty string throws in
	 * substring.
	 */
	private String formatAmount(String sAmt){
		if(sAmt.length()==1){
			sAmt="0.0" + sAmt;
		}else if(sAmt.length()==2){
			sAmt="0." + sAmt;
		}else{
			sAmt=sAmt.substring(0, sAmt.length()-2) + "." + sAmt.substring(sAmt.length()-2);
		}
		return sAmt;
	}
	/**
	 * Codes 00, 02 and 03 always pass. 06 and 07 compare against amount X, and 08 and 09 against
	 * amount Y. Every amount condition fails when the transaction and application currency codes
	 * differ. Unknown codes return false, so that rule is skipped. sTransAmount must be set
	 * beforehand as a decimal string: the default "" makes parseDouble throw, which validCVMList
	 * turns into an abort.
	 */
	private boolean validByte2(){
		Log.w(TAG, "Mi Byte 2 vale: "+sMyBite2);
		if(sMyBite2.equals("00")){
    		return true;
    	}else if(sMyBite2.equals("02")){
    		return true;
    	}else if(sMyBite2.equals("03")){
    		return true;
    	}else if(sMyBite2.equals("06")){
    		Log.d(TAG, "06 - Mi importe es de: " + getsTransAmount());
    		Log.d(TAG, "06 - getsTransCurrCode(): " + getsTransCurrCode());
    		Log.d(TAG, "06 - getsAppCurrCode() " + getsAppCurrCode());
    		double dAmount=Double.parseDouble(getsTransAmount());
    		double dAmountX=Double.parseDouble(sAmountX);
    		if(!getsTransCurrCode().equals(getsAppCurrCode())){
    			return false;
    		}else if(dAmount>=dAmountX){
    			return false;
    		}else{
    			return true;
    		}
    	}else if(sMyBite2.equals("07")){
    		Log.d(TAG, "07 - Mi importe es de: " + getsTransAmount());
    		Log.d(TAG, "07 - getsTransCurrCode(): " + getsTransCurrCode());
    		Log.d(TAG, "07 - getsAppCurrCode() " + getsAppCurrCode());
    		double dAmount=Double.parseDouble(getsTransAmount());
    		double dAmountX=Double.parseDouble(sAmountX);
    		if(!getsTransCurrCode().equals(getsAppCurrCode())){
    			return false;
    		}else if(dAmount<=dAmountX){
    			return false;
    		}else{
    			return true;
    		}
    	}else if(sMyBite2.equals("08")){
    		Log.d(TAG, "08 - Mi importe es de: " + getsTransAmount());
    		Log.d(TAG, "08 - getsTransCurrCode(): " + getsTransCurrCode());
    		Log.d(TAG, "08 - getsAppCurrCode() " + getsAppCurrCode());
    		double dAmount=Double.parseDouble(getsTransAmount());
    		// In this branch dAmountX holds amount Y.
    		double dAmountX=Double.parseDouble(sAmountY);
    		if(!getsTransCurrCode().equals(getsAppCurrCode())){
    			return false;
    		}else if(dAmount>=dAmountX){
    			return false;
    		}else{
    			return true;
    		}
    	}else if(sMyBite2.equals("09")){
    		Log.d(TAG, "09 - Mi importe es de: " + getsTransAmount());
    		Log.d(TAG, "09 - getsTransCurrCode(): " + getsTransCurrCode());
    		Log.d(TAG, "09 - getsAppCurrCode() " + getsAppCurrCode());
    		double dAmount=Double.parseDouble(getsTransAmount());
    		double dAmountX=Double.parseDouble(sAmountY);
    		if(!getsTransCurrCode().equals(getsAppCurrCode())){
    			return false;
    		}else if(dAmount<=dAmountX){
    			return false;
    		}else{
    			return true;
    		}
    	}else{
    		Log.e(TAG, "No encuentra o no soporta en B2");
			return false;
		}
	}
	/**
	 * sMyBite1 must already be an 8-character binary string, most significant bit first, as given
	 * by UtilsHelper.hexToBin. A shorter string throws. For example, hex 42 gives "01000010", so
	 * sFirstbites is "01" and sFinalbites is "000010".
	 */
	private void setByte1(){
		sByte1bit8=sMyBite1.substring(0,1);
    	sByte1bit7=sMyBite1.substring(1,2);
    	sByte1bit6=sMyBite1.substring(2,3);
    	sByte1bit5=sMyBite1.substring(3,4);
    	sByte1bit4=sMyBite1.substring(4,5);
    	sByte1bit3=sMyBite1.substring(5,6);
    	sByte1bit2=sMyBite1.substring(6,7);
    	sByte1bit1=sMyBite1.substring(7,8);
    	
    	if(sByte1bit8.equals("1"))
    	bByte1bit8=true;
    	if(sByte1bit7.equals("1"))
        bByte1bit7=true;
    	if(sByte1bit6.equals("1"))
        bByte1bit6=true;
    	if(sByte1bit5.equals("1"))
        bByte1bit5=true;
    	if(sByte1bit4.equals("1"))
        bByte1bit4=true;
    	if(sByte1bit3.equals("1"))
        bByte1bit3=true;
    	if(sByte1bit2.equals("1"))
        bByte1bit2=true;
    	if(sByte1bit1.equals("1"))
        bByte1bit1=true;
    	
    	System.out.println("validByte1 sMyByte1: " + sMyBite1);
    	System.out.println("validByte1 sbits: " + sByte1bit8 + sByte1bit7 + sByte1bit6 + sByte1bit5 + sByte1bit4 + sByte1bit3 + sByte1bit2 + sByte1bit1);
    	sFirstbites=sByte1bit8+sByte1bit7;
    	sFinalbites=sByte1bit6+sByte1bit5+sByte1bit4+ sByte1bit3+sByte1bit2+sByte1bit1;
	}
	
	private boolean validByte1(){
		return processCVMBites();
	}
	/**
	 * sCVMList is a hex string: 8 digits of amount X, 8 of amount Y, then rules of 4 digits each
	 * (byte 1 is the method, byte 2 the condition). The return value is true when processing
	 * finished, even if no method was verified, and false when the transaction must stop.
	 */
	public boolean validCVMList(String sCVMList, String sTransCurrCode, String sAppCurrCode){
		/*
		Analiza CVMList
		*/
		this.setsAppCurrCode(sAppCurrCode); this.setsTransCurrCode(sTransCurrCode);
		// The previous call's tags are dropped so a short or failed list never exposes stale
		// entries.
		this.setArrorderTags(new String[0]);
	    this.sAmountX="";this.sAmountY="";
	    try {
	    	if(sCVMList.length()<16){//no tiene residuos
	    		termCap.setTSIB1b7(false); //ya no ejecuta el CVM
	    		termCap.setTVRB1b6(true);
	    		
	    		this.setsCVMResults("3F0000"); 
	    		this.setiError(-51);this.setsError("Transaction Aborted!");
	    		Log.e(TAG, "No hay residuos del CVM");
			    // Callers must check getiError as well as the return value: a list shorter than 16
			    // hex digits returns true with error -51.
			    return true;
	    	}else{
	    		sAmountX=sCVMList.substring(0, 8);
	    		System.out.println("sAmountX: " + sAmountX);
	    		sCVMList=sCVMList.substring(8);
	    		System.out.println("sCVMList: " + sCVMList);
	    		sAmountY=sCVMList.substring(0, 8);
	    		System.out.println("sAmountY: " + sAmountY);
	    		sCVMList=sCVMList.substring(8);
	    		System.out.println("sCVMList: " + sCVMList);
	    		// The amounts arrive in hex minor units and become decimal strings with two
	    		// decimals. For example, "000003E8" becomes 1000, which becomes "10.00".
	    		sAmountX=String.valueOf(UtilsHelper.hex2decLong(sAmountX)); //OJO AQUI PORQUE LLEGA EN HEX ****
	    		sAmountY=String.valueOf(UtilsHelper.hex2decLong(sAmountY)); //OJO AQUI PORQUE LLEGA EN HEX ****
	    		
	    		System.out.println("sAmountX: " + sAmountX);
	    		System.out.println("sAmountY: " + sAmountY);
	    		
	    		sAmountX=formatAmount(sAmountX);
	    		sAmountY=formatAmount(sAmountY);
	    		
	    		System.out.println("sAmountX: " + sAmountX);
	    		System.out.println("sAmountY: " + sAmountY);
	    	}
		    if(sCVMList.equals("")){
		    	termCap.setTSIB1b7(false); 
		    	termCap.setTVRB3b7(false); // Unrecognised CVM
		    	termCap.setTVRB1b6(true); // No hay residuos del cvm list
		    	
		    	this.setsCVMResults("3F0000"); 
		    	Log.e(TAG, "No hay residuos del CVM");
        		return true;
		    }else{
		    	// A rule is 2 bytes, 4 hex digits. Any leftover digits abort the list with error
		    	// -51.
		    	if((sCVMList.length()%4)!=0){//debe ser múltiplo de 4
            		Log.e(TAG, "Error en el CVM List\nDebe setear TVRByte1Bite6 a true");
            		termCap.setTVRB1b6(true);
            		this.setsCVMResults("3F0000"); 
            		this.setiError(-51);
            		this.setsError("Transaction Aborted!");
            		return false;
            	}else{
            		System.out.println("El arreglo será de: " + (sCVMList.length()/4));
            		this.setArrorderTags(new String[sCVMList.length()/4]);
            		int ruleIndex=0;
            		// Each pass handles one 4-digit rule. The first rule whose condition passes
            		// and whose method is accepted returns true at once. Later rules are never
            		// examined.
            		while(sCVMList.length()>0){
            			// Per-rule flags must be cleared before setByte1, because setByte1 only
            			// ever sets bits to true and never back to false.
            			initValues();
            			sMyBite1=sCVMList.substring(0, 2);sMyBite2=sCVMList.substring(2, 4);
            			// sLastCVM always holds the rule currently being processed, which
            			// notSupportedCVMCodes logs.
            			getArrorderTags()[ruleIndex]=sMyBite1+sMyBite2;
            			setsLastCVM(getArrorderTags()[ruleIndex]);
            			System.out.println("TAG: " + getArrorderTags()[ruleIndex]); 
            			sMyBite1=UtilsHelper.hexToBin(sMyBite1); System.out.println("Binary sMyBite1: " + sMyBite1);
            			setByte1();
            			if(sMyBite2.length()!=2){
            				System.out.println("Hay algún error en la longitud del Byte 2");
            				return false;
            			}
            			//Validando condition B2 para el orderTags en la longitud 0
            			if(validByte2()){//Precondición B2 cumpliendo
            				bCVMConditionSatisfied=true;
                    		if(validByte1()){
                    			termCap.setTSIB1b7(true);//ejecuta el CVM
            					return true;
            				}else{
                    			Log.w(TAG, "MI bFailedisCVMUnsuccessful vale: " + bFailedisCVMUnsuccessful);
                    			Log.w(TAG, "MI bApplyisCVMUnsuccessful vale: " + bApplyisCVMUnsuccessful);
                    			// A failed rule whose byte 1 has bit 7 clear ends processing here.
                    			// If bit 8 was set, validCVMList returns false. If this is the
                    			// last rule, it returns true. Otherwise the TVR byte 3 bits 6 to 3
                    			// are cleared and the loop moves to the next rule.
                    			if(bFailedisCVMUnsuccessful || bFinalizaTransaccion){
                    				Log.w(TAG, "Si estoy entrando en esta parte: notSupportedCVMCodes()");
                    				notSupportedCVMCodes();
                    				if(bFinalizaTransaccion){
                    					Log.v(TAG, "Devuelve false en el CVM Analisis");
                    					return false;
                    				}else{
                    					Log.v(TAG, "Devuelve verdadero en el CVM Analisis");
                    					if((sCVMList.length()/4)<=1){
                    						return true;
                    					}
                    					//Poner en false si hubiera algún otro tag en el orderlist
                    					//TVR in term fails CVM error
                    					termCap.setTVRB3b6(false); //Unrecognised CVM
                    					//TVR CVM not successful
                    					termCap.setTVRB3b5(false); //Byte3 Byte5: Poner en FALSE
                    					
                    					//TVR PINEntryRequired and NoPINPadPresent
                    					termCap.setTVRB3b4(false); //Poner en FALSE
                    					termCap.setTVRB3b3(false); //Poner en FALSE
                    				}
                    			}else{
                    				// This path is for rules with bit 7 set. Rules with bit 8 set
                    				// take the branch above instead. Only the
                    				// last rule sets TVR B3b8 and TSI and returns true, and it
                    				// keeps the CVM Results left by processCVMBites.
                    				Log.w(TAG, "Falló el CVM pero indica que continue ejecutando");
                    				Log.w(TAG, "CVM Results " + this.getsCVMResults());
                    				if((sCVMList.length()/4)==1){
                    					termCap.setTVRB3b8(true);
                    					termCap.setTSIB1b7(true);
                    					return true;
                    					//CVM no deja de ejecutar cuando falla. Sólo en el último lo esfuerza
                    				}
                    			}
            				}
            			}else{
            				Log.e(TAG, "No se cumplió la condición del Byte 2... sigue buscando");
            			}//fin condition B2 OK
            			
            			sCVMList=sCVMList.substring(4);
            			if(sCVMList.length()>0){
            				ruleIndex++; //Es 0 al inicio del ciclo. 1, 2, 3... etc
            			}
            		}//fin while
            		
            		termCap.setTVRB3b8(true); //TVRB3 byte8 si llega hasta aquí
            		termCap.setTSIB1b7(true); //TSI true porque ejecuta el CVMlist
            		// initValues clears this flag at the start of every iteration, so here it
            		// reflects only the last rule. ruleIndex also points at the last rule, because
            		// it is only incremented while rules remain.
            		if(bCVMConditionSatisfied){
            			// The result is the last processed rule followed by "01". For example,
            			// rule "1E03" gives "1E0301".
            			this.setsCVMResults(this.getArrorderTags()[ruleIndex] + "01"); //aqui va el tag del  orderList en donde generó el error
            		}else{
            			this.setsCVMResults("3F0001"); //aqui va 3F0001 cuando ninguno cumple la condición B2
            		}
            	}
		    }
        } catch (Exception ex) {
        	ex.printStackTrace();
        	termCap.setTVRB1b6(true);
        	this.setsCVMResults("3F0000");
        	this.setiError(-51);
        	this.setsError("Transaction Aborted!");
        	return false;
        }
    	return true;
    }
    /**
     * Marks the CVM as performed but failed and sets error -25. CVM Results are left as
     * processCVMBites wrote them.
     */
    private void notSupportedCVMCodes(){
    	Log.e(TAG, "CV Code no soportado: " + this.getsLastCVM());
        termCap.setTSIB1b7(true); //True porque si lo ejecuta
        termCap.setTVRB3b8(true);
        
        this.setsError("CVM Code no soportado");
        this.setiError(-25);
	}
    
    /**
     * Returns true only when the terminal capabilities accept the rule's method. It resets the
     * three outcome flags that validCVMList reads afterwards. Any exception sets error -30 and
     * counts as a failure.
     */
    private boolean processCVMBites(){
    	try{
    		bFailedisCVMUnsuccessful=false;
    		bApplyisCVMUnsuccessful=false;
    		bFinalizaTransaccion=false;
            
    		//Validando el primer bit
    		if(bByte1bit8){	
    			termCap.setTVRB3b7(true); //Unrecognized CVM
    			bFinalizaTransaccion=true;
    			return false;
    		}
    		
    		//Leyendo los siguientes 2 bits o sFirstbites
    		if(sFirstbites.equals("00")){
    		bFailedisCVMUnsuccessful=true;
	    	}
	    	
	    	if(sFirstbites.equals("01")){
	    		bApplyisCVMUnsuccessful=true;
	    	}
	    		
	    	//Validando los bits finales 
	    	Log.d(TAG, "Mis bits finales son: " + sFinalbites);
	    	// A "fail CVM processing" rule still returns true, so validCVMList stops at it. The
	    	// first result byte gets 0x40 added when bit 7 asks to apply the next rule. For
	    	// example, byte 2 "03" gives "400301".
	    	if(sFinalbites.equals("000000")){
	    		bFailCVMProcessing=true;
	    		termCap.setTSIB1b7(true); // CVM performed
	    		termCap.setTVRB3b8(true); // CVM not performed
	    		
	    		if(bApplyisCVMUnsuccessful){
	    			this.setsCVMResults("40" + this.sMyBite2 + "01"); //Fail CVM processing and Apply succeeding CV Rule if this CVM is unsuccessful
	    		}else{
	    			this.setsCVMResults("00" + this.sMyBite2 + "01"); //Fail CVM processing
	    		}
	    		return true;
	    	}
	    	
	    	// On the supported path, codes 000001, 000011, 000100 and 000101 leave the PIN to the
	    	// card, so their CVM Results end in 00 (unknown), as the online PIN's do.
	    	if(sFinalbites.equals("000001")){
	    		bPlaintextPINVerifbyICC=true;
	    		if(!termCap.isTermCapB2b8()){ // /PIN Entry Required
	    			this.setsCVMResults("3F0001");
	    			termCap.setTVRB3b5(true); // CVM unsuccessful
	    			Log.e(TAG, "La terminal no soporta PIN");
	    			return false;
	    		}else{
	    			this.setsCVMResults((bApplyisCVMUnsuccessful ? "41" : "01") + this.sMyBite2 + "00");
	    			termCap.setTSIB1b7(true); // CVM performed
	    		}
	    	}else if(sFinalbites.equals("000010")){
	    		bEncipheredPINVerifOnline=true;
	    		if(!termCap.isTermCapB2b7()){ //Se necesita saber si la terminal soporta PIN encriptado online
	    			this.setsCVMResults("3F0001");
	    			termCap.setTVRB3b5(true); // CVM unsuccessful
	    			Log.e(TAG, "La terminal no soporta PIN encriptado online");
	    			return false;
	    		}else{
	    			if(bApplyisCVMUnsuccessful){
	    				this.setsCVMResults("42" + this.sMyBite2 + "00"); //Aqui se pone un 02 y el CVM Results sería 42 en lugar de 02 cuando pasa a ejecutar otro CVMRule
	    			}else{
	    				this.setsCVMResults("02" + this.sMyBite2 + "00");
	    			}
	    			
	    			termCap.setTVRB3b3(true); //PIN entry required and PIN Pad Present
		    		termCap.setTSIB1b7(true); // CVM performed
	    		}
	    	}else if(sFinalbites.equals("000011")){
	    		bPlainPINVerifbyICC_Signature=true;
	    		if(!termCap.isTermCapB2b8() || !termCap.isTermCapB2b6()){
	    			Log.e(TAG, "La terminal no soporta PIN ICC p firma");
	    			termCap.setTVRB3b5(true);
	    			this.setsCVMResults("3F0001");
	    			return false;
	    		}else{
	    			this.setsCVMResults((bApplyisCVMUnsuccessful ? "43" : "03") + this.sMyBite2 + "00");
	    			termCap.setTSIB1b7(true); // CVM performed
	    		}
	    	}else if(sFinalbites.equals("000100")){
	    		bEncPINVerifICC=true;
	    		if(!termCap.isTermCapB2b5()){ //PIN entry required and PIN Pad present and PIN Encipherment
	    			this.setsCVMResults("3F0001");
	    			termCap.setTVRB3b5(true);
	    			Log.e(TAG, "La terminal no soporta PIN encriptado offline");
	    			return false;
	    		}else{
	    			this.setsCVMResults((bApplyisCVMUnsuccessful ? "44" : "04") + this.sMyBite2 + "00");
	    			termCap.setTSIB1b7(true); // CVM performed
	    		}
	    	}else if(sFinalbites.equals("000101")){
	    		bEncPINVerifbyICC_Signature=true;
	    		if(!termCap.isTermCapB2b5() || !termCap.isTermCapB2b6()){
	    			//La terminal no soporta Offline PIN Encpt y firma de papel
	    			Log.e(TAG, "La terminal no soporta ICC & Signature");
	    			termCap.setTVRB3b5(true);
	    			this.setsCVMResults("3F0001");
	    			return false;
	    		}else{
	    			this.setsCVMResults((bApplyisCVMUnsuccessful ? "45" : "05") + this.sMyBite2 + "00");
	    			termCap.setTSIB1b7(true); // CVM performed
	    		}
	    	}else if(sFinalbites.equals("000110") || sFinalbites.equals("000111") || sFinalbites.equals("001000") || sFinalbites.equals("001001") || sFinalbites.equals("001010") || sFinalbites.equals("001011")|| sFinalbites.equals("001100") || sFinalbites.equals("001101") || sFinalbites.equals("001110") || sFinalbites.equals("001111") || sFinalbites.equals("010000")|| sFinalbites.equals("010001") || sFinalbites.equals("010010") || sFinalbites.equals("010011") || sFinalbites.equals("010100") || sFinalbites.equals("010101") || sFinalbites.equals("010110") || sFinalbites.equals("010111") || sFinalbites.equals("011000") || sFinalbites.equals("011001") || sFinalbites.equals("011010") || sFinalbites.equals("011011") || sFinalbites.equals("011100") || sFinalbites.equals("011101")){
	    		this.setsCVMResults("3F0001");
	    		termCap.setTVRB3b7(true); //Unrecognised CVM
				termCap.setTVRB3b8(true); //CVM not performed
				
				//TSI
				termCap.setTSIB1b7(true); // CVM performed
				
	    		bValuesNotAvailable=true;
	    		return false;
	    	}else if(sFinalbites.equals("011110")){
	    		bSignature=true;
	    		if(!termCap.isTermCapB2b6()){//CardholderVerificationMethodList and Paper Signature supported by Terminal
	    			Log.d(TAG, "La terminal no soporta firma");
	    			this.setsCVMResults("3F0001");
	    			return false;
	    		}else{
	    			System.out.println("++++ Entre a la parte de la firma ++++");
	    			
	    			// Adding 0x40 to the method code marks "apply next rule if unsuccessful". The
	    			// result byte stays 00.
	    			if(bApplyisCVMUnsuccessful){
	    				this.setsCVMResults("5E" + this.sMyBite2 + "00"); //Ojo que digamos cvm code 1E apply the next cv rule if this cvm is unsuccessfull
	    				//CVM results 5E B2 00
	    			}else{
	    				this.setsCVMResults("1E" + this.sMyBite2 + "00"); 
	    				//cvm results: 1E B2 00
	    			}
	    			
	    			termCap.setTVRB1b8(true);
	        		termCap.setTVRB3b8(false);
	        		
	        		//Si es con firma
	    			termCap.setTSIB1b7(true); //CVM performed
	    		}
	    	}else if(sFinalbites.equals("011111")){ //No CVM required
	    		bNoCVMRequired=true;
	    		if(!termCap.isTermCapB2b4()){//Terminal NO soporta No CVM Required
	    			Log.e(TAG, "No soporta el No CVM required");
	    			this.setsCVMResults("3F0001"); //Aqui va 3F0001
	    			return false;
	    		}else{
	    			Log.v(TAG, "SI soporta el No CVM required");
	    			if(bApplyisCVMUnsuccessful){
	    	    		this.setsCVMResults("5F" + this.sMyBite2 + "02"); //B2 siempre va al final
	    			}else{
	    				this.setsCVMResults("1F" + this.sMyBite2 + "02");
	    			}
	    			
	    			termCap.setTVRB3b8(false);
	    			termCap.setTSIB1b7(true); // CVM performed
	    		}
	    	}else{
	    		// Only 111111 also writes CVM Results. Other codes, such as 100000 and above, only
	    		// set the unrecognised bit.
	    		if(sFinalbites.equals("111111")){
	    			this.setsCVMResults("3F0001");
		    		termCap.setTVRB3b7(true); //Unrecognised CVM
					termCap.setTVRB3b8(true); //CVM not performed
					
					//TSI
					termCap.setTSIB1b7(true); // CVM performed
					
		    		bValuesNotAvailable=true;
		    		return false;
	    		}
	    		
	    		//Código CVM no reconocido
	    		termCap.setTVRB3b7(true);
	    		return false;
	    	}
    		System.out.println("bFailedisCVMUnsuccessful " + bFailedisCVMUnsuccessful);
    		System.out.println("bApplyisCVMUnsuccessful " + bApplyisCVMUnsuccessful);
    		System.out.println("bFailCVMProcessing " + bFailCVMProcessing);
    		System.out.println("bPlaintextPINVerifbyICC " + bPlaintextPINVerifbyICC);
    		System.out.println("bEncipheredPINVerifOnline " + bEncipheredPINVerifOnline);
    		System.out.println("bPlainPINVerifbyICC_Signature " + bPlainPINVerifbyICC_Signature);
    		System.out.println("bEncPINVerifICC " + bEncPINVerifICC);
    		System.out.println("bEncPINVerifbyICC_Signature " + bEncPINVerifbyICC_Signature);
    		System.out.println("bSignature " + bSignature);
    		System.out.println("bNoCVMRequired " + bNoCVMRequired);
    		System.out.println("bValuesNotAvailable " + bValuesNotAvailable);

    	}catch(Exception ex){
    		this.setiError(-30);
    		this.setsError("");
    		return false;
    	}
    	return true;
	}

	private String[] getArrorderTags() {
		return arrorderTags;
	}
	private void setArrorderTags(String[] arrorderTags) {
		this.arrorderTags = arrorderTags;
	}
	private String getsTransCurrCode() {
		return sTransCurrCode;
	}
	protected void setsTransCurrCode(String sTransCurrCode) {
		this.sTransCurrCode = sTransCurrCode;
	}
	private String getsAppCurrCode() {
		return sAppCurrCode;
	}
	protected void setsAppCurrCode(String sAppCurrCode) {
		this.sAppCurrCode = sAppCurrCode;
	}
	private String getsTransAmount() {
		return sTransAmount;
	}
	protected void setsTransAmount(String sTransAmount) {
		this.sTransAmount = sTransAmount;
	}
	public String getsCVMResults() {
		return sCVMResults;
	}
	private void setsCVMResults(String sCVMResults) {
		this.sCVMResults = sCVMResults;
	}
	public String getsError() {
		return sError;
	}
	private void setsError(String sError) {
		this.sError = sError;
	}
	public int getiError() {
		return iError;
	}
	private void setiError(int iError) {
		this.iError = iError;
	}
	public String getsLastCVM() {
		return sLastCVM;
	}
	private void setsLastCVM(String sLastCVM) {
		this.sLastCVM = sLastCVM;
	}
	
}
