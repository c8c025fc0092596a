/**
 * The DUKPT service's SOAP bindings: their elements are qualified in http://tempuri.org/.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "http://tempuri.org/", elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED)
package org.tempuri;
