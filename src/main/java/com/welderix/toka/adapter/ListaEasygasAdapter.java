/*
 * Lists ItemListaEasygas entries as rows that show a name and a "city, state" line. Each row has a
 * map icon that, when tapped, builds a fragment_easygas_map for that entry and hands it to the
 * hosting Context through ChangeFragment. Rows are recycled through a view holder kept in the view
 * tag. The constructor's Context must implement ChangeFragment for the tap to switch screens;
 * otherwise the tap is only logged.
 */
package com.welderix.toka.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.toka.R;
import com.welderix.toka.fragment.fragment_easygas_map;
import com.welderix.toka.model.ItemListaEasygas;

import java.util.ArrayList;

public class ListaEasygasAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater layoutInflater;
    private ArrayList<ItemListaEasygas> sucursales;

    public ListaEasygasAdapter(Context ctx, ArrayList<ItemListaEasygas> sucursales) {
        super();
        this.ctx = ctx;
        this.sucursales = sucursales;
        layoutInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return sucursales.size();
    }

    @Override
    public Object getItem(int position) {
        return sucursales.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not stay with an entry if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position is final because the click listener calls sucursales.get(position) when tapped,
        // not at bind time; if the list changes in between, the tap uses whatever entry is now at
        // that index.
        final ItemListaEasygas sucursal = sucursales.get(position);
        sucursalesViewHolder holder;
        // Inflation and findViewById happen only for a fresh row; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.easygas_row, null);
            holder = new sucursalesViewHolder();

            holder.nombre_easygas = (TextView) convertView.findViewById(R.id.tv_easygas_nombre_row);
            holder.ciudad = (TextView) convertView.findViewById(R.id.tv_easygas_ciudad_row);
            holder.mapa = (ImageView) convertView.findViewById(R.id.iv_easygas_vermapa);

            //Typeface
            Typeface avenirtype =Typeface.createFromAsset(ctx.getAssets(),"Avenir.ttc");
            // The typeface is loaded from assets only when a row is first inflated; recycled rows
            // keep the face set then.
            holder.nombre_easygas.setTypeface(avenirtype);
            holder.ciudad.setTypeface(avenirtype);

            convertView.setTag(holder);
        } else {
            holder = (sucursalesViewHolder) convertView.getTag();
        }

        holder.nombre_easygas.setText(sucursal.getNombre_easygas());
        // Joins city and state with a comma and a space, so a city A and state B display as "A,
        // B".
        holder.ciudad.setText(sucursal.getCiudad() + ", " + sucursal.getEdo());

        // Reset on every bind, so a recycled row never keeps the listener of its previous
        // position.
        holder.mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new fragment_easygas_map();
                Bundle args = new Bundle();
                // The entry must be Serializable; it travels under the key sucursal.
                args.putSerializable("sucursal", sucursales.get(position));
                fragment.setArguments(args);

                // If ctx does not implement ChangeFragment, the cast fails and only a debug log is
                // written.
                try {
                    ChangeFragment change = (ChangeFragment) ctx;
                    change.changueFragment(fragment);
                } catch (ClassCastException ex) {
                    Log.d("APP", ex.getMessage());
                }

                // Runs after the fragment change whether or not the cast succeeded, logging the
                // tapped entry's latitude and longitude.
                Log.d("APP", sucursales.get(position).getLat() + ", " + sucursales.get(position).getLng());

            }
        });

        return convertView;
    }

    private class sucursalesViewHolder {
        public TextView nombre_easygas, ciudad;
        public ImageView mapa;
    }

    /**
     * Interfaz
     */
    public interface ChangeFragment {
        /**
         * The host implements this and receives the fragment with its arguments already set.
         */
        void changueFragment(Fragment fragment);
    }
}
