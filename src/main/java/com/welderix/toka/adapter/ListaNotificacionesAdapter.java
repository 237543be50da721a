/*
 * Shows notifications as rows of message and date, each with a delete icon. Tapping the icon sends
 * a GET request with the user id and the notification id to a JSON endpoint through the app's
 * shared Volley queue. Any successful response makes the adapter cast its Context to
 * ChangeFragment and hand it a new fragment_notificaciones. A failed request logs the error and
 * shows a toast instead.
 */
package com.welderix.toka.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welderix.toka.AppRequestQueue;
import com.welderix.toka.R;
import com.welderix.toka.SaveSharedPreference;
import com.welderix.toka.fragment.fragment_notificaciones;
import com.welderix.toka.model.ItemListaNotificaciones;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListaNotificacionesAdapter extends BaseAdapter {

    /**
     * Implemented by the hosting Context so the adapter can ask it to show a fragment; the cast
     * happens only after a delete request succeeds.
     */
    public interface ChangeFragment {
        void changueFragment(Fragment fragment);
    }

    private ArrayList<ItemListaNotificaciones> notificaciones;
    private LayoutInflater layoutInflater;

    private class notificacionesViewHolder {
        public TextView fechaNot, mensajeNot;
        public ImageView btn_borrar;
        public LinearLayout layout;

    }

    private Context ctx;

    /**
     * c must implement ChangeFragment for the post-delete swap to happen; if it does not, the cast
     * fails and the exception is only logged.
     */
    public ListaNotificacionesAdapter(Context c, ArrayList<ItemListaNotificaciones> n) {
        ctx = c; //El contexto usalo para obtener el layout
        notificaciones= n;
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return notificaciones.size(); //devuelve el tamaño total de la lista
    }

    @Override
    public Object getItem(int position) {
        return notificaciones.get(position);    //Devuelve el obejto en la posicion del arreglo
    }

    @Override
    public long getItemId(int position) {
        return position;       //Devuelve el id de la fila
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final notificacionesViewHolder holder;
        final ItemListaNotificaciones item = notificaciones.get(position);

        // New rows get their views looked up and the font applied once; nothing in these rows
        // depends on position, so recycled rows need no restyling.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.notificaciones_row, null);
            holder = new notificacionesViewHolder();

            //Referenciar los items
            holder.mensajeNot = (TextView) convertView.findViewById(R.id.tv_not_msj);
            holder.fechaNot = (TextView) convertView.findViewById(R.id.tv_not_date);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ly_not_row);

            holder.btn_borrar = (ImageView) convertView.findViewById(R.id.btn_noti_delete);

            Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), "Avenir.ttc");
            holder.mensajeNot.setTypeface(typeface);
            holder.fechaNot.setTypeface(typeface);

            convertView.setTag(holder);
        }
        else {
            holder = (notificacionesViewHolder) convertView.getTag();
        }

        holder.mensajeNot.setText(item.getMensaje());
        holder.fechaNot.setText(item.getFecha());

        //Eliminar mensajes
        holder.btn_borrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                String url = "https://appadmin.example/api/noti_delete/format/json";

                // Uri.Builder appends the user id from SaveSharedPreference and the item id as
                // encoded query parameters, for example ?id_user=7&id=42.
                Uri.Builder builder = Uri.parse(url).buildUpon()
                        .appendQueryParameter("id_user", SaveSharedPreference.getUserId(ctx))
                        .appendQueryParameter("id", item.getId());
                url = builder.build().toString();

                // Volley delivers both callbacks on the main thread, so the toast and the fragment
                // swap can touch the UI directly.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Any successful response, whatever its content, leads to this swap; the
                        // body is not inspected.
                        Fragment fragment = new fragment_notificaciones();

                        try {
                            ChangeFragment changeFragment = (ChangeFragment) ctx;
                            changeFragment.changueFragment(fragment);
                        } catch (ClassCastException e) {
                            Log.d("APP", e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                        Toast.makeText(ctx, "Por el momento no es posible consultar el servicio, intente de nuevo más tarde.", Toast.LENGTH_SHORT).show();

                    }
                });

                //Tomamos la instancia RequestQueue de la app
                RequestQueue requestQueue = AppRequestQueue.get(ctx);

                //Añadimos la instancia
                requestQueue.add(jsonObjectRequest);
            }

        });

        return convertView;
    }
}
