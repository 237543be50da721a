/*
 * Displays the static frag_nosotros layout; no state, listeners or data loading are attached, so
 * every visible element comes from that layout resource.
 */
package com.welderix.toka.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welderix.toka.R;

public class fragment_nostros extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_nosotros, container, false);
        return view;
    }
}
