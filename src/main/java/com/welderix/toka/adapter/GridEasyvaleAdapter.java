/*
 * Feeds a grid of ItemGridEasyvale entries and shows each entry's image in a recycled row through
 * Picasso. Tapping an image builds a fragment_easyvale_map_estable carrying that entry and asks
 * the hosting Context to display it through the ChangeFragment callback. The Context given to the
 * constructor must implement that interface; otherwise a tap only writes a log line.
 */
package com.welderix.toka.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welderix.toka.R;
import com.welderix.toka.fragment.fragment_easyvale_map_estable;
import com.welderix.toka.model.ItemGridEasyvale;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridEasyvaleAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied, so the caller's later changes appear once the grid is
     * notified.
     */
    private ArrayList<ItemGridEasyvale> establecimientos;

    public GridEasyvaleAdapter(Context ctx, ArrayList<ItemGridEasyvale> establecimientos) {
        super();
        this.ctx = ctx;
        this.establecimientos = establecimientos;
        layoutInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return establecimientos.size();
    }

    @Override
    public Object getItem(int position) {
        return establecimientos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id belongs to a slot, not to an entry, and changes if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemGridEasyvale establecimiento = establecimientos.get(position);
        establecimientosViewHolder holder;
        // A new row is inflated only when no recycled view is offered; the holder is stored in the
        // tag so that later binds skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.easyvale_grid_row, null);
            holder = new establecimientosViewHolder();

            holder.logo = (ImageView) convertView.findViewById(R.id.iv_easyvale_logo);
            convertView.setTag(holder);
        } else {
            holder = (establecimientosViewHolder) convertView.getTag();
        }

        // Runs on every bind, including recycled rows, so a reused ImageView gets the image for
        // its new position.
        Picasso.with(ctx)
                .load(establecimiento.getImagen())
                .into(holder.logo);

        // A new listener replaces the one left from the view's previous position, and it captures
        // the final establecimiento, so a tap opens the entry shown at bind time.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new fragment_easyvale_map_estable();
                Bundle args = new Bundle();
                // ItemGridEasyvale must be Serializable for putSerializable; it travels under the
                // key establecimiento.
                args.putSerializable("establecimiento", establecimiento);
                fragment.setArguments(args);

                // If ctx does not implement ChangeFragment, the cast throws and the tap ends with
                // only a debug log.
                try {
                    ChangeFragment change = (ChangeFragment) ctx;
                    change.changueFragment(fragment);
                } catch (ClassCastException ex) {
                    Log.d("APP", ex.getMessage());

                }
            }
        });

       return convertView;
    }

    private class establecimientosViewHolder {
        public ImageView logo;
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
