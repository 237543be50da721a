/*
 * Lists establishments in a grid from a JSON web service and lets the user filter them by name.
 * When the view is created, it shows a progress panel and queues a GET request for the full list.
 * The search button queues a second GET request with the typed text as the "nombre" parameter.
 * Both responses go through the same steps: read "exito", build one ItemGridEasyvale for each
 * entry of "data", hand the list to a new GridEasyvaleAdapter and swap the progress and message
 * panels. All requests go through the shared AppRequestQueue, and their callbacks write the same
 * list, adapter and panel fields.
 */
package com.welderix.toka.fragment;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welderix.toka.AppRequestQueue;
import com.welderix.toka.R;
import com.welderix.toka.adapter.GridEasyvaleAdapter;
import com.welderix.toka.model.ItemGridEasyvale;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_easyvale extends Fragment {

    //Array List para grid
    private ArrayList<ItemGridEasyvale> lst_establecimientos;
    /**
     * The progress panel is shown while a request is pending. The text panel holds
     * tv_easyvale_text for the no-results and service-failure messages. A successful load hides
     * both.
     */
    private LinearLayout linla_easyvale_progres, linla_easyvale_text;
    private TextView tv_easyvale_text;
    //Grid
    private GridView gv_easyvale_establecimientos;
    /**
     * Each successful response replaces this with a new adapter rather than refreshing the old one
     * in place.
     */
    private GridEasyvaleAdapter gridEasyvaleAdapter;

    private EditText et_easyvale_buscar;
    private ImageView iv_easyvale_buscar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_easyvale,container,false);

        linla_easyvale_progres = (LinearLayout)v.findViewById(R.id.linla_easyvale_progres);
        linla_easyvale_text = (LinearLayout) v.findViewById(R.id.linla_easyvale_text);
        tv_easyvale_text = (TextView)v.findViewById(R.id.tv_easyvale_text);
        gv_easyvale_establecimientos = (GridView)v.findViewById(R.id.gv_easyvale_establecimientos);
        et_easyvale_buscar = (EditText)v.findViewById(R.id.et_easyvale_buscar);
        iv_easyvale_buscar = (ImageView)v.findViewById(R.id.iv_easyvale_buscar);

        //Estilos
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"Avenir.ttc");
        tv_easyvale_text.setTypeface(tf);
        et_easyvale_buscar.setTypeface(tf);

        //Comenzar busqueda al cargar fragmento
        linla_easyvale_progres.setVisibility(View.VISIBLE);

        //URI del servicio web REST.
        Uri entradaURI = Uri.parse("http://appadmin.example/api/easyvale/format/json").buildUpon().build();

        //Se ejecuta un JSONObjectRequest.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                entradaURI.toString(), new Response.Listener<JSONObject>() {
            //Se ejecuta cuando la respuesta esta lista desde webService.
            @Override
            public void onResponse(JSONObject response) {
                // Each response starts from a new list, so results never pile up across the first
                // load and later searches.
                lst_establecimientos = new ArrayList<ItemGridEasyvale>();
                lst_establecimientos.clear();
                try {
                    // An "exito" of 0 shows "No se encontraron sucursales."; any other value reads
                    // "data". A missing key throws JSONException, which shows the service message.
                    int cont = response.getInt("exito");
                    // Any non-zero "exito" reads "data". If "data" is an empty array, the loop
                    // adds nothing, the grid gets an empty adapter and both panels are hidden, so
                    // the screen shows neither items nor a message.
                    if(cont == 0)
                    {
                        //Cambiar visibilidad de Text View
                        linla_easyvale_progres.setVisibility(View.GONE);
                        linla_easyvale_text.setVisibility(View.VISIBLE);
                        // Unlike the search response, this path does not detach the grid's
                        // adapter.
                        tv_easyvale_text.setText("No se encontraron sucursales.");
                    }
                    else
                    {
                        //Obtener todos los objetos JSON
                        JSONArray results = response.getJSONArray("data");

                        //Almacenar los objetos JSON (cada establecimiento).
                        for (int i = 0; i < results.length(); i++)
                        {
                            //Obtener objeto JSON actual.
                            JSONObject item = results.getJSONObject(i);

                            //Declaración de modelo.
                            ItemGridEasyvale sucursal = new ItemGridEasyvale();

                            //Asignación de valores a modelo.
                            sucursal.setImagen(item.getString("logo"));
                            sucursal.setNombreEstablecimiento(item.getString("nombre"));
                            // Every entry must have "logo", "nombre" and "idEsyvale". One missing
                            // key throws JSONException, which jumps to the catch before any
                            // adapter is set, so entries parsed earlier in the same response are
                            // not shown either.
                            sucursal.setIdEstablecimiento(item.getString("idEsyvale"));

                            //Asignación de elementos a lista.
                            lst_establecimientos.add(sucursal);
                        }
                        //Actualizar adaptador.
                        if(getActivity() != null)
                        {
                            //Pasar lista al adaptador
                            gridEasyvaleAdapter = new GridEasyvaleAdapter(getContext(),lst_establecimientos);
                            // Guarded by getActivity() because the response may arrive after the
                            // fragment has left its activity, when getContext() gives no context
                            // for the adapter. The panel changes below still run in that case.
                            gv_easyvale_establecimientos.setAdapter(gridEasyvaleAdapter);
                        }
                        //Cambiar visibilidad de Text View
                        linla_easyvale_progres.setVisibility(View.GONE);
                        linla_easyvale_text.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Also reached when "exito" itself is missing or not a number, or when "data"
                    // is not an array.
                    e.printStackTrace();
                    linla_easyvale_progres.setVisibility(View.GONE);
                    linla_easyvale_text.setVisibility(View.VISIBLE);
                    tv_easyvale_text.setText("Por el momento no es posible consultar el servicio," +
                            " intente de nuevo más tarde.");
                }
            }
        },// En caso de error con WebService, mostrar mensaje en log.
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for network failures, timeouts and non-success HTTP
                        // statuses, and also when the body is not valid JSON, so all of these end
                        // in the same service message.
                        Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                        //Cambiar visibilidad de Text View
                        linla_easyvale_progres.setVisibility(View.GONE);
                        linla_easyvale_text.setVisibility(View.VISIBLE);
                        tv_easyvale_text.setText("Por el momento no es posible consultar el servicio," +
                                " intente de nuevo más tarde.");
                    }
                });

        //Agregar petición a colas
        AppRequestQueue.get(getContext()).add(jsonObjectRequest);

        // Each tap that passes the empty check queues a new request without cancelling earlier
        // ones. The callbacks of all of them write the same fields, so the grid ends up with
        // whichever response is delivered last.
        iv_easyvale_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Ocultar teclado
                InputMethodManager imm= (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the empty check, so it closes on every tap.
                imm.hideSoftInputFromWindow(et_easyvale_buscar.getWindowToken(), 0);
                // Only a zero-length field is refused, so whitespace such as "  " passes and is
                // sent. appendQueryParameter encodes the text, so "gas norte" is sent as
                // nombre=gas%20norte.
                if(et_easyvale_buscar.getText().toString().isEmpty())
                {
                    Toast.makeText(getContext(), "Asegurate de llenar el campo de busqueda."
                            , Toast.LENGTH_SHORT).show();
                }
                else
                {
                    //Cargando datos
                    linla_easyvale_progres.setVisibility(View.VISIBLE);
                    //URI del servicio web REST.
                    Uri buscarURI = Uri.parse("http://appadmin.example/api/easyvale_search/format/json").buildUpon()
                            .appendQueryParameter("nombre",et_easyvale_buscar.getText().toString()).build();

                    //Se ejecuta un JSONObjectRequest.
                    JsonObjectRequest jsonobjRequestSearch = new JsonObjectRequest(Request.Method.GET,
                            buscarURI.toString(), new Response.Listener<JSONObject>() {
                        //Se ejecuta cuando la respuesta esta lista desde webService.
                        @Override
                        public void onResponse(JSONObject response) {
                            lst_establecimientos = new ArrayList<ItemGridEasyvale>();
                            lst_establecimientos.clear();
                            try {
                                int cont = response.getInt("exito");
                                if(cont == 0)
                                {
                                    //Cambiar visibilidad de Text View
                                    linla_easyvale_progres.setVisibility(View.GONE);
                                    linla_easyvale_text.setVisibility(View.VISIBLE);
                                    tv_easyvale_text.setText("No se encontraron sucursales.");
                                    // Detaching the adapter empties the grid, so results from the
                                    // first load or an earlier search do not stay under the
                                    // no-results message.
                                    gv_easyvale_establecimientos.setAdapter(null);
                                }
                                else
                                {
                                    //Obtener todos los objetos JSON
                                    JSONArray results = response.getJSONArray("data");

                                    //Almacenar los objetos JSON (cada establecimiento).
                                    for (int i = 0; i < results.length(); i++)
                                    {
                                        //Obtener objeto JSON actual.
                                        JSONObject item = results.getJSONObject(i);

                                        //Declaración de modelo.
                                        ItemGridEasyvale sucursal = new ItemGridEasyvale();

                                        //Asignación de valores a modelo.
                                        sucursal.setImagen(item.getString("logo"));
                                        sucursal.setNombreEstablecimiento(item.getString("nombre"));
                                        // Same keys, and the same all-or-nothing parsing, as the
                                        // first load.
                                        sucursal.setIdEstablecimiento(item.getString("idEsyvale"));

                                        //Asignación de elementos a lista.
                                        lst_establecimientos.add(sucursal);
                                    }
                                    //Actualizar adaptador.
                                    if(getActivity() != null)
                                    {
                                        //Pasar lista al adaptador
                                        gridEasyvaleAdapter = new GridEasyvaleAdapter(getContext(),lst_establecimientos);
                                        // The new adapter replaces whatever the first load or an
                                        // earlier search set.
                                        gv_easyvale_establecimientos.setAdapter(gridEasyvaleAdapter);
                                    }
                                    //Cambiar visibilidad de Text View
                                    linla_easyvale_progres.setVisibility(View.GONE);
                                    linla_easyvale_text.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                // Unlike the no-results path, this path does not detach the grid's
                                // adapter, so any earlier results stay attached under the service
                                // message.
                                e.printStackTrace();
                                linla_easyvale_progres.setVisibility(View.GONE);
                                linla_easyvale_text.setVisibility(View.VISIBLE);
                                tv_easyvale_text.setText("Por el momento no es posible consultar el servicio," +
                                        " intente de nuevo más tarde.");
                            }
                        }
                    },// En caso de error con WebService, mostrar mensaje en log.
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // As in the first request's handler, the grid's adapter is
                                    // left as it was.
                                    Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                                    //Cambiar visibilidad de Text View
                                    linla_easyvale_progres.setVisibility(View.GONE);
                                    linla_easyvale_text.setVisibility(View.VISIBLE);
                                    tv_easyvale_text.setText("Por el momento no es posible consultar el servicio," +
                                            " intente de nuevo más tarde.");
                                }
                            });

                    //Agregar petición a colas
                    AppRequestQueue.get(getContext()).add(jsonobjRequestSearch);
                }
            }
        });

        // The view is returned while the first request is still pending. Volley delivers its
        // callbacks on the main thread, so they touch these views only after onCreateView has
        // finished.
        return v;
    }
}
