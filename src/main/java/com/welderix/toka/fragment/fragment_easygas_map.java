/*
 * Shows one gas station, passed in as an ItemListaEasygas argument, as a titled marker on a Google
 * map, and offers two ways to leave the screen. onCreateView reads the item, fills the name label,
 * wires both buttons and asks the child map fragment for its map. onMapReady runs later, when the
 * map is ready, and uses the same item to place the camera and the marker. Both buttons hand a new
 * fragment to the host activity through this class's ChangeFragment interface, so the activity
 * stored in onAttach must implement it.
 */
package com.welderix.toka.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welderix.toka.R;
import com.welderix.toka.model.ItemListaEasygas;

/**
 * Fragmento que muestra en el mapa la easygas seleccionada.
 */
public class fragment_easygas_map extends Fragment
        implements OnMapReadyCallback {

    private ImageView btn_easygas_map_back,iv_estaciones_cerca;
    /**
     * Set once in onCreateView, then read again in onMapReady and in the back handler; its
     * busqueda value carries the list screen's search text back to that screen.
     */
    private ItemListaEasygas sucursal;
    private TextView tv_easygas_nombre;

    //Mapa Google.
    private SupportMapFragment smap;
    private GoogleMap map_easygas;

    //Listener para el Fragment
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_easygas_vermapa,container,false);

        // The caller must put an ItemListaEasygas under the key "sucursal"; every later step in
        // this class reads it.
        sucursal = (ItemListaEasygas) getArguments().getSerializable("sucursal");
        btn_easygas_map_back = (ImageView)v.findViewById(R.id.btn_easygas_map_back);
        tv_easygas_nombre = (TextView)v.findViewById(R.id.tv_easygas_nombre);
        iv_estaciones_cerca = (ImageView)v.findViewById(R.id.iv_estaciones_cerca);

        //Estilo de letras
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"Avenir.ttc");
        tv_easygas_nombre.setTypeface(tf);

        tv_easygas_nombre.setText(sucursal.getNombre_easygas() + "\n" +
                sucursal.getCiudad() + ", " + sucursal.getEdo());

        btn_easygas_map_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment_easygas_lst fragment = new fragment_easygas_lst();
                Bundle bundle = new Bundle();
                // Passing the stored search text rebuilds the list screen with the same query,
                // because fragment_easygas_lst runs its search from this "busqueda" argument as
                // soon as its view is created.
                bundle.putString("busqueda", sucursal.getBusqueda());
                fragment.setArguments(bundle);
                try{
                    ((ChangeFragment)activity).changueFragment(fragment);
                }catch(ClassCastException e){
                    // If the host activity does not implement this class's ChangeFragment, the
                    // cast fails, the error is only logged and the screen stays as it is. That
                    // interface is a separate type from the list screen's interface of the same
                    // name.
                    Log.d("APP",e.getMessage());
                }
            }
        });

        iv_estaciones_cerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment_easygas fragment = new fragment_easygas();
                try{
                    ((ChangeFragment)activity).changueFragment(fragment);
                }catch(ClassCastException e){
                    Log.d("APP",e.getMessage());
                }
            }
        });

        // The map fragment is looked up by id in the child fragment manager, so it must be nested
        // in this fragment's own layout; getMapAsync then calls onMapReady on this class once the
        // map can be used.
        smap = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_easygas_busq);
        smap.getMapAsync(this);

        return v;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map_easygas = googleMap;
        // The my-location layer needs location permission granted at runtime (Main asks for it);
        // without it, the maps library throws SecurityException.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map_easygas.setMyLocationEnabled(true);
        }

        //Si la sucursal tiene posición (latitud y longitud)
        if(!sucursal.getLat().isEmpty() && !sucursal.getLng().isEmpty())
        {
            //Mover camara a posicion del marcador.
            map_easygas.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.valueOf(sucursal.getLat()), Double.valueOf(sucursal.getLng()))
                    , 13));

            // Seteo de opciones
            CameraPosition newCamPos = new CameraPosition.Builder()
                    .target(new LatLng(Double.valueOf(sucursal.getLat()), Double.valueOf(sucursal.getLng())))
                    .zoom(13) //Nivel de acercamiento
                    .build();

            //Añadir las opciones de la cámara
            map_easygas.animateCamera(CameraUpdateFactory.newCameraPosition(newCamPos));
            // Reached only when both coordinates are non-empty. The list screen stores an empty
            // longitude when "latlng" has no comma, so such a station opens a map with no marker
            // and an unmoved camera. Both strings must parse with Double.valueOf: for example,
            // "19.43" and "-99.13" give the point where the camera goes at zoom 13 and where the
            // marker with the station's name is placed.
            map_easygas.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.valueOf(sucursal.getLat()),Double.valueOf(sucursal.getLng())))
                    .title(sucursal.getNombre_easygas())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icongas))
            );
        }
    }
    //------------------------------------------------Interfaz para comunicar fragment-----------------------------------------------------------/
    public interface ChangeFragment{
        void changueFragment(Fragment fragment);
    }
}
