package org.tempuri;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The DUKPT decryption service's SOAP port: getData takes the encrypted data, its KSN and the
 * key, and answers the data in clear.
 */
@WebService(name = "Service1Soap", targetNamespace = "http://tempuri.org/")
public interface Service1Soap {

    @WebMethod(action = "http://tempuri.org/getData")
    @WebResult(name = "getDataResult", targetNamespace = "http://tempuri.org/")
    @RequestWrapper(localName = "getData", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetData")
    @ResponseWrapper(localName = "getDataResponse", targetNamespace = "http://tempuri.org/", className = "org.tempuri.GetDataResponse")
    String getData(
            @WebParam(name = "sData", targetNamespace = "http://tempuri.org/") String sData,
            @WebParam(name = "sKSN", targetNamespace = "http://tempuri.org/") String sKSN,
            @WebParam(name = "sIPEK", targetNamespace = "http://tempuri.org/") String sIPEK);
}
