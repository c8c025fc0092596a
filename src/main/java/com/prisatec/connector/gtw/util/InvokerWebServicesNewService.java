/*
 * Sends a MessageRequest by HTTP POST as JSON to the base URL joined with the request's service
 * name, and parses the reply into a Response. sendTransaction holds the instance lock while
 * postRequestAndWaitForResponse opens the connection and picks a writer by service name. The name
 * "registerContext" gets a plain body with no authorization header; every other name goes through
 * writeRequest with header selection. readResponse then reads the body and disconnects, and
 * buildResponse parses it. The crypto fields set by encryptOperationData are shared state that the
 * key and AES helpers read later.
 */
package com.prisatec.connector.gtw.util;

import com.evtavia.base.Request;
import com.prisatec.util.cipher.AESencrp;
import com.prisatec.util.cipher.RSAAsymetricCrypto;
import com.prisatec.util.request.MessageRequest;
import com.prisatec.util.response.Response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

/**
 * Each instance targets one base URL; concurrent callers on one instance wait for each other only
 * during the network exchange.
 */
public class InvokerWebServicesNewService 
{			
	private static final String PREFIX_HTTPS = "https";
	private static final String URL_WS_CREDENCIAL ="URL_WS_CREDENCIAL";

	private static final String REQUEST_METHOD_POST = "POST";
	private static final String REQUEST_METHOD_GET = "GET";

	/**
	 * Joined to the service name by plain concatenation, so any separator must already end this
	 * value or start the name.
	 */
	private final String urlService;
	private final Logger log = Logger.getLogger(InvokerWebServicesNewService.class);
	/**
	 * Stays null until encryptOperationData has run on this instance; the AES helper methods
	 * dereference it.
	 */
	AESencrp aESencrp;
	RSAAsymetricCrypto rsAAsymetricCrypto;


	public InvokerWebServicesNewService(String url)
	{
		this.urlService =url;
	}


	/**
	 * Parsing happens after the lock is released since it only touches the returned string. The
	 * possible results are null for an empty or unread body, a parsed Response, or an error
	 * Response marked unsuccessful.
	 */
	public Response sendTransaction(MessageRequest requestMillenium) throws Exception
	{				
		String response;
		if(log.isDebugEnabled()){log.debug("== sendTransaction() ==");}
		synchronized (this)
		{			
			response = postRequestAndWaitForResponse(requestMillenium);
		}

		return buildResponse(response,"");
	}

	/**
	 * Envia el requerimiento '<MessageRequest>' hacia el WebService HOST y espera
	 * la respuesta.
	 */
	@SuppressWarnings("deprecation")
	private String postRequestAndWaitForResponse(MessageRequest request) throws RuntimeException,Exception
	{
		if(log.isDebugEnabled()){log.debug("== postRequestAndWaitForResponse() ==");}

		// The connection must exist and be configured before either writer opens its output
		// stream.
		HttpURLConnection conn = buildHttpURLConnection(request);

		// Matching is exact and case-sensitive; a null service name would fail here, since equals
		// is called on it.
		if(request.getNameService().equals("registerContext")) {

			// This path needs no authenticate object and sets no authorization header.
			writeRequestRegisterContact(conn, request);
		}else {

			// Exceptions from either writer propagate directly; in that case readResponse, which
			// performs the disconnect, is not reached.
			writeRequest(conn, request);
		}




		// Carries the body for both success and error statuses, and the connection is closed by
		// the time it returns.
		String errorResponse = readResponse(conn);

		return errorResponse;

	}

