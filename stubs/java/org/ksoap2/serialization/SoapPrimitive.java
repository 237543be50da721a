/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.SoapPrimitive): ksoap2 is not served by any
 * registry reachable here. The value of a text-only element of a parsed response; toString()
 * is the element's text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    final String namespace;
    final String name;
    final String value;

    SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
