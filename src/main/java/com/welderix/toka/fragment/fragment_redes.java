/*
 * Shows one social-network page at a time in a WebView, with four image buttons that switch
 * between them. On creation it looks up the WebView and the four icons, starts on the Facebook
 * page, and gives each icon a click listener. Each listener loads its own fixed URL and redraws
 * all four icons. The tapped icon gets its "_act" image and the other three get their "_off"
 * image.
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
import android.widget.ImageView;

import com.welderix.toka.R;

public class fragment_redes extends Fragment {

    /**
     * The icons are fields, not locals, so every click listener can reset all four images and not
     * just its own.
     */
    private ImageView iv_fb;
    private ImageView iv_tw;
    private ImageView iv_in;
    private ImageView iv_yt;

    /**
     * There is one WebView for every network, so each tap replaces the page currently shown.
     */
    private WebView webview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns this view and the framework adds it
        // to the container.
        View view = inflater.inflate(R.layout.frag_redes, container, false);

        // All lookups must run before any listener or loadUrl call. findViewById returns null for
        // an id missing from frag_redes, which would fail at the first call on it.
        this.webview = (WebView)view.findViewById(R.id.web_redes);
        this.iv_fb = (ImageView)view.findViewById(R.id.iv_fb);
        this.iv_tw = (ImageView)view.findViewById(R.id.iv_tw);
        this.iv_in = (ImageView)view.findViewById(R.id.iv_in);
        this.iv_yt = (ImageView)view.findViewById(R.id.iv_yt);


        //cargamos la pagina de Facebook para iniciar
        this.webview.setWebViewClient(new WebViewClient());
        this.webview.getSettings().setJavaScriptEnabled(true);
        this.webview.loadUrl("https://m.facebook.com/ExampleCo");

        // The four listeners share one pattern: load a URL, then set exactly one icon to "_act".
        // Until the first tap, the icon images come from the layout, not from this code.
        this.iv_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.loadUrl("https://m.facebook.com/ExampleCo");
                iv_fb.setImageResource(R.mipmap.android_redes_fb_act);
                iv_tw.setImageResource(R.mipmap.android_redes_tw_off);
                iv_in.setImageResource(R.mipmap.android_redes_in_off);
                iv_yt.setImageResource(R.mipmap.android_redes_yt_off);
            }
        });

        this.iv_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.loadUrl("https://twitter.com/example_co");
                iv_fb.setImageResource(R.mipmap.android_redes_fb_off);
                iv_tw.setImageResource(R.mipmap.android_redes_tw_act);
                iv_in.setImageResource(R.mipmap.android_redes_in_off);
                iv_yt.setImageResource(R.mipmap.android_redes_yt_off);
            }
        });

        this.iv_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.loadUrl("https://www.linkedin.com/company/example-company");
                iv_fb.setImageResource(R.mipmap.android_redes_fb_off);
                iv_tw.setImageResource(R.mipmap.android_redes_tw_off);
                iv_in.setImageResource(R.mipmap.android_redes_in_act);
                iv_yt.setImageResource(R.mipmap.android_redes_yt_off);
            }
        });

        this.iv_yt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.loadUrl("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
                iv_fb.setImageResource(R.mipmap.android_redes_fb_off);
                iv_tw.setImageResource(R.mipmap.android_redes_tw_off);
                iv_in.setImageResource(R.mipmap.android_redes_in_off);
                iv_yt.setImageResource(R.mipmap.android_redes_yt_act);
            }
        });

        // The returned view becomes the fragment's root, and the listeners keep the found views
        // alive with it.
        return view;
    }
}
