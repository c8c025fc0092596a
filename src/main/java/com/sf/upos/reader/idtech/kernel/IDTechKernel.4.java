package com.sf.upos.reader.idtech.kernel;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Clase IDTechKernel donde se manejan las
 * funcionalidades de este tipo de Kernel.
 */
public class IDTechKernel {
    private static final String TAG;
    private static boolean buildConfigDebug;
    private final UtilsHelper utilsHelper;

    private TerminalCapabilities termCap;

    private String commandResponse;

    // Application Interchange Profile
    private AppInterProfHelper appIPH;

    // Transaction Attributes
    private IDTechTransaction idTechTransaction;
    private int cryptoTypeCode = 0;
    private String cryptoTypeAsString = "";
    private boolean bExtraLen = false;
    private boolean bSelectApp = false;

    private double dTermFloorLimit = 0;

    // issuer script variables
    private List<IScript> listIS71, listIS72;

    // cvm list helper class (atributo global)
    private CVMListHelper cvmListH;

    private String cdol1AsString = "";
    private String cdol2AsString = "";

    /**
     * setTranErrorAbort.
     * Metodo que asigna el error cuando la transaccion queda abortada.
     * @param errorCode
     * @param isFinaliceTran
     * @param isbGenCrypto
     * @param errorDescription
     */
    private void setTranErrorAbort(int errorCode, boolean isFinaliceTran, boolean isbGenCrypto, String errorDescription) {
        // The error text stored is always the fixed abort message; errorDescription only goes to
        // the log.
        this.setErrorDescription("Transacci" + "ï¿½" + "n Abortada!");
        this.setErrorCode(errorCode);
        this.setFinaliceTran(isFinaliceTran);
        this.setbGenCrypto(isbGenCrypto);
        Log.e(TAG, errorDescription);
    }

