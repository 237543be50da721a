/*
 * Shows a map of stations with a search box. When the map is ready, it enables the my-location
 * layer and centres on the last GPS fix, both only with location permission. It then fetches a
 * JSON list and adds one marker per usable entry. A non-empty search opens fragment_easygas_lst
 * with the text under "busqueda", through the host's ChangeFragment. The host is stored in
 * onAttach and used for that swap and for the toasts in the request callbacks.
 */
package com.welderix.toka.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welderix.toka.AppRequestQueue;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welderix.toka.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own OnMapReadyCallback, so onMapReady runs once the map fragment found in
 * onCreateView has its GoogleMap.
 */
public class fragment_easygas extends Fragment implements OnMapReadyCallback{

    private SupportMapFragment smap;
    /**
     * This stays null until onMapReady, and the JSON callback adds markers to it.
     */
    private GoogleMap map_easygas;
    private Activity activity;

    private EditText et_easygas_buscar;
    private ImageView iv_easygas_buscar;

    public interface ChangeFragment{
        void changueFragment(Fragment fragment);
    }

    @Override
    public void onAttach(Activity activAd){
        super.onAttach(activAd);
        this.activity = activAd;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view 				= inflater.inflate(R.layout.frag_easygas, container, false);

        et_easygas_buscar = (EditText) view.findViewById(R.id.et_easygas_buscar);
        iv_easygas_buscar = (ImageView) view.findViewById(R.id.iv_easygas_buscar);

        Typeface avenir = Typeface.createFromAsset(getContext().getAssets(), "Avenir.ttc");
        et_easygas_buscar.setTypeface(avenir);

        // The map is a child fragment in this fragment's layout, so it is found through the child
        // fragment manager.
        smap = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map_easygas);

        // getMapAsync returns at once, and onMapReady is called later on the main thread.
        smap.getMapAsync(this);

        iv_easygas_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager)getContext().getSystemService(getContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_easygas_buscar.getWindowToken(),0);

                // The keyboard is hidden whatever the field holds. Only an empty field is
                // rejected, so a field of spaces is sent as a search.
                if(et_easygas_buscar.getText().toString().isEmpty()){
                    Toast.makeText(getContext(), "Asegurate de llenar el campo de busqueda.", Toast.LENGTH_SHORT).show();
                }else{
                    Fragment fragment = new fragment_easygas_lst();

                    Bundle args = new Bundle();
                    // The receiving fragment gets the search text from its arguments under this
                    // key.
                    args.putSerializable("busqueda", et_easygas_buscar.getText().toString());
                    fragment.setArguments(args);

                    // A host without this ChangeFragment makes the cast throw, and the tap is then
                    // only logged.
                    try{
                        ((ChangeFragment)activity).changueFragment(fragment);
                    }catch (ClassCastException e) {
                        Log.d("APP", e.getMessage());
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map_easygas = googleMap;
        // The my-location layer and getLastKnownLocation throw SecurityException unless location
        // permission has been granted (Main asks for it), so both are used only then.
        boolean permisoUbicacion = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if(permisoUbicacion) {
            map_easygas.setMyLocationEnabled(true);
        }

        LocationManager locationManager = (LocationManager) getContext().getSystemService(getContext().LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        // Only the cached GPS fix is read. It is null until the device has a fix, or without
        // permission, and then the camera keeps its default position.
        Location ControlLocation = permisoUbicacion ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;

        if(ControlLocation != null) {
            map_easygas.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ControlLocation.getLatitude(), ControlLocation.getLongitude()), 13 ));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(ControlLocation.getLatitude(), ControlLocation.getLongitude()))
                    .zoom(13)
                    .build();

            map_easygas.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // buildUpon adds nothing, so the request goes to the URL exactly as written.
        String cons_easy_gas = Uri.parse("http://appadmin.example/api/easygas/format/json")
                .buildUpon()
                .build().toString();

        // Volley delivers both callbacks on the main thread, so they can add markers and show
        // toasts directly.
        JsonObjectRequest jsonEasygas = new JsonObjectRequest(Request.Method.GET, cons_easy_gas, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject salida_cons_easy_gas) {

                try{
                    // getInt throws when "exito" is missing or not a number, which leads to the
                    // error toast. A value of 0 adds no markers and shows nothing.
                    int cons_easy_exito = salida_cons_easy_gas.getInt("exito");

                    if(cons_easy_exito != 0){
                        JSONArray jsonLinea = salida_cons_easy_gas.getJSONArray("data");

                        // A missing "latlng" or "nombre" in any entry throws and ends the loop,
                        // and the markers already added stay.
                        for (int i = 0; i < jsonLinea.length(); i ++){
                            JSONObject linea = jsonLinea.getJSONObject(i);

                            String l_latlng = linea.getString("latlng");
                            String l_nombre = linea.getString("nombre");

                            // "latlng" is "lat,lng". For example, "19.43,-99.13" gives latitude
                            // 19.43 and longitude -99.13. Double.valueOf ignores spaces around
                            // each part. A station without both parts gets no marker.
                            String[] arr_latlng = l_latlng.split(",", -1);
                            if(arr_latlng.length < 2 || arr_latlng[0].isEmpty() || arr_latlng[1].isEmpty()) continue;

                            map_easygas.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.valueOf(arr_latlng[0]), Double.valueOf(arr_latlng[1])))
                                            .title(l_nombre)
                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icongas))
                            );

                        }

                    }
                }catch (JSONException e1){
                    e1.printStackTrace();
                    Toast.makeText(activity, "Por el momento no es posible consultar el servicio, intente de nuevo más tarde.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                Toast.makeText(activity, "Por el momento no es posible consultar el servicio, intente de nuevo más tarde.", Toast.LENGTH_SHORT).show();
            }
        });
        // Requests go to the app's one queue.
        RequestQueue requestQueue = AppRequestQueue.get(getContext());
        requestQueue.add(jsonEasygas);

    }
}
