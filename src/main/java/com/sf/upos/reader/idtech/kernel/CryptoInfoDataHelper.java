/*
 * Checks whether the cryptogram type a card returned fits the type that was requested, and records
 * an error code and a Spanish decline message when it does not. validCID clears the error state
 * and reads the CID's binary form as a two-bit type, a notice bit and a three-bit reason. Online
 * and offline cases follow different rules, and every rejection goes through sendErrorCrypto,
 * which sets the state that getErrorCode and getErrorDescription return.
 */
package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

public class CryptoInfoDataHelper {
    private static final String TAG = CryptoInfoDataHelper.class.getSimpleName();
    /**
     * Stays 0 after an accepted CID and becomes -10 on any rejection; each validCID call resets it
     * first.
     */
    private int iError;
    private String sError;

    /**
     * Always returns false, so validCID can return its result directly; every branch replaces the
     * English default with a message chosen by the three-bit reason, and any unmatched reason gets
     * the generic one.
     */
    private boolean sendErrorCrypto(String sendNotice, String reasonCode) {
        setiError(-10);
        setsError("Transaction Declined");

        if (reasonCode.equals("000")) {
            setsError("Transacci\u00f3n Declinada");
        } else if (reasonCode.equals("001")) {
            setsError(" - No aceptada - ");
        } else if (reasonCode.equals("010")) {
            setsError(" - Ha excedido los intentos de asignaci\u00f3n de NIP - ");
        } else if (reasonCode.equals("011")) {
            setsError(" - Falla en el Issuer authentication - ");
        } else {
            setsError(" - VALORES INCORRECTOS - ");
        }
        return false;
    }

    public boolean validCID(String cid, String requestedType, boolean isOnline) {
        String responseType;
        String sendNotice;
        String reasonCode;

        setsError("");
        setiError(0);

        System.out.println("Mi CID: " + cid);
        // The binary string must have at least eight characters, or the substring calls below
        // throw.
        String cidByte = UtilsHelper.hexToBin(cid);
        System.out.println("Mi CID Binario es: " + cidByte);
        // Characters 0-1 hold the type, 4 the notice flag and 5-7 the reason; characters 2-3 are
        // not read.
        responseType = cidByte.substring(0, 2);
        sendNotice = cidByte.substring(4, 5);
        reasonCode = cidByte.substring(5, 8);
        System.out.println("Tipo de Cripto: " + responseType);
        System.out.println("Manda aviso: " + sendNotice);
        System.out.println("Motivo del aviso: " + reasonCode);

        // Validamos que sea un valor valido
        if (isOnline) {
            System.out.println("Mi Tipo de Crypto es: " + requestedType + " Lo que me respodi\u00f3 es: " + responseType);
            // A reason of "001" declines even when the type would otherwise match.
            if (reasonCode.equals("001")) return sendErrorCrypto(sendNotice, reasonCode);

            // By the log texts, "40" asks for a TC and accepts types 00, 01 or 10, and "80" asks
            // for an ARQC and accepts only 10; any other request declines. For example, requested
            // "80" with bits starting "10" returns true.
            if (requestedType.equals("40")) {
                if (responseType.equals("00") || responseType.equals("01") || responseType.equals("10")) {
                    return true;
                } else {
                    Log.e(TAG, "Solicit\u00f3 un TC y respondi\u00f3: " + responseType);
                    return sendErrorCrypto(sendNotice, reasonCode);
                }

            } else if (requestedType.equals("80")) {
                if (responseType.equals("10")) {
                    return true;
                } else {
                    Log.e(TAG, "Solicit\u00f3 un ARQC y respondi\u00f3: " + responseType);
                    return sendErrorCrypto(sendNotice, reasonCode);
                }
            } else {
                Log.e(TAG, "Solicit\u00f3 un AAC y respondi\u00f3: " + responseType);
                return sendErrorCrypto(sendNotice, reasonCode);
            }

        } else {
            Log.e(TAG, "Solicit\u00f3 un AAC y respondi\u00f3: " + responseType);
            if (reasonCode.equals("001")) return sendErrorCrypto(sendNotice, reasonCode);

            // Offline, only type "01" passes.
            if (responseType.equals("01")) {
                return true;
            } else {
                return sendErrorCrypto(sendNotice, reasonCode);
            }
        }
    }

    public String getErrorDescription() {
        return sError;
    }

    private void setsError(String sError) {
        this.sError = sError;
    }

    public int getErrorCode() {
        return iError;
    }

    private void setiError(int iError) {
        this.iError = iError;
    }

}
