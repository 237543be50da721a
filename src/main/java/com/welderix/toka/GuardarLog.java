/*
 * Sends an error text and an e-mail to the SOAP service's GuardarLogErrores method without waiting
 * for an answer. Log starts a new thread for each call, builds the authenticated envelope with
 * buildAuthHeader and returns at once. The response is read but not used, and any exception is
 * swallowed, so callers never learn whether the entry was stored.
 */
package com.welderix.toka;

import static com.welderix.toka.AppConstants.namespace;
import static com.welderix.toka.AppConstants.pass_SOAP;
import static com.welderix.toka.AppConstants.url_srv;
import static com.welderix.toka.AppConstants.user_SOAP;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class GuardarLog {

    // Construye encabezado
    private Element buildAuthHeader(){
        // Encabezado de seguridad al servicio
        Element h = new Element().createElement(namespace, "AuthHeader");
        // The header is rebuilt on each call, with Username and Password text children filled from
        // AppConstants.
        Element username = new Element().createElement(namespace, "Username");
        username.addChild(Node.TEXT, user_SOAP);
        h.addChild(Node.ELEMENT, username);
        Element password = new Element().createElement(namespace, "Password");
        password.addChild(Node.TEXT, pass_SOAP);
        h.addChild(Node.ELEMENT, password);
        return h;
    }

    /**
     * Both arguments are sent as given. The method returns before the request is made, so it does
     * not block the calling thread.
     */
    public void Log(final String _error, final String _correo){
        new Thread(new Runnable() {
            public void run() {
                try {
                    String SOAP_ACTION = namespace + "GuardarLogErrores";
                    String METHOD_NAME = "GuardarLogErrores";
                    SoapObject request = new SoapObject(namespace, METHOD_NAME);

                    request.addProperty("error", _error);
                    request.addProperty("correo", _correo);

                    // Envelope con encabezado - seguridad
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    Element[] header = new Element[1];
                    header[0] = buildAuthHeader();
                    envelope.headerOut = header;
                    // These are the same envelope settings used by the other SOAP calls in the
                    // app, so the service gets the same body format.
                    envelope.dotNet = true;
                    envelope.implicitTypes = true;
                    envelope.setAddAdornments(false);
                    envelope.setOutputSoapObject(request);

                    // Comunicación con el servidor
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(url_srv, 10000);
                    androidHttpTransport.debug = true;
                    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                    // Blocks the worker thread for up to the 10000 ms transport timeout. Failures
                    // end in the empty catch, so nothing is retried or reported.
                    androidHttpTransport.call(SOAP_ACTION, envelope);

                    // Obtener datos de la respuesta
                    SoapObject response = (SoapObject) envelope.getResponse();

                } catch (Exception e) {}
            }
        }).start();
    }
}
