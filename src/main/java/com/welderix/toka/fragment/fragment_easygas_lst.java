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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welderix.toka.AppRequestQueue;
import com.welderix.toka.R;
import com.welderix.toka.adapter.ListaEasygasAdapter;
import com.welderix.toka.model.ItemListaEasygas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists gas stations whose name matches a search term. It queries once on creation with the
 * "busqueda" argument and again from the search button. The host activity must implement this
 * class's ChangeFragment for navigation to work.
 */
public class fragment_easygas_lst extends Fragment {

    private EditText et_easygas_buscar_lst;
    private ListView lv_easygas;
    private ImageView iv_easygas_buscar_lst;
    private ImageView btn_easygas_lst_back;
    private String busqueda;
    private LinearLayout linla_Easygas_HeaderProgress,linla_Easygas_HeaderText;
    private TextView tv_Easygas_HeaderText;

    //Lista de adapters y modelo
    private ArrayList<ItemListaEasygas> listaEasygas;
    private ListaEasygasAdapter adapterEasygas;

    //Listener para el Fragment
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept only so it can be cast to ChangeFragment when a button navigates
        // away.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_easygas_lst,container,false);

        // Requires an arguments Bundle holding "busqueda"; without one, getArguments() returns
        // null and view creation fails. The map fragment's back button builds this Bundle from the
        // item's stored term.
        busqueda = getArguments().getString("busqueda");
        btn_easygas_lst_back = (ImageView)v.findViewById(R.id.btn_easygas_lst_back);
        et_easygas_buscar_lst = (EditText)v.findViewById(R.id.et_easygas_buscar_lst);
        iv_easygas_buscar_lst = (ImageView)v.findViewById(R.id.iv_easygas_buscar_lst);

        //Identificadores para los header en el caso de que falle el servicio o no se encuentre registro en la base de datos
        linla_Easygas_HeaderProgress = (LinearLayout)v.findViewById(R.id.linla_Easygas_HeaderProgress);
        linla_Easygas_HeaderText = (LinearLayout)v.findViewById(R.id.linla_Easygas_HeaderText);
        tv_Easygas_HeaderText = (TextView)v.findViewById(R.id.tv_Easygas_HeaderText);

        //Cargar identificador listview con los resultados
        lv_easygas = (ListView)v.findViewById(R.id.lv_easygas);

