/*
 * Inflates the frag_plantilla_tarjetas layout and returns it as this fragment's view; the attach
 * and view-created hooks only call the superclass. The two nested interfaces declare callbacks
 * that a host activity can implement to swap fragments or pager pages.
 */
package com.welderix.toka.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welderix.toka.R;

public class clase_fragment_tarjetas extends Fragment {

    public interface ChangeFragment
    {
        void changueFragment(Fragment fragment);
    }

    public interface ChangePager
    {
        void changePager(String pager);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the inflater from adding the view to container, because the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.frag_plantilla_tarjetas,container,false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
