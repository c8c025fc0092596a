package com.sf.upos.reader.idtech.kernel;
import android.util.Log;
import java.util.SortedMap;

public class IDTechKernel {

    private static final String TAG;
    private static boolean buildConfigDebug;
    private final UtilsHelper utilsHelper;
    private TerminalCapabilities termCap; // capacidades del terminal
    private IDTechTransaction idTechTransaction;

    private AppUssageCtrlHelper appUCH;

    private String commandResponse;

    /**
     * Values used here: 0 after checks pass, 1 on decline or failure, 2 for an approved second
     * GENERATE AC.
     */
    private int cryptoTypeCode = 0;
    private String cryptoTypeAsString = "";
    private boolean bGenCrypto = false;
    private double dTermFloorLimit = 0D;
    private SortedMap<Integer, String> mapCDOL2;
    private String cdol1AsString = "";
    private String cdol2AsString = "";
    private String globalAuthorizationAmount;

    //Verifica el floor limit y el velocity checking, y actualiza el TVR
    private void validTerminalRiskManagement() {
        if (buildConfigDebug) Log.d(TAG, "== validTerminalRiskManagement() ==");

        String sAip_CandidateList = idTechTransaction.getApplicationInterchangeProfile();

        // Takes the fifth character of the bit string of the first AIP byte. Following the note on
        // this line, it is read as b4. Terminal risk management runs only when it is "1".
        String bitsAIPBY1b4 = UtilsHelper.hexToBin(sAip_CandidateList.substring(0, 2)).substring(4, 5); //b4
        if (buildConfigDebug)
            Log.d(TAG, "AIP Byte: " + idTechTransaction.getApplicationInterchangeProfile().substring(0, 2));

        if (bitsAIPBY1b4.equals("1")) {
            try {
                double dAmountTransac = Double.parseDouble(globalAuthorizationAmount);

                if (buildConfigDebug)
                    Log.d(TAG, "dTermFloorLimit --> " + dTermFloorLimit);
                if (buildConfigDebug)
                    Log.d(TAG, "dAmountTransac --> " + dAmountTransac);

                // An amount equal to the floor limit also sets TVR B4b8. A value that does not
                // parse as a double ends in the catch, leaving TSI B1b4 unset.
                if (dAmountTransac >= dTermFloorLimit) {
                    termCap.setTVRB4b8(true);
                }

                if (!"".equals(idTechTransaction.getLowConsOffLimit())) {
                    if (!"".equals(getsUppConsOffLimit())) {

                        if (buildConfigDebug)
                            Log.v(TAG, "Hace el velocity checking");

                        long lLastATC = 0L;
                        long lActualATC = 0L;
                        String sActualATC = "";
                        String sLastATC = "";

                        final long lUpperConsOfLimit = UtilsHelper.hex2decLong(getsUppConsOffLimit());
                        final long lLowerConsOfLimit = UtilsHelper.hex2decLong(idTechTransaction.getLowConsOffLimit());

                        if (buildConfigDebug) {
                            Log.d(TAG, "Lower Consecutive Offline Limit " + idTechTransaction.getLowConsOffLimit());
                            Log.d(TAG, "Upper Consecutive Offline Limit " + getsUppConsOffLimit());
                            Log.d(TAG, "Lower COL decimal " + lLowerConsOfLimit);
                            Log.d(TAG, "Upper COL decimal " + lUpperConsOfLimit);
                        }

                        if (!exchangeAPDU("80CA9F3600", 50)) {
                            return;
                        }

                        if (getErrorCode() != 0) {
                            return;
                        }

                        // Only a trailing status of "9000" yields an ATC. Otherwise sActualATC
                        // stays "", which forces both velocity bits below.
                        if (commandResponse.substring(commandResponse.length() - 4).equals("9000")) {
                            sActualATC = validTAGs(commandResponse, "9F36");//ATC
                            lActualATC = UtilsHelper.hex2decLong(sActualATC);
                            Log.w(TAG, "EL ATC es: " + sActualATC);
                        }


                        if (!exchangeAPDU("80CA9F1300", 50)) {
                            return;
                        }

                        if (getErrorCode() != 0) {
                            return;
                        }

                        String sLastCommandResponse = commandResponse;
                        if (sLastCommandResponse.substring(sLastCommandResponse.length() - 4).equals("9000")) {
                            sLastATC = validTAGs(sLastCommandResponse, "9F13");//Obtiene el ATC de la ultima transaccion.
                            lLastATC = UtilsHelper.hex2decLong(sLastATC);
                            Log.d(TAG, "EL Last ATC es: " + lLastATC);
                        }

                        // Velocity check. Example: ATC 0x0015 (21) and last online ATC 0x0010 (16)
                        // give a difference of 5; with a lower limit of 3 and an upper limit of 6,
                        // only TVR B4b7 is set. If either ATC is missing or the current one is not
                        // greater, both bits are set.
                        if (!sActualATC.equals("") && !sLastATC.equals("")) {
                            if (lActualATC > lLastATC) {
                                long lDiffATC = lActualATC - lLastATC;
                                if (lDiffATC > lLowerConsOfLimit) {
                                    termCap.setTVRB4b7(true);
                                }
                                if (lDiffATC > lUpperConsOfLimit) {
                                    termCap.setTVRB4b6(true);
                                }
                            } else {
                                termCap.setTVRB4b7(true);
                                termCap.setTVRB4b6(true);
                            }
                        } else {
                            Log.e(TAG, "No puedo recuperar alguno de los valores");
                            termCap.setTVRB4b7(true);
                            termCap.setTVRB4b6(true);
                        }

                        // A last online ATC that was read and equals zero sets TVR byte 2 bit 4.
                        if (!sLastATC.equals("") && lLastATC == 0) {
                            termCap.setTVRB2b4(true);
                        }

                    }
                }

                // TSI B1b4 is set only when the whole block finishes without an exception.
                termCap.setTSIB1b4(true);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

        }

        // This runs even when the AIP bit is off or an exception was caught, so the TVR is
        // refreshed on every path except the early returns.
        idTechTransaction.setTerminalVerificationResult(termCap.getTVRResult());
    }

    //Verifica el TVR contra el IAC Deny y el TAC Deny
    private boolean validTerminalActAnalysis() {

        boolean retorno = true;

        String sIACDenyMDS = idTechTransaction.getIssuerActCDeny();

        String sBitsTACDeny;

        // cryptoTypeCode starts at 1 so that every early return or exception leaves it at 1; it
        // only goes back to 0 on the two success paths.
        setbGenCrypto(true);
        cryptoTypeCode = 1;

        // An empty IAC Deny is replaced with ten zeros, which is five bytes like the TVR, so it
        // never matches any bit.
        if (sIACDenyMDS.equals("")) {
            idTechTransaction.setIssuerActCDeny("0000000000");
        }

        if (idTechTransaction.getTerminalVerificationResult().equals("")) {
            setErrorCode(-11);
            setErrorDescription("TVR not present");
            Log.e(TAG, "No se encuentra el TVR");
            return false;
        }

        String sBitsIACDeny;
        String sBitsTVR;

        try {

            sBitsIACDeny = UtilsHelper.hexToBin(idTechTransaction.getIssuerActCDeny());
            sBitsTVR = UtilsHelper.hexToBin(idTechTransaction.getTerminalVerificationResult());

            if (sBitsIACDeny.length() != sBitsTVR.length()) {
                termCap.setTVRB3b8(true);
                setErrorCode(-11);
                setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                Log.e(TAG, "La longitud del TVR y el IACDeny no coinciden");
                return false;
            }

            //Compara bit a bit el IAC Deny con el TVR
            int k = 0;
            for (int j = sBitsIACDeny.length(); k < j; ) {
                if (sBitsIACDeny.substring(0, 1).equals("1") &&
                        sBitsTVR.substring(0, 1).equals("1")) {
                    termCap.setTVRB3b8(true);
                    setErrorCode(-11);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    retorno = false;
                    Log.e(TAG, "Se cumplen errores de validaci\u00ef\u00bf\u00bdn. bit: " + k);
                    idTechTransaction.setAuthRespCode("Z1");
                    return retorno;
                }
                sBitsIACDeny = sBitsIACDeny.substring(1);
                sBitsTVR = sBitsTVR.substring(1);
                k++;
            }
            if (buildConfigDebug) Log.d(TAG, "Inicia la validacion del TAC Deny");
            // An empty or all-zero TAC Deny can never match, so the check passes without
            // comparing.
            if (idTechTransaction.getTerminalActCDeny().equals("") || idTechTransaction.getTerminalActCDeny().equals("0000000000")) {
                if (buildConfigDebug) Log.d(TAG, "No hay que validar en el TAC Deny");
                retorno = true;
                cryptoTypeCode = 0;
                return retorno;
            } else {

                // The TAC Deny must be exactly 10 hex characters before it is converted to bits.
                if (idTechTransaction.getTerminalActCDeny().length() != 10) {
                    Log.e(TAG, "bitsTACDeny: " + sBitsIACDeny);
                    termCap.setTVRB3b8(true);
                    setErrorCode(-12);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    Log.e(TAG, "La longitud del TACDeny es incorrecta: " + idTechTransaction.getTerminalActCDeny().length());
                    retorno = false;
                    return retorno;
                }

                sBitsTACDeny = UtilsHelper.hexToBin(idTechTransaction.getTerminalActCDeny());
                sBitsTVR = UtilsHelper.hexToBin(idTechTransaction.getTerminalVerificationResult());

                if (sBitsTACDeny.length() != sBitsTVR.length()) {
                    Log.e(TAG, "bitsTACDeny: " + sBitsIACDeny);
                    Log.e(TAG, "bitsTVR: " + sBitsTVR);
                    termCap.setTVRB3b8(true);
                    setErrorCode(-12);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    Log.e(TAG, "La longitud del TVR y el TACDeny no coinciden");
                    retorno = false;
                    return retorno;
                }

                int l = 0;
                int m = 0;

                int lenbITACDeny = sBitsTACDeny.length();

                Log.d(TAG, "LONGITUD DEL: " + "bitsTACDeny " + lenbITACDeny);

                //Compara bit a bit el TAC Deny con el TVR
                for (int n = sBitsTACDeny.length(); l < n; ) {
                    Log.d(TAG, "Veces que pasa: " + ++m);
                    Log.d(TAG, "bitsIACDeny: " + sBitsTACDeny);
                    Log.d(TAG, "bitsTVR: " + sBitsTVR);
                    Log.d(TAG, "Compara TAC: " + sBitsTACDeny.substring(0, 1));
                    Log.d(TAG, "Compara del TVR: " + sBitsTVR.substring(0, 1));
                    if (sBitsTACDeny.substring(0, 1).equals("1") &&
                            sBitsTVR.substring(0, 1).equals("1")) {
                        termCap.setTVRB3b8(true);
                        setErrorCode(-13);
                        setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                        retorno = false;

                        Log.e(TAG, "3112 - Se cumplen errores de validaci\u00ef\u00bf\u00bdn TAC. bit: " + l);
                        return retorno;
                    }
                    sBitsTACDeny = sBitsTACDeny.substring(1);
                    sBitsTVR = sBitsTVR.substring(1);
                    Log.d(TAG, "La longitud ahora del bitsIACDeny es: " + sBitsTACDeny.length());
                    l++;
                }
            }
            cryptoTypeCode = 0;

        } catch (Exception e) {
            setErrorCode(-11);
            setErrorDescription(e.getMessage());
            retorno = false;
            return retorno;
        }

        return retorno;
    }

    private boolean validProcessingRestrictions() {
        if (buildConfigDebug) Log.d(TAG, "== validProcessingRestrictions() ==");
        if (buildConfigDebug)
            Log.d(TAG, "getsAppVersionNum() --> " + idTechTransaction.getAppVersionNum());
        if (buildConfigDebug)
            Log.d(TAG, "getsTermAppNumber() --> " + idTechTransaction.getTerminalAppNumber());
        boolean iExitCode = false;
        // TVR B2b5 stays set unless every check passes; validUssageCtrl also clears it when it
        // succeeds itself.
        termCap.setTVRB2b5(true); //TVR

        bGenCrypto = true;
        try {
            //Validar el app version number
            if (!"".equals(idTechTransaction.getAppVersionNum())) {
                if (!"".equals(idTechTransaction.getTerminalAppNumber())) {
                    if (!idTechTransaction.getTerminalAppNumber().equals(idTechTransaction.getAppVersionNum())) {
                        termCap.setTVRB2b8(true);
                        iExitCode = true;
                        Log.e(TAG, "Version Number de la App no Corresponde");
                    }
                }
            }
            // All three checks run even after an earlier one fails, so every applicable TVR bit is
            // recorded before the method returns false.
            if (!validUssageCtrl()) {
                iExitCode = true;
            }
            if (!validsAppEffExpDates()) {
                iExitCode = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            setErrorCode(-11);
            setErrorDescription(e.getMessage());
            return false;
        }
        if (iExitCode) {
            return false;
        } else {
            // Only the success path resets the error code, the description and cryptoTypeCode.
            setErrorCode(0);
            setErrorDescription("");
            cryptoTypeCode = 0;
            termCap.setTVRB2b5(false);
            bGenCrypto = true;
            setFinaliceTran(false);
            return true;
        }
    }

    private boolean validMandatoryDataObj() {
        Log.w(TAG, "Exp. Date: " + idTechTransaction.getExpDate());
        String sPan = idTechTransaction.getPan();
        // Only the last four PAN digits are logged.
        Log.w(TAG, "PAN: " + (sPan != null && sPan.length() > 4 ? "****" + sPan.substring(sPan.length() - 4) : "****"));
        Log.w(TAG, "CDOL1: " + cdol1AsString);
        Log.w(TAG, "CDOL2: " + cdol2AsString);

        boolean retorno = false;

        // Both CDOLs must be longer than 4 characters, not just non-empty.
        if (idTechTransaction.getExpDate().equals("") || idTechTransaction.getPan().equals("") || cdol1AsString.equals("") || cdol2AsString.equals("") ||
                cdol1AsString.length() <= 4 || cdol2AsString.length() <= 4) {
            setTranErrorAbort(-10, true, false, "Hacen falta campos mandatorios...");
            cryptoTypeCode = 1;
            termCap.setTVRB1b6(true);
        } else {
            Log.d(TAG, "No hacen falta campos mandatorios");
            retorno = true;
        }

//1 - Validar fecha de expiración de la App.
        if (!UtilsHelper.isDateValid(idTechTransaction.getExpDate(), "yyMMdd")) {
            setTranErrorAbort(-11, true, false, "La fecha de expiracion de la App es inv\u00ef\u00bf\u00bdlida: " + idTechTransaction.getExpDate());
            cryptoTypeCode = 1;
            retorno = false;
        }

//2 - Validar la fecha efectiva de la App.
        if (!idTechTransaction.getAppEffDate().equals("")) {
            if (!UtilsHelper.isDateValid(idTechTransaction.getAppEffDate(), "yyMMdd")) {
                setTranErrorAbort(-11, true, false, "La fecha efectiva de la App es inv\u00ef\u00bf\u00bdlida: " + idTechTransaction.getAppEffDate());
                cryptoTypeCode = 1;
                retorno = false;
            }
        }

        return retorno;
    }

    private boolean validUssageCtrl() {
        if (buildConfigDebug) Log.d(TAG, "== validUssageCtrl() ==");
        if (buildConfigDebug)
            Log.d(TAG, "App ussage control --> " + idTechTransaction.getAppUsgCtrl());
        if (buildConfigDebug)
            Log.d(TAG, "Issuer Country Code --> " + idTechTransaction.getIssuerCountryCd());
        if (buildConfigDebug)
            Log.d(TAG, "Terminal Country Code " + idTechTransaction.getTerminalCountryCode());

        boolean iExitCode = false;
        termCap.setTVRB2b5(true); //TVR
        // Usage control is only checked when both the AUC and the issuer country code are present;
        // otherwise it passes.
        if (!"".equals(idTechTransaction.getAppUsgCtrl())) {
            if (!"".equals(idTechTransaction.getIssuerCountryCd())) {
                appUCH.setAppUssageCtrlByte1(idTechTransaction.getAppUsgCtrl());
                if (!appUCH.isByte1bit1()) {
                    iExitCode = true;
                    Log.e(TAG, "No acepta operaciones de tipo POS");
                }
                // With equal terminal and issuer country codes, bit 6 or bit 4 of AUC byte 1 must
                // be set. With different codes, bit 5 or bit 3 must be set.
                if (idTechTransaction.getTerminalCountryCode().equals(idTechTransaction.getIssuerCountryCd())) {
                    if (!appUCH.isByte1bit6() && !appUCH.isByte1bit4()) {
                        iExitCode = true;
                        Log.e(TAG, "No acepta transacciones domesticas");
                    }
                }
                if (!idTechTransaction.getTerminalCountryCode().equals(idTechTransaction.getIssuerCountryCd())) {
                    if (!appUCH.isByte1bit5() && !appUCH.isByte1bit3()) {
                        iExitCode = true;
                        Log.e(TAG, "No acepta transacciones internacionales");
                    }
                }
            }
        }
        // TSI B1b6 is set whether or not usage control passed.
        termCap.setTSIB1b6(true);

        if (!iExitCode) {
            termCap.setTVRB2b5(false);
            return true;
        } else {
            return false;
        }
    }

    private boolean validsAppEffExpDates() {
        if (buildConfigDebug) Log.d(TAG, "== validsAppEffExpDates() ==");
        if (buildConfigDebug)
            Log.d(TAG, "ExpirationDate --> " + idTechTransaction.getExpDate());
        if (buildConfigDebug) Log.d(TAG, "EfectiveDate --> " + idTechTransaction.getAppEffDate());
        if (buildConfigDebug)
            Log.d(TAG, "TransactionDate --> " + idTechTransaction.getTransactionDate());

        //Si las fechas no tienen el formato adecuado se envia un decline.

        boolean iExitCode = false;
        try {
            String sDateEffective = "";
            int iMonthCompareTo;

            if (!"".equals(idTechTransaction.getAppEffDate())) {
                sDateEffective = idTechTransaction.getAppEffDate();
                //validar longitud de la fecha.
                if (sDateEffective.length() != 6) {
                    setErrorCode(-50);
                    setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                    Log.e(TAG, "Error en el formato de la AppEffDate: " + idTechTransaction.getAppEffDate());
                    iExitCode = true;
                } else {
                    //Validar el year...
                    if (!(Integer.parseInt(idTechTransaction.getAppEffDate().substring(0, 2)) < 50)) {

                    } else {
                        //validar el month...
                        if (!(Integer.parseInt(idTechTransaction.getAppEffDate().substring(0, 6)) > Integer.parseInt(idTechTransaction.getTransactionDate().substring(0, 6)))) {

                        } else {
                            termCap.setTVRB2b6(true);
                            iExitCode = true;
                            Log.e(TAG, "La aplicacion no esta vigente a\u00ef\u00bf\u00bdn");
                        }
                    }
                }
            }
            // The expiry date must be exactly 6 characters, otherwise the result is a decline with
            // code -50. A transaction date shorter than 6 characters throws and ends in code -1.
            if (idTechTransaction.getExpDate().length() == 6) {
                // An expiry year of 50 or more is always treated as expired.
                if (Integer.parseInt(idTechTransaction.getExpDate().substring(0, 2)) >= 50) {
                    termCap.setTVRB2b7(true);
                    iExitCode = true;
                    Log.e(TAG, "La aplicacion esta vencida 1");
                } else {
                    // A yyMMdd difference below zero means expired. Example: 241231 - 250115 is
                    // negative.
                    iMonthCompareTo = Integer.parseInt(idTechTransaction.getExpDate().substring(0, 6)) - Integer.parseInt(idTechTransaction.getTransactionDate().substring(0, 6));
                    //Si la diferencia es menor a 0 significa que ya expiró la aplicacion.
                    if (iMonthCompareTo < 0) {
                        termCap.setTVRB2b7(true);
                        iExitCode = true;
                        Log.e(TAG, "La aplicacion esta vencida 2");
                    }
                }
            } else {
                iExitCode = true;
                setErrorCode(-50);
                setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
                Log.e(TAG, "Error en el formato de la AppEffDate: " + idTechTransaction.getAppEffDate());
            }
        } catch (Exception e) {
            iExitCode = true;
            setErrorCode(-1);
            setErrorDescription(e.getMessage());
        }
        if (!iExitCode) {
            cryptoTypeCode = 0;
            return true;
        } else {
            cryptoTypeCode = 1;
            return false;
        }
    }

    private boolean sweepFiles() {
        if (buildConfigDebug) Log.d(TAG, "== sweepFiles() ==");
        // Commands are read from index 1 up to and including getCommandCounter(), so slot 0 of
        // getCommands() is never sent.
        for (int iCommandIndex = 1; iCommandIndex <= getCommandCounter(); iCommandIndex++) {
            String sComando = getCommands()[iCommandIndex];
            if (buildConfigDebug) Log.d(TAG, "Sweeping of command --> " + sComando);
            if (!exchangeAPDU(sComando, 50)) {
                return false;
            }
            if (getErrorCode() != 0) {
                return false;
            }
            if (!validComandResult(true)) {
                return false;
            }
            if (!findFirstTAGsInResponse()) {
                return false;
            }
            if (buildConfigDebug) Log.d(TAG, "comandCounter --> " + getCommandCounter());
            // The duplicate check only runs while fewer than 40 commands are counted.
            if (getCommandCounter() < 40) {
                if (findDuplicates()) {
                    return false;
                }
            }
            if (!findTAGsInResponse()) {
                return false;
            }
            if (buildConfigDebug) Log.d(TAG, "Sweeping of command directory, finished");
            if (buildConfigDebug) Log.d(TAG, "commandResponse --> " + commandResponse);
        }
        return true;
    }

    private boolean genCryptoTwo(boolean aBooleanApproved, String authNumber, String iad) throws InterruptedException {

        if (buildConfigDebug) Log.d(TAG, "== genCryptoTwo() ==");

        // The CDOL2 map is reloaded on every call.
        mapCDOL2 = getSmCDOL2();

        idTechTransaction.setAuthNumber(authNumber);

        // 2 is used for an approved result and 1 for a declined one.
        if (aBooleanApproved) {
            cryptoTypeCode = 2;
        } else {
            cryptoTypeCode = 1;
        }
        String sComando;
        Log.w(TAG, "Codigo de Autorizaci\u00ef\u00bf\u00bdn: " + idTechTransaction.getAuthRespCode());
        idTechTransaction.setIad(iad);

        //Se arman los TAGS que van en el CDOL2
        String sCDOL2Dat = buildCrypto(mapCDOL2);
        String sLonCmd = UtilsHelper.toHex(utilsHelper.calcCommandLength(sCDOL2Dat));

        // cryptoTypeCode must be set before validCryptoType(), and cryptoTypeAsString is read
        // after it to build P1, so keep this order.
        validCryptoType();

        // GENERATE AC: "80ae", P1 from the crypto type, P2 "00", Lc as hex of the data length,
        // then the CDOL2 data.
        sComando = "80ae" + cryptoTypeAsString + "00" + sLonCmd + sCDOL2Dat;

        Log.d(TAG, "El comando para el segundo crypto es: " + sComando);

        if (!exchangeAPDU(sComando, 50)) {
            return false;
        }
        if (getErrorCode() != 0) {
            return false;
        }

        Log.d(TAG, "La respuesta del comando : " + commandResponse);

        // The last 4 hex characters are the status word.
        String sCmdComplemento = commandResponse.substring(commandResponse.length() - 4);

        String tagReaded = commandResponse.substring(0, 2);

        String sTag = "";
        if (!validComandResult(true)) {
            setErrorCode(-51);
            setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
            Log.e(TAG, "Error en la validaci\u00ef\u00bf\u00bdn del resultado");
            return false;
        }
        if (sCmdComplemento.equals("9000")) {
            // A response starting with "77" is parsed by tag. Any other response is split at fixed
            // offsets.
            if (tagReaded.equals("77")) {
                sTag = "9F27";
                idTechTransaction.setCryptoInfData(utilsHelper.getFinalValueCmd(sTag, commandResponse));

                sTag = "9F36";
                idTechTransaction.setCounter(utilsHelper.getFinalValueCmd(sTag, commandResponse));

                sTag = "9F26";
                idTechTransaction.setCrypto2(utilsHelper.getFinalValueCmd(sTag, commandResponse));

                sTag = "9F10";
                idTechTransaction.setIad(utilsHelper.getFinalValueCmd(sTag, commandResponse));

                if (!validCryptoResponseFormat(2, tagReaded))
                    return false;

                // The ATC must be 4 hex characters (2 bytes) and the cryptogram 16 (8 bytes).
                if (idTechTransaction.getCounter().length() != 4) {
                    setTranError(41, true, false, "La longitud del ATC es incorrecta");
                    return false;
                }

                if (idTechTransaction.getCrypto2().length() != 16) {
                    setTranError(41, true, false, "La longitud del App Cryptogram es incorrecta");
                    return false;
                }

                // The offset 22 skips the 6 characters of "9F2608" plus the 16 hex characters of
                // the cryptogram, so sTempo is whatever follows the cryptogram; 1 to 5 leftover
                // characters count as a malformed response.
                int cont = commandResponse.indexOf("9F2608");

                String sTempo = commandResponse.substring(cont + 22);

                Log.v(TAG, "Mi tempo residuo es: " + sTempo);

                if (sTempo.length() > 0 && sTempo.length() < 6) {
                    setTranError(42, true, false, "La longitud del App Criptogram 2 es incorrecta");
                    return false;
                }

            } else {
                Log.v(TAG, "Mi respuesta a este momento vale: " + commandResponse);
                if (!validCryptoResponseFormat(2, tagReaded))
                    return false;

                // Fixed layout: chars 0-2 CID, 2-6 ATC, 6-22 cryptogram, and the rest goes to IAD.
                idTechTransaction.setCryptoInfData(commandResponse.substring(0, 2));
                idTechTransaction.setCounter(commandResponse.substring(2, 6));
                idTechTransaction.setCrypto2(commandResponse.substring(6, 22));
                idTechTransaction.setIad(commandResponse.substring(22));
            }

            return true;
        } else {
            setErrorCode(-50);
            setErrorDescription("Transacci\u00ef\u00bf\u00bdn Declinada");
            // A status other than 9000 marks the transaction to be finalised.
            setFinaliceTran(true);
            String sCmdLo = commandResponse.substring(commandResponse.length() - 4);
            Log.e(TAG, "El codigo de respuesta el AC es erroneo: " + sCmdLo);
            return false;
        }
    }
}
