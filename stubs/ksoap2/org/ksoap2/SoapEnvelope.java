/*
 * Stand-in for the ksoap2 library (not served by any registry here): only the members that
 * app.client.core.support.WebService calls, doing real SOAP 1.1 over HTTP.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
