/*
 * Shows one saved card for editing and sends the new alias to a SOAP editCard service. The card
 * object comes from the fragment arguments and fills an alias field and a masked number field.
 * Back and cancel only ask the host activity, through the ChangeFragment callback, to show the
 * card list. Save does the same, but only after the service answers with success. The SOAP call
 * runs on a new thread, and each outcome goes back through runOnUiThread to close the progress
 * dialog and show a toast.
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
import com.welderix.toka.model.ItemListaTarjetas;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class fragment_edit_tarjeta extends Fragment {

    /**
     * The host activity implements this to swap the visible fragment. Each button casts the
     * attached activity to it when clicked.
     */
    public interface ChangeFragment {
        void changueFragment(Fragment mfragment);
    }

    //Class
    private Activity activity;
    /**
     * Used only in the error path, to record a concatenated stack trace together with the user's
     * email.
     */
    private GuardarLog _log;

    //Components
    private ImageView btn_edit_back;
    private ImageView btn_edit_tarjeta, btn_cancelar_edit_tarjeta;
    /**
     * The number field shows only the masked form, so the save path reads the number from the card
     * object, not from this field.
     */
    private EditText etEditAliasTarjeta, etEditNumeroTarjeta;

    //Variable
    private ItemListaTarjetas tarjeta;

    /**
     * Created in the constructor so it exists before any view or background thread can need it.
     */
    public fragment_edit_tarjeta() {
        _log = new GuardarLog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the listeners and the background thread can reach the activity for the callback,
        // preferences and runOnUiThread.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit_tarjeta, container, false);
        //inicializamos las componentes del fragment
        btn_edit_back = (ImageView)view.findViewById(R.id.btn_edit_back);
        btn_edit_tarjeta = (ImageView)view.findViewById(R.id.btn_edit_tarjeta);
        btn_cancelar_edit_tarjeta = (ImageView)view.findViewById(R.id.btn_cancelar_edit_tarjeta);
        etEditAliasTarjeta = (EditText)view.findViewById(R.id.etEditAliasTarjeta);
        etEditNumeroTarjeta = (EditText)view.findViewById(R.id.etEditNumeroTarjeta);

        // Requires an argument bundle holding a Serializable ItemListaTarjetas under the key
        // "tarjeta". A missing bundle or key makes the getter calls below throw.
        tarjeta = (ItemListaTarjetas) getArguments().getSerializable("tarjeta");
        etEditAliasTarjeta.setText(tarjeta.getAlias());
        // Only the last four digits become visible; see enmascara_numero for the exact
        // transformation.
        etEditNumeroTarjeta.setText(enmascara_numero(tarjeta.getNumero()));

        // The font file is loaded from assets on every view creation and applied to both text
        // fields.
        Typeface type = Typeface.createFromAsset(getContext().getAssets(),"Avenir.ttc");
        etEditAliasTarjeta.setTypeface(type);
        etEditNumeroTarjeta.setTypeface(type);

        btn_edit_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Back and cancel behave the same: a fresh card list fragment goes to the host. If
                // the host does not implement ChangeFragment, the cast fails and the click is only
                // logged.
                fragment_tarjetas frag_tar = new fragment_tarjetas();
                try {
                    ((ChangeFragment)activity).changueFragment(frag_tar);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        btn_cancelar_edit_tarjeta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragment_tarjetas frag_tar = new fragment_tarjetas();
                try {
                    ((ChangeFragment)activity).changueFragment(frag_tar);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        btn_edit_tarjeta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String strUrl = "https://ws.example/wsApp/Service.asmx/editCard";

                Uri uri = Uri.parse(strUrl)
                        .buildUpon()
                        .appendQueryParameter("Tarjeta", etEditNumeroTarjeta.getText().toString())
                        .appendQueryParameter("Etiqueta", etEditAliasTarjeta.getText().toString())
                        .appendQueryParameter("IdUsuario", SaveSharedPreference.getUserId(getContext()))
                        .build();

                final String url = uri.toString();

                // The dialog cannot be closed by touching outside it, so it stays until one of the
                // three result branches hides it on the UI thread.
                final ProgressDialog progressDialog = new ProgressDialog(getContext(), 0);
                progressDialog.setMessage("Editando...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            final String NAMESPACE = "http://tempuri.org/";
                            final String METHOD_NAME = "editCard";
                            final String SOAP_ACTION = "http://tempuri.org/editCard";
                            final String URL = "https://ws.example/wsApp/Service.asmx";
                            // Timeout in milliseconds, so 10000 is 10 seconds, handed to the HTTP
                            // transport.
                            final int timeOut = 10000;

                            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                            // Sends the full number from the card object, since the edit field
                            // holds only asterisks plus four digits. The alias is read from the
                            // field at thread time.
                            request.addProperty("Tarjeta", tarjeta.getNumero());
                            request.addProperty("Etiqueta", etEditAliasTarjeta.getText().toString());
                            request.addProperty("IdUsuario", SaveSharedPreference.getUserId(activity));

                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                            // set Header
                            Element[] header = new Element[1];
                            // The request carries an AuthHeader element in its SOAP header, built
                            // by buildAuthHeader.
                            header[0] = buildAuthHeader();
                            envelope.headerOut = header;

                            // These settings shape the serialized body. dotNet puts the request
                            // properties in the service namespace, and implicitTypes with
                            // adornments off leave out type attributes.
                            envelope.dotNet= true;

                            envelope.implicitTypes = true;
                            envelope.setAddAdornments(false);
                            envelope.setOutputSoapObject(request);

                            HttpTransportSE transporte = new HttpTransportSE(URL, timeOut);
                            transporte.debug = true;
                            transporte.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                            // Blocks this worker thread until a response arrives or the timeout
                            // passes. A network failure throws into the generic catch below.
                            transporte.call(SOAP_ACTION, envelope);

                            // A response that is not a SoapObject throws ClassCastException here
                            // and ends in the generic error branch.
                            SoapObject resultsRequestSoap = (SoapObject) envelope.getResponse();
                            // Success is decided by a text search: any response whose string form
                            // contains SUCCESS counts. Anything else, including null, shows the
                            // retry toast.
                            if (resultsRequestSoap != null && resultsRequestSoap.toString().indexOf("SUCCESS") > -1) {
                                // The dialog, toast and navigation must run on the UI thread, so
                                // each outcome posts a Runnable to the activity.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.hide();
                                        Toast.makeText(activity, "Modificación Exitosa.", Toast.LENGTH_SHORT).show();
                                        fragment_tarjetas frag_tar = new fragment_tarjetas();
                                        try {
                                            ((ChangeFragment)activity).changueFragment(frag_tar);
                                        } catch (ClassCastException e) {
                                            Log.d("APP", e.getMessage());
                                        }
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.hide();
                                        Toast.makeText(activity,"Se produjo un error al momento de actualizar tus datos, intentalo nuevamente.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Joins every stack frame into one string with no separator, so frames
                            // a and b become "ab", then hands it to the log writer with the stored
                            // email.
                            StackTraceElement[] listStack = ex.getStackTrace();
                            String listResult="";
                            for (StackTraceElement elemento : listStack) {
                                listResult += elemento.toString();
                            }
                            _log.Log(listResult,SaveSharedPreference.getUserEmail(activity));
                            Log.d("APP", "Error Respuesta en XML: " + ex.getMessage());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.hide();
                                    Toast.makeText(activity,"Por el momento no es posible editar la tarjeta, intente de nuevo más tarde.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        return view;
    }

    /**
     * Expects at least 16 characters and returns twelve asterisks plus characters 12 to 15. For
     * example, "1234567812345678" becomes "************5678". A shorter string makes substring
     * throw, and characters past index 15 are dropped.
     */
    private String enmascara_numero(String Num_Tarjeta) {
        String Tarjeta_enmascarada = "************";
        String valores = Num_Tarjeta.substring(12, 16);
        return Tarjeta_enmascarada + valores;
    }

    /**
     * Builds an AuthHeader element in the tempuri.org namespace with Username and Password
     * children, each holding fixed text. It becomes the only entry of envelope.headerOut.
     */
    private Element buildAuthHeader()
    {
        Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");
        Element username = new Element().createElement("http://tempuri.org/", "Username");
        username.addChild(Element.TEXT, "YOUR_SERVICE_USERNAME");
        h.addChild(Element.ELEMENT, username);
        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Element.TEXT, "YOUR_SERVICE_PASSWORD");
        h.addChild(Element.ELEMENT, password);
        return h;
    }
}
