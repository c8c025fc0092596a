package com.datecs.audioreaderemv.backend;

import com.datecs.audioreaderemv.tlv.BerTlv;

import java.util.Calendar;

import standin.Card;

/**
 * Stand-in for the Datecs EMV SDK's helper: TLV building, the encodings of the EMV data objects
 * the terminal gives the reader, and the texts of the reader's result and state codes.
 */
public class EMVProcessorHelper {

    private static final String[] RESULTS = {"Correcto", "No hay tarjeta", "Tarjeta sin energia",
            "Tarjeta no soportada", "Error de comunicacion con la tarjeta"};
    private static final String[] STATES = {"Sin parametros", "Parametros cargados"};

    /** A TLV of a value in hex; no value (null) gives an empty one. */
    public static BerTlv createTlv(int tag, String valueHex) {
        return new BerTlv(tag, valueHex == null ? new byte[0] : Card.bytes(valueHex));
    }

    public static BerTlv createTlv(int tag, byte[] value) {
        return new BerTlv(tag, value);
    }

    /** An amount such as "12.50" as 4 bytes of binary minor units (tag 81). */
    public static byte[] encodeAmount(String amount) {
        long cents = Math.round(Double.parseDouble(amount.replace(",", "")) * 100);
        return new byte[]{(byte) (cents >> 24), (byte) (cents >> 16), (byte) (cents >> 8), (byte) cents};
    }

    /** YYMMDD in BCD (tag 9A). */
    public static byte[] encodeTransactionDate(Calendar c) {
        return Card.bytes(String.format("%02d%02d%02d", c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH)));
    }

    /** HHMMSS in BCD (tag 9F21). */
    public static byte[] encodeTransactionTime(Calendar c) {
        return Card.bytes(String.format("%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND)));
    }

    /** The transaction sequence counter in 4 bytes of BCD (tag 9F41). */
    public static byte[] encodeTransactionSequence(int sequence) {
        return Card.bytes(String.format("%08d", sequence % 100000000));
    }

    /** A big-endian unsigned number. */
    public static int decodeInt(byte[] value) {
        int v = 0;
        for (byte b : value) {
            v = (v << 8) | (b & 0xFF);
        }
        return v;
    }

    public static String getMessageResultDescription(int result) {
        return result >= 0 && result < RESULTS.length ? RESULTS[result] : "Error " + result;
    }

    public static String getReaderStateDescription(int state) {
        return state >= 0 && state < STATES.length ? STATES[state] : "Estado " + state;
    }
}
