/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.SoapObject): ksoap2 is not served by any registry
 * reachable here. A named SOAP structure with ordered properties (name -> String/SoapPrimitive/
 * SoapObject). Requests are built with addProperty; responses parsed by SoapSerializationEnvelope
 * are trees of these, named "anyType". toString() shows every descendant value in the form
 * Name{prop=value; prop2=anyType{...}; } (an empty element reads "anyType{}").
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** The first property of that name; throws RuntimeException when there is none. */
    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) throw new RuntimeException("illegal property: " + name);
        return values.get(i);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) b.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        return b.append('}').toString();
    }
}
