/*
 * Shows the registration-success screen, records the account as validated with the value "1" that
 * Splash later checks, then reveals the logo, title and subtitle one after another before opening
 * Main. Each init method posts a delayed runnable on the shared handler, and that runnable starts
 * the next step. The steps land at 300, 800 and 1300 ms, and Main opens at 5000 ms. onDestroy
 * clears the handler, so a closed screen never starts Main.
 */
package com.welderix.toka;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class RegistroExito extends Activity{

    Animation animation1;
    ImageView logo;
    TextView title_act,sub_act;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_exito);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Avenir.ttc");

        title_act = (TextView)findViewById(R.id.title_act);
        title_act.setTypeface(typeface);
        // All three views start GONE, so each appears only when its own animation begins.
        title_act.setVisibility(View.GONE);

        sub_act = (TextView)findViewById(R.id.sub_act);
        sub_act.setTypeface(typeface);
        sub_act.setVisibility(View.GONE);

        logo = (ImageView) findViewById(R.id.logo_toka);
        logo.setVisibility(View.GONE);
        // Written before the animations start, so the flag is saved even if the screen closes
        // early.
        SaveSharedPreference.setUserValidado(getBaseContext(), "1");

        initLogo();
    }

    void initLogo() {
        handler.postDelayed(new Runnable() {
            public void run() {
                logo.setVisibility(View.VISIBLE);
                animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fragent_enter_top);
                logo.startAnimation(animation1);

                initTitle();
            }
        }, 300);
    }

    void initTitle() {
        handler.postDelayed(new Runnable() {
            public void run() {
                title_act.setVisibility(View.VISIBLE);
                animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
                title_act.startAnimation(animation1);

                initSubTitle();
            }
        }, 500);
    }

    void initSubTitle () {
        handler.postDelayed(new Runnable() {
            public void run() {
                sub_act.setVisibility(View.VISIBLE);
                animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                sub_act.startAnimation(animation1);

                pasarMain();
            }
        }, 500);
    }

    void pasarMain () {
        handler.postDelayed(new Runnable() {
            public void run() {
                startActivity(new Intent(RegistroExito.this, Main.class));
                finish();
            }
        }, 3700);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable on this handler, stopping the chain at
        // whatever step it had reached.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
