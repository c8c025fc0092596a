package com.sf.cipher;

import com.sf.string.utils.RandomValues;

import java.io.IOException;

/**
 * Clase que contiene las operaciones para encriptar y desencriptar, 
 * necesarias para el manejo de datos sensitivos como número 
 * de tarjeta y track II.
 */
public class EncryptSensitiveData {
	
	private final OwnMethod own;
	private final DukptMethod dukpt;
	
	/**
	 * Constructor sin parámetros, solo crea el objeto and listo.
	 */
	public EncryptSensitiveData() {
		own = new OwnMethod();
		dukpt = new DukptMethod();
	}
	
	/**
	 * contructor de la clase que carga el rchivo de configuración para
	 * usar dukpt
	 * @param fileConfig Ruta del archivo de propiedades con la dirección del servidor dukpt
	 */
	public EncryptSensitiveData(String fileConfig) {
		this();
		try {
			dukpt.loadProperties(fileConfig);
		} catch (IOException e) {
			System.out.println( e.getMessage() );
			throw new RuntimeException("Servicio no disponible por el momento, consulte en el CAT");
		}
	}
	
	/**
	 * Encripta números de tarjetas con el método propio
	 * @param cardNumber	Número de tarjeta en claro
	 * @return	String con el número encriptado
	 */
	public String encryptCardNumber(String cardNumber) {	return own.encryptCardNumber(cardNumber);	}
	
	/**
	 * Desencripta números de tarjeta encriptados con el método propio
	 * @param encryptedCardNumber	String con la PAN encriptada
	 * @return	Número de tarjeta desencriptado
	 */
	public String decryptCardNumber(String encryptedCardNumber) {	return own.decryptCardNumber(encryptedCardNumber);	}
	
	@Deprecated
	public String getRandomString(int length) {	return RandomValues.getRandomString(length);	}
	
	@Deprecated
	public String getRandomNumber(int length) {	return RandomValues.getRandomNumber(length);	}
	
	@Deprecated
	protected String getCustomizedString(int length, String baseChar) {	return RandomValues.getCustomizedString(length, baseChar);	}
	
	/**
	 * Encripta el track II
	 * @param trackII	String con el track en claro
	 * @return	String con Track II encriptado
	 */
	public String encryptTrackII(String trackII) {	return own.encryptTrackII(trackII);	}
	
	/**
	 * Desencriptador de track II basado en el método propio
	 * @param trackII	String con el track encriptado
	 * @return	String con el track desencriptado
	 */
	public String decryptTrackII(String trackII) {	return own.decryptTrackII(trackII);	}
	
	/**
	 * Este método decide que método se usará para desencriptar, contra el
	 * servidor dukpt, o contra el propio método de la empresa, para ello debe 
	 * decidir por el parámetro ksn, si es null o tiene vacío, desencriptará 
	 * con el método de la empresa, si no, con el Dukpt
	 * @param cardNumber	Número de tarjeta encriptado
	 * @param trackII		Track encriptado
	 * @param ksn		Key Serial Number si se usó Dukpt para encriptar
	 * @return	array de Strings con el número de tarjeta y el track II desencriptado
	 */
	public String[] decryptSensitiveData(String cardNumber, String trackII, String ksn) {
		
		if( ksn == null || "".equals(ksn) )
			return own.decryptSensitiveData(cardNumber, trackII);
		
		return dukpt.decryptSensitiveData(trackII, ksn);
	}
	
}
