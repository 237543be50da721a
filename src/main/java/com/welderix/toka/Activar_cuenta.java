/*
 * Runs the account activation screen: it shows the saved phone number with its first six
 * characters masked, asks the SOAP service to text an activation code on opening, lets the user
 * change the number and resend, and checks the typed code. registrarCelular, solicitarSMS and
 * activarCuenta each show a progress dialog, make one call on a new thread through an envelope
 * that carries buildAuthHeader's credentials, then return to the UI thread with runOnUiThread.
 * lastPhone holds the number last saved and the phone box's tag holds the number last typed;
 * validarNuevoCel compares them to choose update-then-SMS or SMS only.
 */
package com.welderix.toka;

import static com.welderix.toka.AppConstants.namespace;
import static com.welderix.toka.AppConstants.pass_SOAP;
import static com.welderix.toka.AppConstants.url_srv;
import static com.welderix.toka.AppConstants.user_SOAP;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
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

public class Activar_cuenta extends Activity {

    EditText caja_codigo;
    EditText caja_telefono;
    ImageView btn_registro_back;
    /**
     * Number last stored through SaveSharedPreference. It starts as the saved value and changes
     * only after the service confirms an update, so validarNuevoCel can tell whether the box holds
     * a new number.
     */
    String lastPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.codigo_confirmacion);

        // The same asset font is applied to each title, box and button below.
        Typeface fuente= Typeface.createFromAsset(getAssets(),"Avenir.ttc");
        TextView tv1=(TextView)findViewById(R.id.title_act);
        tv1.setTypeface(fuente);
        TextView tv2=(TextView)findViewById(R.id.sub_act);
        tv2.setTypeface(fuente);

        caja_codigo=(EditText)findViewById(R.id.caja_codigo);
        caja_codigo.setTypeface(fuente);

        caja_telefono=(EditText)findViewById(R.id.caja_telefono);
        caja_telefono.setTypeface(fuente);

        btn_registro_back=(ImageView)findViewById(R.id.btn_registro_back);

        Button btn_activar=(Button)findViewById(R.id.btn_activar);
        btn_activar.setTypeface(fuente);

        Button btn_reenviar=(Button)findViewById(R.id.btn_reenviar);
        btn_reenviar.setTypeface(fuente);

        TextView txt_numtel  =(TextView)findViewById(R.id.txt_numtel);
        txt_numtel.setTypeface(fuente);

        // Activation only needs a non-empty code; its content and length are left for the service
        // to judge.
        btn_activar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!caja_codigo.getText().toString().isEmpty()){
                    activarCuenta();
                }else{
                    Toast.makeText(Activar_cuenta.this, "Ingresa el código de activación", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Resend only checks here that some text is present; validarNuevoCel then requires the
        // 10-character length.
        btn_reenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!caja_telefono.getText().toString().isEmpty()){
                    validarNuevoCel();
                }else{
                    Toast.makeText(Activar_cuenta.this, "Ingresa un número de teléfono", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_registro_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The stored number fills the box, its tag and lastPhone. The tag has to be set by hand
        // because the text watcher is attached only after setText, so without this line getTag()
        // would be null until the first edit.
        lastPhone = SaveSharedPreference.getUserCel(getBaseContext());
        caja_telefono.setText(lastPhone);
        caja_telefono.setTag(lastPhone);
        // An SMS is requested each time this screen is created with a stored number; solicitarSMS
        // sends the stored number, not the box's text.
        if(!caja_telefono.getText().toString().isEmpty()){
            solicitarSMS();
        }else{
            Toast.makeText(Activar_cuenta.this, "Ingresa un número de teléfono", Toast.LENGTH_LONG).show();
        }
        // Masking changes only what is drawn; getText() still returns the full digits.
        caja_telefono.setTransformationMethod(new MyPhoneNumber());
        // After each edit the tag is set to the raw text, which registrarCelular sends and
        // validarNuevoCel compares against lastPhone.
        caja_telefono.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                caja_telefono.setTag(number);
                System.out.println("Activar_cuenta.beforeTextChanged --> " + caja_telefono.getTag());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * Requires exactly 10 characters. A number different from lastPhone goes through
     * registrarCelular, which requests the SMS itself once the update succeeds. An unchanged
     * number only resends: with lastPhone 5512345678 and the box holding 5512345678, solicitarSMS
     * is called directly.
     */
    private void validarNuevoCel(){
        if(caja_telefono.getText().length()==10){
            if(!caja_telefono.getTag().toString().equals(lastPhone)){
                registrarCelular();
            }else{
                solicitarSMS();
            }
        }else{
            Toast.makeText(Activar_cuenta.this, "Ingresa un teléfono válido", Toast.LENGTH_SHORT).show();
        }
    }

    private void registrarCelular(){
        // The dialog cannot be dismissed by tapping outside, so it stays until the worker thread
        // posts a dismiss on either the result path or the exception path.
        final ProgressDialog progressDialog=new ProgressDialog(Activar_cuenta.this);
        progressDialog.setMessage("Actualizando celular...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {

                try {
                    // Sends the typed number, read from the tag, together with the stored e-mail
                    // to actualizaCelular.
                    String SOAP_ACTION = namespace + "actualizaCelular";
                    String METHOD_NAME = "actualizaCelular";
                    SoapObject request = new SoapObject(namespace, METHOD_NAME);
                    request.addProperty("celular", caja_telefono.getTag().toString());
                    request.addProperty("correo", SaveSharedPreference.getUserEmail(getBaseContext()));

                    // Envelope con encabezado - seguridad
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    Element[] header = new Element[1];
                    header[0] = buildAuthHeader();
                    envelope.headerOut = header;
                    // dotNet formats the body in the .NET style, implicitTypes leaves out xsi:type
                    // attributes, and disabling adornments leaves out ksoap2's extra id and root
                    // attributes.
                    envelope.dotNet = true;
                    envelope.implicitTypes = true;
                    envelope.setAddAdornments(false);
                    envelope.setOutputSoapObject(request);

                    // Comunicación con el servidor
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(url_srv, 10000);
                    androidHttpTransport.debug = true;
                    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                    // The call blocks this worker thread. A 10000 ms timeout, a network error or a
                    // response that is not a SoapObject all end in the catch block below.
                    androidHttpTransport.call(SOAP_ACTION, envelope);

                    // Obtener datos de la respuesta
                    SoapObject response = (SoapObject) envelope.getResponse();
                    System.out.println("actualizaCelular.run --> " + response);

                    // The dialog is dismissed before branching, so whichever message follows
                    // appears without it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });

                    // The outcome is read by substring match on the response's text form. The
                    // checks run in order, and a null response or one matching none of the three
                    // phrases gets the generic failure toast.
                    if (response != null && response.toString().contains("CELULAR ACTUALIZADO")) { // CELULAR ACTUALIZADO
                        System.out.println("actualizaCelular.run --> mensaje solicitado");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // These run only on a confirmed update. lastPhone and the stored
                                // number change before solicitarSMS because that method reads the
                                // number from SaveSharedPreference, not from the box.
                                lastPhone = caja_telefono.getTag().toString();
                                SaveSharedPreference.setUserCel(getApplication(), caja_telefono.getTag().toString());
                                solicitarSMS();
                            }
                        });
                    } else if (response != null && response.toString().contains("ERROR REGISTRADO")) { // ERROR REGISTRADO
                        System.out.println("actualizaCelular.run --> mensaje no solicitado");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The number belongs to another user. lastPhone and the stored
                                // number stay unchanged, so a later resend still targets the old
                                // number.
                                Toast.makeText(Activar_cuenta.this, "El número celular ya se encuentra registrado por otro usuario.", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (response != null && response.toString().contains("ERROR ACTUALIZAR")) { // ERROR ACTUALIZAR
                        System.out.println("actualizaCelular.run --> mensaje no solicitado");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Activar_cuenta.this, "Por el momento no es posible actualizar el número celular, intente más tarde.", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else { // ERROR EN EL SERVICIO
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Activar_cuenta.this, "Ocurrió un problema al actualizar...", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    // The dialog is dismissed here as well because an exception may skip the
                    // dismiss above.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(Activar_cuenta.this, "Ocurrió un problema al actualizar...", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Requests an activation SMS for the number saved in SaveSharedPreference and the saved
     * e-mail, so any new number must be stored before this is called.
     */
    private void solicitarSMS(){
        final ProgressDialog progressDialog=new ProgressDialog(Activar_cuenta.this);
        progressDialog.setMessage("Solicitando código...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {

                try {
                    String SOAP_ACTION = namespace + "sendSMS";
                    String METHOD_NAME = "sendSMS";

                    // Datos
                    SoapObject request = new SoapObject(namespace, METHOD_NAME);
                    request.addProperty("celular", SaveSharedPreference.getUserCel(getBaseContext()));
                    request.addProperty("correo", SaveSharedPreference.getUserEmail(getBaseContext()));

                    // Envelope con encabezado - seguridad
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    Element[] header = new Element[1];
                    header[0] = buildAuthHeader();
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.implicitTypes = true;
                    envelope.setAddAdornments(false);
                    envelope.setOutputSoapObject(request);

                    // Comunicación con servicio webMethod
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(url_srv, 10000);
                    androidHttpTransport.debug = true;
                    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    SoapObject response = (SoapObject) envelope.getResponse();

                    System.out.println("Activar_cuenta.run --> " + response);

                    runOnUiThread(new Runnable(){
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });

                    // Any response whose text contains OK counts as success.
                    if (response != null && response.toString().indexOf("OK") > -1) { // OK
                        System.out.println("Activar_cuenta.run --> mensaje solicitado");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Masked for the toast: with tag 5512345678 and a 10-character
                                // box, substring(6, 10) gives 5678, which is shown as ******5678.
                                String numero = caja_telefono.getTag().toString();
                                numero = "******" + numero.substring(caja_telefono.getText().length() - 4, caja_telefono.getText().length());
                                Toast.makeText(Activar_cuenta.this, "Se enviará un mensaje con tu código de activación al telefono: " + numero, Toast.LENGTH_LONG).show();
                            }
                        });
                    } else { // ERROR EN EL SERVICIO
                        System.out.println("Activar_cuenta.run --> mensaje no solicitado");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Activar_cuenta.this, "Ocurrió un error al solicitar el código", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(Activar_cuenta.this, "Ocurrió un error al solicitar el código", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the typed code with the stored e-mail to validarCodigoSMS. Success opens RegistroExito
     * and ends this screen; any other answer leaves the user here to retry.
     */
    private void activarCuenta(){
        final ProgressDialog progressDialog=new ProgressDialog(Activar_cuenta.this);
        progressDialog.setMessage("validando código...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {

                try {
                    String SOAP_ACTION = namespace + "validarCodigoSMS";
                    String METHOD_NAME = "validarCodigoSMS";

                    // Datos
                    SoapObject request = new SoapObject(namespace, METHOD_NAME);
                    request.addProperty("codigo", caja_codigo.getText().toString());
                    request.addProperty("correo", SaveSharedPreference.getUserEmail(getBaseContext()));

                    // Envelope con encabezado - seguridad
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    Element[] header = new Element[1];
                    header[0] = buildAuthHeader();
                    envelope.headerOut = header;
                    envelope.dotNet = true;
                    envelope.implicitTypes = true;
                    envelope.setAddAdornments(false);
                    envelope.setOutputSoapObject(request);

                    // Comunicación con servicio webMethod
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(url_srv, 10000);
                    androidHttpTransport.debug = true;
                    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    SoapObject response = (SoapObject) envelope.getResponse();

                    System.out.println("Activar_cuenta.run --> " + response);

                    runOnUiThread(new Runnable(){
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });

                    if (response != null && response.toString().indexOf("OK") > -1) { // OK
                        System.out.println("Activar_cuenta.run --> OK");

                        Intent i = new Intent(Activar_cuenta.this, RegistroExito.class);
                        // These flags start RegistroExito in a fresh task and clear the existing
                        // one, so back navigation cannot return to activation.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Activar_cuenta.this, "El código no es correcto.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        System.out.println("Activar_cuenta.run --> El código no es correcto");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(Activar_cuenta.this, "Por el momento no es posible validar el código, intente de nuevo más tarde.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    // Construye encabezado
    private Element buildAuthHeader(){
        // Encabezado de seguridad al servicio
        Element h = new Element().createElement(namespace, "AuthHeader");
        // Builds a new AuthHeader element on each call, with Username and Password text children
        // in the service namespace filled from AppConstants. Each request on this screen attaches
        // it as its only SOAP header.
        Element username = new Element().createElement(namespace, "Username");
        username.addChild(Node.TEXT, user_SOAP);
        h.addChild(Node.ELEMENT, username);
        Element password = new Element().createElement(namespace, "Password");
        password.addChild(Node.TEXT, pass_SOAP);
        h.addChild(Node.ELEMENT, password);
        return h;
    }

    // Oculta los primeros 6 dígitos del teléfono
    private class MyPhoneNumber extends PasswordTransformationMethod {
        /**
         * Returns a wrapper so drawing reads characters through PasswordCharSequence instead of
         * the parent class's dots.
         */
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        /**
         * Reports the source's full length and hides only indices 0 to 5, so 5512345678 is drawn
         * as ******5678. subSequence passes the source through unchanged.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }
            public int length() {
                return mSource.length();
            }
            public char charAt(int index) {
                if(index < 6){
                    return '*';
                }else{
                    return mSource.charAt(index);
                }
            }
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }
}
