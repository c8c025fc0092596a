/*
 * JAXB root element getDataResponse with a single string child, getDataResult, read and written
 * directly through the field because the access type is FIELD.
 */
package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getDataResult"
})
@XmlRootElement(name = "getDataResponse")
public class GetDataResponse {

    protected String getDataResult;

    public String getGetDataResult() {
        return getDataResult;
    }

    public void setGetDataResult(String value) {
        this.getDataResult = value;
    }
}