	/**
	 * Construye objeto HttpURLConnection a partir del URL configurado.
	 */
	private HttpURLConnection buildHttpURLConnection(MessageRequest request) 
	{
		String dirUrlService = urlService;
		// Lower-casing first means "HTTPS" in any case picks the HttpsURLConnection cast, matching
		// what the JDK returns for that scheme.
		boolean urlServiceIsHttps = dirUrlService.toLowerCase().startsWith(PREFIX_HTTPS);
		if(log.isDebugEnabled()){log.debug("== buildHttpURLConnection() ==");}

		HttpURLConnection conn  = null;
		try
		{
			

			URL urlWS= new URL(dirUrlService + request.getNameService());//se juntan las direcciones ruta base mas el servicio llamado

			if(urlServiceIsHttps){conn = (HttpsURLConnection)urlWS.openConnection();}
			else{conn = (HttpURLConnection)urlWS.openConnection();}
			conn.setRequestMethod(REQUEST_METHOD_POST);
			conn.setRequestProperty("Content-type", "application/json");
			conn.setRequestProperty ("Accept", "application/json");	
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);


		}
		catch (MalformedURLException mux) 
		{
			log.error(mux.getMessage());
			// The logged message is the only trace of the underlying exception; callers see a
			// fixed-text RuntimeException.
			throw new RuntimeException("La especificacion hacia GTWCredencial WebServices no es correcta, reportar a CAT");
		} 
		catch (IOException iox) 
		{
			log.error(iox.getMessage());
			throw new RuntimeException("No fue posible establecer conexión con GTWCredencial, reintente más tarde");
		}
		return conn;
	}
	
	/**
	 * Retorna la operación a nivel MESC a llamar..
	 */
	private boolean getTypeMethodOperation(String serviceName) 
	{
		if(log.isDebugEnabled())log.info(" ==getTypeMethodOperation()==");
		
		// Always yields true; serviceName is ignored.
		return true;
	}

	/**
	 * Envia el requerimiento <MessageRequest> hacia el WebService HOST
	 */
	private void writeRequest(HttpURLConnection conn, MessageRequest requestMillenium) throws Exception
	{
		if(log.isDebugEnabled()){log.debug("== writeRequest() ==");}

		Request operationEncrypted = null;

		try
		{
			if(log.isDebugEnabled()){log.debug("requestDebito.toJson --> " + requestMillenium.toJson());}
						
			// Builds a body only when authenticate exists and requestEncripted is null or empty;
			// otherwise the pre-encrypted string is used.
			if(requestMillenium.getAuthenticate()!=null && (requestMillenium.getAuthenticate().getRequestEncripted()==null || requestMillenium.getAuthenticate().getRequestEncripted().equals(""))){

				operationEncrypted= encryptOperationData(requestMillenium.toJson(), requestMillenium.getAuthenticate().getPrivate_key_RSA());
			}

			// Key plus secret wins over a session token: key "k1" and secret "s1" give the header
			// "k1 s1", and a token alone gives "Bearer " plus it. With neither, or with a null
			// authenticate, the method throws before any output is opened.
			if(requestMillenium.getAuthenticate()!=null && requestMillenium.getAuthenticate().getApplication_key()!=null && requestMillenium.getAuthenticate().getApplication_secret()!=null){
				conn.setRequestProperty("AuthorizationToken", requestMillenium.getAuthenticate().getApplication_key()+ " "+requestMillenium.getAuthenticate().getApplication_secret());
			}else if(requestMillenium.getAuthenticate()!=null && requestMillenium.getAuthenticate().getTokenSession()!=null) {
				conn.setRequestProperty("AuthorizationToken", "Bearer "+requestMillenium.getAuthenticate().getTokenSession());
			}else {

				throw new RuntimeException("Debe de ingresar el tokenSession, Verifique!!");
			}


			// Reaching here guarantees authenticate is non-null; opening the output stream starts
			// the request, so headers cannot be changed after this line.
			DataOutputStream printout = new DataOutputStream(conn.getOutputStream());

			// The exact opposite of the earlier test, so operationEncrypted is guaranteed to be
			// non-null whenever the else branch writes it.
			if(requestMillenium.getAuthenticate().getRequestEncripted()!=null && !requestMillenium.getAuthenticate().getRequestEncripted().equals("")){
				printout.write(requestMillenium.getAuthenticate().getRequestEncripted().getBytes(StandardCharsets.UTF_8));	
				
			}else{

				printout.write(operationEncrypted.toJson().getBytes(StandardCharsets.UTF_8));	

			}
			printout.flush();	
		}
		catch (IOException iox) 
		{
			iox.printStackTrace();
			log.error(iox.getMessage());
			// Only I/O errors are converted here; the missing-token RuntimeException and
			// encryption failures pass through unchanged.
			throw new RuntimeException("No fue posible establecer conexión con GTWCredencial, reintente mas tarde");
		}



	}

	/**
	 * Wraps the request JSON as the data field of a Request with no key set, and writes it without
	 * touching headers, so only the content-type and accept headers reach the server.
	 */
	private void writeRequestRegisterContact(HttpURLConnection conn, MessageRequest requestMillenium) throws Exception
	{
		if(log.isDebugEnabled()){log.debug("== writeRequest() ==");}

		Request operationEncrypted = new  Request();

		try
		{
			if(log.isDebugEnabled()){log.debug("requestDebito.toJson --> " + requestMillenium.toJson());}
						
		
			operationEncrypted.setData(requestMillenium.toJson());	
		
			DataOutputStream printout = new DataOutputStream(conn.getOutputStream());

			// The body is the wrapper's JSON, so the request JSON is nested inside it rather than
			// sent directly.
			printout.write(operationEncrypted.toJson().getBytes(StandardCharsets.UTF_8));	

			printout.flush();	
		}
		catch (IOException iox) 
		{
			iox.printStackTrace();
			log.error(iox.getMessage());
			throw new RuntimeException("No fue posible establecer conexión con GTWCredencial, reintente mas tarde");
		}



	}

	/**
	 * Lee la respuesta del WebSevice, cierra el objeto HttpURLConnection.
	 */
	private String readResponse(HttpURLConnection conn)
	{
		if(log.isDebugEnabled()){log.debug("== readResponse() ==");}

		String strResponse;
		StringBuilder response;
		InputStream is = null;
		int character;


		try
		{
			if(log.isDebugEnabled())
			{
				// Asking for the response code sends the request if needed and blocks until the
				// status line arrives.
				log.debug("HTTPResponseCode is HTTP_OK ? " + (HttpURLConnection.HTTP_OK == conn.getResponseCode()));
				log.debug("HTTPResponseMessage --> " + conn.getResponseMessage());
			}

			is = conn.getResponseCode() != HttpURLConnection.HTTP_OK ? conn.getErrorStream() : conn.getInputStream();
			// A non-200 reply may have no error stream; this RuntimeException escapes the
			// IOException handler, though finally still disconnects.
			if(is == null)
			{
				throw new RuntimeException("Respuesta sin contenido, HTTP " + conn.getResponseCode());
			}
			try(DataInputStream in = new DataInputStream(is);
				InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
			{

				response = new StringBuilder();
				// Decodes the stream as UTF-8 and appends char by char until -1 marks the end.
				while((character = reader.read()) != -1)
				{
					response.append((char)character);
				}
				in.close();
				is.close();
			}
			strResponse = response.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			log.error(e);
			// Read errors produce null, which buildResponse returns as a null Response.
			strResponse = null;
		}
		finally
		{
			conn.disconnect();
		}
		
		return strResponse;
	}

	/**
	 * Construye Objeto '<Response>' a partir de la respuesta obtenida desde el WebService HOST.
	 */
	private Response buildResponse(String response, String language) throws FileNotFoundException
	{
		if(log.isDebugEnabled())
		{
			log.debug("== buildResponse() ==");                   
			log.debug("response --> " + (response));
		}
		// Logged at info on every call, independent of the debug check above.
		log.info("== buildHostResponse > response = > " + response);

		// Null or empty input gives a null Response, not an error object.
		if( response == null || response.equals("")) {
				return null;
			}

		
		try {
			Response message= new Response();
			return (Response) message.fromJSON(response);
			
		}catch(Exception ex) {
			ex.printStackTrace();
			// Any parse exception produces a Response with error code "500" and success false; the
			// language parameter plays no part.
			com.prisatec.util.response.Error error = new com.prisatec.util.response.Error();;
			error.setCode("500");
			error.setMessage("Error en lerespuesta del GTW, verifique url o bien comuniquece con el CAT!");
			error.setName("Error en la conexion del GTW!");
			Response responseD = new Response();
			responseD.setError(error);	
			responseD.setSuccess(false);			
			ex.printStackTrace();
			return responseD;
		}

		
	}

	/**
	 * Arma el Request con la llave fija y el JSON de la operacion.
	 */
	private Request encryptOperationData(String jsonOperation,String privateKeyRSA)
	{	
		if(log.isDebugEnabled())log.debug("== encryptOperationPymentCard() ==");

		Request requestBodyEncrypted;	

		try {
	
				// New crypto helpers overwrite the instance fields on every call; no RSA key is
				// set on them here, and privateKeyRSA is not read. The result wraps the operation
				// JSON unchanged with a constant key string.
				aESencrp= new AESencrp();                               
				rsAAsymetricCrypto= new RSAAsymetricCrypto();
		   		
		   		
				if(log.isDebugEnabled()) {
					log.info( "  jsonData === > " + jsonOperation);
				}

				requestBodyEncrypted = new Request();
				requestBodyEncrypted.setKey("9999999999999999");
				
				requestBodyEncrypted.setData(jsonOperation);

		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// Any exception from helper construction is rethrown as a RuntimeException.
			throw new RuntimeException("Error en la encripccion con la RSA, consulte al CAT!");

		}

		return requestBodyEncrypted;

	}

	/**
	 * Generates a base-32 string, regenerates while it is not 32 characters long, sets it as the
	 * AES key and returns its RSA encryption. A third regeneration throws immediately, whatever
	 * its length.
	 */
	private String generateRandomKeyEncrypted() throws UnsupportedEncodingException, Exception, IOException,BadPaddingException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, IllegalBlockSizeException
	{
		if(log.isDebugEnabled())log.info(" ==generateRandomKeyEncrypted()==") ;

		String generatedRandom = generateKey() ;

		// Printed to standard output on every call, regardless of the log level.
		System.out.println(" ==generatedRandomAES.length == > " + generatedRandom.length()) ; 

		//Validation
		int intentosFails = 0;
		// A value whose top 5-bit digit is zero prints as 31 or fewer characters, which happens
		// with probability 1/32 per draw.
		while (generatedRandom.length() != 32) {
			if(log.isDebugEnabled()){
				log.info(" ==Entra de nuevo a generar la llave==");
				log.info( " == dentro del WHILE ===> generatedRandom.length == > " + generatedRandom.length());
				log.info( " ==intentosFails == > " +intentosFails);
			}
			
			intentosFails ++;
			generatedRandom= generateKey();
			
			if(log.isDebugEnabled()) {
				log.info( " ==generatedRandom(new).length == > " + generatedRandom.length());
			}
			if(intentosFails==3) 	{
					throw new RuntimeException("Error al generar llave, Consulte al CAT");
			}
		}


		// Base-32 output uses only 0-9 and a-v, so 32 characters always encode to 32 bytes.
		aESencrp.setKeyValue(generatedRandom.getBytes());
		
		// Relies on rsAAsymetricCrypto already existing and holding a key; encryptOperationData in
		// this class creates it without setting one.
		String generatedKeyEncrypted = rsAAsymetricCrypto.rsa_encript(generatedRandom);
		
		return generatedKeyEncrypted;
	}

	/**
	 * Genera una cadena aleatoria en base 32 a partir de 160 bits.
	 */
	public static String generateKey() {

		SecureRandom random = new SecureRandom();
		 BigInteger aux = new BigInteger(160, random);
        return  aux.toString(32);
    }
	
	
	/**
	 * Encrypted with AES
	 * @throws Exception 
	 */
	private String ecryptedDataRSA(String jsonPymentData) throws Exception
	{
		String jsonPymentDataEncrypted;
		
		int intentos_Faillidos;

		if(log.isDebugEnabled()){log.info(" == ecryptedDataRSA() == ");}
		
		jsonPymentDataEncrypted=jsonPymentData;
		
		intentos_Faillidos=0;
		
		try {
			jsonPymentDataEncrypted = aESencrp.encryptAES(jsonPymentData,"AES");

			if(log.isDebugEnabled()) {
			
				log.info(" jsonPymentData ==> " );
			}
		}catch (Exception e) {

			e.printStackTrace();
			log.error(" error Encrypt ==> " + e.getMessage());

		
			do{
				
				if (jsonPymentDataEncrypted != null && jsonPymentDataEncrypted.length() >= 100) {
					break;
				}
				
				intentos_Faillidos++;
				
				jsonPymentDataEncrypted =aESencrp.encryptAES(jsonPymentDataEncrypted,"AES");

				if(log.isDebugEnabled()) {
					log.info("  intentos_Faillidos == > " + intentos_Faillidos);
					log.info("  while >> jsonPymentDataEncrypted == > " + jsonPymentDataEncrypted);
				}

		
			}while (intentos_Faillidos!=3);
			
			
			
			if(intentos_Faillidos==3) 	{
				
				jsonPymentDataEncrypted=null;
			}
			
		}

	
		return jsonPymentDataEncrypted;
	}
	
}
