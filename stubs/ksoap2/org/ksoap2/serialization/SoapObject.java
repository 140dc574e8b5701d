/*
 * Stand-in for the ksoap2 library (not served by any registry here): a SOAP element with a
 * namespace, a name and its named child values, in order.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

    public final String namespace;
    public final String name;
    public final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String propertyName, Object value) {
        properties.put(propertyName, value);
        return this;
    }

    /** The named child's value, or null when the element has no such child. */
    public Object getProperty(String propertyName) {
        return properties.get(propertyName);
    }
}
