/*
 * Stand-in for ksoap2-android (org.ksoap2), which no registry here serves: a SOAP 1.1 fault
 * read from the server's answer.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultString) {
        super(faultString);
    }
}
