/*
 * Sends one SOAP 1.1 request with ksoap2 and returns the response as text. sendWSRequest chooses
 * the operation from the URL and adds the message and originator as properties. It posts to the
 * URL with a 30-second timeout, then resets and disconnects the transport on every path. A timeout
 * returns the string "ErrorTimeout", while other I/O and XML parse errors become a
 * RuntimeException with a Spanish message. The chosen operation is kept in an instance field that
 * each call overwrites.
 */
package com.sf.utils;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceInvoker
{

	private static final String TAG = "WebServiceInvoker";

	private static final String WEB_SERVICES_NAMESPACE = "http://webservices.com.sf/";
	private static final String WS_ORIGINATOR_PARAM = "originator";
	private static final String WS_MESSAGE_PARAM = "message";
	private static final String SOAP_ACTION = "";
        public static final String HTTPS = "https";
	/** Indica si se muestran los Logs o no. */
	private boolean buildConfigDebug;

	/**
	 * Set on every sendWSRequest call before the request is built, so the empty initial value is
	 * never sent.
	 */
	private String OPERATION_NAME = "";
	private String OPERATION_NAME_SERVICES_TAE = "processServicesTAE";
	private String OPERATION_NAME_SERVICES_PROCCES = "process";

	public void setBuildConfigDebug(boolean buildConfigDebug)
	{
		this.buildConfigDebug = buildConfigDebug;
	}

	public String sendWSRequest(String url, String message, String originator)
	{

		if (buildConfigDebug)
		{
			Log.d(TAG, "== sendWSRequest() ==");
		}

		// La operacion a invocar depende de la URL del servicio
		if (url.contains("ServicesPayments"))
		{
			this.OPERATION_NAME = OPERATION_NAME_SERVICES_TAE;
		} else
		{
			this.OPERATION_NAME = OPERATION_NAME_SERVICES_PROCCES;
		}
		// These two lines log even when buildConfigDebug is false.
		Log.d(TAG, "urlWsdl=>" + url);
		Log.d(TAG, "OPERATION_NAME=>" + this.OPERATION_NAME);

		SoapObject request = new SoapObject(WEB_SERVICES_NAMESPACE,
				this.OPERATION_NAME);

		request.addProperty(WS_MESSAGE_PARAM, message);
		request.addProperty(WS_ORIGINATOR_PARAM, originator);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		// The timeout is in milliseconds, so 30000 is 30 seconds.
		HttpTransportSE httpTrasnsport = new HttpTransportSE(url, 30000);
		Object result = null;

		try
		{
			if (buildConfigDebug)
			{
				Log.d(TAG, "http.keepAlive : "
						+ System.getProperty("http.keepAlive"));
			}

			httpTrasnsport.call(SOAP_ACTION, envelope);
			result = envelope.getResponse();
			httpTrasnsport.reset();
			try
			{
				httpTrasnsport.getServiceConnection().disconnect();
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		} catch (SocketTimeoutException e)
		{
			// SocketTimeoutException is a subclass of IOException, so this catch must stay before
			// the IOException one; it returns a marker string instead of throwing.
			httpTrasnsport.reset();
			try
			{
				httpTrasnsport.getServiceConnection().disconnect();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			return "ErrorTimeout";
		} catch (IOException e)
		{
			e.printStackTrace();
			Log.e(TAG, "" + e.getMessage());
			httpTrasnsport.reset();
			try
			{
				httpTrasnsport.getServiceConnection().disconnect();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			// Callers see only this message; the original exception is only printed and logged.
			throw new RuntimeException(
					"Ocurrió un error en la comunicación, verificar si tiene Internet");
		} catch (XmlPullParserException e)
		{
			Log.e(TAG, "" + e.getMessage());
			httpTrasnsport.reset();
			try
			{
				httpTrasnsport.getServiceConnection().disconnect();
			} catch (IOException e1)
			{
				e1.printStackTrace();
			}
			throw new RuntimeException(
					"Error al interpretar la respuesta devuelta por el servidor");
		}

		// Reached only after a successful call; toString throws NullPointerException if
		// getResponse returned null.
		return result.toString();

	}

}
