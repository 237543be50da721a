/*
 * Stand-in for ksoap2 (org.ksoap2.transport.HttpTransportSE): ksoap2 is not served by any registry
 * reachable here. call() writes the envelope in UTF-8 (the xml version tag first, then the Envelope
 * through kxml2's KXmlSerializer), POSTs it with java.net.HttpURLConnection (Content-Type
 * text/xml;charset=utf-8, quoted SOAPAction, connect/read timeouts), reads the answer (the error
 * stream on HTTP 500, where SOAP faults come) and parses it with kxml2's KXmlParser into the
 * envelope. A Fault throws SoapFault; network errors and other HTTP statuses throw IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    /** Accepted as in ksoap2; this stand-in keeps no request/response dumps. */
    public boolean debug;

    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        this.xmlVersionTag = tag == null ? "" : tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(xmlVersionTag.getBytes(StandardCharsets.UTF_8));
        KXmlSerializer serializer = new KXmlSerializer();
        // A UTF-8 stream, so that text past ASCII goes out as it is, not as character references.
        serializer.setOutput(out, "UTF-8");
        envelope.write(serializer);
        serializer.flush();
        byte[] request = out.toByteArray();

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setUseCaches(false);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(request);
            }
            int status = c.getResponseCode();
            InputStream in = status == HttpURLConnection.HTTP_OK ? c.getInputStream()
                    : status == HttpURLConnection.HTTP_INTERNAL_ERROR ? c.getErrorStream() : null;
            if (in == null) throw new IOException("HTTP request failed, HTTP status: " + status);
            byte[] response;
            try (InputStream is = in) {
                response = is.readAllBytes();
            }
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(response), null);
            envelope.parse(parser);
        } finally {
            c.disconnect();
        }
    }
}
