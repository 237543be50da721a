package com.welderix.toka;

import static com.welderix.toka.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welderix.toka.fragment.fragment_inicio_add_tarjetas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void registersActivatesAndLandsInMainWithTheBadge() {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        inicio.findViewById(R.id.btn_registro).performClick();
        Registro registro = nextActivity(Registro.class);
        String email = newEmail();
        String phone = newPhone();
        ((EditText) registro.findViewById(R.id.etNombres)).setText("Luisa");
        ((EditText) registro.findViewById(R.id.etApellidos)).setText("Mora");
        ((EditText) registro.findViewById(R.id.etCorreo)).setText(email);
        ((EditText) registro.findViewById(R.id.etConfirmarCorreo)).setText(email);
        ((EditText) registro.findViewById(R.id.etCelular)).setText(phone);
        ((EditText) registro.findViewById(R.id.etPassword)).setText("clave1");
        ((EditText) registro.findViewById(R.id.etConfirmarPassword)).setText("clave1");
        registro.findViewById(R.id.rd_acepto_terminos).performClick();
        registro.findViewById(R.id.btn_registrate).performClick();

        Activar_cuenta activar = nextActivity(Activar_cuenta.class);
        ((EditText) activar.findViewById(R.id.caja_codigo)).setText(smsCode(email));
        activar.findViewById(R.id.btn_activar).performClick();

        RegistroExito exito = nextActivity(RegistroExito.class);
        assertEquals("1", SaveSharedPreference.getUserValidado(exito));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Main main = nextActivity(Main.class);
        TextView badge = main.findViewById(R.id.tv_badges);
        waitFor("badge from the service", () -> badge.getText().toString().equals("3"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof fragment_inicio_add_tarjetas);
    }
}
