/*
 * Shared endpoints, namespace and SOAP header credential values, statically imported by the
 * service callers.
 */
package com.welderix.toka;

public interface AppConstants {
    String url_srv_be = "http://admin.example/api";

    String url_srv    = "https://ws.example/wsApp0017/Service.asmx";

    String namespace  = "http://tempuri.org/";
    String user_SOAP  = "SOAP_USER";
    String pass_SOAP  = "SOAP_PASSWORD";
}
