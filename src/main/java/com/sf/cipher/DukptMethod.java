/*
 * Decrypts card data through a remote SOAP service. loadProperties must run first, because process
 * refuses to continue without props. Inputs are checked, getData sends the request to the endpoint
 * address taken from props, and processResponse splits the reply into two strings.
 */
package com.sf.cipher;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.xml.ws.BindingProvider;

import org.tempuri.Service1;
import org.tempuri.Service1Soap;

public class DukptMethod {

	private Properties props;
	
	public void loadProperties(String fileConfig) throws IOException {
		
		if(fileConfig == null || "".equals(fileConfig))
			throw new IllegalArgumentException("Archivo de Configuración NO Valido");
		props = new Properties();
		FileInputStream in = new FileInputStream(fileConfig);
		try {
			props.load(in);
		} finally {
			in.close();
		}
		
	}
	
	public String[] decryptSensitiveData(String cardNumber, String ksn) {
		// A KSN ending in five zeros is rejected just like an empty one, before any call to the
		// service.
		if(ksn == null || "".equals(ksn) || ksn.endsWith("00000"))
			throw new IllegalArgumentException("ksn no valido : {"+ksn+"}");
		if(cardNumber == null || "".equals(cardNumber))
			throw new IllegalArgumentException("dato no valido : {"+cardNumber+"}");
		return process(cardNumber, ksn);
	}
	
	
	
	protected String[] process(String cardNumber, String ksn) {
		
		if(props == null) {
			throw new IllegalStateException("No se ha cargado la configuración " +
					"del servidor dukpt");
		}
		
		String respuesta = getData(cardNumber,ksn, props.getProperty("client.idle"));
		
		return processResponse(respuesta);
	}
	
	protected String[] processResponse(String respuesta) {
		
		if(respuesta == null || "".equals(respuesta))
			throw new RuntimeException("No se recibió respuesta al desencriptar");
		
		// A usable reply starts with an upper-case B and does not start with error in any letter
		// case.
		if( ( respuesta.toLowerCase().startsWith("error") ) || !respuesta.startsWith("B") ) {
			
			System.out.println("Empieza en Error o no empieza con B : " + respuesta);
			throw new RuntimeException("No fue posible desencriptar el dato");
		}
		
		String resp = respuesta.replaceAll(" ", "");
		// The reply starts with B, so D cannot be at index 0; a result below 1 means D is absent,
		// and = is tried instead.
		int separator = resp.indexOf("D");
		if(separator < 1) {
			separator = resp.indexOf("=");
			if(separator < 1) {
				System.out.println("No trae D o Igual");
				throw new RuntimeException("No se pudo desencriptar la información");
			}
		}
		int lastSeparator = resp.indexOf("F", separator);
		if(lastSeparator < 0) {
			System.out.println("No trae F");
			throw new RuntimeException("No se pudo desencriptar la información");
		}
		
		// Both values skip the leading B. The first ends at the separator, and the second ends at
		// the F, so it keeps the separator. For B1234D5678F this gives 1234 and 1234D5678.
		return new String[] { 
				resp.substring(1, separator ),
				resp.substring(1, lastSeparator ) };
	}
	
	private String getData(String cardNumber, String ksn, String idle) {
		
		Service1Soap service1Soap = new Service1().getService1Soap();
		
        ((BindingProvider)service1Soap).getRequestContext().put("javax.xml.ws.service.endpoint.address", 
        			props.getProperty("client.id"));
		return service1Soap.getData(cardNumber, ksn, idle);
	}
	
}
