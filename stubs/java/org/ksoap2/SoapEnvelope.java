/*
 * Stand-in for ksoap2 (org.ksoap2.SoapEnvelope): ksoap2 is not served by any registry reachable
 * here, so this small SOAP 1.1 client is written from the app's calls. The base of an envelope:
 * the SOAP 1.1 version constant, the header elements to send, and the write/parse pair that
 * HttpTransportSE drives. Only SOAP 1.1 (VER11) exists.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public abstract class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;
    /** The SOAP 1.1 envelope namespace. */
    protected static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Elements written into the envelope's Header, in order (kxml2 kdom elements). */
    public Element[] headerOut;

    protected SoapEnvelope(int version) {
        if (version != VER11) throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported: " + version);
    }

    /** Writes the whole Envelope element (not the xml declaration). */
    public abstract void write(XmlSerializer writer) throws IOException;

    /** Reads an Envelope from a namespace-aware parser; a Fault in the Body throws SoapFault. */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
