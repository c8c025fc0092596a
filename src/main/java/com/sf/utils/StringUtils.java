/*
 * Holds shared static constants and one hex helper: separators and fixed values, reader and bank
 * messages (mostly in Spanish), status descriptions, date patterns and two hex-text tags. Nothing
 * here keeps state, so any class can read the values directly.
 */
package com.sf.utils;

public class StringUtils
{
	public static final String OK_VALUE = "ok";
	public static final String ONE_VALUE = "1";
	public static final String D_SEPARATOR = "D";
	public static final String EMPTY_STRING = "";
	public static final String BLANK_SPACE = " ";
	public static final String ZERO = "0";
	public static final String NULL_VALUE = "null";
	public static final String COMMA = ",";
	public static final String PERIOD = ".";
	public static final String EQUAL_SEPARATOR = "=";
	public static final String RGB_KEY = "rgb";
	public static final String NEW_LINE = "\n";
	/**
	 * Message texts for the connection, swipe, chip and bank steps; most are in Spanish, but
	 * MSG_READER_OFF and MSG_WAITING are in English.
	 */
	public static final String MSG_CONNECT_DEVICE = "Encienda su dispositivo por favor";
	public static final String MSG_READER_OFF = "Reader is not initiated";
	public static final String MSG_REVERSE_REQUEST_READER = "El lector solicitó que sea REVERSADA";
	public static final String MSG_SWIPE_OR_INSERT = "Inserte o Deslice la tarjeta";
	public static final String MSG_STARTING_TRANSACTION = "Iniciando comunicacion con el banco";
	public static final String MSG_FAIL_SWIPING_READER_MODE = "No fue posible encender el lector de banda";
	public static final String MSG_PROCESSING_SWIPE = "Deslice su tarjeta per favore";
	public static final String MSG_UNKNOWN_TRACKII_LAYOUT = "Este tipo de tarjeta, no puede leerse. Notificar al CAT";
	public static final String MSG_INSERT = "Inserte la Tarjeta por favor";
	public static final String MSG_WAITING = "waiting...";
	/**
	 * Contains a line break, so it spans two lines wherever it is printed as is.
	 */
	public static final String MSG_PROCESSING_CHIP = "Procesando Tarjeta de Chip\nNo retire la tarjeta por favor";
	public static final String MSG_FAIL_READING_CHIP_CARD = "No fue posible leer la tarjeta";
	public static final String MSG_CHIP_CORRECT = "chip correcto..";
	public static final String MSG_LAST_DETAILS = "Ultimos detalles.. espere un momento por favor";
	public static final String MSG_ON_STATUS_READER = "Conecte el lector por favor";
	public static final String MSG_ON_STATUS_READER_WAIT = "Espere un momento, estamos leyendo la informacion del lector...";
	public static final String MSG_PROBLEM_PAN = "Problemas durante la lectura de banda. Reintente nuevamente";
	/**
	 * MSG_APPROVED holds the same text as STATUS_DESCRIPTION_APRROVED, so changing one does not
	 * change the other.
	 */
	public static final String MSG_APPROVED = "APROBADA";
	public static final String MSG_DENIED = "RECHAZADA";
	public static final String MSG_NOT_DETECTED = "No se detecto el dispositivo!";
	/**
	 * A char, unlike the other separators, which are Strings.
	 */
	public static final char DELIMITER_MSR = ' ';
	public static final String MIDDLE_MASKED_PAN = "******";
	public static final String COLON = ":";
	public static final String DASH = "-";
	/**
	 * Status descriptions for approved, canceled, declined and refunded, in Spanish.
	 */
	public static final String STATUS_DESCRIPTION_APRROVED = "APROBADA";
	public static final String STATUS_DESCRIPTION_CANCELED = "CANCELADA";
	public static final String STATUS_DESCRIPTION_DECLINED = "DECLINADA";
	public static final String STATUS_DESCRIPTION_REFUND = "DEVUELTA";
	/**
	 * Date patterns in SimpleDateFormat letter syntax: a four- or two-digit year, then month and
	 * day, with no separators.
	 */
	public static final String YYYY_MM_DD = "yyyyMMdd";
	public static final String YY_MM_DD = "yyMMdd";
	public static final String SLASH = "/";
	public static final String ZERO_ZERO = "00";
	public static final String P_VALUE = "P";
	public static final String N_VALUE = "N";
	public static final String NINE_VALUE = "9";
	/**
	 * Zero written with one decimal place, as a String and not a number.
	 */
	public static final String AMOUNT_ZERO = "0.0";
	public static final String MSG_RETRYIES = "Reintentando..";
	public static final String MSG_WAITING_RESPONSE = "Esperando respuesta del Banco..";
	public static final String MSG_WAIT_PLEASE = "Espere, por favor.. ";

	/**
	 * Fixed tags kept as hexadecimal text, not as byte arrays.
	 */
	public static final String TAG_MTT_DUKPT = "82DF8AC0229162AF040CF4D07643727932011000000000000000";
	public static final String TAG_MTT_AES = "3131313131313131313131313131313131313131313131313131313131313131";

	/**
	 * Encodes with the platform default charset and writes two upper-case hex digits per byte,
	 * e.g. "A1" gives "4131"; a character outside ASCII can give several bytes and so more than
	 * two digits.
	 */
	public static String transalatedToAsciiInHex(String contentToTranslate)
	  {
	    StringBuilder strBuilder = new StringBuilder();
	    byte[] strByte = contentToTranslate.getBytes();
	    for (byte aByte : strByte) {
	      strBuilder.append(String.format("%02X", aByte & 0xFF));
	    }

	    return strBuilder.toString().toUpperCase();
	  }
}
