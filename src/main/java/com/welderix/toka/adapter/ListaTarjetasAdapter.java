/*
 * Lists a user's cards as rows with alias, a masked number and three icons. The graph and edit
 * icons ask the hosting Context, as a ChangeFragment, to show fragment_tarjetas or
 * fragment_edit_tarjeta; the edit fragment receives the card as an argument. The delete icon asks
 * for confirmation, then calls the SOAP operation deleteCard on a background thread with the card
 * number, the user id and an authentication header. It reports the outcome by posting toasts to
 * the UI thread and, on success, starts Main. For all this, ctx must be both an Activity and a
 * ChangeFragment.
 */
package com.welderix.toka.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.welderix.toka.GuardarLog;
import com.welderix.toka.Main;
import com.welderix.toka.R;
import com.welderix.toka.SaveSharedPreference;
import com.welderix.toka.fragment.fragment_edit_tarjeta;
import com.welderix.toka.fragment.fragment_tarjetas;
import com.welderix.toka.model.ItemListaTarjetas;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class ListaTarjetasAdapter extends BaseAdapter {

    /**
     * Implemented by the hosting Context; the graph and edit icons cast ctx to it to request a
     * fragment change.
     */
    public interface ChangeFragment {
        void changueFragment(Fragment fragment);
    }

    /**
     * Receives the concatenated stack trace and the user's email whenever the delete call throws.
     */
    private GuardarLog _log = new GuardarLog();
    private ArrayList<ItemListaTarjetas> tarjetas;
    private LayoutInflater layoutInflater;


    private class tarjetasViewHolder {
        public LinearLayout layout;
        public TextView tv_alias, tv_numero;
        public ImageView iv_grafica, iv_editar, iv_borrar;
    }

    private Context ctx;

    /**
     * c is later cast to Activity for runOnUiThread and to ChangeFragment for navigation, so it
     * must be an Activity that implements that interface.
     */
    public ListaTarjetasAdapter(Context c, ArrayList<ItemListaTarjetas> t) {
        ctx = c; //El contexto usalo para obtener el layout
        tarjetas = t;
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return tarjetas.size(); //devuelve el tamaño total de la lista
    }

    @Override
    public Object getItem(int position) {
        return tarjetas.get(position);    //Devuelve el obejto en la posicion del arreglo
    }

    @Override
    public long getItemId(int position) {
        return position;       //Devuelve el id de la fila
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final tarjetasViewHolder holder;
        final ItemListaTarjetas item = tarjetas.get(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.mistarjetas_row, null);
            holder = new tarjetasViewHolder();

            holder.tv_alias = (TextView) convertView.findViewById(R.id.tv_tarjeta_alias_row);
            holder.tv_numero = (TextView) convertView.findViewById(R.id.tv_tarjeta_numero_row);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ly_tarjetas_row);
            holder.iv_grafica = (ImageView) convertView.findViewById(R.id.iv_tarjeta_grafica);
            holder.iv_editar = (ImageView) convertView.findViewById(R.id.iv_editar_tarjeta);
            holder.iv_borrar = (ImageView) convertView.findViewById(R.id.iv_tarjeta_borrar);

            Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), "Avenir.ttc");
            holder.tv_alias.setTypeface(typeface);
            holder.tv_numero.setTypeface(typeface);

            convertView.setTag(holder);
        }
        else {
            // A recycled row is cleared to a transparent background and empty texts before the new
            // card's values are written.
            holder = (tarjetasViewHolder) convertView.getTag();
            holder.layout.setBackgroundColor(Color.TRANSPARENT);
            holder.tv_numero.setText("");
            holder.tv_alias.setText("");
        }

        holder.tv_alias.setText(item.getAlias());

        // The number must have at least 16 characters or the masking substring throws
        // StringIndexOutOfBoundsException.
        holder.tv_numero.setText(enmascara_numero(item.getNumero()));

        // The graph icon opens fragment_tarjetas without passing which card was tapped.
        holder.iv_grafica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new fragment_tarjetas();

                try {
                    ChangeFragment cf = (ChangeFragment) ctx;
                    cf.changueFragment(fragment);
                } catch (ClassCastException e) {
                    //error al cargar el fragment
                    Log.d("APP", e.getMessage());
                }

            }
        });

        holder.iv_editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new fragment_edit_tarjeta();
                Bundle args = new Bundle();
                // The whole card travels as a Serializable under the key "tarjeta", which the edit
                // fragment must read by that same key.
                args.putSerializable("tarjeta", item);
                fragment.setArguments(args);

                try {
                    ChangeFragment cf = (ChangeFragment) ctx;
                    cf.changueFragment(fragment);

                } catch (ClassCastException e) {
                    //error al cargar el fragment
                    Log.d("APP", e.getMessage());
                }

            }
        });

        // Listeners are reassigned on every bind, so a recycled row always acts on the card it
        // currently shows. The negative button passes null, which just dismisses the dialog.
        holder.iv_borrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new AlertDialog.Builder(ctx)
                        .setTitle("Monedero")
                        .setMessage("¿Realmente desea eliminar esta tarjeta?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The SOAP call blocks on network I/O, which Android forbids on
                                // the main thread, so it runs on a new thread, and every UI update
                                // is posted back through runOnUiThread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The request names the deleteCard operation in the
                                            // tempuri.org namespace and carries the full card
                                            // number and the stored user id.
                                            SoapObject request = new SoapObject("http://tempuri.org/", "deleteCard");
                                            request.addProperty("Tarjeta", item.getNumero());
                                            request.addProperty("IdUsuario", SaveSharedPreference.getUserId(ctx));

                                            // The envelope uses SOAP 1.1 with the auth header
                                            // attached. dotNet, implicitTypes and the disabled
                                            // adornments shape the XML for an .asmx service,
                                            // leaving out type and id attributes.
                                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                            Element[] header = new Element[1];
                                            header[0] = buildAuthHeader();
                                            envelope.headerOut = header;
                                            envelope.dotNet = true;
                                            envelope.implicitTypes = true;
                                            envelope.setAddAdornments(false);
                                            envelope.setOutputSoapObject(request);
                                            // The second argument is the connection timeout of
                                            // 10000 ms.
                                            HttpTransportSE httpTransport = new HttpTransportSE("https://sistemas.example/wsApp0017/Service.asmx", 10000);
                                            httpTransport.debug = true;

                                            httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                            String soapAction = "http://tempuri.org/deleteCard";
                                            httpTransport.call(soapAction, envelope);

                                            // If the service returns something other than a
                                            // SoapObject, this cast throws, and the catch below
                                            // handles it like any other failure.
                                            SoapObject myResponse = (SoapObject) envelope.getResponse();

                                            // Success means the text "SUCCESS" appears anywhere in
                                            // the response's string form; a null or any other
                                            // reply falls to the error toast.
                                            if(myResponse != null && myResponse.toString().indexOf("SUCCESS")> -1 ){
                                                ((Activity) ctx).runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast toast = Toast.makeText(ctx, "Eliminacion Exitosa.", Toast.LENGTH_SHORT);
                                                        toast.show();
                                                        // After a successful delete the app returns to Main
                                                        // by starting that activity.
                                                        Intent intent = new Intent(ctx, Main.class);
                                                        ctx.startActivity(intent);
                                                    }
                                                });
                                            }else {
                                                ((Activity) ctx).runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast toast = Toast.makeText(ctx, "Se produjo un error al momento de eliminar tus datos, intentalo nuevamente.", Toast.LENGTH_SHORT);
                                                        toast.show();
                                                    }
                                                });

                                            }

                                        }
                                        catch (Exception eq) {

                                            // The stack trace elements are joined back to back,
                                            // with no separator, into one string for the log.
                                            StackTraceElement[] traces = eq.getStackTrace();
                                            String vTrace = "";
                                            for (StackTraceElement traceElement : traces){
                                                vTrace += traceElement.toString();
                                            }
                                            _log.Log(vTrace, SaveSharedPreference.getUserEmail(ctx));

                                            Log.d("APP", "Error Respuesta en XML: " + eq.getMessage());
                                            ((Activity) ctx).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast toast = Toast.makeText(ctx, "Por el momento no es posible eliminar la tarjeta, intente de nuevo más tarde.", Toast.LENGTH_SHORT);
                                                    toast.show();
                                                }
                                            });

                                        }

                                    }
                                }).start();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();

            }

        });





        return convertView;
    }

    /**
     * Shows twelve asterisks and then characters 12 to 15 of the number; for example,
     * "1234567812345678" becomes "************5678". Anything beyond the sixteenth character is
     * dropped.
     */
    private String enmascara_numero(String num){

        String num_enmas = "************";
        num_enmas = num_enmas + num.substring(12,16);

        return num_enmas;

    }

    /**
     * Builds the AuthHeader element with Username and Password text children in the tempuri.org
     * namespace; a new element is built for each delete call and set as the envelope's outgoing
     * header.
     */
    private Element buildAuthHeader(){
        Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");
        Element username = new Element().createElement("http://tempuri.org/", "Username");
        username.addChild(Node.TEXT, "YOUR_WS_USERNAME");
        h.addChild(Node.ELEMENT, username);
        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Node.TEXT, "YOUR_WS_PASSWORD");
        h.addChild(Node.ELEMENT, password);
        return h;
    }

}
