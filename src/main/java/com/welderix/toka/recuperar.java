/*
 * Drives a password-recovery screen: the user types an email and taps a button. If the field is
 * not empty, a background thread calls the sendMailPassword SOAP operation with that email,
 * sending an AuthHeader built by buildAuthHeader. A response without the text ERROR shows a
 * confirmation and closes the activity. A null or ERROR response, or any exception, shows a
 * message through runOnUiThread, and exceptions are also recorded through GuardarLog along with
 * the typed email.
 */
package com.welderix.toka;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class recuperar extends Activity {

	private EditText etRecuperarCorreo;
	private ImageView btn_recuperar_back = null;
	private TextView tv_recuperar_pass = null;
	private ImageView bt_solicita_pass;
	
	/**
	 * Used only in the exception path to record failures alongside the email.
	 */
	private GuardarLog _log = new GuardarLog();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recuperar); 
        
        btn_recuperar_back = (ImageView)findViewById (R.id.btn_recuperar_back);
        etRecuperarCorreo = (EditText)findViewById(R.id.etRecuperarCorreo);
        bt_solicita_pass = (ImageView)findViewById(R.id.bt_solicita_pass);
        tv_recuperar_pass = (TextView)findViewById(R.id.tv_recuperar_pass);
        
        Typeface avenirtype =Typeface.createFromAsset(getAssets(),"Avenir.ttc"); 
	    tv_recuperar_pass.setTypeface(avenirtype);
	    etRecuperarCorreo.setTypeface(avenirtype);
	    
        
        btn_recuperar_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
        
        
        bt_solicita_pass.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Only emptiness is checked here; the address format is not validated before the
				// call.
				if(etRecuperarCorreo.getText().toString().isEmpty()){
					Toast.makeText(getApplicationContext(), "Por favor llena todos los campos.", Toast.LENGTH_SHORT).show();
					}else{
						// The SOAP call runs on its own thread because Android rejects network
						// calls on the main thread.
						Thread cambiar = new Thread(new Runnable() {
							
							public void run() {
								try {
									
							    // Espacio del webservice necesario
								final SoapObject request = new SoapObject("http://tempuri.org/", "sendMailPassword");

								
								// Email is the request's only parameter; it is read again from the
								// field rather than copied before the thread starts.
								request.addProperty("Email",etRecuperarCorreo.getText().toString());
		
								// SOAP 1.1; dotNet makes ksoap2 write parameters in the style .NET
								// services expect, and turning off adornments leaves out type
								// attributes.
								SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
								
								  soapEnvelope.headerOut = new Element[1];
								  // The authentication header is the only entry in headerOut and
								  // must be set before the call.
								  soapEnvelope.headerOut[0]= buildAuthHeader();
								
								soapEnvelope.dotNet = true;
								soapEnvelope.implicitTypes = true;
								soapEnvelope.setAddAdornments(false);
								soapEnvelope.setOutputSoapObject(request);
							
								// The second argument is the timeout in milliseconds, here ten
								// seconds.
								HttpTransportSE transport= new HttpTransportSE("https://ws.service.example/wsApp/Service.asmx",10000);
								transport.debug = true;
								transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					
	        					// Deberemos de llamar al metodo.
				          	    transport.call("http://tempuri.org/sendMailPassword", soapEnvelope);					
					
								// Obtenemos un objeto tipo SoapObject con la respuesta de la conexion al web service
								SoapObject response = (SoapObject) soapEnvelope.getResponse();
								// Logs the parsed response for debugging.
								Log.d("APP",String.valueOf(response));
								
								// Success is judged by the response text alone: ERROR appearing
								// anywhere in its string form counts as a failure, as does a null
								// response.
								if (response != null && response.toString().indexOf("ERROR") == -1) { // hay respuesta Y NO TIENE ERROR				
									// Toasts are posted to the UI thread because this code runs on
									// the worker thread.
									runOnUiThread(new Runnable() {

										public void run() {
											Toast.makeText(getApplicationContext(), "Se te ha enviado un coreo con tu contrase\u00f1a.", Toast.LENGTH_SHORT).show();
										}
									});
									
									// Cerrar la actividad al enviar email y regresar a la app 
									finish();
									
								} else {							// Hay respuesta con error o hay respuesta nula
									runOnUiThread(new Runnable() {

										public void run() {
											Toast.makeText(getApplicationContext(), "Haz introducido un correo incorrecto, por favor, intenta de nuevo.", Toast.LENGTH_SHORT).show();
										}
									});

								}
							} catch (Exception e) {
								// Frames are joined with no separator between them, giving one
								// long string for GuardarLog.
								StackTraceElement[] t = e.getStackTrace();
								String log = "";
								for(StackTraceElement s : t) {
									log += s.toString();
								}
								// The typed email is logged with the trace so a failure can be
								// matched to its request.
								_log.Log(log, etRecuperarCorreo.getText().toString());				
								Log.d("APP", "Error Respuesta en XML: " + e.getMessage());
								runOnUiThread(new Runnable() {
										
										public void run() {
											Toast.makeText(getApplicationContext(), "Por el momento no es posible recuperar la contrase\u00f1a, intente de nuevo m\u00e1s tarde.", Toast.LENGTH_SHORT).show();
								     }
								});
							}
							}
						});	
							cambiar.start ();
			}
		}
	});
 }

/**
 * Builds the AuthHeader element with Username and Password children holding plain text, all in the
 * same namespace as the request, and returns it for use as the SOAP header.
 */
private Element buildAuthHeader()
{
  Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");
  Element username = new Element().createElement("http://tempuri.org/", "Username");
  username.addChild(Node.TEXT, "YOUR_WS_USERNAME");
  h.addChild(Node.ELEMENT, username);
  Element pass = new Element().createElement("http://tempuri.org/", "Password");
  pass.addChild(Node.TEXT, "YOUR_WS_PASSWORD");
  h.addChild(Node.ELEMENT, pass);

  return h;
}
}
