/*
 * Gathers shared string constants: punctuation, date pattern strings, marker values and the
 * Spanish messages shown to the user. It also has one helper that writes a string's bytes as
 * uppercase hex. The constants are public static finals, so other classes use them directly.
 */
package com.obsatro.utils;

public class StringUtils {

    public static final char DELIMITER_MSR = ' ';
    public static final String ZERO = "0";
    public static final String ZERO_ZERO = "00";
    public static final String SLASH = "/";
    public static final String COLON = ":";

    /**
     * Used by TransactionDataSrPago.getUser to separate the user, operator and context parts.
     */
    public static final String COMMA = ",";

    /**
     * String
     */
    public static final String EMPTY_STRING = "";
    public static final String BLANK_SPACE = " ";
    public static final String NEW_LINE = "\n";
    public static final String PERIOD = ".";

    public static final String RGB_KEY = "rgb";
    /**
     * DATES
     */
    public static final String YYYY_MM_DD = "yyyyMMdd";
    public static final String YY_MM_DD = "yyMMdd";
    public static final String P_VALUE = "P";
    public static final String OK_VALUE = "ok";
    public static final String NULL_VALUE = "null";
    public static final String N_VALUE = "N";
    public static final String MIDDLE_MASKED_PAN = "******";
    public static final String AMOUNT_ZERO = "0.0";
    public static final String B_TRUE = "V";
    public static final String D_SEPARATOR = "D";
    public static final String EQUAL_SEPARATOR = "=";
    public static final String TAG_MTT = "82DF8AC0229162AF040CF4D07643727932011000000000000000";
    public static final String MSG_SWIPE_OR_INSERT = "Inserte o Deslice la tarjeta";
    public static final String MSG_INSERT = "Inserte la Tarjeta por favor";
    public static final String MSG_PROCESSING_SWIPE = "Deslice su tarjeta per favore";
    public static final String MSG_PROCESSING_CHIP = "Procesando Tarjeta de Chip\nNo retire la tarjeta por favor";
    public static final String MSG_CHIP_CORRECT = "chip correcto..";
    public static final String MSG_WAITING = "waiting...";
    public static final String MSG_WAIT_PLEASE = "Espere, por favor.. ";
    public static final String MSG_RETRYIES = "Reintentando..";
    public static final String MSG_LAST_DETAILS = "Ultimos detalles.. espere un momento por favor";
    public static final String MSG_WAITING_RESPONSE = "Esperando respuesta del Banco..";
    public static final String MSG_PROBLEM_PAN = "Problemas durante la lectura de banda. Reintente nuevamente";
    public static final String MSG_READER_OFF = "Reader is not initiated";
    public static final String MSG_CONNECT_DEVICE = "Favor de Conectar el dispositivo";
    public static final String MSG_UNKNOWN_TRACKII_LAYOUT = "Este tipo de tarjeta, no puede leerse. Notificar al CAT";
    public static final String MSG_FAIL_SWIPING_READER_MODE = "No fue posible encender el lector de banda";
    public static final String MSG_FAIL_READING_CHIP_CARD = "No fue posible leer la tarjeta";
    public static final String MSG_NOT_DETECTED = "No se detecto el dispositivo!";
    public static final String MSG_STARTING_TRANSACTION = "Iniciando comunicacion con el banco";
    /**
     * The Unicode escape gives an accented o, which keeps the source file plain ASCII.
     */
    public static final String MSG_REVERSE_REQUEST_READER = "El lector solicit\u00f3 que sea REVERSADA";
    public static final String MSG_APPROVED = "APROBADA";
    public static final String MSG_DENIED = "RECHAZADA";
    public static final String STATUS_DESCRIPTION_APRROVED = "APROBADA";

    public static final String DASH = "-";

    /**
     * @param string the string to trasnform
     * @return String in hex format
     */
    public static String transalatedToAsciiInHex(String string) {

        StringBuilder builder = new StringBuilder();
        byte[] bytes = string.getBytes();

        // OR-ing with 0x100 forces three hex digits before substring(1) drops the first, which
        // keeps the leading zero that toHexString would otherwise lose. For example, 0x0A becomes
        // 0x10A, which gives "10a" and then "0a".
        for (int i = 0; i < bytes.length; i++) {
            // Two hex digits per byte, no separator. "A1" gives bytes 0x41 and 0x31, so the result is
            // "4131". "\n" gives "0A". Bytes of 0x80 or above are taken as unsigned,
            // so 0xC3 becomes "C3".
            builder.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
        }

        // toHexString yields lowercase letters, so this turns "0a" into "0A". The builder holds
        // only hex digits, so nothing else changes.
        return builder.toString().toUpperCase();
    }

}
