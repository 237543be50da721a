/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.SoapSerializationEnvelope): ksoap2 is not served by
 * any registry reachable here. Writes a SOAP 1.1 Envelope (Header from headerOut, Body from the
 * output SoapObject: one child element per property, its value as text; with dotNet the children
 * are in the service namespace, otherwise unqualified) and reads the answer into SoapObject/
 * SoapPrimitive trees: an element with child elements becomes a SoapObject ("anyType") whose
 * properties are its children in order, a text-only element a SoapPrimitive, an empty element a
 * SoapObject without properties. getResponse() is the first child of the Body's response element.
 * No xsi:type or id/root adornments are ever written, which is what implicitTypes=true and
 * setAddAdornments(false) ask for.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;
    public boolean implicitTypes;
    private boolean addAdornments = true;
    private SoapObject bodyOut;
    private SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void setOutputSoapObject(SoapObject request) {
        this.bodyOut = request;
    }

    /** The first property of the response element (the ...Result), or null when there is none. */
    public Object getResponse() {
        return bodyIn == null || bodyIn.values.isEmpty() ? null : bodyIn.values.get(0);
    }

    @Override
    public void write(XmlSerializer w) throws IOException {
        w.setPrefix("v", ENV);
        w.startTag(ENV, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            w.startTag(ENV, "Header");
            for (org.kxml2.kdom.Element e : headerOut) if (e != null) e.write(w);
            w.endTag(ENV, "Header");
        }
        w.startTag(ENV, "Body");
        if (bodyOut != null) writeObject(w, bodyOut.namespace, bodyOut.name, bodyOut);
        w.endTag(ENV, "Body");
        w.endTag(ENV, "Envelope");
    }

    private void writeObject(XmlSerializer w, String ns, String name, SoapObject o) throws IOException {
        if (ns == null) ns = "";
        if (dotNet) w.setPrefix("", ns);
        w.startTag(ns, name);
        String childNs = dotNet ? ns : "";
        for (int i = 0; i < o.names.size(); i++) {
            Object v = o.values.get(i);
            if (v instanceof SoapObject) {
                writeObject(w, childNs, o.names.get(i), (SoapObject) v);
                continue;
            }
            w.startTag(childNs, o.names.get(i));
            if (v == null) w.attribute(XSI, "nil", "true");
            else w.text(String.valueOf(v));
            w.endTag(childNs, o.names.get(i));
        }
        w.endTag(ns, name);
    }

    @Override
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        bodyIn = null;
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (p.nextTag() == XmlPullParser.START_TAG) {
            if (!ENV.equals(p.getNamespace()) || !"Body".equals(p.getName())) {
                read(p); // Header or anything else: skipped
                continue;
            }
            if (p.nextTag() == XmlPullParser.START_TAG) {
                boolean fault = ENV.equals(p.getNamespace()) && "Fault".equals(p.getName());
                Object body = read(p);
                if (fault) throw fault(body);
                bodyIn = body instanceof SoapObject ? (SoapObject) body : null;
                while (p.next() != XmlPullParser.END_TAG || !"Body".equals(p.getName())) {
                    if (p.getEventType() == XmlPullParser.START_TAG) read(p);
                    else if (p.getEventType() == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unterminated Body");
                }
            }
        }
    }

    private static SoapFault fault(Object body) {
        SoapObject f = body instanceof SoapObject ? (SoapObject) body : new SoapObject(ENV, "Fault");
        return new SoapFault(text(f, "faultcode"), text(f, "faultstring"));
    }

    private static String text(SoapObject o, String name) {
        int i = o.names.indexOf(name);
        return i < 0 ? null : String.valueOf(o.values.get(i));
    }

    /** Reads the element at the parser's START_TAG up to and including its END_TAG. */
    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        String ns = p.getNamespace(), name = p.getName();
        SoapObject o = null;
        StringBuilder text = new StringBuilder();
        for (int ev = p.next(); ev != XmlPullParser.END_TAG; ev = p.next()) {
            if (ev == XmlPullParser.START_TAG) {
                if (o == null) o = new SoapObject(ns, "anyType");
                String child = p.getName();
                o.addProperty(child, read(p));
            } else if (ev == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (ev == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document in " + name);
            }
        }
        if (o != null) return o;
        if (text.length() > 0) return new SoapPrimitive(ns, name, text.toString());
        return new SoapObject(ns, "anyType");
    }
}
