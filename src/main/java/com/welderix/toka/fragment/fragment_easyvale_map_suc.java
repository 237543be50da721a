/*
 * Shows a single branch on a map. onCreateView reads the ItemListaEasyvale stored under
 * "sucursal", loads the logo of its establishment and requests the child map. onMapReady then
 * centres on the branch and marks it, but only when both coordinate strings are non-empty. No
 * network call is made; everything comes from the argument. Both buttons leave through the host's
 * ChangeFragment with the branch's establishment: back goes to fragment_easyvale_lst, and the
 * nearby button goes to fragment_easyvale_map_estable.
 */
package com.welderix.toka.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welderix.toka.R;
import com.welderix.toka.model.ItemListaEasyvale;
import com.squareup.picasso.Picasso;

public class fragment_easyvale_map_suc extends Fragment implements OnMapReadyCallback {
    private Activity activity;
    private SupportMapFragment smap;
    private GoogleMap map_easyvale;
    private ImageView iv_easyvale_logo_map, iv_estaciones_cerca_suc;
    /**
     * The item must carry its establishment, because the logo and both buttons read it.
     * fragment_easyvale_lst sets it on every item it builds.
     */
    private ItemListaEasyvale sucursal;
    private ImageView btn_easyvale_map_suc_back;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_easyvale_map_sucursal, container, false);

        // This screen's key is "sucursal", not "establecimiento" like the other screens. A missing
        // argument fails at the Picasso line.
        sucursal = (ItemListaEasyvale) getArguments().getSerializable("sucursal");

        btn_easyvale_map_suc_back = (ImageView) view.findViewById(R.id.btn_easyvale_map_suc_back);
        iv_easyvale_logo_map = (ImageView) view.findViewById(R.id.iv_easyvale_logo_map);
        iv_estaciones_cerca_suc = (ImageView) view.findViewById(R.id.iv_estaciones_cerca_suc);

        Picasso.with(getContext()).load(sucursal.getEstablecimiento().getImagen()).into(iv_easyvale_logo_map);

        // The layout must declare a map fragment with this id, or the getMapAsync call fails.
        smap = (SupportMapFragment) this.getChildFragmentManager()
                .findFragmentById(R.id.map_easyvale_suc);
        smap.getMapAsync(this);

        btn_easyvale_map_suc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back rebuilds the list for the owning establishment, which requests its branches
                // again.
                Fragment objFragment = new fragment_easyvale_lst();

                Bundle args = new Bundle();
                args.putSerializable("establecimiento", sucursal.getEstablecimiento());
                objFragment.setArguments(args);

                try {
                    ChangeFragment cf = (ChangeFragment) activity;
                    cf.changueFragment(objFragment);
                }catch(ClassCastException cce){
                    Log.d("APP", cce.getMessage());
                }
            }
        });

        iv_estaciones_cerca_suc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows every branch of the same establishment, not only this one.
                Fragment objFragment = new fragment_easyvale_map_estable();

                Bundle args = new Bundle();
                args.putSerializable("establecimiento", sucursal.getEstablecimiento());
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
        // Only with runtime location permission granted, as in fragment_easyvale_map_estable.
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only the layer is enabled here. The camera is positioned from the branch
            // coordinates, not from the phone's location.
            map_easyvale.setMyLocationEnabled(true);
        }

        // getLat and getLng are empty when the latlng string was missing a part. This check keeps
        // Double.valueOf from receiving an empty string, which would throw.
        if(!sucursal.getLat().isEmpty() && !sucursal.getLng().isEmpty()) {
            //Mueve la camara hacia las cooredenadas y le da un zoom.
            map_easyvale.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(sucursal.getLat()),Double.valueOf(sucursal.getLng())),13));

            // Creates a CameraPosition from the builder
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.valueOf(sucursal.getLat()), Double.valueOf(sucursal.getLng())))
                    .zoom(13)
                    .build();

            //Actualiza la camara a la posicion que creamos anteriormente.
            map_easyvale.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // Sin coordenadas no se puede colocar el marcador
        if(!sucursal.getLat().isEmpty() && !sucursal.getLng().isEmpty()) {
            // Adds one marker titled with the branch name; no other markers are drawn on this map.
            map_easyvale.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.valueOf(sucursal.getLat()),Double.valueOf(sucursal.getLng())))
                    .title(sucursal.getNombre_easyvale_sucursal())
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.iconshop)));
        }
    }

    /**
     * A separate nested type from the other screens' ChangeFragment. The host must implement this
     * one for this screen's buttons to switch fragments.
     */
    public interface ChangeFragment{
        public void changueFragment(Fragment objFragment); //Method to change fragments.
    }
}
