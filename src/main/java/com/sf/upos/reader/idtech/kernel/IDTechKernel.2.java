package com.sf.upos.reader.idtech.kernel;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * EMV application selection and first GENERATE AC on an IDTech reader. arrAID, arrBrand and
 * arrAIDMultiple are parallel arrays indexed by the same position. Each arrAID entry is a full
 * SELECT command in hex.
 */
public class IDTechKernel {

    private static final String TAG;
    private static boolean buildConfigDebug;
    private Dialog myLDialog;
    private IDTechTransaction idTechTransaction;
    private String commandResponse;
    private String[] arrAID;
    private String[] arrBrand;
    private String[] sArrAppLabel;
    private boolean[] arrAIDMultiple;
    private String[] sArrAIDLocal;
    private int applicationsCounter = 0;
    private boolean bMultipleApps = false;
    private int aidCounter = 0;
    private int cryptoTypeCode = 0;
    private String cryptoTypeAsString = "";
    private SortedMap<Double, String> smAID;
    private SortedMap<Integer, String> mapCDOL1;
    private String sComandoMultApp;
    private Object[] oArrAIDKey;


    private final UtilsHelper utilsHelper;

    private int configID;


    private boolean bSelectApp = false;

    private final Handler handler = new Handler();

    /**
     * Sends SELECT for every configured AID and collects the matches in smAID. If several match,
     * or one needs confirmation, the user picks one; otherwise the single match is selected again
     * and its tags are stored. Returns false on any card, reader or selection failure and sets the
     * error fields.
     */
    private boolean findCardAID() throws InterruptedException {
        if (buildConfigDebug) Log.d(TAG, "== findCardAID() ==");

        String tempAIDCommand;
        String appLabelRede = "";
        int respLength;
        int i;
        String messageError;
        aidCounter = 0;
        smAID = new TreeMap<>();
        String appPriorityInd = "";
        String language;
        int localAppPriority = 0;

        try {
            for (i = 0; i < arrAID.length; i++) {
                tempAIDCommand = arrAID[i];
                bMultipleApps = arrAIDMultiple[i];
                // exchangeAPDU leaves the card reply, status word included, in commandResponse.
                // Every check below reads that field.
                if (!exchangeAPDU(tempAIDCommand, 50) || getErrorCode() != 0) {
                    return false;
                }

                if (commandResponse.equals("6283") && configID == 17) {
                    // For config 17, a 6283 reply to SELECT is resent with P2 = 02 (next
                    // occurrence). Characters 6-7 of the hex command are P2.
                    tempAIDCommand = tempAIDCommand.substring(0, 6) + "02" + tempAIDCommand.substring(8);
                    if (exchangeAPDU(tempAIDCommand, 50)) {
                        if (getErrorCode() != 0) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                respLength = commandResponse.length();
                if (buildConfigDebug) {
                    Log.d(TAG, "respLength --> " + respLength);
                }
                // A 6A81 reply is treated as a blocked card: the transaction ends and fallback is
                // disabled.
                if (commandResponse.equals("6A81")) {
                    messageError = "Tarjeta Bloqueda!";
                    setErrorDescription(messageError);
                    setErrorCode(-15);
                    setFinaliceTran(true);
                    setbPerformFallback(false);
                    return false;
                }

                // 6A83 and 6283 are skipped without counting, and the next configured AID is
                // tried.
                if (commandResponse.equals("6A83") || commandResponse.equals("6283")) {
                    if (buildConfigDebug) {
                        Log.i(TAG, "application warning, keep reading...");
                    }
                } else if (commandResponse.length() > 4 && commandResponse.substring(respLength - 4).equals("9000")) {
                    idTechTransaction.setBrand(arrBrand[i]);
                    aidCounter++;
                    if (buildConfigDebug) {
                        Log.d(TAG, "commandResponse.. ok, value --> " + commandResponse);
                    }
                    if (validAIDMandatoryFormats()) {
                        // Drops the first two bytes (template tag and one-byte length) and the
                        // trailing 9000, leaving the inner FCI data for the tag lookups.
                        commandResponse = commandResponse.substring(4);
                        commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
                        /*imprimer el comando resultante del select de la aplicacion*/
                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek for ISSUER COD INDEX");
                        }

                        idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, "9F11"));

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek DEDICATED FILE NAME");
                        }
                        String localAID = validTAGs(commandResponse, "84");

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek LANGUAGE PREF ...");
                        }
                        language = validTAGs(commandResponse, "5F2D");
                        idTechTransaction.setLanguagePref(language);

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek APP PREF NAME...");
                        }
                        appLabelRede = validTAGs(commandResponse, "9F12");
                        String localAppLabelRede = utilsHelper.convertHexToString(appLabelRede);
                        idTechTransaction.setAppPreferedName(localAppLabelRede);

                        if (buildConfigDebug) {
                            Log.d(TAG, "replacing A5, not cause trouble");
                        }

                        // Every "A5" is removed from the hex string only after tags 9F11, 84, 5F2D
                        // and 9F12 are read. Only tags 50 and 87 are read from the altered string,
                        // so this order must be kept.
                        commandResponse = commandResponse.replace("A5", "");

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek APP LABEL...");
                        }
                        String localAppLabel = utilsHelper.convertHexToString(validTAGs(commandResponse, "50"));