    /**
     *
     * Procesa la respuesta del Get Processing Options: obtiene el AIP y el AFL
     * y arma los comandos para el Read Records.
     * @param cmdAsString respuesta del Get Processing Options con el status word.
     * @return true si la respuesta es valida y se armaron los comandos, false en caso contrario
     */
    private boolean getChallengeCommand(String cmdAsString) {

        if (buildConfigDebug) {
            Log.d(TAG, "Respuesta Inicial: " + cmdAsString);
        }

        // valida que tenga algun mensaje de error.

        if (cmdAsString.contains("9000")) {
            // quita el status word (4 digitos) de la respuesta
            cmdAsString = cmdAsString.substring(0, cmdAsString.length() - 4);
            // The status word is taken to be the last four characters, which are cut wherever
            // "9000" appeared. The first two remaining characters are the template tag, so at
            // least 2 must be left.
            String tempBuffer = cmdAsString.substring(0, 2);

            Log.d(TAG, "Respuesta: " + cmdAsString);
            if (tempBuffer.equals("77") || tempBuffer.equals("80")) {

                // valida el format o el valor dentro del buffer
                if (!utilsHelper.isValidTAGLen(cmdAsString, tempBuffer)) {
                    setTranErrorAbort(24,
                            true, false, "La longitud del template: " + tempBuffer + " es incorrecta!");
                    return false;
                }

                // si entra en la condicion, este siguiente proceso es para obtener el AIP
                if (tempBuffer.equals("77")) {
                    // For template 77 the AIP and AFL are looked up in the commandResponse field,
                    // not in cmdAsString, so that field must hold this same response.
                    Log.d(TAG, "BUSCA EL AIP...");
                    // Busca el tag AIP (tag 82) dentro del comando y el valor
                    idTechTransaction.setApplicationInterchangeProfile(validTAGs(commandResponse, "82"));
                    // -- Extraccion del AFL
                    // busca el tag 94
                    cmdAsString = validTAGs(commandResponse, "94");
                } else if (tempBuffer.equals("80")) {
                    // A response starting "8081" uses the two-byte length form (80 81 LL), so the
                    // AIP sits at hex offsets 6 to 10 and the AFL starts at 10. Otherwise the
                    // length is one byte, the AIP sits at 4 to 8 and the AFL starts at 8. Example:
                    // "800E1980" + "08010100..." gives AIP "1980" and an AFL starting "0801". The
                    // string begins with "80", so indexOf("80") is 0 here.
                    if (cmdAsString.substring(0, 4).equals("8081")) {
                        idTechTransaction.setApplicationInterchangeProfile(cmdAsString.substring(
                                cmdAsString.indexOf("80") + 6, cmdAsString.indexOf("80") + 10).toUpperCase());
                        Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                        // -- Extraccion del AFL
                        // le quita los primeros 10 digitos al comando (TAG 80 LEN 81XX AIP XXXX)
                        cmdAsString = cmdAsString.substring(10);
                    } else {
                        idTechTransaction.setApplicationInterchangeProfile(cmdAsString.substring(
                                cmdAsString.indexOf("80") + 4, cmdAsString.indexOf("80") + 8).toUpperCase());
                        Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                        // -- Extraccion del AFL
                        // le quita los primeros 8 digitos al comando (TAG 80 LEN XX AIP XXXX)
                        cmdAsString = cmdAsString.substring(8);
                    }
                }
                Log.d(TAG, "AIP: " + idTechTransaction.getApplicationInterchangeProfile());
                Log.d(TAG, "Respuesta: " + cmdAsString);

                // Valida que el valor asignado antes sea un 2 bytes.
                if (idTechTransaction.getApplicationInterchangeProfile().length() != 4) {
                    // The AIP must be exactly 4 hex characters, that is 2 bytes.
                    setTranErrorAbort(26, true, false, "Longitud del AIP incorrecta...");
                    return false;
                }

                // An empty AFL leaves no records to read, so the transaction aborts.
                if (cmdAsString.equals("")) {
                    setTranErrorAbort(27, true, false, "Error en el App File Locator...");
                    return false;
                }

                // Setea el AIP en la clase AppInterProfHelper
                appIPH.setAppInterchangeProf(idTechTransaction.getApplicationInterchangeProfile());

                // Valida si el CVM no se encuentra en el AIP.
                if (!appIPH.isBit5()) {
                    // When the AIP does not flag CVM support, the CVM result is preset to the same
                    // fixed value validCVM stores in that case.
                    idTechTransaction.setCVMResults("3F0000");
                }

                // Set on every accepted response, before the Read Record commands are built.
                termCap.setTVRB1b8(true); // setea el TVR

            } else {
                /* si contiene error code el siguiente mensaje */
                setTranErrorAbort(24, true, false, "Error en el Get Processing Options - BAD Template: " + tempBuffer);
                return false;
            }
        } else {
            /* si contiene algun codigo de correcto diferente a 9000 entrar aqui */
            setErrorDescription("Transacci" + "ï¿½" + "n Abortada!");
            // Unlike setTranErrorAbort, this path leaves the finish and cryptogram flags
            // untouched.
            setErrorCode(-14);
            Log.e(TAG, "Respuesta erronea en el getChallengeCommand");
            return false;
        }

        // -- build command Array para el Read Records
        if (!buildArrCommands(cmdAsString)) {
            // A failure here returns false without this method setting any error.
            return false;
        }
        return true;
    }

    /**
     * cleanAttributes
     * Metodo para limpiar los datos.
     */
    private void cleanAttributes() {
        if (buildConfigDebug) {
            Log.d(TAG, "== cleanAttributes() ==");
        }

        cryptoTypeAsString = "80";
        setErrorCode(0);
        this.cryptoTypeCode = 0;
        this.bSelectApp = false;

        this.setIsSwipeCard(false);

        this.setFindCVMlist(false);

        this.idTechTransaction = new IDTechTransaction();
        this.setiCommands(0);
        // Room for at most 100 read commands, with the counter starting at 0.
        this.setsCommands(new String[100]);
        this.setbPerformFallback(false);

        // transaction variables
        this.commandResponse = "";
        this.cdol1AsString = "";
        this.cdol2AsString = "";
        this.setErrorDescription("");
        this.idTechTransaction.setTransactionStatusInformation("");

        this.dTermFloorLimit = 0;

        this.listIS71 = new ArrayList<IScript>();
        this.listIS72 = new ArrayList<IScript>();

        // The upper offline limit is kept on the kernel, not on the transaction.
        // findTAGsInResponse only fills it while it is empty, so it must be cleared here or the
        // next card would keep the old value.
        this.setsUppConsOffLimit("");

        this.setCDOL1(false);
        this.setCDOL2(false);

        this.setFinaliceTran(false);
    }

