/*
 * Home screen for the signed-in user. It shows the stored first and last name, and opens the
 * add-card screen on a button tap through the host's ChangeFragment callback. It also loads a
 * remote slider page in an embedded WebView. The host activity must implement ChangeFragment;
 * otherwise the cast fails and the tap is only logged.
 */
package com.welderix.toka.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welderix.toka.R;
import com.welderix.toka.SaveSharedPreference;

public class fragment_inicio_add_tarjetas extends Fragment {

    public interface ChangeFragment{
        void changueFragment(Fragment mfragment);
    }

    Activity activity;

    ImageView btn_add_tarjeta;
    TextView tv_inicio_nombre;
    WebView wv_slide1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so the click listener can cast it to ChangeFragment at tap time.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_inicio_add_tarjetas, container, false);
        //Instancear componentes del fragment principal
        btn_add_tarjeta = view.findViewById(R.id.btn_add_tarjeta);
        tv_inicio_nombre = view.findViewById(R.id.tv_inicio_nombre);
        wv_slide1 = view.findViewById(R.id.wv_slide1);
        //Aplicamos la fuente a los componentes
        Typeface type = Typeface.createFromAsset(getContext().getAssets(),"Avenir.ttc");
        tv_inicio_nombre.setTypeface(type);
        //Disposición de los datos de componentes
        tv_inicio_nombre.setText(SaveSharedPreference.getUserNombre(getContext())
                + " " + SaveSharedPreference.getUserApellido(getContext()));
        //Colocamos los eventos para cada uno de los botones
        btn_add_tarjeta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragment_add_tarjeta frag_add = new fragment_add_tarjeta();
                try {
                    ((ChangeFragment)activity).changueFragment(frag_add);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app. JavaScript is then enabled for the loaded page.
        wv_slide1.setWebViewClient(new WebViewClient());
        wv_slide1.getSettings().setJavaScriptEnabled(true);
        wv_slide1.loadUrl("http://www.portal.example/app/sliderApp");

        return view;
    }
}
