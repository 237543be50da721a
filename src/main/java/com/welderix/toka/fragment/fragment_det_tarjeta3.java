/*
 * Inflates the frag_det_tarjeta3 layout and wires its back icon to ask the host activity, through
 * the nested ChangeFragment, to show a new fragment_productos. The host is saved in onAttach and
 * cast only on a tap.
 */
package com.welderix.toka.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welderix.toka.R;

public class fragment_det_tarjeta3 extends Fragment {

    private Activity activity;
    private ImageView btn_tarjeta3_back;

    /**
     * The host must implement this exact nested type. A same-named interface from another class
     * does not satisfy the cast.
     */
    public interface ChangeFragment{
        void changueFragment(Fragment fragment);
    }

    @Override
    public void onAttach(Activity activAd){
        super.onAttach(activAd);
        this.activity = activAd;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.frag_det_tarjeta3, container, false);

        btn_tarjeta3_back = (ImageView) view.findViewById(R.id.btn_tarjeta3_back);

        btn_tarjeta3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment_productos fragment = new fragment_productos();
                // A host without this interface makes the cast throw. The tap is then only logged,
                // and the current screen stays.
                try {
                    ((ChangeFragment) activity).changueFragment(fragment);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        return view;
    }
}
