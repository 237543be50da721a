/*
 * Shows the aviso text. The copy cached in SaveSharedPreference is displayed first. A Volley GET
 * on the shared AppRequestQueue then fetches the current text, and on success replaces the
 * displayed copy and caches it again. Because of the cache the screen still shows text when the
 * request fails, and the error toast appears only when nothing is cached.
 */
package com.welderix.toka;

import static com.welderix.toka.AppConstants.url_srv_be;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aviso extends Activity {

    private ImageView btn_aviso_back;
    private TextView tv_aviso, tv_titulo_aviso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aviso);

        tv_titulo_aviso = (TextView)findViewById(R.id.tv_titulo_aviso);
        tv_aviso        = (TextView)findViewById(R.id.tv_aviso);
        btn_aviso_back  = (ImageView)findViewById(R.id.btn_aviso_back);

        tv_aviso.setText(SaveSharedPreference.getUserAviso(getApplicationContext()));

        Typeface fuente= Typeface.createFromAsset(getAssets(),"Avenir.ttc");
        tv_titulo_aviso.setTypeface(fuente);
        tv_aviso.setTypeface(fuente);

        // Builds url_srv_be/aviso/format/json; appendPath encodes each added segment.
        Uri builtUri = Uri.parse(url_srv_be + "/aviso")
                .buildUpon()
                .appendPath("format")
                .appendPath("json")
                .build();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, builtUri.toString(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // An exito of 0 means no update. Otherwise the first element of data supplies
                    // the text. A missing key or an empty array throws JSONException, which is
                    // only printed, so the cached text stays on screen.
                    if(response.getInt("exito")!=0){
                        JSONArray jsonArray =  response.getJSONArray("data");
                        tv_aviso.setText(jsonArray.getJSONObject(0).getString("aviso"));
                        SaveSharedPreference.setUserAviso(getApplicationContext(), jsonArray.getJSONObject(0).getString("aviso"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors stay silent when a cached copy is already displayed.
                if(SaveSharedPreference.getUserAviso(getApplicationContext()).isEmpty()){
                    Log.d("APP", "Error Respuesta en JSON: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), "Por el momento no es posible consultar el servicio, intente de nuevo más tarde.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Añadir petición a la cola
        AppRequestQueue.get(getApplicationContext()).add(request);

        // Back only finishes this screen; the request already queued still completes on the shared
        // queue.
        btn_aviso_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Aviso.this.finish();
            }
        });
    }
}
