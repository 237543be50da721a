/*
 * Shows the branch list for the establishment passed in the arguments under "establecimiento".
 * onCreateView loads its logo, shows the progress layout and queues a GET request keyed by the
 * establishment id. The Volley response builds one ItemListaEasyvale per JSON entry, links each
 * back to the establishment, and binds them through ListaEasyvaleAdapter. A zero "exito", a JSON
 * error or a network error instead hide the progress layout and show a message in the text layout.
 * Both image buttons open fragment_easyvale_map_estable with the same establishment and pass the
 * swap to the host activity through ChangeFragment.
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
import android.widget.ImageView;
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
import com.welderix.toka.adapter.ListaEasyvaleAdapter;
import com.welderix.toka.model.ItemGridEasyvale;
import com.welderix.toka.model.ItemListaEasyvale;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_easyvale_lst extends Fragment {
    /**
     * Host captured in onAttach. The click handlers cast it to this class's nested ChangeFragment,
     * so the host must implement that exact type; the interfaces of the same name in the map
     * fragments are different types.
     */
    private Activity activity;
    private ImageView iv_easyvale_logo_lst, iv_easyvale_vercerca;
    private ListView lv_easyvale;
    /**
     * Read from the arguments in onCreateView. It is forwarded unchanged to the map fragment and
     * to every branch item.
     */
    private ItemGridEasyvale establecimiento;
    /**
     * Rebuilt on every response and handed to the adapter created from it.
     */
    private ArrayList<ItemListaEasyvale> listaSucursales;
    private ListaEasyvaleAdapter lstEasyvaleAdapter;
    private LinearLayout linla_Easyvale_Progress, linla_Easyvale_Text;
    private ImageView btn_easyvale_lst_back;
    private TextView tv_Easyvale_Text;

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreateView, so activity is already set by the time any click handler can
        // fire.
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_easyvale_lst, container,false);

        // Precondition: the arguments must hold a Serializable ItemGridEasyvale under this key.
        // With no arguments this line throws. With the key missing, establecimiento is null and
        // the Picasso load below fails.
        establecimiento = (ItemGridEasyvale) this.getArguments().getSerializable("establecimiento");

        btn_easyvale_lst_back = (ImageView) view.findViewById(R.id.btn_easyvale_lst_back);
        iv_easyvale_logo_lst = (ImageView) view.findViewById(R.id.iv_easyvale_logo_lst);
        lv_easyvale = (ListView) view.findViewById(R.id.lv_easyvale);
        linla_Easyvale_Progress = (LinearLayout)view.findViewById(R.id.linla_Easyvale_Progress);
        linla_Easyvale_Text = (LinearLayout)view.findViewById(R.id.linla_Easyvale_Text);
        tv_Easyvale_Text = (TextView)view.findViewById(R.id.tv_Easyvale_Text);
        iv_easyvale_vercerca = (ImageView) view.findViewById(R.id.iv_easyvale_vercerca);

        // The font is read from assets each time the view is created, and only the status message
        // uses it.
        Typeface NombreFont = Typeface.createFromAsset(getContext().getAssets(),"Avenir.ttc");
        tv_Easyvale_Text.setTypeface(NombreFont);

        // Picasso loads the logo asynchronously, so the rest of the setup does not wait for the
        // image.
        Picasso.with(getContext()).load(establecimiento.getImagen()).into(iv_easyvale_logo_lst);

        // Back goes to the map of all branches. The new fragment receives the establishment under
        // the same key this one reads, so both screens show the same establishment.
        btn_easyvale_lst_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment objFragment = new fragment_easyvale_map_estable();

                Bundle args = new Bundle();
                args.putSerializable("establecimiento", establecimiento);
                objFragment.setArguments(args);

                try {
                    // If the host does not implement this interface, the cast throws. The click is
                    // then only logged, and the screen stays as it is.
                    ChangeFragment cf = (ChangeFragment) activity;
                    cf.changueFragment(objFragment);
                }catch(ClassCastException cce){
                    Log.d("APP", cce.getMessage());
                }
            }
        });

        // Same destination and arguments as the back button, so the two handlers have to be
        // changed together.
        iv_easyvale_vercerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment objFragment = new fragment_easyvale_map_estable();

                Bundle args = new Bundle();
                args.putSerializable("establecimiento", establecimiento);
                objFragment.setArguments(args);

                try {
                    ChangeFragment cf = (ChangeFragment) activity;
                    cf.changueFragment(objFragment);
                }catch(ClassCastException cce){
                    Log.d("APP", cce.getMessage());
                }
            }
        });

        // The progress layout stays visible until one of the outcomes in the callbacks below hides
        // it.
        linla_Easyvale_Progress.setVisibility(View.VISIBLE);

        // appendQueryParameter encodes the id, so an id containing spaces or symbols still
        // produces a valid query. The map of all branches sends the same request.
        Uri.Builder BuilderSucursales = Uri.parse("http://appadmin.service.example/api/easyvale_sucursales/format/json")
                .buildUpon()
                .appendQueryParameter("estab", establecimiento.getIdEstablecimiento());
        String urlJsonSucursales = BuilderSucursales.build().toString();

        JsonObjectRequest JrSucursales = new JsonObjectRequest(Request.Method.GET, urlJsonSucursales,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listaSucursales = new ArrayList<>();
                        listaSucursales.clear();

                        try {
                            // An "exito" of 0 means there are no branches for this id. A missing
                            // "exito" throws JSONException and is handled by the catch below.
                            if(response.getInt("exito") == 0) {
                                linla_Easyvale_Progress.setVisibility(View.GONE);
                                linla_Easyvale_Text.setVisibility(View.VISIBLE);

                                tv_Easyvale_Text.setText("No se encontraron sucursales.");
                            } else {

                                JSONArray sucursales = response.getJSONArray("data");
                                // Items are added in server order. If an exception is thrown
                                // partway through, the partly filled list is never bound to the
                                // list view.
                                for (int i = 0; i < sucursales.length(); i++) {
                                    JSONObject objSucursal = sucursales.getJSONObject(i);

                                    ItemListaEasyvale ItemSucursal = new ItemListaEasyvale();

                                    // getString throws when a key is missing, so every entry must
                                    // have nombre, ciudad, estado and latlng.
                                    ItemSucursal.setNombre_easyvale_sucursal(objSucursal.getString("nombre"));
                                    ItemSucursal.setCiudad(objSucursal.getString("ciudad"));
                                    ItemSucursal.setEdo(objSucursal.getString("estado"));

                                    String latlng = objSucursal.getString("latlng");
                                    // latlng arrives as one "lat,lng" string. For example,
                                    // "19.43,-99.13" gives latitud "19.43" and longitud "-99.13".
                                    // The coordinates stay strings until a map parses them; an
                                    // empty or comma-less one leaves the missing part empty.
                                    String[] coordenadas = latlng.split(",", -1);
                                    String latitud = coordenadas[0];
                                    String longitud= coordenadas.length > 1 ? coordenadas[1] : "";

                                    ItemSucursal.setLat(latitud);
                                    ItemSucursal.setLng(longitud);

                                    // Each branch keeps its establishment, so a screen given only
                                    // the item, such as fragment_easyvale_map_suc, can still load
                                    // the logo and return to this list.
                                    ItemSucursal.setEstablecimiento(establecimiento);

                                    listaSucursales.add(ItemSucursal);
                                }

                                // getContext() is null once the fragment is detached, so the
                                // adapter is built only while an activity is attached. The layouts
                                // below are hidden in either case.
                                if(getActivity() != null) {
                                    lstEasyvaleAdapter = new ListaEasyvaleAdapter(getContext(), listaSucursales);
                                    lv_easyvale.setAdapter(lstEasyvaleAdapter);
                                }

                                // A success with an empty data array still hides both layouts. The
                                // user then sees an empty list rather than the no-branches
                                // message.
                                linla_Easyvale_Progress.setVisibility(View.GONE);
                                linla_Easyvale_Text.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A missing field or malformed JSON ends the loop here, and the
                            // spinner gives way to the retry message.
                            e.printStackTrace();
                            linla_Easyvale_Progress.setVisibility(View.GONE);
                            linla_Easyvale_Text.setVisibility(View.VISIBLE);

                            tv_Easyvale_Text.setText("Por el momento no es posible consultar el servicio, intente de nuevo más tarde.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and HTTP error statuses end here. The message is the
                        // same as in the JSON-error case, so the user sees one wording for both.
                        Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                        linla_Easyvale_Progress.setVisibility(View.GONE);
                        linla_Easyvale_Text.setVisibility(View.VISIBLE);

                        tv_Easyvale_Text.setText("Por el momento no es posible consultar el servicio, intente de nuevo más tarde.");
                    }
                }
        );

        // Requests go to the app's one queue.
        RequestQueue requestQueue = AppRequestQueue.get(getContext());
        // The request is queued last, after every view and listener it touches has been assigned.
        requestQueue.add(JrSucursales);

        return view;
    }

    /**
     * Contract the host activity implements to replace the current fragment. Implementations must
     * use the method name exactly as spelled, changueFragment.
     */
    public interface  ChangeFragment{
        public void changueFragment(Fragment objFragment);
    }
}
