/*
 * Stand-in for ksoap2 (org.ksoap2.SoapFault): ksoap2 is not served by any registry reachable
 * here. A SOAP 1.1 Fault read from a response Body; HttpTransportSE.call throws it, and its
 * message is the faultstring (an IOException, as the app's catch blocks expect).
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
