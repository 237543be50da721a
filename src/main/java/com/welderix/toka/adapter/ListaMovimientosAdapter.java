/*
 * Feeds a ListView with account movements, one row per ItemListaMovimientos showing date, concept,
 * charge and credit. getView reuses row views through a holder kept in each view's tag. It resets
 * every row to a white background with mov_par text, then inverts those colours for odd positions
 * so the rows alternate. Charge and credit strings that parse as numbers are shown as US currency,
 * and anything else, including an empty string, is shown unchanged.
 */
package com.welderix.toka.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welderix.toka.R;
import com.welderix.toka.model.ItemListaMovimientos;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ListaMovimientosAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list itself, so every count and row reflects whatever
     * that list holds when the ListView asks for it.
     */
    private ArrayList<ItemListaMovimientos> movimientos;
    private LayoutInflater layoutInflater;


    /**
     * Caches a row's child views so findViewById runs only when a row view is first inflated; the
     * holder travels with the row view through setTag and getTag.
     */
    private class movimientosViewHolder {
        public LinearLayout layout;
        public TextView fecha, concepto, consumo, abono;
    }

    private Context ctx;

    public ListaMovimientosAdapter(Context c, ArrayList<ItemListaMovimientos> l) {
        ctx = c; //El contexto usalo para obtener el layout
        movimientos= l;
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return movimientos.size(); //devuelve el tamaño total de la lista
    }

    @Override
    public Object getItem(int position) {
        return movimientos.get(position);    //Devuelve el obejto en la posicion del arreglo
    }

    @Override
    public long getItemId(int position) {
        return position;       //Devuelve el id de la fila
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final movimientosViewHolder holder;
        final ItemListaMovimientos item = movimientos.get(position);

        // Position 0 is turned into 2, which is even just like 0, so the first row keeps the white
        // background; positions 1, 3, 5 get the coloured stripe.
        int location = position; //Posicion del elemento

        if(location == 0){
           location = 2; // Para que la primera no pinte
        }

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.movimientos_row, null);
            holder = new movimientosViewHolder();

            //Referenciar los items
            holder.fecha = (TextView) convertView.findViewById(R.id.tv_lst_fecha);
            holder.concepto = (TextView) convertView.findViewById(R.id.tv_lst_concepto);
            holder.consumo = (TextView) convertView.findViewById(R.id.tv_lst_consumo);
            holder.abono = (TextView) convertView.findViewById(R.id.tv_lst_abono);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.lv_mov_row);

            // The font is loaded once for each newly inflated row; recycled rows already carry it
            // and skip this step.
            Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), "Avenir.ttc");
            holder.fecha.setTypeface(typeface);
            holder.concepto.setTypeface(typeface);
            holder.consumo.setTypeface(typeface);
            holder.abono.setTypeface(typeface);

            holder.layout.setBackgroundResource(R.color.blanco);
            holder.fecha.setTextColor(ctx.getResources().getColor(R.color.mov_par));
            holder.concepto.setTextColor(ctx.getResources().getColor(R.color.mov_par));
            holder.consumo.setTextColor(ctx.getResources().getColor(R.color.mov_par));
            holder.abono.setTextColor(ctx.getResources().getColor(R.color.mov_par));

            convertView.setTag(holder);
        }
        else {
            holder = (movimientosViewHolder) convertView.getTag();

            // A recycled row may still show the inverted colours of the odd row it held before, so
            // the even-row defaults are applied again before the parity check.
            holder.layout.setBackgroundResource(R.color.blanco);
            holder.fecha.setTextColor(ctx.getResources().getColor(R.color.mov_par));
            holder.concepto.setTextColor(ctx.getResources().getColor(R.color.mov_par));
            holder.consumo.setTextColor(ctx.getResources().getColor(R.color.mov_par));
            holder.abono.setTextColor(ctx.getResources().getColor(R.color.mov_par));
        }

        // Odd rows invert the scheme to a mov_par background with white text; for example,
        // position 3 gives 3 % 2 = 1 and is coloured.
        if(location % 2 != 0){
            holder.layout.setBackgroundResource(R.color.mov_par);
            holder.fecha.setTextColor(ctx.getResources().getColor(R.color.blanco));
            holder.concepto.setTextColor(ctx.getResources().getColor(R.color.blanco));
            holder.consumo.setTextColor(ctx.getResources().getColor(R.color.blanco));
            holder.abono.setTextColor(ctx.getResources().getColor(R.color.blanco));
        }


        holder.fecha.setText(item.getFecha());
        holder.concepto.setText(item.getConcepto());

        // getConsumo must not return null, since isEmpty is called on it directly. A numeric
        // string such as "1234.5" becomes "$1,234.50". A value Double.valueOf rejects, such as
        // "N/A", throws NumberFormatException, and the raw text is shown instead.
        if(!item.getConsumo().isEmpty()){

            try {
                String aux = NumberFormat.getCurrencyInstance(Locale.US).format(Double.valueOf(item.getConsumo()));
                holder.consumo.setText(aux);
            }
            catch (Exception e){
                holder.consumo.setText(item.getConsumo());
            }

        }
        else{
            holder.consumo.setText(item.getConsumo());
        }

        // Credits follow the same rule as charges: formatted as US currency when numeric, shown
        // raw when empty or unparseable.
        if(!item.getAbono().isEmpty()){

            try {
                String aux = NumberFormat.getCurrencyInstance(Locale.US).format(Double.valueOf(item.getAbono()));
                holder.abono.setText(aux);
            }
            catch (Exception e){
                holder.abono.setText(item.getAbono());
            }

        }
        else{
            holder.abono.setText(item.getAbono());
        }
        return convertView;
    }
}
