/*
 * Lists ItemListaEasyvale entries as rows showing a name and a "city, state" line. Each row's map
 * icon opens a fragment_easyvale_map_suc for that entry through the ChangeFragment callback on the
 * hosting Context. Rows are recycled through a view holder kept in the view tag. The constructor's
 * Context must implement ChangeFragment, or a tap is only logged.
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
import com.welderix.toka.fragment.fragment_easyvale_map_suc;
import com.welderix.toka.model.ItemListaEasyvale;

import java.util.ArrayList;

public class ListaEasyvaleAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, so changes the caller makes to the list show after the adapter is
     * notified.
     */
    private ArrayList<ItemListaEasyvale> sucursales;

    public ListaEasyvaleAdapter(Context ctx, ArrayList<ItemListaEasyvale> sucursales) {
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
        // Ids equal positions, so they belong to slots, not entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final so the click listener opens the entry bound here, even if the list
        // changes before the tap.
        final ItemListaEasyvale sucursal = sucursales.get(position);
        sucursalesViewHolder holder;
        // Inflation and findViewById happen only for a fresh row; a recycled row reuses the holder
        // from its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.easyvale_row, null);
            holder = new sucursalesViewHolder();

            holder.nombre_easyvale = (TextView) convertView.findViewById(R.id.tv_easyvale_nombre_row);
            holder.ciudad = (TextView) convertView.findViewById(R.id.tv_easyvale_ciudad_row);
            holder.mapa = (ImageView) convertView.findViewById(R.id.iv_easyvale_vermapa);

            //Typeface
            Typeface avenirtype =Typeface.createFromAsset(ctx.getAssets(),"Avenir.ttc");
            // The typeface is loaded from assets only when a row is first inflated; recycled rows
            // keep the face set then.
            holder.nombre_easyvale.setTypeface(avenirtype);
            holder.ciudad.setTypeface(avenirtype);

            convertView.setTag(holder);
        } else {
            holder = (sucursalesViewHolder) convertView.getTag();
        }

        holder.nombre_easyvale.setText(sucursal.getNombre_easyvale_sucursal());
        // Joins city and state with a comma and a space, so a city A and state B display as "A,
        // B".
        holder.ciudad.setText(sucursal.getCiudad() + ", " + sucursal.getEdo());

        // Replaced on every bind, so a recycled row does not keep the previous position's
        // listener.
        holder.mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new fragment_easyvale_map_suc();
                Bundle args = new Bundle();
                // The entry must be Serializable; it travels under the key sucursal.
                args.putSerializable("sucursal", sucursal);
                fragment.setArguments(args);

                // If ctx does not implement ChangeFragment, the cast throws and the tap ends with
                // only a debug log.
                try {
                    ChangeFragment change = (ChangeFragment)ctx;
                    change.changueFragment(fragment);
                } catch (ClassCastException ex) {
                    Log.d("APP", ex.getMessage());
                }

            }
        });

        return convertView;
    }

    private class sucursalesViewHolder {
        public TextView nombre_easyvale, ciudad;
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