    /**
     * validComandResult
     * Metodo para obtener el codigo de respuesta.
     * @param enableSTI
     * @return
     */
    private boolean validComandResult(boolean enableSTI) {

        if (buildConfigDebug) {
            Log.d(TAG, "== validComandResult() ==");
        }

        int size = commandResponse.length();
        String swCode = commandResponse.substring((size - 4));
        // Strips the status word from the field itself, so a second call would cut 4 more
        // characters. The response must hold at least 4 characters, and at least 6 on the success
        // path, or substring throws.
        commandResponse = commandResponse.substring(0, commandResponse.length() - 4);

        if (swCode.equals("9000")) {
            String format = commandResponse.substring(0, 2);
            if (buildConfigDebug) {
                Log.d(TAG, "format --> " + format);
            }
            if (!format.equals("70")
                    && !format.equals("71")
                    && !format.equals("72")
                    && !format.equals("73")
                    && !format.equals("77")
                    && !format.equals("80")) {
                setErrorCode(70);
                setErrorDescription("Transacci" + "ï¿½" + "n Abortada!" + "\n" +
                        "Formato de respuesta desconocido!");
                // The format error and the helper errors end the transaction only when enableSTI
                // is true.
                setFinaliceTran(enableSTI);
                setbGenCrypto(false);
                return false;
            }
            String buffTempResp = utilsHelper.validateLenResponse(commandResponse);
            if (buffTempResp.equals("")) {
                setErrorCode(utilsHelper.getErrorCode());
                setErrorDescription(utilsHelper.getErrorDescription());
                setFinaliceTran(enableSTI);
                setbGenCrypto(false);
                return false;
            } else {
                // A non-empty header can still come with an error code from the helper, so both
                // are checked.
                if (utilsHelper.getErrorCode() != 0) {
                    setErrorCode(utilsHelper.getErrorCode());
                    setErrorDescription(utilsHelper.getErrorDescription());
                    setFinaliceTran(enableSTI);
                    setbGenCrypto(false);
                    return false;
                } else {
                    // asigna si trae un extra length debido a que necesita de una longitud mayor
                    bExtraLen = utilsHelper.isbExtraLen();
                    // remueve un 70 xx
                    commandResponse = commandResponse.substring(buffTempResp.length());
                }
            }
        } else if (swCode.indexOf("6283") >= 0
                || swCode.indexOf("6300") >= 0
                || swCode.indexOf("6400") >= 0
                || swCode.indexOf("6500") >= 0
                || swCode.indexOf("6700") >= 0
                || swCode.indexOf("6983") >= 0
                || swCode.indexOf("6984") >= 0
                || swCode.indexOf("6985") >= 0
                || swCode.indexOf("9001") >= 0
                || swCode.indexOf("63C") >= 0
                || swCode.indexOf("6A81") >= 0
                || swCode.indexOf("6A82") >= 0
                || swCode.indexOf("6A83") >= 0
                || swCode.indexOf("6A86") >= 0
                || swCode.indexOf("6A88") >= 0
                || swCode.indexOf("6D00") >= 0
                || swCode.indexOf("6E00") >= 0) {
            // These status words always finish the transaction, whatever enableSTI says. "63C"
            // matches any status word of the form 63Cx.
            setErrorCode(-20);
            setErrorDescription("Transacci" + "ï¿½" + "n Abortada!");
            setFinaliceTran(true);
            setbGenCrypto(false);
            return false;
        }
        // A status word in neither list returns true, with the field already stripped of it and no
        // template check done.
        return true;
    }

