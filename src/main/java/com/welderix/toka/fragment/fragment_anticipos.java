/*
 * Shows a screen whose view is a WebView that loads a fixed advance-request page over HTTPS, with
 * JavaScript enabled.
 */
package com.welderix.toka.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welderix.toka.R;

public class fragment_anticipos extends Fragment {
    private WebView webAnticipos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anticipos, container, false);

        webAnticipos = (WebView) view.findViewById(R.id.wbAnticipos);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webAnticipos.setWebViewClient(new WebViewClient());
        webAnticipos.getSettings().setJavaScriptEnabled(true);
        webAnticipos.loadUrl("https://services.example/webview/SolicitarAnticipo.aspx");

        return view;
    }
}
