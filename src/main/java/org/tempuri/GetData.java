/*
 * JAXB-mapped getData request element holding three strings, marshalled straight from its fields
 * in the order sData, sKSN, sIPEK. sKSN and sIPEK take their XML names from @XmlElement, while
 * sData has no annotation and keeps its field name.
 */
package org.tempuri;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
  "sData",
  "sksn",
  "sipek"
})
@XmlRootElement(name = "getData")
public class GetData {
    // Named sData in XML because FIELD access takes names from fields, not from getters.
    protected String sData;
    @XmlElement(name = "sKSN")
    protected String sksn;
    @XmlElement(name = "sIPEK")
    protected String sipek;

    public String getSData() {
        return sData;
    }
    public void setSData(String data) {
        this.sData = data;
    }

    public String getSKSN() {
        return sksn;
    }
    public void setSKSN(String ksn) {
        this.sksn = ksn;
    }

    public String getSIPEK() {
        return sipek;
    }
    public void setSIPEK(String ipek) {
        this.sipek = ipek;
    }
}