                        if (buildConfigDebug) {
                            Log.d(TAG, "seek APP PRORITY...");
                        }
                        appPriorityInd = validTAGs(commandResponse, "87");

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "APP Priority --> " + appPriorityInd);
                        }

                        // Characters from index 10 of a "00A40400" + Lc command are the AID
                        // itself. Unless the entry allows multiple applications, the DF name
                        // returned in tag 84 must equal the AID that was requested.
                        if (bMultipleApps || (!bMultipleApps && localAID.equals(tempAIDCommand.substring(10)))) {
                            if (appPriorityInd.length() <= 2) {
                                if (!"".equals(appPriorityInd)) {
                                    // Only the low nibble of the one-byte priority indicator is
                                    // kept, so "81" gives 1. An absent tag 87 keeps the value from
                                    // the previous matching AID, or 0 if none came before.
                                    localAppPriority = UtilsHelper.hex2dec(appPriorityInd.substring(1));
                                }
                                if (buildConfigDebug) {
                                    Log.d(TAG, "localAppLabel --> " + localAppLabel);
                                    Log.d(TAG, "localAID --> " + localAID);
                                    Log.d(TAG, "i --> " + i);
                                    Log.d(TAG, "arrAID[i] --> " + arrAID[i]);
                                    Log.d(TAG, "Lo que voy almacenando es ++: " + localAppPriority + " - 00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localAppLabel + "," + bMultipleApps);
                                }

                                String localPreferedName = idTechTransaction.getAppPreferedName();
                                if (localPreferedName.equals(localPreferedName)) {
                                    localPreferedName = localAppLabel;
                                }
                                if ("".equals(localPreferedName)) {
                                    localPreferedName = localAID;
                                }

                                if (localAID.equals(arrAID[i].substring(10))) {
                                    if (buildConfigDebug)
                                        Log.d(TAG, "Entre a este ELSE donde el LocalAID es diferente");
                                    // The key is "<priority>.<aidCounter>", so priority 1 on the
                                    // third match gives 1.3. The TreeMap sorts ascending, so the
                                    // lowest priority number comes first. The value is "<SELECT
                                    // command>,<AID>,<name>,<multiple flag>", and showAIDPopUp and
                                    // the single-app path split it on commas.
                                    smAID.put(Double.parseDouble(String.valueOf(localAppPriority) + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localPreferedName + "," + bMultipleApps);
                                    if (buildConfigDebug) {
                                        Log.d(TAG, "smAID --> " + smAID);
                                        Log.d(TAG, "aidCounter --> " + aidCounter);
                                    }
                                } else {
                                    if (bMultipleApps) {
                                        smAID.put(Double.parseDouble(String.valueOf(localAppPriority) + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localPreferedName + "," + bMultipleApps);
                                        idTechTransaction.setAID(arrAID[i].substring(10));
                                        // Hands the card's other occurrences to the multiple-app
                                        // dialog by sending SELECT with P2 = 02. When that
                                        // selection succeeds, the loop moves on to the next
                                        // configured AID.
                                        if (showMultipleApps(arrAID[i].replace("00A40400", "00A40402"))) {
                                            continue;
                                        }
                                        return false;
                                    }

                                    if (buildConfigDebug) {
                                        Log.d(TAG, "Entra a mapear el valor pero sigue con la busqueda");
                                    }
                                    smAID.put(Double.parseDouble(String.valueOf(localAppPriority) + "." + aidCounter), "00A40400" + UtilsHelper.toHex(utilsHelper.calcCommandLength(localAID)) + localAID + "," + localAID + "," + localPreferedName + "," + bMultipleApps);
                                }
                            } else {
                                if (buildConfigDebug) {
                                    Log.d(TAG, "La App Priority es mayor de un Byte");
                                }
                            }
                        } else {
                            // Undoes the increment made on the 9000 reply, so aidCounter counts
                            // only AIDs that passed the match check.
                            aidCounter--;
                        }
                    }
                }
            }
            // No configured AID matched the card, so the transaction ends.
            if (aidCounter == 0) {
                messageError = "No es posible encontrar una aplicacion valida.";
                setErrorDescription(messageError);
                setErrorCode(-15);
                setFinaliceTran(true);
                return false;
            }

            if (buildConfigDebug) {
                Log.d(TAG, "smAID --> " + smAID);
            }
            applicationsCounter = smAID.size();

            if (smAID.size() > 1) {
                boolean bResAIDCommand = showAIDPopUp();
                if (buildConfigDebug) {
                    Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
                }
                // showAIDPopUp sets applicationsCounter to 0 on timeout, which ends this retry
                // loop. Other failures show the dialog again.
                while (!bResAIDCommand && applicationsCounter >= 1) {
                    bResAIDCommand = showAIDPopUp();
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "bResAIDCommand --> " + bResAIDCommand);
                }

                return bResAIDCommand;
            } else {
                // The high bit of the priority indicator (EMV tag 87, bit 8) means the application
                // needs cardholder confirmation. A single candidate with that bit set is still
                // shown in the selection dialog.
                if (!"".equals(appPriorityInd) && UtilsHelper.hexToBin(appPriorityInd).substring(0, 1).equals("1")) {
                    boolean bResAIDCommand = showAIDPopUp();
                    while (!bResAIDCommand && applicationsCounter >= 1) {
                        bResAIDCommand = showAIDPopUp();
                        if (buildConfigDebug)
                            Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
                    }
                    return bResAIDCommand;
                } else {
                    /*Debera de madar el commando nuevamente como lo tenia stero*/
                    if (buildConfigDebug) {
                        Log.d(TAG, "Debe de mandar nuevamente el comando");
                    }

                    // The first key is the smallest one, which is the highest-priority
                    // application. The text before the first comma is its SELECT command.
                    Double AIDKeySameApps = smAID.keySet().iterator().next();

                    String commandAID = smAID.get(AIDKeySameApps);
                    String commandAgainAID = commandAID.substring(0, commandAID.indexOf(","));
                    if (buildConfigDebug) {
                        Log.d(TAG, "commandAID --> " + commandAID);
                    }
                    if (!exchangeAPDU(commandAgainAID, 50) || getErrorCode() != 0) {
                        return false;
                    }
                    String responseCode = commandResponse.substring(0, commandResponse.length() - 4);
                    if (!"9000".equals(responseCode)) {
				/*le quito los ultimos 4 bytes*/
                        commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
					/*imprimir el comando resultante del select de la aplicacion*/
                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek AID...");
                        }

					/*Setea el valor del Informacion del Aid*/
                        idTechTransaction.setAID(validTAGs(commandResponse, "84"));

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek APP LEVEL...");
                        }
                        language = validTAGs(commandResponse, "50");
                        idTechTransaction.setAppLabel(utilsHelper.convertHexToString(language));

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek PREF NAME...");
                        }
                        String appPreferedName = validTAGs(commandResponse, "9F12");
                        idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(appPreferedName));

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek APP PRORITY...");
                        }
                        String appPriorityIndicator = validTAGs(commandResponse, "87");
                        idTechTransaction.setAppPriorityInd(appPriorityIndicator);

                        if (buildConfigDebug) {
                            Log.d(TAG, "commandResponse --> " + commandResponse);
                            Log.d(TAG, "seek LANGUAGE PREF...");
                        }
                        String languagePreferredName = validTAGs(commandResponse, "5F2D");
                        idTechTransaction.setLanguagePref(languagePreferredName);
                        return true;
                    } else {
                        messageError = "Transaccion Abortada!";
                        setErrorCode(-3);
                        setErrorDescription(messageError);
                        if (buildConfigDebug) {
                            Log.e(TAG, "Error in command --> " + commandAgainAID);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            setErrorCode(-12);
            setErrorDescription(e.getMessage());
        }

        // Reached after an exception or a rejected re-selection. Both end the transaction without
        // generating a cryptogram.
        setFinaliceTran(true);
        setbGenCrypto(false);
        return false;
    }

    /**
     * Lists the candidates in smAID key order, shows the selection dialog and sends
     * sComandoMultApp once the choice is made. It polls every 500 ms for at most 60 rounds, which
     * is 30 seconds. It must not run on the thread whose looper this handler uses, or the posted
     * dialog never gets to run.
     */
    private boolean showAIDPopUp() {
        if (buildConfigDebug) {
            Log.d(TAG, "== showAIDPopUp() ==");
        }

        Iterator<Double> iterator = smAID.keySet().iterator();
        sArrAppLabel = new String[smAID.size()];
        sArrAIDLocal = new String[smAID.size()];
        oArrAIDKey = new Object[smAID.size()];

        String sApp;

        int i = 0;

        while (iterator.hasNext()) {
            Double AIDKey = iterator.next();
            sApp = smAID.get(AIDKey);
            String[] appValues = sApp.split(",");

            for (int j = 0; j < appValues.length; j++)
                System.out.println("Barre: " + appValues[j]);

            // The three arrays stay index-aligned with smAID order. Field 0 of the value is the
            // SELECT command and field 2 is the display name.
            oArrAIDKey[i] = AIDKey;
            sArrAppLabel[i] = appValues[2];
            sArrAIDLocal[i] = appValues[0];

            i++;
        }

        handler.post(showDialogMultipleApps);

        // Resets the error code so that only an error raised while the dialog is open ends the
        // wait.
        setErrorCode(0);
        bSelectApp = false;

        int j = 0;
        while (!bSelectApp && getErrorCode() == 0) {
            try {
                Thread.sleep(500L);
                Log.e(TAG, "Estoy esperando...");
            } catch (InterruptedException ex) {
                ex.printStackTrace();
                setErrorCode(25);
                String error = "Error en MultipleApps: - " + ex.getMessage();
                setErrorDescription(ex.getMessage());
                Log.e(TAG, error);
                return false;
            }

            // On timeout, applicationsCounter is zeroed and bSelectApp is set so that the caller's
            // retry loop stops.
            if (++j >= 60) {
                String error = "Tiempo de espera agotado!";
                setErrorCode(-1);
                setErrorDescription(error);
                myLDialog.dismiss();
                setFinaliceTran(true);
                applicationsCounter = 0;
                bSelectApp = true;
                return false;
            }
        }

        if (getErrorCode() != 0) {
            return false;
        }

        if (exchangeAPDU(sComandoMultApp, 50)) {
            Log.w(TAG, "Mi respuesta vale: " + commandResponse);
            if (getErrorCode() != 0) {
                return false;
            }
        } else {
            return false;
        }

        int error = commandResponse.length();
        String responseCode = commandResponse.substring(error - 4);
        if (responseCode.equals("9000")) {
            Log.w(TAG, "Mi respuesta vale: " + commandResponse);
            if (validAIDMandatoryFormats()) {
                /*Borre los primeros 4 bytes*/
                commandResponse = commandResponse.substring(4);

                // Removes the trailing status word only when at least 4 characters remain after
                // the prefix is dropped.
                if (commandResponse.length() >= 4) {
                    commandResponse = commandResponse.substring(0, commandResponse.length() - 4);
                }

                /*Se inicia la extraccion de las etiquetas de la respuesta principal*/
                Log.d(TAG, "BUSCA EL ISSUER COD INDEX...");
                String attribute = "9F11";
                idTechTransaction.setIssuerCodIdx(validTAGs(commandResponse, attribute));

                Log.d(TAG, "BUSCA EL AID...");
                attribute = "84";
                idTechTransaction.setAID(validTAGs(commandResponse, attribute));

                Log.d(TAG, "BUSCA EL LANGUAGE PREF ...");
                attribute = "5F2D";
                idTechTransaction.setLanguagePref(validTAGs(commandResponse, attribute));

                Log.d(TAG, "BUSCA EL APP PREF NAME...");
                attribute = "9F12";
                String valAppPreferedName = validTAGs(commandResponse, attribute);
                idTechTransaction.setAppPreferedName(utilsHelper.convertHexToString(valAppPreferedName));

                commandResponse = commandResponse.replace("A5", "");
                if (buildConfigDebug) {
                    Log.d(TAG, "BUSCA EL APP LABEL...");
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                }

                attribute = "50";
                String valAppLabel = validTAGs(commandResponse, attribute);
                idTechTransaction.setAppLabel(utilsHelper.convertHexToString(valAppLabel));

                if (buildConfigDebug) {
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                    Log.d(TAG, "BUSCA EL APP PRORITY...");
                }

                attribute = "87";
                idTechTransaction.setAppPriorityInd(validTAGs(commandResponse, attribute));

                if (buildConfigDebug) {
                    Log.d(TAG, "commandResponse --> " + commandResponse);
                    Log.d(TAG, "appPriorityInd --> " + idTechTransaction.getAppPriorityInd());
                    Log.d(TAG, "appLabel --> " + idTechTransaction.getAppLabel());
                }
                return true;
            } else {
                Log.e(TAG, "Error en los campos mandatorios del CMD");
            }
        }

        return false;
    }

    /**
     * Maps cryptoTypeCode to P1 of GENERATE AC: 0 gives 80 (ARQC), 1 gives 00 (AAC), 2 gives 40
     * (TC). Any other code falls back to 80.
     */
    private void validCryptoType() {
        if (buildConfigDebug) Log.d(TAG, "== validCryptoType() ==");

        switch (cryptoTypeCode) {
            case 0:
                cryptoTypeAsString = "80";
                break;
            case 1:
                cryptoTypeAsString = "00";
                break;
            case 2:
                cryptoTypeAsString = "40";
                break;
            default:
                cryptoTypeAsString = "80";
                break;
        }
    }

    /**
     * Sends the first GENERATE AC with the CDOL1 data and stores the CID, ATC, cryptogram and
     * issuer application data. Both format 1 (80) and format 2 (77) responses are accepted.
     */
    private boolean genCryptoOne() {
        if (buildConfigDebug) Log.d(TAG, "== genCryptoOne() ==");

        int errorCode = 0;
        String errorDescription = "";
        String cdol = "";
        String cdolLength = "";
        String command;
        String responseCode;
        String responseFormat;

        setbGenCrypto(false);

        // Saves any error set before this call; it is restored once the response passes
        // validation.
        if (getErrorCode() != 0) {
            errorCode = getErrorCode();
            errorDescription = getErrorDescription();
        }
        /*un objeto sortedMap para las etiquetas del CDOL1*/
        mapCDOL1 = getSmCDOL1();

        if (mapCDOL1 != null) {
            cdol = buildCrypto(mapCDOL1);
            if (buildConfigDebug) {
                Log.d(TAG, "CDOL1 --> " + cdol);
            }

            cdolLength = UtilsHelper.toHex(utilsHelper.calcCommandLength(cdol));
            if (buildConfigDebug) {
                Log.d(TAG, "cdolLength --> " + cdolLength);
            }
        }

        validCryptoType();
        // The layout is CLA 80, INS AE, P1 = crypto type, P2 00, Lc, then the CDOL1 data. With no
        // CDOL1 map, both Lc and the data are empty.
        command = "80AE" + cryptoTypeAsString + "00" + cdolLength + cdol;

        if (buildConfigDebug) {
            Log.d(TAG, "command --> " + command);
        }

        if (exchangeAPDU(command, 50) || getErrorCode() == 0) {
            responseCode = commandResponse.substring(commandResponse.length() - 4);
            responseFormat = commandResponse.substring(0, 2);
            if (buildConfigDebug) {
                Log.d(TAG, "commandResponse --> " + commandResponse);
                Log.d(TAG, "responseCommand --> " + responseCode);
                Log.d(TAG, "responseFormat --> " + responseFormat);
            }
        } else {
            return false;
        }

        if (!validComandResult(true)) {
            setErrorCode(-50);
            setErrorDescription("Transaccion Abortada!");
            setFinaliceTran(true);
            Log.e(TAG, "Error en la validacion del resultado");
            return false;
        } else {
            // Puts back the error state saved on entry, so that the exchange and the validation do
            // not overwrite it.
            setErrorCode(errorCode);
            setErrorDescription(errorDescription);

            if (responseCode.equals("9000")) {
                if (responseFormat.equals("77") || responseFormat.equals("80")) {
                    if (utilsHelper.isValidTAGLen(commandResponse, responseFormat)) {
                        if (responseFormat.equals("77")) {
                            if (buildConfigDebug) {
                                Log.d(TAG, "commandResponse --> " + commandResponse);
                                Log.d(TAG, "commandResponse.substring(0, 4) --> " + commandResponse.substring(0, 4));
                            }
                            // At this point the format-2 data must begin with the CID tag 9F27;
                            // any other start aborts with code 41.
                            if (commandResponse.substring(0, 4).equals("9F27")) {
                                idTechTransaction.setCryptoInfData(utilsHelper.getFinalValueCmd("9F27", commandResponse));
                                idTechTransaction.setCounter(utilsHelper.getFinalValueCmd("9F36", commandResponse));
                                idTechTransaction.setCrypto1(utilsHelper.getFinalValueCmd("9F26", commandResponse));
                                idTechTransaction.setIssuerAppData(utilsHelper.getFinalValueCmd("9F10", commandResponse));

                                if (buildConfigDebug) {
                                    Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
                                }

                                if (!validCryptoResponseFormat(1, responseFormat)) {
                                    return false;
                                } else if (idTechTransaction.getCounter().length() != 4) { /*Valida la longitud del ATC*/
                                    setTranErrorAbort(41, true, false, "La longitud del ATC es incorrecta");
                                    return false;
                                } else if (idTechTransaction.getCrypto1().length() != 16) { /*Valida la longitud del AC*/
                                    setTranErrorAbort(41, true, false, "La longitud del App Cryptogram es incorrecta");
                                    return false;
                                } else {
                                    // 22 skips the 6 hex characters of "9F2608" (tag plus length
                                    // byte 08) and the 16 hex characters of the cryptogram, so
                                    // afterCrypto holds whatever follows the AC.
                                    String afterCrypto = commandResponse.substring(commandResponse.indexOf("9F2608") + 22);
                                    if (buildConfigDebug) {
                                        Log.d(TAG, "Valida que la longitud del App Cryptogram este ok ");
                                    }

                                    // The response is accepted if nothing follows the cryptogram
                                    // or at least 6 hex characters (3 bytes) follow it. A tail of
                                    // 1 to 5 characters aborts the transaction.
                                    if (afterCrypto.length() <= 0 || afterCrypto.length() >= 6) {
                                        setbGenCrypto(true);
                                        return true;
                                    } else {
                                        setTranErrorAbort(42, true, false, "La longitud del App Criptogram es incorrecta");
                                        return false;
                                    }
                                }
                            } else {
                                setTranErrorAbort(41, true, false, "No se encuentra el CID");
                                return false;
                            }
                        } else {
                            if (buildConfigDebug) {
                                Log.d(TAG, "es formato RFTf1 (80)");
                            }
                            if (!validCryptoResponseFormat(1, responseFormat)) {
                                return false;
                            } else {
                                // Format 1 has fixed positions: CID in characters 0-1, ATC in 2-5,
                                // AC in 6-21, and issuer application data in the rest.
                                idTechTransaction.setCryptoInfData(commandResponse.substring(0, 2));
                                idTechTransaction.setCounter(commandResponse.substring(2, 6));
                                idTechTransaction.setCrypto1(commandResponse.substring(6, 22));
                                idTechTransaction.setIssuerAppData(commandResponse.substring(22));
                                if(buildConfigDebug) {
                                    Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
                                }
                                setbGenCrypto(true);
                                return true;
                            }
                        }
                    } else {
                        setTranErrorAbort(40, true, false, "La longitud del template: " + responseFormat + " en el AC es incorrecta!");
                        return false;
                    }
                } else {
                    setTranErrorAbort(24, true, false, "Error en la generacionn del primer AC - BAD Template: " + responseFormat);
                    return false;
                }
            } else {
                setErrorCode(-50);
                setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");
                setFinaliceTran(true);
                Log.e(TAG, "El codigo de respuesta el AC es erroneo: " + commandResponse.substring(commandResponse.length() - 4));
                return false;
            }
        }
    }

}
