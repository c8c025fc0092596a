package com.sf.upos.reader.idtech.kernel;

import android.util.Log;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
//Motor de la libreria, se encarga de manejar todas las funcionalidades propias de la misma
public class IDTechKernel {

    private static final String TAG;
    private static boolean buildConfigDebug;

    private double dTermFloorLimit = 0;

    private String cdol1AsString = "";
    private String cdol2AsString = "";

    private final UtilsHelper utilsHelper;

    private IDTechTransaction idTechTransaction;
    private CryptoInfoDataHelper cryptoIDHelper;
    private AppInterProfHelper appIPH;
    private AppUssageCtrlHelper appUCH;
    private TerminalCapabilities termCap;
    private CVMListHelper cvmListH;
    private String globalAuthorizationAmount;
    private String globalOtherAmount;

    private boolean processTDOL(String commandResponse) {
        if(buildConfigDebug) {
            Log.d(TAG, "== processTDOL() ==");
            Log.d(TAG, "commandResponse <-- " + commandResponse);
        }
        // METODO CAPTURA TDOL
        if ("".equals(idTechTransaction.getTdol())) {
                String bites = utilsHelper.formatBiteString(commandResponse);
                if (bites.contains("97 ")) {
                    idTechTransaction.setTdol(validTAGs(commandResponse, "97"));
                    if(buildConfigDebug)
                        Log.d(TAG, "MI TDOL vale: " + idTechTransaction.getTdol());
                }
        }
        return true;
    }

    private boolean processCardHolderName(String commandResponse) {
        if(buildConfigDebug) {
            Log.d(TAG, "== processCardHolderName() ==");
            Log.d(TAG, "commandResponse <-- " + commandResponse);
        }
        if ("".equals(idTechTransaction.getCHNHexa())) {
            // The hex name is stored before conversion. If conversion fails it stays set, so later
            // calls skip conversion instead of retrying it.
            idTechTransaction.setCHNHexa(validTAGs(commandResponse, "5F20"));
            if (!"".equals(idTechTransaction.getCHNHexa())) {
                idTechTransaction.setCHN(utilsHelper.convertHexToString(idTechTransaction.getCHNHexa()));
                if (utilsHelper.getErrorCode() != 0) {
                    setErrorCode(utilsHelper.getErrorCode());
                    setErrorDescription(utilsHelper.getErrorDescription());
                    return false;
                }
            }
        }
        return true;
    }

    private void executeCDOLCase1(String commandResponse) {
        if(buildConfigDebug) Log.d(TAG, "== executeCDOLCase1() ==");
        Pattern CDOLs;
        Matcher macherCDOLs;

        // Only uppercase hex matches, and "8C" must come before "8D". executeCDOLCase2 uses the
        // reverse order.
        String CDOL_REGEX = "(8C)([A-F0-9]{2,600})(8D)([A-F0-9]{2,600})";
        CDOLs = Pattern.compile(CDOL_REGEX);
        macherCDOLs = CDOLs.matcher(commandResponse);

        boolean found = macherCDOLs.find();
        // Each pass re-runs the pattern on the edited response, so every branch must remove text
        // from it. Otherwise the same match is found again and the loop never ends.
        while (found) {
            if(buildConfigDebug) Log.d(TAG, "case 1");
            int inicio = commandResponse.indexOf(macherCDOLs.group());
            cdol1AsString = commandResponse.substring(inicio);
            cdol1AsString = extractCDOL(cdol1AsString);
            if(buildConfigDebug) Log.d(TAG, "cdol1AsString --> " + cdol1AsString);
            if (!"".equals(cdol1AsString)) {
                // An extracted CDOL1 that itself holds "8D" is discarded, and its match start is
                // removed before searching again.
                if (!cdol1AsString.contains("8D")) {
                    if (commandResponse.contains("8D")) {
                        cdol2AsString = commandResponse.substring(commandResponse.indexOf("8D"));
                        cdol2AsString = extractCDOL(cdol2AsString);
                        if(buildConfigDebug) Log.d(TAG, "cdol2AsString --> " + cdol2AsString);
                        if ("".equals(cdol2AsString)) {
                            if (commandResponse.contains("8D")) {
                                commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
                                cdol1AsString = "";
                            }
                        } else {
                            commandResponse = commandResponse.replace(cdol1AsString, "");
                            commandResponse = commandResponse.replace(cdol2AsString, "");
                        }
                    } else {
                        cdol1AsString = "";
                        cdol2AsString = "";
                    }
                } else {
                    commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
                    cdol1AsString = "";
                }
            } else {
                // Removes the four characters at the match start ("8C" and the two after it).
                // String.replace removes every occurrence of those four characters, not just this
                // one.
                commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
            }
            // The flags are only ever set to true here and never cleared, so a later pass that
            // finds nothing keeps an earlier result.
            if (!"".equals(cdol1AsString)) setCDOL1(true);
            if (!"".equals(cdol2AsString)) setCDOL2(true);
            macherCDOLs = CDOLs.matcher(commandResponse);
            found = macherCDOLs.find();
        }
    }