        //Estilos de letras
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"Avenir.ttc");
        et_easygas_buscar_lst.setTypeface(tf);
        tv_Easygas_HeaderText.setTypeface(tf);

        // Prefilling the box lets the search button rerun or refine the same term.
        et_easygas_buscar_lst.setText(busqueda);

        //Comenzar busqueda al cargar fragmento
        linla_Easygas_HeaderProgress.setVisibility(View.VISIBLE);

        //URI del servicio web REST.
        Uri entradaURI = Uri.parse("http://appadmin.example/api/easygas_search/format/json").buildUpon()
                .appendQueryParameter("nombre",busqueda).build();

        //Se ejecuta un JSONObjectRequest.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                entradaURI.toString(), new Response.Listener<JSONObject>() {
            //Se ejecuta cuando la respuesta esta lista desde webService.
            @Override
            public void onResponse(JSONObject response) {
                // Volley runs this on the main thread once the body has parsed as JSON. Each
                // response builds a new list instead of appending, so a later search never mixes
                // with earlier results.
                listaEasygas = new ArrayList<ItemListaEasygas>();
                listaEasygas.clear();
                try {
                    // An "exito" of 0 means no matches; any other value means "data" is read. A
                    // missing "exito" or "data" throws JSONException, which shows the service
                    // message.
                    int cont = response.getInt("exito");
                    if(cont == 0)
                    {
                        //Cambiar visibilidad de Text View
                        linla_Easygas_HeaderProgress.setVisibility(View.GONE);
                        linla_Easygas_HeaderText.setVisibility(View.VISIBLE);
                        tv_Easygas_HeaderText.setText("No se encontraron resultados.");
                    }
                    else
                    {
                        //Obtener todos los objetos JSON
                        JSONArray results = response.getJSONArray("data");

                        //Almacenar los objetos JSON (cada easygas encontrada).
                        for (int i = 0; i < results.length(); i++)
                        {
                            //Obtener objeto JSON actual.
                            JSONObject item = results.getJSONObject(i);

                            //Declaración de modelo.
                            ItemListaEasygas easygas = new ItemListaEasygas();

                            //Asignación de valores a modelo.
                            easygas.setNombre_easygas(item.getString("nombre"));
                            easygas.setCiudad(item.getString("ciudad"));
                            easygas.setEdo(item.getString("estado"));
                            String latlng = item.getString("latlng");

                            //Dividir variable en un vector
                            String delims = ",";
                            // Expects "latlng" as "lat,lng". For example, "19.43,-99.13" gives
                            // "19.43" and "-99.13", kept as strings. An empty or comma-less one
                            // leaves the missing part empty, and the map then places no marker.
                            String[] easygasArray = latlng.split(delims, -1);

                            //Añadir valores en modelo
                            easygas.setLat(easygasArray[0]);
                            easygas.setLng(easygasArray.length > 1 ? easygasArray[1] : "");
                            // Each item carries the term so the map fragment's back button can
                            // rebuild this list with the same search.
                            easygas.setBusqueda(busqueda);

                            //Asignación de elementos a lista.
                            listaEasygas.add(easygas);
                        }
                        //Actualizar adaptador.
                        if(getActivity() != null)
                        {
                            //Pasar lista al adaptador
                            adapterEasygas = new ListaEasygasAdapter(getContext(),listaEasygas);
                            // The adapter is only set while the fragment is attached. A response
                            // arriving after detach skips it, since getContext() would return null
                            // then.
                            lv_easygas.setAdapter(adapterEasygas);
                        }
                        //Cambiar visibilidad de Text View
                        linla_Easygas_HeaderProgress.setVisibility(View.GONE);
                        // Both panels are hidden so the list shows. An empty "data" array with a
                        // nonzero "exito" leaves an empty list and no message.
                        linla_Easygas_HeaderText.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    linla_Easygas_HeaderProgress.setVisibility(View.GONE);
                    linla_Easygas_HeaderText.setVisibility(View.VISIBLE);
                    tv_Easygas_HeaderText.setText("Por el momento no es posible consultar el servicio," +
                            " intente de nuevo más tarde.");
                }
            }
        },// En caso de error con WebService, mostrar mensaje en log.
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this on network failures, timeouts, non-2xx status codes
                        // and bodies that are not valid JSON.
                        Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                        //Cambiar visibilidad de Text View
                        linla_Easygas_HeaderProgress.setVisibility(View.GONE);
                        linla_Easygas_HeaderText.setVisibility(View.VISIBLE);
                        tv_Easygas_HeaderText.setText("Por el momento no es posible consultar el servicio," +
                                " intente de nuevo más tarde.");
                    }
                });

        //Agregar petición a colas
        AppRequestQueue.get(getContext()).add(jsonObjectRequest);

        //buscar easygas mas cercanas
        btn_easygas_lst_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to fragment_easygas with no arguments.
                fragment_easygas fragment = new fragment_easygas();
                try{
                    ((ChangeFragment)activity).changueFragment(fragment);
                }catch(ClassCastException e){
                    // A host that does not implement fragment_easygas_lst.ChangeFragment only logs
                    // here, and the screen does not change.
                    Log.d("APP",e.getMessage());
                }
            }
        });
        /*·····································Acción del boton de búsqueda·································/*/
        iv_easygas_buscar_lst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ocultar teclado
                InputMethodManager imm= (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                // The keyboard is hidden before validation, so it closes even when the search is
                // rejected.
                imm.hideSoftInputFromWindow(et_easygas_buscar_lst.getWindowToken(), 0);
                // An empty box shows a toast and sends no request. Whitespace-only text is not
                // empty and is sent as the "nombre" parameter.
                if(et_easygas_buscar_lst.getText().toString().isEmpty())
                {
                    Toast.makeText(getContext(), "Asegurate de llenar el campo de busqueda."
                            , Toast.LENGTH_SHORT).show();
                }
                else
                {
                    //Cargando datos
                    linla_Easygas_HeaderProgress.setVisibility(View.VISIBLE);
                    //URI del servicio web REST.
                    Uri buscarURI = Uri.parse("http://appadmin.example/api/easygas_search/format/json").buildUpon()
                            .appendQueryParameter("nombre",et_easygas_buscar_lst.getText().toString()).build();

                    //Se ejecuta un JSONObjectRequest.
                    JsonObjectRequest jsonobjRequestSearch = new JsonObjectRequest(Request.Method.GET,
                            buscarURI.toString(), new Response.Listener<JSONObject>() {
                        //Se ejecuta cuando la respuesta esta lista desde webService.
                        @Override
                        public void onResponse(JSONObject response) {
                            // Same handling as the initial request, but the query uses the term
                            // typed in the box.
                            listaEasygas = new ArrayList<ItemListaEasygas>();
                            listaEasygas.clear();
                            try {
                                int cont = response.getInt("exito");
                                if(cont == 0)
                                {
                                    //Cambiar visibilidad de Text View
                                    linla_Easygas_HeaderProgress.setVisibility(View.GONE);
                                    linla_Easygas_HeaderText.setVisibility(View.VISIBLE);
                                    tv_Easygas_HeaderText.setText("No se encontraron resultados.");
                                    lv_easygas.setAdapter(null);
                                }
                                else
                                {
                                    //Obtener todos los objetos JSON
                                    JSONArray results = response.getJSONArray("data");

                                    //Almacenar los objetos JSON (cada easygas encontrada).
                                    for (int i = 0; i < results.length(); i++)
                                    {
                                        //Obtener objeto JSON actual.
                                        JSONObject item = results.getJSONObject(i);

                                        //Declaración de modelo.
                                        ItemListaEasygas easygas = new ItemListaEasygas();

                                        //Asignación de valores a modelo.
                                        easygas.setNombre_easygas(item.getString("nombre"));
                                        easygas.setCiudad(item.getString("ciudad"));
                                        easygas.setEdo(item.getString("estado"));
                                        String latlng = item.getString("latlng");

                                        //Dividir variable en un vector
                                        String delims = ",";
                                        String[] easygasArray = latlng.split(delims, -1);

                                        //Añadir valores en modelo
                                        easygas.setLat(easygasArray[0]);
                                        easygas.setLng(easygasArray.length > 1 ? easygasArray[1] : "");
                                        // The box is read when the response arrives, not when the
                                        // request is sent. Text edited in between is what the
                                        // map's back button will search.
                                        easygas.setBusqueda(et_easygas_buscar_lst.getText().toString());

                                        //Asignación de elementos a lista.
                                        listaEasygas.add(easygas);
                                    }
                                    //Actualizar adaptador.
                                    if(getActivity() != null)
                                    {
                                        //Pasar lista al adaptador
                                        adapterEasygas = new ListaEasygasAdapter(getContext(),listaEasygas);
                                        lv_easygas.setAdapter(adapterEasygas);
                                    }
                                    //Cambiar visibilidad de Text View
                                    linla_Easygas_HeaderProgress.setVisibility(View.GONE);
                                    linla_Easygas_HeaderText.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                linla_Easygas_HeaderProgress.setVisibility(View.GONE);
                                linla_Easygas_HeaderText.setVisibility(View.VISIBLE);
                                tv_Easygas_HeaderText.setText("Por el momento no es posible consultar el servicio," +
                                        " intente de nuevo más tarde.");
                            }
                        }
                    },// En caso de error con WebService, mostrar mensaje en log.
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                                    //Cambiar visibilidad de Text View
                                    linla_Easygas_HeaderProgress.setVisibility(View.GONE);
                                    linla_Easygas_HeaderText.setVisibility(View.VISIBLE);
                                    tv_Easygas_HeaderText.setText("Por el momento no es posible consultar el servicio," +
                                            " intente de nuevo más tarde.");
                                }
                            });

                    //Agregar petición a colas
                    AppRequestQueue.get(getContext()).add(jsonobjRequestSearch);
                }
            }
        });

        return v;
    }
    /*------------------------------------------------Interfaz para comunicar fragment-----------------------------------------------------------*/
    public interface ChangeFragment{
        /**
         * This is separate from fragment_easygas_map.ChangeFragment, so the host must implement
         * both to navigate from both screens.
         */
        void changueFragment(Fragment fragment);
    }
}
