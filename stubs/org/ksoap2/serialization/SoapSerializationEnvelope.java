/*
 * Stand-in for ksoap2-android (org.ksoap2), which no registry here serves: a SOAP 1.1
 * envelope that writes the request's XML and reads the text of the answer's return element.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean dotNet;
    private SoapObject request;
    private String response;
    private String fault;

    /**
     * The version argument is ignored in this stub, which always writes the SOAP 1.1 envelope
     * namespace; ksoap2 picks the envelope namespace from the version it is given.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    /** The request as SOAP 1.1 XML; .NET services expect the parameters in the operation's namespace. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(request.namespace).append("\">");
        for (Map.Entry<String, Object> p : request.properties.entrySet()) {
            String tag = dotNet ? "n0:" + p.getKey() : p.getKey();
            xml.append('<').append(tag).append('>').append(escape(String.valueOf(p.getValue())))
                    .append("</").append(tag).append('>');
        }
        xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    /** Reads the answer: the text of the first child of the operation's response, or the fault. */
    public void parseBody(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        int depthBody = -1;
        StringBuilder text = null;
        int textDepth = -1;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                    depthBody = parser.getDepth();
                } else if ("faultstring".equals(parser.getName())) {
                    fault = parser.nextText();
                } else if (depthBody > 0 && parser.getDepth() == depthBody + 2 && text == null) {
                    text = new StringBuilder();
                    textDepth = parser.getDepth();
                }
            } else if (event == XmlPullParser.TEXT && text != null && parser.getDepth() == textDepth) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == textDepth) {
                response = text.toString();
                textDepth = -2;
            }
        }
        if (depthBody < 0) {
            throw new XmlPullParserException("No SOAP Body in the answer");
        }
    }

    /**
     * This stub gives the return element's text as a plain String, where ksoap2 gives a
     * SoapPrimitive or a SoapObject; toString on a SoapPrimitive gives the same text.
     */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw new SoapFault(fault);
        }
        return response;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
