/*
 * Collects a new user's name, surname, email, mobile number and password, checks them on the UI
 * thread, then sends them to a SOAP createUser call on a worker thread. The button listener runs
 * the checks in a fixed order and stops at the first failure with a toast; only when all of them
 * pass does it show the modal dialog and start the thread. The thread builds the request and its
 * auth header and reads the reply as text. It then either saves the profile through
 * SaveSharedPreference and moves to Activar_cuenta, or posts a toast back to the UI thread. One
 * ProgressDialog serves every attempt.
 */
package com.welderix.toka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class Registro extends Activity{
    Button btn_registrate;
    ImageView btn_registro_back;
    EditText etNombres,etApellidos,etCorreo,etConfirmarCorreo,etPassword,etConfirmarPassword,etCelular;
    AppCompatCheckBox rd_acepto_terminos;
    ImageView iv_aviso;
    private static final String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    String nombre, apellidos;
    /**
     * Receives the flattened stack trace and the typed email when the registration call throws.
     */
    private GuardarLog _log = new GuardarLog();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro);
        this.btn_registro_back = (ImageView) findViewById(R.id.btn_registro_back);
        this.btn_registrate = (Button) findViewById(R.id.btn_registrate);
        this.etNombres = (EditText) findViewById(R.id.etNombres);
        this.etApellidos = (EditText) findViewById(R.id.etApellidos);
        this.etCorreo = (EditText) findViewById(R.id.etCorreo);
        this.etConfirmarCorreo = (EditText) findViewById(R.id.etConfirmarCorreo);
        this.etCelular = (EditText) findViewById(R.id.etCelular);
        this.etPassword = (EditText) findViewById(R.id.etPassword);
        this.etConfirmarPassword = (EditText) findViewById(R.id.etConfirmarPassword);
        iv_aviso = (ImageView) findViewById(R.id.iv_aviso);
        this.rd_acepto_terminos = (AppCompatCheckBox) findViewById(R.id.rd_acepto_terminos);

        // Loaded once from the app's assets and shared by every input, the checkbox, the button
        // and both titles.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Avenir.ttc");
        etNombres.setTypeface(typeface);
        etApellidos.setTypeface(typeface);
        etCorreo.setTypeface(typeface);
        etConfirmarCorreo.setTypeface(typeface);
        etCelular.setTypeface(typeface);
        etPassword.setTypeface(typeface);
        rd_acepto_terminos.setTypeface(typeface);
        etConfirmarPassword.setTypeface(typeface);
        btn_registrate.setTypeface(typeface);
        ((TextView)findViewById(R.id.title_reg)).setTypeface(typeface);
        ((TextView)findViewById(R.id.sub_reg)).setTypeface(typeface);


        // Created once per screen and captured by the click listener and its worker runnables, so
        // every registration attempt shows and hides this same dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);

        // Closes the form without sending or saving anything.
        this.btn_registro_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Registro.this.finish();
            }
        });

        this.btn_registrate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All seven fields must be non-empty before any other check; the text is not
                // trimmed, so a field holding only spaces counts as filled.
                if (!Registro.this.etNombres.getText().toString().isEmpty()
                        && !Registro.this.etApellidos.getText().toString().isEmpty()
                        && !Registro.this.etCorreo.getText().toString().isEmpty()
                        && !Registro.this.etConfirmarCorreo.getText().toString().isEmpty()
                        && !Registro.this.etPassword.getText().toString().isEmpty()
                        && !Registro.this.etConfirmarPassword.getText().toString().isEmpty() && !Registro.this.etCelular.getText().toString().isEmpty()) {
                    if (!Registro.this.etCorreo.getText().toString().equals(Registro.this.etConfirmarCorreo.getText().toString())) {
                        Toast.makeText(Registro.this.getApplicationContext(), "Los campos de correo deben coincidir.", Toast.LENGTH_SHORT).show();
                    } else if (!Registro.this.etPassword.getText().toString().equals(Registro.this.etConfirmarPassword.getText().toString())) {
                        Toast.makeText(Registro.this.getApplicationContext(), "Los campos de password deben coincidir.", Toast.LENGTH_SHORT).show();
                    } else {
                        if(!rd_acepto_terminos.isChecked()) {
                            Toast.makeText(Registro.this.getApplicationContext(), "Debes aceptar los términos y condiciones.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Counts characters, not digits, so any 10-character entry passes; 55
                            // 1234 567 (11 characters with the spaces) or 55123456 (8) is
                            // rejected.
                            if(Registro.this.etCelular.getText().toString().length() != 10) {
                                Toast.makeText(Registro.this.getApplicationContext(), "Ingresa un número de celular válido.", Toast.LENGTH_LONG).show();
                            } else {
                                // Only the first email field is matched against the pattern; the
                                // confirmation is already known to equal it.
                                if(validateEmail(etCorreo.getText().toString())) {
                                    // The dialog ignores back presses and outside touches, so it
                                    // covers the button until a reply or an error hides it.
                                    progressDialog.setMessage("Registrando...");
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();

                                    // Runs off the UI thread because transport.call blocks for up
                                    // to the timeout; the field values are read again inside it,
                                    // at the moment each line runs.
                                    Runnable runnable = new Runnable(){
                                        public void run() {
                                            try {
                                                String SOAP_ACTION = "http://tempuri.org/createUser";
                                                String METHOD_NAME = "createUser";
                                                String NAMESPACE = "http://tempuri.org/";
                                                String URL = "https://ws.example/wsApp0017/Service.asmx";



                                                // Property names and their order make up the
                                                // createUser body; Origen is always the constant
                                                // AppAndroid, not user input.
                                                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                                                request.addProperty("Nombre",Registro.this.etNombres.getText().toString());
                                                request.addProperty("Apellidos",Registro.this.etApellidos.getText().toString());
                                                request.addProperty("Celular",Registro.this.etCelular.getText().toString());
                                                request.addProperty("Password",Registro.this.etPassword.getText().toString());
                                                request.addProperty("Email",Registro.this.etCorreo.getText().toString());
                                                request.addProperty("Origen","AppAndroid");

                                                // SOAP 1.1 envelope carrying a single header
                                                // element, the AuthHeader from buildAuthHeader,
                                                // which is built anew for each request.
                                                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                                                envelope.headerOut = new Element[1];
                                                envelope.headerOut[0] = buildAuthHeader();
                                                // dotNet makes ksoap2 write the parameters in the
                                                // namespace-qualified form that ASMX services read;
                                                // implicitTypes and disabled adornments keep
                                                // xsi:type and id/root attributes out of the body.
                                                envelope.dotNet = true;
                                                envelope.implicitTypes = true;
                                                envelope.setAddAdornments(false);
                                                envelope.setOutputSoapObject(request);


                                                // 10000 ms timeout: a server that does not answer
                                                // within 10 seconds raises an exception that reaches
                                                // the catch block below and shows the generic error
                                                // toast.
                                                HttpTransportSE transport = new HttpTransportSE(URL, 10000);
                                                transport.debug = true;
                                                transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                                transport.call(SOAP_ACTION, envelope);
                                                // If the body's result is not a SoapObject the cast
                                                // throws, and the catch block handles it like a
                                                // network failure.
                                                SoapObject response = (SoapObject) envelope.getResponse();
                                                System.out.println("Registro.run --> " + response);
                                                // The outcome rests on substrings of the reply's
                                                // text, checked in this order: OK anywhere means
                                                // success, so a reply containing both OK and ERROR
                                                // REGISTRADO counts as success; ERROR REGISTRADO
                                                // alone means the mobile number is taken; anything
                                                // else, including a null reply, shows the
                                                // already-registered message.
                                                if(response != null && response.toString().indexOf("OK") > -1) {
                                                    // Stores the form values, marks the user as logged
                                                    // in and clears the photo, so later screens read
                                                    // this profile from preferences; each setter commits
                                                    // synchronously on this worker thread.
                                                    SaveSharedPreference.setUserNombre(Registro.this.getApplicationContext(), Registro.this.etNombres.getText().toString());
                                                    SaveSharedPreference.setUserApellido(Registro.this.getApplicationContext(), Registro.this.etApellidos.getText().toString());
                                                    SaveSharedPreference.setUserEmail(Registro.this.getApplicationContext(), Registro.this.etCorreo.getText().toString());
                                                    SaveSharedPreference.setUserCel(Registro.this.getApplicationContext(), Registro.this.etCelular.getText().toString());
                                                    SaveSharedPreference.setUserPass(Registro.this.getApplicationContext(), Registro.this.etPassword.getText().toString());
                                                    SaveSharedPreference.setUserStatusLogin(Registro.this.getApplicationContext(), true);
                                                    // Passing null removes the photo key, so getUserFoto
                                                    // afterwards returns its empty-string default.
                                                    SaveSharedPreference.setUserFoto(Registro.this.getApplicationContext(), null);


                                                    // Only the dismiss is posted to the UI thread;
                                                    // startActivity and finish below are called from
                                                    // this worker thread right after the post.
                                                    Registro.this.runOnUiThread(new Runnable(){
                                                        @Override
                                                        public void run() {
                                                            progressDialog.dismiss();
                                                        }
                                                    });
                                                    startActivity(new Intent(Registro.this, Activar_cuenta.class));
                                                    Registro.this.finish();
                                                } else if(response != null && response.toString().contains("ERROR REGISTRADO")) {
                                                    Registro.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // hide, unlike dismiss, keeps the dialog, so the
                                                            // next attempt can show it again.
                                                            progressDialog.hide();
                                                            Toast.makeText(Registro.this.getApplicationContext(), "El número celular ya se encuentra registrado por otro usuario.", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                } else {
                                                    Registro.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.hide();
                                                            Toast.makeText(Registro.this.getApplicationContext(), "El Usuario ya se encuentra registrado.", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }

                                            } catch(Exception ex) {
                                                // Joins every stack frame into one string with no
                                                // separator and records it with the typed email
                                                // through GuardarLog, before the trace is also
                                                // printed and sent to logcat.
                                                String logError ="";
                                                for (StackTraceElement traceElement : ex.getStackTrace())
                                                    logError = logError + traceElement.toString();
                                                _log.Log(logError, etCorreo.getText().toString());

                                                ex.printStackTrace();
                                                Log.d("APP", "Error Respuesta en XML: " + ex.getMessage());
                                                Registro.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog.hide();
                                                        // The dialog is hidden whether or not this check
                                                        // lets the toast through.
                                                        if(Registro.this.getApplicationContext() != null) {
                                                            Toast.makeText(Registro.this.getApplicationContext(), "Por el momento no es posible registrarse, intente de nuevo más tarde.", Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    };

                                    // Each accepted press starts a new plain thread; nothing keeps
                                    // a reference to it or stops it if the screen closes.
                                    Thread thread = new Thread(runnable);
                                    thread.start();
                                } else {
                                    Toast.makeText(Registro.this.getApplicationContext(), "Por favor introduce un correo válido.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(Registro.this.getApplicationContext(), "Por favor llena todos los campos.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        this.iv_aviso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Aviso on top of the form, which stays in the back stack.
                startActivity(new Intent(Registro.this, Aviso.class));
            }
        });

    }


    /**
     * Compiles PATTERN_EMAIL on every call and uses matches, so the whole text must fit; an
     * otherwise valid address with a trailing space fails.
     */
    public boolean validateEmail(String text){
        Pattern pattern = Pattern.compile(PATTERN_EMAIL);
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * Builds an AuthHeader element in the request's namespace, holding Username and Password child
     * elements whose text is the fixed value written below; the envelope sends it as its only
     * header.
     */
    private Element buildAuthHeader() {
        Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");
        Element username = new Element().createElement("http://tempuri.org/", "Username");
        username.addChild(Node.TEXT, "YOUR_SERVICE_USERNAME");
        h.addChild(Node.ELEMENT, username);
        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Node.TEXT, "YOUR_SERVICE_PASSWORD");
        h.addChild(Node.ELEMENT, password);
        return h;
    }

}
