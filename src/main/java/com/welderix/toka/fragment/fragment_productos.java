/*
 * Product catalogue screen with five card images, each opening its own detail fragment. Every tap
 * builds a new detail fragment and passes it to the host activity through ChangeFragment, so the
 * host decides how the swap happens. If the host does not implement that interface, the cast
 * throws ClassCastException, which is caught and logged, and the screen stays unchanged.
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

public class fragment_productos extends Fragment{

    /**
     * The host activity implements this to replace the visible fragment with the one passed in.
     */
    public interface ChangeFragment{
        void changueFragment(Fragment mfragment);
    }

    //Referencia a la Activity
    private Activity activity;

    //Declaramos los objetos ImageView
    private ImageView iv_tarjeta1, iv_tarjeta2, iv_tarjeta4, iv_tarjeta5,
            iv_tarjeta6;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so each listener casts it to ChangeFragment at click time. A host without the
        // interface fails only when an image is tapped, not on attach.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_productos, container, false);

        // Each of these ids must exist in frag_productos; otherwise findViewById returns null and
        // setting its listener throws.
        iv_tarjeta1 = (ImageView)view.findViewById(R.id.iv_tarjeta1);
        iv_tarjeta2 = (ImageView)view.findViewById(R.id.iv_tarjeta2);
        iv_tarjeta4 = (ImageView)view.findViewById(R.id.iv_tarjeta4);
        iv_tarjeta5 = (ImageView)view.findViewById(R.id.iv_tarjeta5);
        iv_tarjeta6 = (ImageView)view.findViewById(R.id.iv_tarjeta6);

        iv_tarjeta1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A new detail fragment per tap, so nothing is shared between repeated taps or
                // between images.
                fragment_det_tarjeta1 fragment = new fragment_det_tarjeta1();
                try {
                    ((ChangeFragment)activity).changueFragment(fragment);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        iv_tarjeta2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragment_det_tarjeta2 fragment = new fragment_det_tarjeta2();
                try {
                    ((ChangeFragment)activity).changueFragment(fragment);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        iv_tarjeta4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragment_det_tarjeta4 fragment = new fragment_det_tarjeta4();
                try {
                    ((ChangeFragment)activity).changueFragment(fragment);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        iv_tarjeta5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragment_det_tarjeta5 fragment = new fragment_det_tarjeta5();
                try {
                    ((ChangeFragment)activity).changueFragment(fragment);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        iv_tarjeta6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragment_det_tarjeta6 fragment = new fragment_det_tarjeta6();
                try {
                    ((ChangeFragment)activity).changueFragment(fragment);
                } catch (ClassCastException e) {
                    Log.d("APP", e.getMessage());
                }
            }
        });

        return view;
    }
}
