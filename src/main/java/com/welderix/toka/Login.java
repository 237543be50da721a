/*
 * Drives the sign-in screen: it checks that both fields are filled, then sends email and password
 * to a SOAP getUser operation on a background thread. On a usable reply it copies the returned
 * user record into SaveSharedPreference and marks the session logged in. It then opens Main or
 * Activar_cuenta depending on whether the phone is validated. The spinner and every Toast are
 * posted back to the UI thread with runOnUiThread, since the network call runs off it. Any
 * exception is flattened into one stack-trace string and handed to GuardarLog together with the
 * typed email.
 */
package com.welderix.toka;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class Login extends Activity {

    private EditText etLoginCorreo, etLoginPassword;
    private ImageView btn_login_back, btn_iniciar, iv_btn_olvido;
    /**
     * Receives the concatenated stack trace and the entered email whenever the login request
     * throws.
     */
    private GuardarLog _log = new GuardarLog();
    private String url;

    /**
     * Shows a titled alert with the given message; pressing Aceptar asks the system for the single
     * permission named by permiso, using request code 100, so a permission-result callback would
     * see that code.
     */
    private void dialog(String mensaje, final String permiso) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Solicitud de permiso");
        builder.setMessage(mensaje);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            // requestPermissions exists only from API level M, so this annotation limits the lint
            // check to that level for the button handler.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{permiso}, 100);
            }
        });

        builder.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        btn_login_back  = (ImageView) findViewById(R.id.btn_login_back);
        etLoginCorreo   = (EditText) findViewById(R.id.etLoginCorreo);
        etLoginPassword = (EditText) findViewById(R.id.etLoginPassword);
        btn_iniciar     = (ImageView) findViewById(R.id.btn_iniciar);
        iv_btn_olvido   = (ImageView) findViewById(R.id.iv_btn_olvido);


        // Loads the font from the app's assets on every onCreate and applies it only to the two
        // input fields.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"Avenir.ttc");
        etLoginCorreo.setTypeface(typeface);
        etLoginPassword.setTypeface(typeface);

        btn_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever activity opened it.
                finish();
            }
        });


        // One dialog is created per onCreate and shared by every login attempt, so each thread
        // shows, dismisses or hides this same instance.
        final ProgressDialog progressDialog = new ProgressDialog(this,ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Iniciando...");
        progressDialog.setCanceledOnTouchOutside(false);

        btn_iniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty check is made; whitespace-only input still passes and is sent
                // to the service as typed.
                if(!etLoginCorreo.getText().toString().isEmpty() && !etLoginPassword.getText().toString().isEmpty()){

                    Thread thread = new Thread(new Runnable() { // <-- inicial solicitud

                        @Override
                        public void run() {
                            String cadena = "";
                            try {

                                // The spinner must be shown through the UI thread because this
                                // code already runs on the worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {progressDialog.show();

                                    }
                                });

                                SoapObject request = new SoapObject("http://tempuri.org/", "getUser");
                                request.addProperty("Email", etLoginCorreo.getText().toString());
                                request.addProperty("Password", etLoginPassword.getText().toString());

                                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                // The service expects an AuthHeader in the SOAP header, built by
                                // buildAuthHeader with fixed username and password text.
                                envelope.headerOut = new Element[1];
                                envelope.headerOut[0] = buildAuthHeader();
                                // dotNet makes ksoap2 write parameters in the style an ASMX
                                // service expects, and with implicit types and no adornments the
                                // request carries no xsi:type attributes.
                                envelope.dotNet = true;
                                envelope.implicitTypes = true;
                                envelope.setAddAdornments(false);
                                envelope.setOutputSoapObject(request);

                                // The second argument is the connection timeout of 10000
                                // milliseconds; a slow or unreachable server surfaces as an
                                // exception and lands in the catch block.
                                HttpTransportSE transport = new HttpTransportSE("https://api.example/ws/Service.asmx", 10000);
                                transport.debug = true;
                                transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

                                // The first argument is the SOAPAction value and has to match the
                                // operation named in the request object.
                                transport.call("http://tempuri.org/getUser", envelope);

                                SoapObject response = (SoapObject) envelope.getResponse();

                                // A failed login is detected by the text ERROR anywhere in the
                                // response's string form, not by a status field.
                                if (response != null && response.toString().indexOf("ERROR") == -1) {

                                    // Expects a DataSet layout, NewDataSet holding a Table of user
                                    // columns; if either is missing the cast or lookup throws and
                                    // the generic failure Toast is shown.
                                    SoapObject data = (SoapObject) response.getProperty("NewDataSet");
                                    SoapObject table = (SoapObject) data.getProperty("Table");

                                    // If a different account signs in, the stored photo is cleared
                                    // so the previous user's picture is not shown. For example,
                                    // stored a@x and returned b@x differ, so the photo is set to
                                    // null.
                                    String tempCorreo = SaveSharedPreference.getUserEmail(getApplicationContext());

                                    if(!tempCorreo.equals(table.getProperty("correo").toString())) {
                                        SaveSharedPreference.setUserFoto(getApplicationContext(), null);
                                    }

                                    SaveSharedPreference.setUserClave(getApplicationContext(), table.getProperty("id").toString());
                                    SaveSharedPreference.setUserNombre(getApplicationContext(), table.getProperty("nombre").toString());
                                    SaveSharedPreference.setUserApellido(getApplicationContext(),table.getProperty("apellidos").toString());
                                    SaveSharedPreference.setUserEmail(getApplicationContext(),table.getProperty("correo").toString());
                                    SaveSharedPreference.setUserPass(getApplication(),table.getProperty("clave").toString());

                                    try{
                                        // ksoap2 renders an empty XML element as text like
                                        // anyType{}, so an empty cell phone value is stored as an
                                        // empty string instead of that text; a missing property
                                        // also ends up as an empty string through the catch.
                                        if(table.getProperty("celular").toString().indexOf("anyType") > -1) {
                                            SaveSharedPreference.setUserCel(getApplication(),"");
                                        } else {
                                            SaveSharedPreference.setUserCel(getApplication(),table.getProperty("celular").toString());
                                        }
                                    } catch (Exception e) {
                                        SaveSharedPreference.setUserCel(getApplication(),"");
                                    }
                                    // Set only after every profile field above has been stored, so
                                    // a throw partway leaves the login flag unchanged.
                                    SaveSharedPreference.setUserStatusLogin(getApplicationContext(),true);


                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                progressDialog.dismiss();
                                        }
                                    });

                                    System.out.println("Login.run --> respuesta recibida");
                                    System.out.println("Login.run --> "+ table.getProperty("celularValidado").toString());

                                    // The validation flag is compared as text; only the exact
                                    // string 1 counts as validated, and anything else, such as 0
                                    // or anyType{}, goes to account activation.
                                    if(table.getProperty("celularValidado").toString().equals("1")){
                                        SaveSharedPreference.setUserValidado(getApplication(),"1");
                                        Intent ix = new Intent(Login.this,Main.class);
                                        // These flags start Main in a fresh task and clear
                                        // existing activities, so Back from Main does not return
                                        // here.
                                        ix.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        System.out.println("Login.run --> va a main");
                                        startActivity(ix);
                                        finish();
                                    }else{
                                        SaveSharedPreference.setUserValidado(getApplication(),"0");
                                        System.out.println("Login.run --> va a activar");
                                        // Login is not finished on this path, so returning from
                                        // Activar_cuenta lands back on this screen.
                                        Intent ix = new Intent(Login.this,Activar_cuenta.class);
                                        startActivity(ix);
                                    }

                                } else {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // hide keeps the shared dialog so the next attempt can
                                            // show it again.
                                            progressDialog.hide();
                                            Toast.makeText(getApplicationContext(),
                                                    "Haz introducido un correo o un password incorrecto, por favor, intenta nuevamente.",Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }


                            } catch (Exception ex) {

                                // Joins the stack frames with no separator into one string for the
                                // log call below.
                                for (StackTraceElement ste : ex.getStackTrace()) {
                                    cadena = cadena + ste.toString();
                                }

                                _log.Log(cadena,etLoginCorreo.getText().toString());
                                Log.d("APP", "Error Respuesta en XML: " + ex.getMessage());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressDialog.hide();

                                        // Guards the Toast in case the activity has gone away
                                        // while the request was running.
                                        if(getApplicationContext() != null) {
                                            Toast.makeText(getApplicationContext(), "Por el momento no es posible iniciar sesión, intente de nuevo más tarde.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                            }

                        }

                    });// <-- termina solicitud
                    thread.start();
                } else {
                    Toast.makeText(getApplicationContext(), "Por favor llena todos los campos.",Toast.LENGTH_SHORT).show();
                    }
            }
        });

        iv_btn_olvido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recovery screen on top of Login without closing it.
                startActivity(new Intent(Login.this,recuperar.class));
            }
        });
    }

    /**
     * Builds the AuthHeader element: two child elements, Username and Password, each holding fixed
     * text, in the same namespace as the request. It is called once per login attempt.
     */
    private Element buildAuthHeader()
    {
        Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");

        Element h2 = new Element().createElement("http://tempuri.org/", "Username");
        h2.addChild(Node.TEXT, "YOUR_WS_USERNAME");
        h.addChild(Node.ELEMENT, h2);

        h2 = new Element().createElement("http://tempuri.org/", "Password");
        h2.addChild(Node.TEXT, "YOUR_WS_PASSWORD");
        h.addChild(Node.ELEMENT, h2);

        return h;

    }
}
