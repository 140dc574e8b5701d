/*
 * Stand-in for the ksoap2 library (not served by any registry here): writes the request
 * envelope and reads the answer's body element into bodyIn.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

    public Object bodyIn;
    public SoapObject bodyOut;

    /** Only SoapEnvelope.VER11 is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The request as a SOAP 1.1 document; the parameters take the method's namespace. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>")
                .append("<").append(bodyOut.name).append(" xmlns=\"").append(bodyOut.namespace).append("\">");
        for (java.util.Map.Entry<String, Object> property : bodyOut.properties.entrySet()) {
            xml.append("<").append(property.getKey()).append(">")
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(property.getKey()).append(">");
        }
        return xml.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the first element inside soap:Body as bodyIn, its child elements as properties. */
    public void parseBody(Element envelope) {
        Element body = (Element) envelope.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
        Element answer = firstElement(body.getFirstChild());
        SoapObject result = new SoapObject(answer.getNamespaceURI(), answer.getLocalName());
        for (Element child = firstElement(answer.getFirstChild()); child != null;
             child = firstElement(child.getNextSibling())) {
            result.addProperty(child.getLocalName(), child.getTextContent());
        }
        bodyIn = result;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
