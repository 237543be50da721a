/*
 * Collects a card's alias, number, expiry month and year, checks them on the device, and then
 * sends an addCard SOAP request on a background thread. Each tap goes through the same steps: the
 * field checks, then a progress dialog, then the worker thread. On the worker thread the request
 * is built with an AuthHeader from buildAuthHeader and the stored user email. Every outcome is
 * posted back through activity.runOnUiThread, where it hides the dialog and shows a toast. The
 * host activity is expected to implement ChangeFragment for the back button and ChangeFragmentLast
 * for a successful add. Success also marks the user as having cards through SaveSharedPreference.
 */
package com.welderix.toka.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.welderix.toka.SaveSharedPreference;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class fragment_add_tarjeta extends Fragment{

    /**
     * The back button calls this with a new fragment_tarjetas, and the host decides how to replace
     * the current screen with it.
     */
    public interface ChangeFragment
    {
        void changueFragment(Fragment fragment);
    }

    /**
     * Called on the UI thread only after the service answers SUCCESS. It takes no argument, so the
     * host chooses which screen follows.
     */
    public interface ChangeFragmentLast
    {
        void changueFragmentLast();
    }

    /**
     * These views are looked up once in onCreateView. The EditTexts are read both by the click
     * listener and by the request thread, which reads their text again when it builds the request.
     */
    ImageView btn_login_back,btn_anadir_tarjeta;
    EditText etAliasTarjeta,etNumeroTarjeta,etMesTarjeta,etAnioTarjeta;
    Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the callback casts and for the request's worker thread, since getContext() is
        // null once the user has left this screen. If the activity lacks an interface, the cast
        // throws ClassCastException and the click only logs it.
        this.activity = activity;
    }

    /**
     * Receives the flattened stack trace of any exception thrown while calling the service,
     * together with the user's stored email.
     */
    private GuardarLog _log = new GuardarLog();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_add_tarjeta, container, false);

        btn_login_back = (ImageView) view.findViewById(R.id.btn_login_back);
        btn_anadir_tarjeta = (ImageView) view.findViewById(R.id.btn_anadir_tarjeta);
        etAliasTarjeta = (EditText)view.findViewById(R.id.etAliasTarjeta);
        etNumeroTarjeta = (EditText)view.findViewById(R.id.etNumeroTarjeta);
        etMesTarjeta = (EditText)view.findViewById(R.id.etMesTarjeta);
        etAnioTarjeta = (EditText)view.findViewById(R.id.etAnioTarjeta);

        // The font is loaded from the assets each time the view is created and is applied only to
        // the four input fields.
        Typeface avenir = Typeface.createFromAsset(getContext().getAssets(), "Avenir.ttc");
        etAliasTarjeta.setTypeface(avenir);
        etNumeroTarjeta.setTypeface(avenir);
        etMesTarjeta.setTypeface(avenir);
        etAnioTarjeta.setTypeface(avenir);

        // Each tap builds a fresh fragment_tarjetas and hands it to the host. If the host does not
        // implement ChangeFragment, the cast fails, only a debug line is logged, and this screen
        // stays.
        btn_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment_tarjetas f = new fragment_tarjetas();
                try
                {
                    ((ChangeFragment) activity).changueFragment(f);
                }catch (ClassCastException e)
                {
                    Log.d("APP", e.getMessage() );
                }


            }
        });



        // The checks run in order: empty fields first, then length. Only when both pass is the
        // dialog shown and the thread started, so a failed check never reaches the network.
        btn_anadir_tarjeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be non-empty. The text is not trimmed, so a field holding
                // only a space counts as filled.
                if(!etAliasTarjeta.getText().toString().isEmpty() && !etNumeroTarjeta.getText().toString().isEmpty() && !etMesTarjeta.getText().toString().isEmpty() && !etAnioTarjeta.getText().toString().isEmpty())
                {
                    // Month and year each need at least two characters. For example, "5" gets the
                    // two-digit toast, while "05" passes. No upper length is checked here.
                    if(etMesTarjeta.getText().length() >= 2 && etAnioTarjeta.getText().length() >= 2)
                    {
                        String mes;
                        // When the month starts with 0, every '0' in it is removed, so "05" is
                        // sent as "5". A month such as "10" does not start with 0 and is sent
                        // unchanged.
                        if(etMesTarjeta.getText().toString().indexOf("0") == 0)
                        {
                            mes = etMesTarjeta.getText().toString().replace("0","");
                        }else
                        {
                            mes = etMesTarjeta.getText().toString();
                        }

                        // The dialog is shown before the thread starts, and each path below,
                        // including the catch, posts progressDialog.hide(). Touching outside the
                        // dialog does not close it.
                        final ProgressDialog progressDialog = new ProgressDialog(getContext(), 0);
                        progressDialog.setMessage("Agregando...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        // The month is copied into a final local so that the anonymous Runnable
                        // can capture it.
                        final String finalMes = mes;
                        // The blocking HTTP call runs off the main thread, because Android throws
                        // NetworkOnMainThreadException for network access on the UI thread. For
                        // the same reason, every view or toast update made from inside goes
                        // through activity.runOnUiThread.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {



                                try
                                {

                                    // The operation name, the namespace, these property names and
                                    // the SOAP action passed to call() must all match what the
                                    // service declares. The properties are written in the order
                                    // they are added.
                                    SoapObject request = new SoapObject("http://tempuri.org/", "addCard");
                                    request.addProperty("Tarjeta", etNumeroTarjeta.getText().toString());
                                    request.addProperty("Mes", finalMes);
                                    request.addProperty("Anio", etAnioTarjeta.getText().toString());
                                    request.addProperty("Etiqueta", etAliasTarjeta.getText().toString());
                                    // The email comes from SaveSharedPreference using the activity
                                    // reference, because getContext() may already be null while
                                    // this thread is running.
                                    request.addProperty("Email", SaveSharedPreference.getUserEmail(activity));

                                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                                    // The header array holds one element, the AuthHeader built for
                                    // this request, and ksoap2 writes it into the envelope's
                                    // Header section.
                                    Element[] header = new Element[1];
                                    header[0] = buildAuthHeader();
                                    envelope.headerOut = header;

                                    // With dotNet set, ksoap2 writes the parameters in the
                                    // method's namespace, which is the form an ASMX service reads.
                                    // implicitTypes and the disabled adornments drop the xsi:type
                                    // attributes and the id/root markers from the XML.
                                    envelope.dotNet = true;
                                    envelope.implicitTypes = true;
                                    envelope.setAddAdornments(false);

                                    envelope.setOutputSoapObject(request);

                                    // The timeout is 10000 ms. A slow or unreachable server ends
                                    // in an exception, and the catch below answers it with the
                                    // try-again-later toast.
                                    HttpTransportSE ht = new HttpTransportSE("https://services.example/wsApp/Service.asmx", 10000);

                                    // Because debug is set, the transport keeps the raw request
                                    // and response XML. The request is sent with this UTF-8 XML
                                    // declaration.
                                    ht.debug = true;
                                    ht.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                    ht.call("http://tempuri.org/addCard", envelope);

                                    // getResponse returns the first element of the response body.
                                    // If that element is not a SoapObject, the cast throws and the
                                    // catch block handles it.
                                    SoapObject response = (SoapObject) envelope.getResponse();


                                    // A null response gets the same short generic toast as an
                                    // unrecognised result string.
                                    if (response != null) {
                                        // The outcome is read from Data.Result. If either property
                                        // is missing, getProperty throws and the catch block
                                        // reports the error.
                                        SoapObject dtBusqueda = (SoapObject)response.getProperty("Data");
                                        String result = dtBusqueda.getProperty("Result").toString();

                                        // Matching is exact and case-sensitive, so any other
                                        // spelling, or extra spaces, falls through to default.
                                        // Several strings share one message: "0", "-1" and "ERROR
                                        // VIGENCIA" all tell the user to check the 16 digits and
                                        // the expiry date.
                                        switch (result) {
                                            case "ERROR LIMITE":

                                                // Each branch posts a Runnable that hides the dialog
                                                // and then shows its toast. The Log.d line after it
                                                // runs at once on the worker thread, so it can
                                                // appear before the toast does.
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "Haz alcanzado el límite de registros de tarjetas de esta cuenta, dudas o aclaraciones comunicarse al 01 (55) 5550 0199 Código:406",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","0");
                                                break;
                                            case "ERROR TOKENS":

                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "No es posible agregar la tarjeta, por favor comunícate al 01 (55) 5550 0199 Código:601",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","0");
                                                break;
                                            case "BLOQUEO":

                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "No es posible agregar la tarjeta, por favor comunícate al 01 (55) 5550 0199 Código:201",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","0");
                                                break;
                                            case "ERROR TARJETA ANIO":

                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "No es posible agregar la tarjeta, por favor comunícate al 01 (55) 5550 0199 Código:520",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","0");

                                                break;
                                            case "ERROR NO PERTENECE A LA EMPRESA":
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "No es posible agregar la tarjeta, por favor comunícate al 01 (55) 5550 0199 Código:530",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","0");

                                                break;
                                            // This case shows the same message and code as the
                                            // previous one, so the two results look identical to
                                            // the user.
                                            case "ERROR NO SE ENCONTRO ID CLIENTE":
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "No es posible agregar la tarjeta, por favor comunícate al 01 (55) 5550 0199 Código:530",
                                                              Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","0");

                                                break;
                                            case "ERROR NO GUARDO":
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "No es posible agregar la tarjeta, intente más tarde.",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","0");

                                                break;
                                            // "0" and "-1" show the same message and differ only
                                            // in what they log.
                                            case "0":
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "Los datos son incorrectos verifica los 16 dígitos de la tarjeta y la fecha de vigencia.",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","0");

                                                break;
                                            case "-1":
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "Los datos son incorrectos verifica los 16 dígitos de la tarjeta y la fecha de vigencia.",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","-1");


                                                break;
                                            case "-2":
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "No es posible agregar la tarjeta",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","-2");

                                                break;
                                            // Result "1" is not treated as success: it shows a
                                            // toast, but it does not navigate and does not set the
                                            // card flag.
                                            case "1":


                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "La Tarjeta Existe en las bases de datos internas para poder ser registrada.",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","1");

                                                break;
                                            case "ERROR VIGENCIA":

                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "Los datos son incorrectos verifica los 16 dígitos de la tarjeta y la fecha de vigencia.",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","ERROR VIGENCIA");

                                                break;
                                            case "ERROR EXISTE":

                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "La tarjeta ya se encuentra registrada",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","ERROR EXISTE");

                                                break;
                                            case "ERROR EXISTE VALIDADA":
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "No es posible agregar la tarjeta, por favor comunícate al 01 (55) 5550 0199 Código:510",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                                Log.d("APP","ERROR EXISTE VALIDADA");

                                                break;

                                            // Only this case navigates. After the toast, the
                                            // Runnable calls the host's ChangeFragmentLast; a host
                                            // without it leaves this screen open and only logs.
                                            case "SUCCESS":

                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "La tarjeta se agregó correctamente.",
                                                                Toast.LENGTH_LONG).show();

                                                        try
                                                        {
                                                            ((ChangeFragmentLast) activity).changueFragmentLast();
                                                        }catch (ClassCastException e)
                                                        {
                                                            Log.d("APP", e.getMessage() );
                                                        }
                                                    }
                                                });




                                                Log.d("APP","SUCCESS");

                                                // This flag is written on the worker thread right
                                                // after the Runnable is posted, so it can be set
                                                // before the toast and the navigation have run.
                                                SaveSharedPreference.setUserTieneTarjetas(activity,true);

                                                break;



                                            // Unknown results use a short toast, while the named
                                            // error cases above use long ones.
                                            default:
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        progressDialog.hide();
                                                        Toast.makeText(activity, "Se produjo un error al momento de agregar tus datos, intentalo nuevamente.",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                break;
                                        }

                                    }else
                                    {
                                        // With no response object there is nothing to read Data
                                        // from, so only the dialog and the toast are handled.
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                progressDialog.hide();
                                                Toast.makeText(activity, "Se produjo un error al momento de agregar tus datos, intentalo nuevamente.",
                                                        Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }

                                } catch (Exception e) {

                                    // The stack frames are joined with no separator into one
                                    // string. That string, not the exception message, is what goes
                                    // to GuardarLog, while the message only reaches Log.d.
                                    String mensaje="";
                                    for (StackTraceElement ste: e.getStackTrace())
                                    {
                                        mensaje+=ste.toString();
                                    }
                                    _log.Log( mensaje,SaveSharedPreference.getUserEmail(activity));

                                    Log.d("APP","Error Respuesta en XML: " + e.getMessage());

                                    // This catch covers transport failures, timeouts, SOAP faults,
                                    // failed casts and missing properties. The dialog is hidden
                                    // here too, so it never stays on screen after an error.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.hide();
                                            Toast.makeText(activity, "Por el momento no es posible agregar la tarjeta, intente de nuevo más tarde.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });

                        // The listener returns as soon as the thread starts. The thread reference
                        // is not kept, so the request cannot be stopped if the user leaves this
                        // screen.
                        t.start();


                    }else
                    {
                        // This message is reached only when all fields are filled but the month or
                        // year has fewer than two characters.
                        Toast.makeText(getContext(), "Los campos de mes y año deben contener dos digitos.", Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    Toast.makeText(getContext(), "Por favor llena todos los campos.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Builds an AuthHeader element in the tempuri namespace, the same namespace as the request,
     * with Username and Password children that each hold a single text node. A new element tree is
     * created for every request.
     */
    private Element buildAuthHeader()
    {
        Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");
        Element username = new Element().createElement("http://tempuri.org/", "Username");
        username.addChild(Element.TEXT, "YOUR_USERNAME");
        h.addChild(Element.ELEMENT, username);

        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Element.TEXT, "YOUR_PASSWORD");
        h.addChild(Element.ELEMENT, password);
        return h;
    }
}
