package org.tempuri;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;

/**
 * Client of the DUKPT decryption service, from its contract Service1.wsdl beside this class: the
 * caller sets the endpoint address on the port it gets.
 */
@WebServiceClient(name = "Service1", targetNamespace = "http://tempuri.org/", wsdlLocation = "Service1.wsdl")
public class Service1 extends Service {

    private static final QName SERVICE1 = new QName("http://tempuri.org/", "Service1");
    private static final QName SERVICE1_SOAP = new QName("http://tempuri.org/", "Service1Soap");

    public Service1() {
        super(Service1.class.getResource("Service1.wsdl"), SERVICE1);
    }

    public Service1Soap getService1Soap() {
        return super.getPort(SERVICE1_SOAP, Service1Soap.class);
    }
}