    /**
     * validCVM
     * Valida la lista CVM de la tarjeta y asigna el resultado del CVM.
     * @param amountAsString
     * @return
     */
    public boolean validCVM(String amountAsString) {
        if (buildConfigDebug) {
            Log.d(TAG, "== validCVM() ==");
            // -- si el AIP contiene ese valor trajo un 1
            Log.d(TAG, "is cvm supported ? " + appIPH.isBit5());
            Log.d(TAG, "transactionCurrencyCode --> " + idTechTransaction.getTransactionCurrencyCode());
            Log.d(TAG, "ApplicationCurrencyCode --> " + idTechTransaction.getAppCurrCode());
        }
        try {
            if (appIPH.isBit5()) {
                if (!cvmListH.validCVMList(idTechTransaction.getCVMList(),
                        idTechTransaction.getAppCurrCode(),
                        idTechTransaction.getTransactionCurrencyCode())) {
                    if (buildConfigDebug) {
                        Log.e(TAG, "No se cumplio el CVM\nUltimo CVM: " + cvmListH.getsLastCVM());
                    }
                    // On a failed CVM list the helper's error is used, its CVM results are still
                    // stored, and TSI byte 1 bit 7 and TVR byte 3 bit 8 are set.
                    setTranError(cvmListH.getiError(), true, false, cvmListH.getsError());
                    idTechTransaction.setCVMResults(cvmListH.getsCVMResults());
                    termCap.setTSIB1b7(true);
                    termCap.setTVRB3b8(true);
                    return false;
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Ultimo CVM: " + cvmListH.getsLastCVM());
                    }
                    idTechTransaction.setCVMResults(cvmListH.getsCVMResults());
                    // After a passed CVM list the crypto type code goes back to 0.
                    cryptoTypeCode = 0;
                    if (buildConfigDebug) {
                        Log.d(TAG, "haveBeenGeneneratedCrypto() ? " + haveBeenGeneneratedCrypto());
                    }
                    return true;
                }
            } else {
                // The same preset as getChallengeCommand uses when the AIP has no CVM support,
                // including TVR byte 1 bit 8.
                idTechTransaction.setCVMResults("3F0000");
                termCap.setTVRB1b8(true);
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            setErrorCode(1);
            setErrorDescription(ex.getMessage());
        }
        return false;
    }

    /**
     * Busca los primeros TAGS en la respuesta.
     * @return
     */
    private boolean findFirstTAGsInResponse() {
        if (buildConfigDebug) {
            Log.d(TAG, "== findFirstTAGsInResponse() ==");
        }
        // The spaced copy is used only for track II; the next tags are searched in the raw
        // response.
        String tempCommandResponse = utilsHelper.formatBiteString(commandResponse);
        if (buildConfigDebug) {
            Log.d(TAG, "tempCommandResponse --> " + tempCommandResponse);
        }
        // para la busqueda de track
        if (!processTrackII(tempCommandResponse)) {
            return false;
        }
        // busca el issuer public key certificate
        if (!processIssuerPubKerCert(commandResponse)) {
            return false;
        }
        // busca el Signed Static Application Data
        if (!processSignedStaticAppData(commandResponse)) {
            return false;
        }
        // busca el ICCPKC
        if (!processICCPKC(commandResponse)) {
            return false;
        }
        // busca el ICCPKE
        if (!processICCPKE(commandResponse)) {
            return false;
        }
        // busca el ICCPKR
        if (!processICCPKR(commandResponse)) {
            return false;
        }
        // busca el ISSUERKR
        if (!processIssuerPubKeyRem(commandResponse)) {
            return false;
        }
        // busca el DDOL  y lo asigna.
        if (!processDDOL(commandResponse)) {
            return false;
        }
        // Busca el ICCPIN encrypted public key certification
        if (!processICCPINEncPublicKeyCert(commandResponse)) {
            return false;
        }
        // va a buscar el CDOL
        if (!processCDOL(commandResponse)) {
            return false;
        }

        // remueve el CDOL del command para las siguientes busquedas de los TAGS
        if (isCDOL1()) {
            // The CDOL data must leave the response before the PAN, expiry, TDOL and name are
            // searched, so their tags are not matched inside it. replace removes every occurrence.
            this.commandResponse = commandResponse.replace(cdol1AsString, "");
        }
        if (isCDOL2()) {
            this.commandResponse = commandResponse.replace(cdol2AsString, "");
        }
        // Busca el PAN

        String panResponse = utilsHelper.formatBiteString(commandResponse);
        if (!processPAN(panResponse)) {
            return false;
        }

        if (!processExpirationDate(commandResponse)) {
            return false;
        }
        // va a buscar el TDOL en el EMV.
        if (!processTDOL(commandResponse)) {
            return false;
        }

        if (!processCardHolderName(commandResponse)) {
            return false;
        }

        return true;
    }

