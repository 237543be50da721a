/*
 * Lists the user's notifications and clears the unread badge when the screen opens. onCreateView
 * starts two independent requests. A background thread calls the SOAP setBadgeZero service with
 * the user token, then tells the host through SetBadges to show "0". Meanwhile a Volley GET
 * fetches the notification JSON and fills the ListView. A progress header stays visible until that
 * JSON request finishes, then gives way to the list or to a message.
 */
package com.welderix.toka.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welderix.toka.AppRequestQueue;
import com.welderix.toka.R;
import com.welderix.toka.SaveSharedPreference;
import com.welderix.toka.adapter.ListaNotificacionesAdapter;
import com.welderix.toka.model.ItemListaNotificaciones;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class fragment_notificaciones extends Fragment {

    /**
     * The host activity implements this to show a badge count; this screen only ever passes "0".
     */
    public interface SetBadges {
        void csetBadges(String badges);
    }

    //Class
    private Activity activity;

    //Componentes
    private ListView lv_notificaciones;
    /**
     * The progress header shows while loading; the text header below it carries the empty and
     * error messages.
     */
    private LinearLayout linla_Noti_HeaderProgress;
    private LinearLayout linla_Noti_HeaderText;
    private TextView tv_Noti_HeaderText;

    private ListaNotificacionesAdapter adapterNotificaciones;
    /**
     * Rebuilt on every JSON response and handed to a new adapter.
     */
    private ArrayList<ItemListaNotificaciones> listaNotificaciones;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the background thread, which needs the activity for preferences, runOnUiThread
        // and the badge callback.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_notificaciones, container, false);
        //inicializamos las componentes del fragment
        lv_notificaciones = (ListView) view.findViewById(R.id.lv_notificacione);
        linla_Noti_HeaderProgress = (LinearLayout)view.findViewById(R.id.linla_Noti_HeaderProgress);
        linla_Noti_HeaderText = (LinearLayout)view.findViewById(R.id.linla_Noti_HeaderText);
        tv_Noti_HeaderText = (TextView)view.findViewById(R.id.tv_Noti_HeaderText);
        //Fuentes de tipografia
        Typeface type = Typeface.createFromAsset(getContext().getAssets(),"Avenir.ttc");
        tv_Noti_HeaderText.setTypeface(type);
        //Disposición de botones y textview
        linla_Noti_HeaderProgress.setVisibility(View.VISIBLE);
        //Reseteamos badge a 0
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String NAMESPACE = "http://tempuri.org/";
                    final String METHOD_NAME = "setBadgeZero";
                    final String SOAP_ACTION = "http://tempuri.org/setBadgeZero";
                    final String URL = "https://ws.example/wsApp/Service.asmx";
                    final int timeOut = 10000;

                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                    // The service identifies the user by the token stored in shared preferences.
                    request.addProperty("Token", SaveSharedPreference.getUserToken(activity));

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                    // set Header
                    Element[] header = new Element[1];
                    header[0] = buildAuthHeader();
                    envelope.headerOut = header;

                    envelope.dotNet= true;

                    envelope.implicitTypes = true;
                    envelope.setAddAdornments(false);
                    envelope.setOutputSoapObject(request);

                    HttpTransportSE transporte = new HttpTransportSE(URL, timeOut);
                    transporte.debug = true;
                    transporte.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                    transporte.call(SOAP_ACTION, envelope);

                    // The response content is not examined: a call that returns without throwing
                    // is enough to set the badge to 0.
                    SoapObject resultsRequestSoap = (SoapObject) envelope.getResponse();
                    try {
                        // The badge lives in the host activity's views, so the callback is posted
                        // to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((SetBadges)activity).csetBadges("0");
                            }
                        });
                    } catch (ClassCastException e) {
                        Log.d("APP", e.getMessage());
                    }

                } catch (Exception ex) {
                    Log.d("APP", "Error Respuesta en XML: " + ex.getMessage());
                }
            }
        }).start();

        Random random = new Random();
        // A value from 0 to 19, sent as the x parameter, so consecutive loads usually request
        // different URLs.
        int n = random.nextInt(20);
        //Realizamos la solicitud para el consumo del servicio y obtencion de las notificaciones
        String strUrl = "https://admin.portal.example/api/notificaciones/format/json";
        Uri uri = Uri.parse(strUrl)
                .buildUpon()
                .appendQueryParameter("id", SaveSharedPreference.getUserId(getContext()))
                .appendQueryParameter("fecha", SaveSharedPreference.getUserFechaReg(getContext()))
                .appendQueryParameter("x", String.valueOf(n))
                .build();

        final String url = uri.toString();

        // The screen text and list are updated inside these listeners. The empty branch posts
        // through runOnUiThread, while the other branches touch the views directly.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A new list per response, so a reload never appends to old entries; the
                        // clear right after acts on an already empty list.
                        listaNotificaciones = new ArrayList<>();
                        listaNotificaciones.clear();
                        try {
                            int exito = response.getInt("exito");
                            // An exito of 0 means no notifications, shown as a message. Any other
                            // value reads the data array.
                            if (exito == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        linla_Noti_HeaderProgress.setVisibility(View.GONE);
                                        linla_Noti_HeaderText.setVisibility(View.VISIBLE);
                                        tv_Noti_HeaderText.setText("No se encontraron Notificaciones.");
                                    }
                                });
                            } else {
                                JSONArray resultado = response.getJSONArray("data");
                                //Recorrer el arreglo que se obtiene como respuesta de la peticion del servicio.
                                for (int i = 0; i < resultado.length(); i++) {
                                    JSONObject result = resultado.getJSONObject(i);
                                    //Insertamos informacion en el modelo de lista.
                                    ItemListaNotificaciones notificacion = new ItemListaNotificaciones();
                                    notificacion.setId(result.getString("idNotificaciones"));
                                    notificacion.setMensaje(result.getString("mensaje"));
                                    notificacion.setFecha(result.getString("fecha"));
                                    //Mandamos la información a la lista de notificaciones.
                                    listaNotificaciones.add(notificacion);
                                }
                                //Mandamos la lista con informacion al adaptador.
                                if(getActivity()!=null) {
                                    adapterNotificaciones = new ListaNotificacionesAdapter(getContext(), listaNotificaciones);
                                    //Mandamos el adaptador a la lista, para mostrar la información obtenida en el servicio.
                                    lv_notificaciones.setAdapter(adapterNotificaciones);
                                }
                                linla_Noti_HeaderProgress.setVisibility(View.GONE);
                                linla_Noti_HeaderText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A malformed body, a missing exito or data key, or a bad element all
                            // end here with the service-unavailable text.
                            e.printStackTrace();
                            linla_Noti_HeaderProgress.setVisibility(View.GONE);
                            linla_Noti_HeaderText.setVisibility(View.VISIBLE);
                            tv_Noti_HeaderText.setText("No es posible consultar el servicio.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley network errors, HTTP error codes and timeouts show the same message as a
                // JSON parse failure.
                Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                linla_Noti_HeaderProgress.setVisibility(View.GONE);
                linla_Noti_HeaderText.setVisibility(View.VISIBLE);
                tv_Noti_HeaderText.setText("No es posible consultar el servicio.");
            }
        });

        //se toma la cola de respuesta al servidor de la app
        RequestQueue queue = AppRequestQueue.get(getContext());
        //Se añade el objeto req a la cola de procesamiento.
        queue.add(req);

        // Returns before either request completes; both callbacks later update the fields assigned
        // above.
        return view;
    }

    /**
     * Builds the AuthHeader element with fixed Username and Password text, in the tempuri.org
     * namespace, that the badge reset call sends as its SOAP header.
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