    private void executeCDOLCase2(String commandResponse){
        if(buildConfigDebug) Log.d(TAG, "== executeCDOLCase2() ==");
        Pattern CDOLs;
        Matcher macherCDOLs;

        String CDOL_REGEX = "(8D)([A-F0-9]{2,600})(8C)([A-F0-9]{2,600})";
        CDOLs = Pattern.compile(CDOL_REGEX);
        macherCDOLs = CDOLs.matcher(commandResponse);

        boolean found = macherCDOLs.find();
        while (found) {
            // This mirrors executeCDOLCase1 with 8C and 8D swapped. The edits to commandResponse
            // only change this method's local copy; the results are the two fields and the flags.
            int inicio = commandResponse.indexOf(macherCDOLs.group());
            cdol2AsString = commandResponse.substring(inicio);
            cdol2AsString = extractCDOL(cdol2AsString);
            if (!"".equals(cdol2AsString)) {
                if (!cdol2AsString.contains("8C")) {
                    if (commandResponse.contains("8C")) {
                        cdol1AsString = commandResponse.substring(commandResponse.indexOf("8C"));
                        cdol1AsString = extractCDOL(cdol1AsString);
                        if ("".equals(cdol1AsString)) {
                            if (commandResponse.contains("8C")) {
                                commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
                                cdol2AsString = "";
                            }
                        } else {
                            commandResponse = commandResponse.replace(cdol2AsString, "");
                            commandResponse = commandResponse.replace(cdol1AsString, "");
                        }
                    } else {
                        cdol1AsString = "";
                        cdol2AsString = "";
                    }
                } else {
                    commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
                    cdol2AsString = "";
                }
            } else {
                commandResponse = commandResponse.replace(commandResponse.substring(inicio, inicio + 4), "");
            }
            if (!"".equals(cdol1AsString)) setCDOL1(true);
            if (!"".equals(cdol2AsString)) setCDOL2(true);
            macherCDOLs = CDOLs.matcher(commandResponse);
            found = macherCDOLs.find();
        }
    }

    private void executeCDOLCase3(String commandResponse){
        Pattern CDOLs;
        Matcher macherCDOLs;
        if(buildConfigDebug){
            Log.d(TAG, "== executeCDOLCase3() ==");
            Log.d(TAG, "cdol1AsString --> "+ cdol1AsString);
        }
        String CDOL_REGEX = "(8D)([A-F0-9]{2,600})(8C)([A-F0-9]{2,600})";
        CDOLs = Pattern.compile(CDOL_REGEX);
        macherCDOLs = CDOLs.matcher(commandResponse);

        boolean found = macherCDOLs.find();
        // Only the first match is handled, with no loop, and only CDOL1 and its flag can change.
        if (found) {
            String bytes = utilsHelper.formatBiteString(commandResponse);
            if (bytes.contains("8C ")) {
                cdol1AsString = commandResponse.substring(commandResponse.indexOf(macherCDOLs.group()));
                if(buildConfigDebug) Log.d(TAG, "cdol1AsString --> "+ cdol1AsString);
                cdol1AsString = extractCDOL(cdol1AsString);
                if(buildConfigDebug) Log.d(TAG, "extractCDOL(cdol1AsString) --> " + cdol1AsString);
                if ("".equals(cdol1AsString)) {
                    commandResponse = commandResponse.replace(macherCDOLs.group().substring(0, 4), "");
                } else {
                    commandResponse = commandResponse.replace(cdol1AsString, "");
                }
            }
        }
        if (!"".equals(cdol1AsString)) setCDOL1(true);
    }

    private void initializeTransaction() {
        // All helpers are rebuilt for every transaction. termCap must be created before the
        // CVMListHelper built from it.
        appIPH = new AppInterProfHelper();
        appUCH = new AppUssageCtrlHelper();
        termCap = new TerminalCapabilities();
        cvmListH = new CVMListHelper(termCap);
        cryptoIDHelper = new CryptoInfoDataHelper();

        // Throws NumberFormatException if the stored counter is empty or not decimal. For example,
        // "41" becomes "42".
        idTechTransaction.setTransactionSequenceCounter(String.valueOf(Integer.parseInt(idTechTransaction.getTransactionSequenceCounter()) + 1)); // Transaction Sequence Counter (9f41)
        idTechTransaction.setTransactionStatusInformation("0000"); // Transaction Status Information. Bytes 1 y 2 (9b)
        idTechTransaction.setTerminalVerificationResult("0000000000"); // Terminal Verification Results. Sin transaccion (95)

        idTechTransaction.setAmount(globalAuthorizationAmount);
        idTechTransaction.setAmountAdd(globalOtherAmount);

        // Both amounts are summed as doubles. For example, "10.50" and "2" give "12.5".
        cvmListH.setsTransAmount(String.valueOf(Double.parseDouble(globalAuthorizationAmount) + Double.parseDouble(globalOtherAmount)));

        // Integer.parseInt requires the validaImportes result to fit in an int. Larger or
        // non-numeric values throw.
        idTechTransaction.setAmountHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalAuthorizationAmount))));
        idTechTransaction.setAmountAddHexa(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(globalOtherAmount))));

        retrieveConfigurationInitialValues();  // Se inicializan valores iniciales desde config

        // This must stay after the config load. The decimal floor limit is parsed before the field
        // is overwritten with its hex form. If the field is empty, dTermFloorLimit keeps its
        // previous value.
        if (!"".equals(idTechTransaction.getTerminalFloorLimit())) { // Terminal Floor Limit
            dTermFloorLimit = Double.parseDouble(idTechTransaction.getTerminalFloorLimit());
            idTechTransaction.setTerminalFloorLimit(UtilsHelper.toHex(Integer.parseInt(UtilsHelper.validaImportes(idTechTransaction.getTerminalFloorLimit()))));
        }
    }

    private boolean validCVMList() {
        if(buildConfigDebug) Log.d(TAG, "== validCVMList() ==");
        // An empty CVM list sets fixed CVM results and status bits. Both paths return true.
        if("".equals(idTechTransaction.getCVMList())) {
            idTechTransaction.setCVMResults("3F0000");
            termCap.setTSIB1b8(false);
            termCap.setTSIB1b7(false);
            termCap.setTVRB3b7(false);
            termCap.setTVRB1b6(true);
            termCap.setTVRB1b8(true);
            return true;
        }
        return true;
    }


}
