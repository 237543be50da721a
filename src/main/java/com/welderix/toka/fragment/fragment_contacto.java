/*
 * Shows a contact screen with three icons that open the phone dialer on fixed numbers, and a form
 * whose name, phone, email and message are sent to a SOAP web service. A send starts only after
 * every field is filled and the email contains an @. A spinner dialog covers the screen while a
 * new thread makes the call. The thread posts its outcome back through the host activity: a toast
 * in each case, plus an emptied form on success. Exceptions are also handed to the GuardarLog
 * helper together with the entered email.
 */
package com.welderix.toka.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.welderix.toka.GuardarLog;
import com.welderix.toka.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class fragment_contacto extends Fragment {

    private ImageView iv_tel1;
    private ImageView iv_tel2;
    private ImageView iv_tel3;
    private EditText et_nombre;
    private EditText et_tel;
    private EditText et_correo;
    private EditText et_mensaje;
    private ImageView iv_enviar;

    /**
     * One logger per fragment instance, used only in the send thread's catch block, where it
     * receives the joined stack trace and the typed email.
     */
    private GuardarLog _log = new GuardarLog();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_contacto, container, false);

        iv_tel1 = (ImageView) view.findViewById(R.id.iv_tel1);
        iv_tel2 = (ImageView) view.findViewById(R.id.iv_tel2);
        iv_tel3 = (ImageView) view.findViewById(R.id.iv_tel3);

        et_nombre = (EditText) view.findViewById(R.id.et_nombre);
        et_tel = (EditText) view.findViewById(R.id.et_tel);
        et_correo = (EditText) view.findViewById(R.id.et_correo);
        et_mensaje = (EditText) view.findViewById(R.id.et_mensaje);

        iv_enviar = (ImageView) view.findViewById(R.id.iv_enviar);

        // The font is loaded from the app assets each time the view is created, and
        // createFromAsset throws if the asset is absent.
        Typeface avenir = Typeface.createFromAsset(getContext().getAssets(), "Avenir.ttc");

        et_nombre.setTypeface(avenir);
        et_tel.setTypeface(avenir);
        et_correo.setTypeface(avenir);
        et_mensaje.setTypeface(avenir);

        iv_tel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialContactPhone("018000000001");
            }
        });

        iv_tel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialContactPhone("015500000002");
            }
        });

        iv_tel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialContactPhone("013300000003");
            }
        });

        iv_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("CONTACTO", "ENVIANDO");

                // All four fields must be non-empty before the email is looked at. Whitespace
                // counts as content, so a field holding one space passes.
                if(   (!et_nombre.getText().toString().isEmpty())
                        &&(!et_correo.getText().toString().isEmpty())
                        &&(!et_tel.getText().toString().isEmpty())
                        &&(!et_mensaje.getText().toString().isEmpty())) {

                    // The check only looks for an @ anywhere in the text: "x@y" passes, while "xy"
                    // gets a toast and no request is made.
                    if (et_correo.getText().toString().indexOf("@") == -1) {
                        Toast.makeText(getContext(), "Por favor, introduce un correo válido.", Toast.LENGTH_SHORT).show();
                    } else {

                        // The dialog is shown before the worker starts, and each of the worker's
                        // outcome branches posts a hide for it.
                        final ProgressDialog pDialog = new ProgressDialog(getContext(), ProgressDialog.STYLE_SPINNER);
                        pDialog.setMessage("Enviando...");
                        pDialog.show();
                        // A tap beside the dialog does not close it, so the form stays covered
                        // while the request is in flight.
                        pDialog.setCanceledOnTouchOutside(false);
                        // The worker uses the host activity, as getContext() is null once the user
                        // has left this screen.
                        final Activity activity = getActivity();

                        // The call runs on its own thread because Android does not allow network
                        // access on the main thread. The anonymous Runnable captures pDialog and
                        // activity, which is why both are final.
                        Thread threadServivio = new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Any exception from building, sending or reading the call lands
                                // in the catch block below, including a failed cast of the
                                // response.
                                try {
                                    // Prepara el request
                                    SoapObject request = new SoapObject("http://tempuri.org/", "sendMailForm");

                                    // Propiedades que se envian al Web Service
                                    request.addProperty("Correo", et_correo.getText().toString());
                                    request.addProperty("Nombre", et_nombre.getText().toString());
                                    request.addProperty("Telefono", et_tel.getText().toString());
                                    request.addProperty("Mensaje", et_mensaje.getText().toString());

                                    // Prepara el Envelope
                                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                    envelope.headerOut = new Element[1];
                                    envelope.headerOut[0] = buildAuthHeader();
                                    // dotNet qualifies body elements with the request namespace.
                                    // implicitTypes and setAddAdornments(false) leave out the type
                                    // attributes and ids ksoap2 would otherwise write.
                                    envelope.dotNet = true;
                                    envelope.implicitTypes = true;
                                    envelope.setAddAdornments(false);
                                    envelope.setOutputSoapObject(request);

                                    // The second argument is a timeout in milliseconds, so the
                                    // call gives up after 10 seconds and the exception goes to the
                                    // catch block.
                                    HttpTransportSE transporte = new HttpTransportSE("https://webservice.example/wsApp0017/Service.asmx", 10000);
                                    transporte.debug = true;
                                    transporte.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

                                    // Hace la llamada al Web Service
                                    transporte.call("http://tempuri.org/sendMailForm", envelope);

                                    // A result that is not a SoapObject fails this cast and is
                                    // handled by the catch block.
                                    SoapObject resSoap = (SoapObject) envelope.getResponse();

                                    if (resSoap != null) {

                                        // Success is judged by text alone: the response's toString
                                        // must contain ENVIADO, in capitals, anywhere in it. Any
                                        // other content takes the error branch.
                                        String resultado = resSoap.toString();
                                        if (resultado.indexOf("ENVIADO") > -1) {
                                            // Views and toasts may only be touched from the main
                                            // thread, hence runOnUiThread on the captured
                                            // activity.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    pDialog.hide();

                                                    Toast.makeText(activity, "Tu mensaje se ha enviado correctamente.", Toast.LENGTH_SHORT).show();

                                                    // The form is emptied only after a confirmed send,
                                                    // so a failed attempt leaves the user's text in
                                                    // place for a retry.
                                                    et_correo.setText("");
                                                    et_mensaje.setText("");
                                                    et_nombre.setText("");
                                                    et_tel.setText("");

                                                    et_nombre.requestFocus();
                                                }
                                            });

                                        } else {
                                            // A response without ENVIADO and a null response show
                                            // the same retry message, and neither clears the form.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    pDialog.hide();

                                                    Toast.makeText(activity, "Se produjo un error al momento de enviar tus datos, intentalo nuevamente.", Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }

                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                pDialog.hide();
                                                Toast.makeText(activity, "Se produjo un error al momento de enviar tus datos, intentalo nuevamente.", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }
                                }catch (Exception e) {

                                    // The stack frames are joined with no separator, so the logged
                                    // text is one unbroken string.
                                    String error = "";
                                    for (StackTraceElement clase : e.getStackTrace()) {
                                        error += clase.toString();
                                    }
                                    String correo = et_correo.getText().toString();
                                    _log.Log(error, correo);

                                    Log.d("APP", "Error Respuesta en XML: " + e.getMessage());

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            pDialog.hide();
                                            Toast.makeText(activity, "Por el momento no es posible enviar el formulario, intente de nuevo más tarde.", Toast.LENGTH_SHORT).show();

                                        }
                                    });
                                }

                            }
                        });

                        threadServivio.start();
                    }

                }else{
                    // Reached when any of the four fields is empty, and the email format is not
                    // checked in that case.
                    Toast.makeText(getContext(), "Cerciórate de haber llenado Nombre, teléfono, correo y mensaje.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    public void fragment_contacto(){}

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, leaving the call to the user.
     * fromParts builds a tel URI and encodes characters that need it.
     */
    private void dialContactPhone(String phoneNumber){
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }

    /**
     * Builds the AuthHeader element in the request's namespace, with Username and Password
     * children that each hold a text node. Each call makes new elements, which the worker places
     * in envelope.headerOut.
     */
    private Element buildAuthHeader(){
        Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");
        Element username = new Element().createElement("http://tempuri.org/", "Username");
        username.addChild(Node.TEXT, "appTokaWs");
        h.addChild(Node.ELEMENT, username);

        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Node.TEXT, "YOUR_SERVICE_PASSWORD");
        h.addChild(Node.ELEMENT, password);

        return h;

    }

}
