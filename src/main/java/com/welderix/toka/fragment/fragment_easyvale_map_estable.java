/*
 * Shows a map with one marker for each branch of the establishment passed under "establecimiento".
 * onCreateView loads the logo and asks the child SupportMapFragment for its map. When the map is
 * ready, onMapReady enables the my-location layer and centres on the last GPS fix if permission
 * allows. Only then does it queue the branch request, so the markers are added to a map that
 * already exists. The back button opens fragment_easyvale with no arguments, the see-all button
 * opens fragment_easyvale_lst with the same establishment, and both go through the host's
 * ChangeFragment.
 */
package com.welderix.toka.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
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
import com.welderix.toka.model.ItemGridEasyvale;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fragment_easyvale_map_estable extends Fragment implements OnMapReadyCallback {
    /**
     * Set in onAttach. It is used for the ChangeFragment cast and as the Toast context.
     */
    private Activity activity;
    private SupportMapFragment smap;
    /**
     * Null until onMapReady. The response handler can rely on it because the request is queued
     * from inside onMapReady.
     */
    private GoogleMap map_easyvale;
    private ImageView iv_easyvale_logo_map, iv_easyvale_vertodas;
    private ItemGridEasyvale establecimiento;
    private ImageView btn_easyvale_map_back;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_easyvale_vermapa_establecimientos, container, false);

        // Same precondition as the list screen: the arguments must carry an ItemGridEasyvale under
        // this key, or the Picasso line fails.
        establecimiento = (ItemGridEasyvale) getArguments().getSerializable("establecimiento");

        btn_easyvale_map_back = (ImageView) view.findViewById(R.id.btn_easyvale_map_back);
        iv_easyvale_logo_map = (ImageView) view.findViewById(R.id.iv_easyvale_logo_map);
        iv_easyvale_vertodas = (ImageView) view.findViewById(R.id.iv_easyvale_vertodas);

        Picasso.with(getContext()).load(establecimiento.getImagen()).into(iv_easyvale_logo_map);

        // The layout must declare the map fragment with this id. Otherwise findFragmentById
        // returns null and the getMapAsync call fails.
        smap = (SupportMapFragment) this.getChildFragmentManager()
                .findFragmentById(R.id.map_easyvale_establecimientos);
        // onMapReady is called back later, once the map is ready; this method does not wait for
        // it.
        smap.getMapAsync(this);

        btn_easyvale_map_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back target is not the list screen. fragment_easyvale is created with no
                // arguments at all.
                fragment_easyvale objFragment = new fragment_easyvale();
                try {
                    // The host must implement this class's own nested ChangeFragment; otherwise
                    // the click is only logged.
                    ChangeFragment cf = (ChangeFragment) activity;
                    cf.changueFragment(objFragment);
                }catch(ClassCastException cce){
                    Log.d("APP", cce.getMessage());
                }
            }
        });

        iv_easyvale_vertodas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the branch list for the same establishment, the reverse of the list
                // screen's two map buttons.
                Fragment objFragment = new fragment_easyvale_lst();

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

        return view;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        map_easyvale = googleMap;
        // The my-location layer and the last fix need location permission granted at runtime (Main
        // asks for it); without it the Maps SDK and getLastKnownLocation throw SecurityException.
        boolean permisoUbicacion = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if(permisoUbicacion) {
            map_easyvale.setMyLocationEnabled(true);
        }

        //Obtiene la ubicacion del telefono
        LocationManager locationManager = (LocationManager) this.getContext()
                .getSystemService(getContext().LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Only the cached GPS fix is read and no updates are requested. With no fix yet, or no
        // permission, this is null and the camera keeps its default position.
        Location location = permisoUbicacion ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        // The zoom-13 view is centred on the phone, not on the branches. Markers outside that area
        // are still placed, but they only show up when the user pans.
        if(location!=null){
            //Mueve la camara hacia las cooredenadas y le da un zoom.
            map_easyvale.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()),13));

            // Creates a CameraPosition from the builder
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(13)
                    .build();

            //Actualiza la camara a la posicion que creamos anteriormente.
            map_easyvale.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // This is the same query the list screen sends. It is sent from here rather than from
        // onCreateView so that map_easyvale is set when the response arrives.
        Uri.Builder BuilderSucursales = Uri.parse("http://appadmin.service.example/api/easyvale_sucursales/format/json")
                .buildUpon()
                .appendQueryParameter("estab", establecimiento.getIdEstablecimiento());
        String urlJsonSucursales = BuilderSucursales.build().toString();

        JsonObjectRequest JrSucursales = new JsonObjectRequest(Request.Method.GET, urlJsonSucursales,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An "exito" of 0 places no markers and shows nothing; unlike the list
                            // screen, no message appears.
                            if(response.getInt("exito") == 0) {
                            } else {

                                JSONArray sucursales = response.getJSONArray("data");
                                // A JSONException in any entry stops the loop, and the markers
                                // already added stay on the map.
                                for (int i = 0; i < sucursales.length(); i++) {
                                    JSONObject objSucursal = sucursales.getJSONObject(i);

                                    String latlng = objSucursal.getString("latlng");
                                    // The split keeps trailing empties because of the -1 limit.
                                    // For example, "19.43," gives an empty longitude and "" gives
                                    // an empty latitude, and both entries are skipped below.
                                    String[] coordenadas = latlng.split(",", -1);

                                    String nombre = objSucursal.getString("nombre");
                                    String latitud = coordenadas[0];
                                    String longitud= coordenadas.length > 1 ? coordenadas[1] : "";
                                    // Sin coordenadas no se puede colocar el marcador
                                    if(latitud.isEmpty() || longitud.isEmpty()) continue;

                                    // Markers pile up on the map; this handler never clears
                                    // earlier ones.
                                    map_easyvale.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.valueOf(latitud),Double.valueOf(longitud)))
                                            .title(nombre)
                                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.iconshop)));
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed response is only printed. Only network errors produce a
                            // visible Toast.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());

                        // A short Toast is used because this screen has no text layout, and the
                        // map stays usable.
                        Toast.makeText(activity,
                                "Por el momento no es posible consultar el servicio, intente de nuevo más tarde."
                                , Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // The same shared queue the list screen uses.
        RequestQueue requestQueue = AppRequestQueue.get(getContext());
        requestQueue.add(JrSucursales);
    }

    /**
     * A separate nested type from fragment_easyvale_lst.ChangeFragment. The host must implement
     * this one as well for this screen's buttons to work.
     */
    public interface ChangeFragment{
        public void changueFragment(Fragment objFragment); //Method to change fragments.
    }
}
