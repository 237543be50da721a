/*
 * Shows the remote promotions page in a WebView inside frag_promociones, with no other state or
 * listeners.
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

public class fragment_promociones extends Fragment {

    private WebView promos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_promociones, container, false);
        promos = (WebView)view.findViewById(R.id.web_promos);
        // A plain WebViewClient keeps link navigation inside this view, and JavaScript is enabled
        // for the page, which loads over plain http.
        promos.setWebViewClient(new WebViewClient());
        promos.getSettings().setJavaScriptEnabled(true);
        promos.loadUrl("http://www.portal.example/app/promocionesApp");
        return view;
    }
}
