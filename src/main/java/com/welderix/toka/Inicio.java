/*
 * Entry screen whose image buttons open Login or Registro on top of it. Each tap starts a new
 * activity without finishing this one, so back returns here.
 */
package com.welderix.toka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Inicio extends Activity {
    ImageView btn_login;
    ImageView btn_registro;
    ImageView btn_ra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);

        btn_login=(ImageView)findViewById(R.id.btn_login);
        btn_registro=(ImageView)findViewById(R.id.btn_registro);
        btn_ra=(ImageView)findViewById(R.id.btn_ra);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Inicio.this, Login.class));
            }
        });

        btn_registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Inicio.this, Registro.class));
            }
        });
    }
}
