package com.sf.upos.reader.idtech.kernel;

import android.util.Log;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDTechKernel {

    private static final String TAG;

    private static boolean buildConfigDebug;

    private IDTechTransaction idTechTransaction;
    private final UtilsHelper utilsHelper;

    private SortedMap<Integer, String> smCDOL1;
    private SortedMap<Integer, String> smCDOL2;


    private String commandResponse;

    /* ---------- CDOL utilities ----------*/
    private String cdol1AsString = "";
    private String cdol2AsString = "";

    
    private boolean validCryptoResponseFormat(int iCrypto, String sCrypto)
    {              
        String strErrMsg;
        String strTAGS;
   
        if (sCrypto.equals("80"))
        {
            // Format 80 needs CID (1 byte), ATC (2 bytes) and AC (8 bytes): 11 bytes, which is 22
            // hex characters. The checks at 2 and 6 characters name the first missing item.
            if (commandResponse.length() < 22)
            {
                if (commandResponse.length() < 2)
                strErrMsg = "No esta presente el CID en la respuesta del Crypto " + iCrypto + " - " + sCrypto;
                else
                if (commandResponse.length() < 6)
                strErrMsg = "No esta presente el ATC en la respuesta del Crypto " + iCrypto + " - " + sCrypto;
                else
                strErrMsg = "Hace falta alg\u00ef\u00bf\u00bdn valor o No esta presente el AC en la respuesta del Crypto  " + iCrypto + " - " + sCrypto;

                setTranError(-70, true, false, strErrMsg);

                return false;
            }
        }
        else
        if (sCrypto.equals("77"))
        {
            // Format 77 checks the fields already parsed into the transaction, in the order CID,
            // ATC, then the AC of the GENERATE AC selected by iCrypto.
            if (idTechTransaction.getCryptoInfData().equals(""))
            strTAGS = "CID";
            else
            if (idTechTransaction.getCounter().equals(""))
            strTAGS = "ATC";
            else
            {
                if (iCrypto == 1)
                { 
                    if (idTechTransaction.getCrypto1().equals("")) 
                    strTAGS = "AC";
                    else
                    return true;
                }
                else
                {
                    if (idTechTransaction.getCrypto2().equals("")) 
                    strTAGS = "AC";
                    else
                    return true;
                }        
            }
                        
            strErrMsg = "No esta presente el " + strTAGS + " en la respuesta del Crypto " + iCrypto + " - " + sCrypto;

            setTranError(-70, true, false, strErrMsg);

            return false;        
        }
                
        // Any format other than 80 or 77 passes unchecked.
        return true;
    }
    
    private String validTAGs(String commandResponse, String tag)
    {               
        if (buildConfigDebug)
        {
            Log.d(TAG, "== validTAGs() ==");
            Log.d(TAG, "commandResponse --> " + commandResponse);
            Log.d(TAG, "lookingForTAG --> " + tag);
        }

        String myTAGTempo = "";
        String strFinalVal = "";               

        String formattedResponse = utilsHelper.formatBiteString(commandResponse);
        String formattedTag = utilsHelper.formatBiteString(tag);

        if (tag.equals("97"))
        {            
            System.out.println("Estoy buscando: " + formattedTag);
            System.out.println("Lo estoy buscando en: " + formattedResponse);
        }        

        if (formattedResponse.contains(formattedTag))
        {
        
            /* Caso de LENGTH que ocupa 2 bytes (prefijo 81) */
            if (formattedResponse.contains(formattedTag + "81 "))
            {
                // Drops the "81 " prefix so getFinalValueCmd sees the tag directly followed by the
                // length byte. The tag gains "81" so that the removal below also covers the prefix
                // in the unspaced response.
                formattedResponse = formattedResponse.replace(formattedTag + "81 ", formattedTag);
                tag += "81";
            }
            myTAGTempo = formattedResponse.substring(formattedResponse.indexOf(formattedTag));                                
            strFinalVal=utilsHelper.getFinalValueCmd(formattedTag , myTAGTempo);
            Log.e(TAG, "Mi valor es: " + strFinalVal);               
            if (!strFinalVal.equals("")) 
            {
                // This trims the field, not the parameter that shadows it, and only when a value
                // was found.
                this.commandResponse = this.commandResponse.replace(tag + utilsHelper.getsReplace(), "");                
                Log.e(TAG, "Mi cadena es: " + myTAGTempo );
                Log.e(TAG, "Mi TAG: " + formattedTag );                    
            }
        }

        return strFinalVal;
    }

    public void validCDOLNew(String commandResponse)
    {
        if (buildConfigDebug)
            Log.d(TAG, "== validCDOLNew() ==");

        final Pattern pattern = Pattern.compile("8[CD]{1}[A-F0-9]{2}");
        String sCadenaOrig = commandResponse.toUpperCase();
        String sCadenaTempo = "";
        int iExitCount = 0;

        // The loop runs while an 8C or 8D tag with a length byte remains and at least one CDOL is
        // still missing.
        while (pattern.matcher(sCadenaOrig).find() && (!isCDOL1() || !isCDOL2()))
        {
            iExitCount = iExitCount + 1;
            // Stops when a pass changed nothing. The counter below caps the loop at 100 passes.
            if (sCadenaTempo.equals(sCadenaOrig))
            {
                if (buildConfigDebug)
                    Log.d(TAG, "tempCommandResponse == commandResponse ? .. true");

                return;
            }                

            if (isCDOL1())
            { 
                // This removes every "8C" character pair in the string, not only the tag, so later
                // matches run on the reduced text.
                sCadenaOrig = sCadenaOrig.replace("8C", "");
            }
            if (isCDOL2())
            sCadenaOrig = sCadenaOrig.replace("8D", "");            

            if (iExitCount >= 100)
            return;

            if (buildConfigDebug)
            {
                Log.d(TAG, "commandResponse --> " + sCadenaOrig);
                Log.d(TAG, "isCDOL1() ? " + isCDOL1());
                Log.d(TAG, "isCDOL2() ? " + isCDOL2());
            }
            
            if (!isCDOL1() && !isCDOL2())
            /* Case 1 */
                executeCDOLCase1(sCadenaOrig);
            
            if (!isCDOL1() && !isCDOL2())
            /* Case 2 */
                executeCDOLCase2(sCadenaOrig);            

            if (!isCDOL1())
            /* Case 3 */    
                executeCDOLCase3(sCadenaOrig);
            
            if (!isCDOL2())
            {
                /* Case 4 */                                        
                final Pattern patternCDOL = Pattern.compile("8D[A-F0-9]{2,600}");
                Matcher matcherCDOL = patternCDOL.matcher(sCadenaOrig);                        
                if (matcherCDOL.find())
                {                    
                    Log.d(TAG, "CASO 4");
                    // This requires 8D to appear as a whole byte in the spaced form.
                    if (utilsHelper.formatBiteString(sCadenaOrig).indexOf("8D ") >= 0)
                    {
                        cdol2AsString = sCadenaOrig.substring(sCadenaOrig.indexOf(matcherCDOL.group()));
                        cdol2AsString = extractCDOL(cdol2AsString);
                        
                        if (cdol2AsString.equals(""))
                        {
                            // If the CDOL is incomplete, only the 4-character "8Dxx" header is
                            // dropped, so the next pass can try a later match.
                            sCadenaOrig = sCadenaOrig.replace(matcherCDOL.group().substring(0, 4), "");
                        }
                        else
                        {                                						
                            sCadenaOrig = sCadenaOrig.replace(cdol2AsString, "");
                        }                        
                    }                                                                
                }

                // cdol2AsString is a field, so a value left from an earlier pass or call also
                // marks CDOL2 as found.
                if (!cdol2AsString.equals("")) {
                    setCDOL2(true);
                }

            }
            sCadenaTempo = sCadenaOrig;
        }


        if (isCDOL1())
        {
            Log.d(TAG, "Cadena CDOL1: " + cdol1AsString);                    
            // searchCDOL returns an empty map when the tag is absent, and TAGsSearch can return
            // null.
            smCDOL1 = searchCDOL(cdol1AsString, getCdol1());       
            Log.d(TAG, "CDOL1: " + smCDOL1); 
        }
        if (isCDOL2())
        {
            Log.d(TAG, "Cadena CDOL2: " + cdol2AsString);              
            smCDOL2 = searchCDOL(cdol2AsString, getCdol2());                  
            Log.d(TAG, "CDOL2: " + smCDOL2); 
        }
        
    }

    private String getFinalString(String sCmd, String strTlv, int sizeOftlv)
    {               

        boolean boolFlag2Bytes = false;
        int iLength2 = 0;
        int iMyLength = 0;                
        String strValLength = "";

        try
        {                                    
            // sizeOftlv is the width of the length field in hex characters, here 2.
            strValLength = sCmd.substring(sCmd.indexOf(strTlv) + strTlv.length(), sCmd.indexOf(strTlv) + strTlv.length() + sizeOftlv);
            if (strValLength.equals("81"))
            {                            
                // A length byte of 81 means the real length is in the next byte, so everything
                // moves 2 characters right. Example: "8C81 1A..." gives 0x1A = 26 bytes, which is
                // 52 characters.
                strValLength = sCmd.substring(sCmd.indexOf(strTlv) + strTlv.length() + 2, sCmd.indexOf(strTlv) + strTlv.length() + sizeOftlv + 2);                            
                boolFlag2Bytes=true;
            }
            else
            {
                boolFlag2Bytes=false;
            }

            iMyLength=0;            
            Log.e(TAG, "sLength: " + strValLength);
            // Example: a length of "0A" is 10 bytes, which is 20 hex characters.
            iMyLength = UtilsHelper.hex2dec(strValLength) * 2;
            iLength2 = sCmd.indexOf(strTlv) + strTlv.length() + sizeOftlv;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }

        // If parsing throws, both offsets stay 0 and the flag stays false, so an empty string
        // comes back. A declared length longer than the string throws here instead.
        if (boolFlag2Bytes==false)
        {
            return sCmd.substring(iLength2, iLength2+iMyLength);
        }
        else
        {
            return sCmd.substring(iLength2+2, iLength2+iMyLength+2);
        }
    }

    private SortedMap<Integer, String> searchCDOL(String cdolString, String cdolTag)
    {               
        SortedMap<Integer, String> sortedMapToReturn = new TreeMap<>();

        try                 
        {            
            if (cdolString.indexOf(cdolTag) >= 0)
            {                    
                final int sizeOfTlv = 2;                                                                                                 
                final String finalString = getFinalString(cdolString, cdolTag, sizeOfTlv);

                sortedMapToReturn = TAGsSearch(finalString);
            }                                                                                                                 
         }
         catch (Exception ex)
         {
            // The error description is prefixed to the existing one rather than replacing it. An
            // empty map is still returned.
            setErrorCode(-1);
            setErrorDescription("Error al realizar la b\u00ef\u00bf\u00bdsqueda del CDOL. " + getErrorDescription());   
            ex.printStackTrace();
         }

         return sortedMapToReturn;
         
    }

    private SortedMap<Integer, String> TAGsSearch(String pdolSearched)
    {
        if (buildConfigDebug)
        {
            Log.d(TAG, "== TAGsSearch() ==");
            Log.d(TAG, "pdolSearched --> " + pdolSearched);
        }
    
        String cdolToFormat = utilsHelper.formatBiteString(pdolSearched);
        if (buildConfigDebug)
        Log.d(TAG, "Cadena Tempo Ini: " + cdolToFormat);                                                                                
    
        int iLength;            
        String tempDOL;                                       
        int sinTAGs = 1;
        String cdolMask;
        int tagLengthAsInt;                
                            
        SortedMap<Integer, String> mapGeneric = new TreeMap<>();                                                                                                    
                
        try
        {
            // A 6-character DOL is one 2-byte tag and its length. If that tag is not in
            // emvTagsArray it is still stored directly at key 0, and the tag search is skipped.
            if (pdolSearched.length() == 6)
            {                                
                sinTAGs = 0;
                for (int i = 0; i < KernelUtils.emvTagsArray.length; i++)
                {
                    if (KernelUtils.emvTagsArray[i].length() == 4)
                    {                                
                        final String myTag = KernelUtils.emvTagsArray[i];
                        if (myTag.equals(pdolSearched.substring(0, 4)))
                        {
                            sinTAGs = 1;
                            i = KernelUtils.emvTagsArray.length;
                        }
                    }                                                            
                }
            }

            if (sinTAGs == 0)
            {                 
                mapGeneric.put(0, pdolSearched.substring(4, 6) + "-" + pdolSearched.substring(0, 4));                                                
            }
            else
            {    
                if (buildConfigDebug)
                    Log.d(TAG, "tempDOL --> " + cdolToFormat);
                
                tempDOL = cdolToFormat;
                String sCadenaOrig = cdolToFormat;                

                // Tags are matched as text in array order, so an earlier entry in emvTagsArray
                // claims any text it matches before later entries are tried.
                for (String emvTag : KernelUtils.emvTagsArray) {
                    if ("".equals(tempDOL))
                        return mapGeneric;
    
                    String myTAG = utilsHelper.formatBiteString(emvTag);
                    // The mask spans the spaced tag plus three characters, which is the length
                    // byte as it follows the tag in the spaced form.
                    cdolMask = "XXXXXXXXXX".substring(0, myTAG.length() + 3);                    
    
                    iLength = tempDOL.indexOf(myTAG);                    
                    
                    while (iLength >= 0)
                    {                    
                        tagLengthAsInt = iLength + myTAG.length();
                        if (buildConfigDebug)
                            Log.d(TAG, "tagLength --> " + tagLengthAsInt);
                        
                        String tag = tempDOL.substring(tagLengthAsInt, tagLengthAsInt + 2) + "-" + emvTag;

                        if (buildConfigDebug)
                        {
                            Log.d(TAG, "originalValue --> " + sCadenaOrig);
                            Log.d(TAG, "cdolMask --> " + cdolMask);
                            Log.d(TAG, "tempDOL --> " + tempDOL);
                            Log.d(TAG, "iLength --> " + iLength);
                            Log.d(TAG, "tagLengthAsInt --> " + tagLengthAsInt);                   
                        }
                        // The key is the tag's position in sCadenaOrig, whose length never
                        // changes. The TreeMap therefore returns entries in the order they appear
                        // in the DOL. Earlier hits are masked, so indexOf finds the current
                        // occurrence.
                        mapGeneric.put(sCadenaOrig.indexOf(myTAG), tag);
                        /* Eliminar el TAG encontrado */
                        tempDOL = tempDOL.substring(0, tempDOL.indexOf(myTAG)) + tempDOL.substring(tempDOL.indexOf(myTAG) + cdolMask.length());
                        // Masking with X keeps positions fixed and stops a later search, or
                        // indexOf call, from landing on the same text again. Removing the text, as
                        // is done in tempDOL, would shift the keys.
                        sCadenaOrig = sCadenaOrig.substring(0, sCadenaOrig.indexOf(myTAG)) + cdolMask + sCadenaOrig.substring(sCadenaOrig.indexOf(myTAG) + cdolMask.length());
                        
                        if (buildConfigDebug) {
                            Log.v(TAG, "mapGeneric --> " + mapGeneric);
                            Log.v(TAG, "tempDOL --> " + tempDOL);
                        }
                        iLength = tempDOL.indexOf(myTAG);

                    } /* while (iLength >= 0) */
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "originalValue --> " + sCadenaOrig);
                    Log.d(TAG, "mapGeneric --> " + mapGeneric);
                    Log.d(TAG, "tempDOL --> " + tempDOL);
                }
                String dataObjectLibrary = tempDOL.replace(" ", "");                            
                String wrongTags;                                
               
                // Whatever no known tag claimed is split by length alone. A 4-character rest is a
                // 1-byte tag plus its length. A 6-character rest, or a longer multiple of 6,
                // starts with a 2-byte tag. Anything else starts with a 1-byte tag.
                while (!"".equals(dataObjectLibrary))
                {
                    if (buildConfigDebug)
                        Log.d(TAG, "(wrongTags) dataObjectLibrary --> " + dataObjectLibrary);
                    
                    final int tagLength = 2;                                    
                    wrongTags = "";                                                                
                    if (dataObjectLibrary.length() == 4)
                    {
                        wrongTags = dataObjectLibrary.substring(0, tagLength);                                            
                    }
                    else
                        if (dataObjectLibrary.length() == 6)
                        {
                            wrongTags = dataObjectLibrary.substring(0, tagLength * 2);                                               
                        }
                        else
                            if (dataObjectLibrary.length() > 6)
                            {
                                if (dataObjectLibrary.length() % 6 == 0)
                                {
                                    wrongTags = dataObjectLibrary.substring(0, (tagLength * 2)); /* 4 */                                                       
                                }
                                else
                                {
                                    wrongTags = dataObjectLibrary.substring(0, tagLength);                                                   
                                }                        
                            }                    
                    
                    if (buildConfigDebug)
                        Log.d(TAG, "wrongTags --> " + wrongTags);
                    
                    final String wrongLength = dataObjectLibrary.substring(wrongTags.length(), wrongTags.length() + tagLength);                            
                    // The value is stored as "length-tag", matching the known-tag entries, and it
                    // is keyed by the tag's position in the masked string.
                    mapGeneric.put(sCadenaOrig.indexOf(utilsHelper.formatBiteString(wrongTags)), wrongLength + "-" + wrongTags);                           
                    dataObjectLibrary = dataObjectLibrary.substring(wrongTags.length() + tagLength); /* 2*/                                
                    if (buildConfigDebug)
                        Log.d(TAG, "dataObjectLibrary --> " + dataObjectLibrary);
                    
                    final String myTAGTempo = utilsHelper.formatBiteString(wrongTags + wrongLength);
                    if (buildConfigDebug)
                        Log.d(TAG, "originalValue --> " + sCadenaOrig);
                    
                    cdolMask = "XXXXXXXXXX".substring(0, myTAGTempo.length());
                    if (buildConfigDebug)
                    {
                        Log.d(TAG, " myTAGTempo  --> " + myTAGTempo);
                        Log.d(TAG, " sCadenaOrig  --> " + sCadenaOrig);
                        Log.d(TAG, " sCadenaOrig.indexOf(myTAGTempo) --> " + sCadenaOrig.indexOf(myTAGTempo));
                        Log.d(TAG, " cdolMask --> " + cdolMask);
                        Log.d(TAG, " cdolMask.length() --> " + cdolMask.length());
                    }
                             
                    if (sCadenaOrig.contains(myTAGTempo))
                    {
                        sCadenaOrig = sCadenaOrig.substring(0, sCadenaOrig.indexOf(myTAGTempo)) + cdolMask + sCadenaOrig.substring(sCadenaOrig.indexOf(myTAGTempo) + cdolMask.length());
                        Log.d(TAG, " sCadenaOrig  = " + sCadenaOrig);                                                                                                            
                    }                            
               }                        
    
                if (buildConfigDebug)
                {
                   Log.d(TAG, "final mapGeneric --> " + mapGeneric);
                   Log.d(TAG, "final tempDOL --> " + tempDOL);
                }
            }     
                    
        } catch (Exception ex) {
           Log.e(TAG, ex.getMessage());
           setErrorCode(-1);
           setErrorDescription("Error en la busqueda de los TAGs EMV.");
           // On any parsing exception callers get null, not an empty map, and the error code is
           // -1.
           mapGeneric = null;
        }

        return mapGeneric;
    }

    /* Returns the CDOL TLV at the start of the string, or "" if it is incomplete */
    private String extractCDOL(String cadenaSearch)
    {
        if (buildConfigDebug)
            Log.d(TAG, "== extractCDOL() ==");

        if ("".equals(cadenaSearch))
            return "";

        // The string must be longer than 4 characters, so a bare tag and length with nothing after
        // it yields "".
        if (cadenaSearch.length() > 4)
        {
            try
            {
                String cdol = cadenaSearch.substring(2, 4);
                if (cdol.equals("81"))
                {
                    // Example: "8C03" + six characters returns those 10 characters. With "8C81"
                    // the length is read from the third byte and the header is 6 characters. A
                    // value shorter than declared gives "".
                    final int iLen = UtilsHelper.hex2dec(cadenaSearch.substring(4, 6)) * 2;
                    if (cadenaSearch.length() >= 6 + iLen)
                        return cadenaSearch.substring(0, 6 + iLen);
                    else
                        return "";
                }
                else
                {
                    final int iLen = UtilsHelper.hex2dec(cdol) * 2;
                    if (cadenaSearch.length() >= 4 + iLen)
                        return cadenaSearch.substring(0, 4 + iLen);
                    else
                        return "";
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "" + ex.getMessage());
            }
        }

        return "";
    }                        

    private boolean buildArrCommands(String myAFL)
    {            
            String myAFLStep;
            int iRegs;            
            int sfi;
            String SFIValue;
            String sfiftwobin;
            String sec;
            String first;

            // The AFL is consumed in 8-hex-character (4-byte) entries. An empty AFL adds no
            // commands and returns true. A tail shorter than 8 characters aborts with -13.
            while (myAFL.length() != 0)
            {
                if (myAFL.length() < 8)
                {
                    setErrorCode(-13);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
                    Log.e(TAG, "Error en el AFL: solo quedan " + myAFL);
                    return false;
                }
                myAFLStep = myAFL.substring(0 , 8);
                myAFL = myAFL.substring(8, myAFL.length());
                SFIValue = myAFLStep.substring(0 , 2);
                Log.v(TAG, "MI SFI es: " + SFIValue);
                SFIValue = UtilsHelper.hexToBin(SFIValue);
                Log.v(TAG, "MI SFI BINARIO es: " + SFIValue);
                // Only the upper five bits of the first AFL byte hold the SFI. Padding them with
                // "000" turns them into a byte value from 0 to 31. This assumes hexToBin returns
                // all eight bits.
                sfiftwobin = "000" + SFIValue.substring(0,5);
                Log.v(TAG, "MI SFI FORMATEADO es: " + sfiftwobin);                    
                sfi = UtilsHelper.getDecimalFromBinary(sfiftwobin);                    
                // SFI 0 and 31 are rejected and abort with -14.
                if (sfi == 0 || sfi == 31)
                {
                    setTranErrorAbort(-14, true, false, "Error con el SFI, longitud: " + sfi);
                    return false;
                }

                /* First record number 00 is not valid */
                if (myAFLStep.substring(2, 4).equals("00"))
                {
                    setTranErrorAbort(-15, true, false, "EL AFL comienza con 00 - " + myAFLStep);
                    return false;
                }
                // A first record above the last record aborts with -16, which also keeps iRegs at
                // 1 or more.
                if (UtilsHelper.hex2dec(myAFLStep.substring(2, 4)) > UtilsHelper.hex2dec(myAFLStep.substring(4, 6)))
                {                       
                    setTranErrorAbort(-16, true, false, "EL AFL comienza con un numero mayor al que finaliza - " + myAFLStep);
                    return false;
                }

                /* Looking for the numbers of records */
                iRegs = (UtilsHelper.hex2dec(myAFLStep.substring(4, 6)) - UtilsHelper.hex2dec(myAFLStep.substring(2, 4))) + 1;
                Log.v(TAG, "Mi iRegs vale: " + iRegs + " El otro " + UtilsHelper.hex2dec(myAFLStep.substring(6, 8)));
                // The fourth AFL byte may not exceed the number of records in the range. Example:
                // "08010302" covers records 1..3, so iRegs = 3 and 02 passes, while 04 would
                // abort.
                if (iRegs < UtilsHelper.hex2dec(myAFLStep.substring(6, 8)))
                {                       
                    setTranErrorAbort(-16, true, false, "EL Numero de Participantes es Mayor - " + myAFLStep);
                    return false;
                }

                /* P2 of READ RECORD: SFI in the upper 5 bits, 100 in the lower 3 */
                sec = UtilsHelper.toHex(((UtilsHelper.hex2dec(myAFLStep.substring(0, 2)) >> 3) << 3) | 4);
                first = myAFLStep.substring(2, 4);

                /* Loop to fill up the records */
                for (int i = UtilsHelper.hex2dec(first); i <= UtilsHelper.hex2dec(myAFLStep.substring(4, 6)); i++)
                {                                                
                    final String myRegVal = UtilsHelper.toHex(i);  
                    /* Agregar los commandos a enviar */
                    setiCommands(getCommandCounter() + 1);
                    // One READ RECORD per record: CLA 00, INS B2, P1 the record number, P2 from
                    // sec, Le 00. Example: "08010300" yields "00b2" + 1 + 0C + "00" through record
                    // 3.
                    getCommands()[getCommandCounter()]="00b2" + myRegVal + sec + "00";
                    Log.d(TAG,"00b2" + myRegVal + sec + "00");
                }
            }
            Log.d(TAG, "Los comandos que va a ejecutar son: " + getCommandCounter());
            return true;
     }

}
