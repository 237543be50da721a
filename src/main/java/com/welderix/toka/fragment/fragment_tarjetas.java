/*
 * Opens a fixed web page in a WebView and logs the user in by filling the page's form.
 * onViewCreated finds the WebView and calls cargarWebNuevoMisTarjetas, which enables JavaScript
 * and DOM storage, loads the start page and installs a client. Each time a page finishes loading,
 * the client checks that it is https on the start page's host. It then injects a script that
 * writes the stored email and password into the form fields and clicks the accept button.
 */
package com.welderix.toka.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderix.toka.R;
import com.welderix.toka.SaveSharedPreference;

import org.json.JSONObject;

public class fragment_tarjetas extends Fragment {

    /**
     * Set only in onViewCreated, so cargarWebNuevoMisTarjetas must not run before that.
     */
    private WebView webNMisTarjetas;

    public  interface ChangeFragment{
        void changueFragment(Fragment frg);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * By this point onCreateView has returned the inflated frag_tarjetas layout, so the WebView id
     * can be found here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //ASIGNO EL WEBVIEW AL INSTANCIARLO
        webNMisTarjetas = (WebView) view.findViewById(R.id.wbNuevoMisTarjetas);


        //ABRO LA PAGINA DEL NUEVO SISTEMA DE WEB PARA VER TUS MIS TARJETAS
        cargarWebNuevoMisTarjetas();
    }

    private void cargarWebNuevoMisTarjetas() {

        // Both settings are applied before loadUrl so the first page already runs with them.
        webNMisTarjetas.getSettings().setJavaScriptEnabled(true);
        webNMisTarjetas.getSettings().setDomStorageEnabled(true);


        // Declared final so the anonymous client below can compare each finished URL's host with
        // this one.
        final Uri paginaInicio = Uri.parse("https://sistemas.example/webview");
        webNMisTarjetas.loadUrl(paginaInicio.toString());


        webNMisTarjetas.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                Uri actual = url == null ? null : Uri.parse(url);
                if (actual == null
                        || !"https".equalsIgnoreCase(actual.getScheme())
                        || actual.getHost() == null
                        || !actual.getHost().equalsIgnoreCase(paginaInicio.getHost())) {
                    return;
                }

                //JAVASCRIPT PARA INICIAR SESION EN LA PAGINA

                System.out.println("TEST DEMO");
                // The credentials are read again on every qualifying page finish. JSONObject.quote
                // wraps each value in double quotes and escapes inner quotes and backslashes, so
                // a"b becomes "a\"b".
                String pass = SaveSharedPreference.getUserPass(getActivity());
                // los valores se escapan como literales JS para que comillas no rompan el script
                String javascript = "javascript:document.getElementById('txtUsuarioCorreo').value = "+ JSONObject.quote(SaveSharedPreference.getUserEmail(getActivity())) +";document.getElementById('txtPassword').value = "+ JSONObject.quote(pass) +";document.getElementById('btnAceptar').click()";

                // API 19 and newer run the script through evaluateJavascript and ignore the
                // returned value. Older versions run it through loadUrl with the javascript:
                // scheme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(javascript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    view.loadUrl(javascript);
                }
            }
        });
    }

    /**
     * Only inflates the layout; all WebView setup waits until onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return  inflater.inflate(R.layout.frag_tarjetas, container, false);
    }
}