    /**
     * findTAGsInResponse
     * Busca en la respuesta los TAGs que aun no se han encontrado, incluida la lista CVM.
     * @return
     */
    private boolean findTAGsInResponse() {
        // busca el Issuer public key exponent
        if (idTechTransaction.getIssPubKeyExp().equals("")) {
            // Each tag is taken only while its field is still empty, so the first response
            // carrying it wins. findDuplicates treats repeats of some of these tags as errors.
            Log.d(TAG, "BUSCA EL ISSUER P KEY EXP...");
            idTechTransaction.setIssPubKeyExp(validTAGs(commandResponse, "9F32"));
        }

        if (idTechTransaction.getIccPEPKE().equals("")) {
            Log.d(TAG, "BUSCA EL ICC PIN ENC PUBLIC KEY EXP ...");
            idTechTransaction.setIccPEPKE(validTAGs(commandResponse, "9F2E"));
        }

        if (idTechTransaction.getIccPEPKR().equals("")) {
            Log.d(TAG, "BUSCA EL ICC PIN ENC PUBLIC KEY REM ...");
            idTechTransaction.setIccPEPKR(validTAGs(commandResponse, "9F2F"));
        }

        // busca el App Eff Date
        if (idTechTransaction.getAppEffDate().equals("")) {
            Log.d(TAG, "BUSCA EL APP EFF DATE...");
            idTechTransaction.setAppEffDate(validTAGs(commandResponse, "5F25"));
        }

        // busca Application Usage Control
        if (idTechTransaction.getAppUsgCtrl().equals("")) {
            Log.d(TAG, "LA RESPUESTA AHORITA ES: " + commandResponse);
            Log.d(TAG, "BUSCA EL APP USG CTRL...");
            idTechTransaction.setAppUsgCtrl(validTAGs(commandResponse, "9F07"));
        }

        // busca el PAn Seq Number
        if (idTechTransaction.getPanSequenceNumber().equals("")) {
            Log.d(TAG, "BUSCA EL PAN SEQ NUMB...");
            idTechTransaction.setPanSequenceNumber(validTAGs(commandResponse, "5F34"));
        }

        // busca el Service Code
        if (idTechTransaction.getServiceCode().equals("")) {
            Log.d(TAG, "BUSCA EL SERVICE CODE...");
            idTechTransaction.setServiceCode(validTAGs(commandResponse, "5F30"));
        }

        // issuer action C-Def
        if (idTechTransaction.getIssuerActCDef().equals("")) {
            Log.d(TAG, "BUSCA EL ISSUER ACTION C-DEF...");
            idTechTransaction.setIssuerActCDef(validTAGs(commandResponse, "9F0D"));
        }

        // issuer action C-Deny
        if (idTechTransaction.getIssuerActCDeny().equals("")) {
            Log.d(TAG, "BUSCA EL ISSUER ACTION CDENY...");
            idTechTransaction.setIssuerActCDeny(validTAGs(commandResponse, "9F0E"));
        }

        // issuer action C-Online
        if (idTechTransaction.getIssuerActCOnL().equals("")) {
            Log.d(TAG, "BUSCA EL ISSUER ACTION C-ONLINE...");
            idTechTransaction.setIssuerActCOnL(validTAGs(commandResponse, "9F0F"));
        }

        // lower consecutive offline limit
        if (idTechTransaction.getLowConsOffLimit().equals("")) {
            Log.d(TAG, "BUSCA EL LOWER CONS OFFLIM...");
            idTechTransaction.setLowConsOffLimit(validTAGs(commandResponse, "9F14"));
        }

        // upper consecutive offline limit
        if (getsUppConsOffLimit().equals("")) {
            // This value is stored on the kernel, not on the transaction.
            Log.d(TAG, "BUSCA EL UPPER CONS OFFLIM...");
            setsUppConsOffLimit(validTAGs(commandResponse, "9F23"));
        }

        // cert auth public key index
        if (idTechTransaction.getCertAuthPKeyIdx().equals("")) {
            Log.d(TAG, "BUSCA EL CERT AUTH P KEY...");
            idTechTransaction.setCertAuthPKeyIdx(validTAGs(commandResponse, "8F"));
        }

        // APP Currency exponent
        if (idTechTransaction.getAppCurrExp().equals("")) {
            Log.d(TAG, "BUSCA EL APP CURRENCY EXP...");
            idTechTransaction.setAppCurrExp(validTAGs(commandResponse, "9F44"));
        }

        // APP Reference currency
        if (idTechTransaction.getAppRefCurr().equals("")) {
            Log.d(TAG, "BUSCA EL APP REF CURRENCY...");
            idTechTransaction.setAppRefCurr(validTAGs(commandResponse, "9F3B"));
        }

        // APP Reference currency Exponent
        if (idTechTransaction.getAppRefCurrExp().equals("")) {
            Log.d(TAG, "BUSCA EL APP REF CURRENCY EXP...");
            idTechTransaction.setAppRefCurrExp(validTAGs(commandResponse, "9F43"));
            Log.d(TAG, "MI APP REF CURRENCY EXP: " + idTechTransaction.getAppRefCurrExp());
        }

        // busca el AppVersionNum
        if ("".equals(idTechTransaction.getAppVersionNum())) {
            Log.d(TAG, "BUSCA LA APP VERSION NUM...");
            idTechTransaction.setAppVersionNum(validTAGs(commandResponse, "9F08"));
            Log.w(TAG, "Mi version number es: " + idTechTransaction.getAppVersionNum());
        }

        // busca el tag ISSUER COUNTRY CODE
        if (idTechTransaction.getIssuerCountryCd().equals("")) {
            Log.d(TAG, "BUSCA EL ISSUER COUNTRY C...");
            idTechTransaction.setIssuerCountryCd(validTAGs(commandResponse, "5F28"));
        }

        // Busca el track II Eq Discr Data
        if ("".equals(idTechTransaction.getTrackIIDisData())) {
            if (buildConfigDebug) {
                Log.d(TAG, "BUSCA EL TRACKII DISC DATA...");
            }
            idTechTransaction.setTrackIIDisData(validTAGs(commandResponse, "9F20"));
        }

        // Busca el Application Currency Code
        if (idTechTransaction.getAppCurrCode().equals("")) {
            Log.d(TAG, "BUSCA EL APP CURR CODE...");
            idTechTransaction.setAppCurrCode(validTAGs(commandResponse, "9F42"));
        }

        //Verifica si esta el CVM
        if (!isFindCVMlist()) {
            // Matches tag 8E, one length byte and at least 16 more hex digits, meaning at least 8
            // bytes of list data. It needs uppercase hex without spaces, so it runs on the raw
            // commandResponse, not on the spaced copy.
            Pattern p = Pattern.compile("8E[A-F0-9]{2}[A-F0-9]{16}");
            Matcher m = p.matcher(commandResponse);
            try {
                if (m.find()) {
                    Log.d(TAG, "Encontr" + "ï¿½" + " el CVM");
                    // Takes everything from the match to the end of the response, so the length
                    // check and validTAGs see the tag followed by its data.
                    String CVMAsString = commandResponse.substring(m.start(), commandResponse.length());
                    if (!utilsHelper.isValidTAGLen(CVMAsString.replace(" ", ""), "8E")) {
                        setTranErrorAbort(-35, true, false, "Error en el formato del CVM");
                        return false;
                    } else {
                        idTechTransaction.setCVMList(validTAGs(CVMAsString, "8E"));
                        if (!idTechTransaction.getCVMList().equals("")) {
                            setFindCVMlist(true);
                        }
                    }
                } else {
                    // No full list matched. The spaced copy is checked for "8E 00", a zero-length
                    // list, which is stored as the marker "XX" and counted as found. Later calls
                    // then skip this search.
                    String encontrado = utilsHelper.formatBiteString(commandResponse);
                    if (encontrado.contains("8E 00")) {
                        // solo se entra aqui para determinar un CVM vacio
                        idTechTransaction.setCVMList("XX");
                        setFindCVMlist(true);
                        Log.d(TAG, "Si lo encontr" + "ï¿½" + " vac" + "ï¿½" + "o");
                    }
                }
            } catch (Exception ex) {
                setErrorCode(-61);
                setErrorDescription(ex.getMessage());
                ex.printStackTrace();
                return false;
            }
        }
        return true;
    }
    /**
     * findDuplicates
     * Metodo para buscar duplicados en el comando.
     * @return
     */
    private boolean findDuplicates() {
        if (buildConfigDebug) {
            Log.d(TAG, "== findDuplicates() ==");
        }
        String buffResponseCommand = this.commandResponse;

        // Error -2 and the finish flag are set before any check, so every early return of true
        // leaves them in place. They are cleared only when no duplicate is found, and then false
        // is returned.
        setErrorCode(-2);
        setErrorDescription("Datos duplicados.");
        setFinaliceTran(true);

        //verifica si ya habia un app usg crtl
        if (!"".equals(idTechTransaction.getAppUsgCtrl())) {
            // A tag already stored that appears again in this response counts as a duplicate and
            // ends the transaction.
            if (!"".equals(validTAGs(buffResponseCommand, "9F07"))) {
                Log.e(TAG, "App Ussage Control duplicado");
                return true;
            }
        }

        //verifica si ya habia App Expiration Date
        if (!"".equals(idTechTransaction.getExpDate())) {
            if (!validTAGs(buffResponseCommand, "5F24").equals("")) {
                Log.e(TAG, "App Expiration Date duplicada");
                return true;
            }
        }

        //verifica si ya existia un IPKE
        if (!"".equals(idTechTransaction.getIssPubKeyExp())) {
            if (!validTAGs(buffResponseCommand, "9F32").equals("")) {
                Log.e(TAG, "IPKE duplicado");
                return true;
            }
        }

        //valida si encuentra el PAN
        if (!"".equals(idTechTransaction.getPan()) && buffResponseCommand.contains("5A")) {
            // A second PAN counts as a duplicate only if the helper accepts it and its value is
            // all digits once the F padding is removed.
            if (utilsHelper.validAppPAN(buffResponseCommand, "5A")) {
                if (utilsHelper.containsOnlyNumbers(utilsHelper.getTAGValue(buffResponseCommand, "5A").replace("F", ""))) {
                    Log.e(TAG, "PAN duplicado");
                    return true;
                }
            }
        }

        //valida si encuentra el CDOL1
        if (isCDOL1()) {
            if (!"".equals(validTAGs(commandResponse, "8C"))) {
                Log.e(TAG, "CDOL1 duplicado");
                return true;
            }
        }

        setErrorCode(0);
        setErrorDescription("");
        setFinaliceTran(false);
        // Always false here, since the flag was just cleared.
        return isFinaliceTran();
    }
}
