package com.welderix.toka;

import static com.welderix.toka.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welderix.toka.fragment.fragment_inicio_add_tarjetas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static final int[] FORM = {R.id.etNombres, R.id.etApellidos, R.id.etCorreo, R.id.etConfirmarCorreo,
            R.id.etCelular, R.id.etPassword, R.id.etConfirmarPassword};
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Fills Registro's fields in the order of FORM and taps "regístrate". */
    private static void fill(Activity registro, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) registro.findViewById(FORM[i])).setText(values[i]);
        }
        registro.findViewById(R.id.btn_registrate).performClick();
    }

    private static void tap(Activity activity, int id, String toast) {
        activity.findViewById(id).performClick();
        waitForToast(toast);
    }

    private static String sentToast(String phone) {
        return "Se enviará un mensaje con tu código de activación al telefono: ******" + phone.substring(6);
    }

    @Test
    public void registersActivatesAndLandsInMainWithTheBadge() {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        inicio.findViewById(R.id.btn_registro).performClick();
        Registro registro = nextActivity(Registro.class);
        String email = newEmail();
        registro.findViewById(R.id.rd_acepto_terminos).performClick();
        fill(registro, "Luisa", "Mora", email, email, newPhone(), "clave1", "clave1");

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

    @Test
    public void registroChecksTheFormThenShowsTheServiceRefusals() throws Exception {
        String taken = newEmail(), takenPhone = newPhone();
        account(taken, takenPhone, "clave1", false);
        String name = "N" + newPhone(), email = newEmail(), phone = newPhone();
        Registro r = Robolectric.buildActivity(Registro.class).setup().get();
        fill(r, name, "", email, email, phone, "clave1", "clave1");
        waitForToast("Por favor llena todos los campos.");
        fill(r, name, "Mora", email, "x" + email);
        waitForToast("Los campos de correo deben coincidir.");
        fill(r, name, "Mora", email, email, phone, "clave1", "clave2");
        waitForToast("Los campos de password deben coincidir.");
        fill(r, name, "Mora", email, email, phone, "clave1", "clave1");
        waitForToast("Debes aceptar los términos y condiciones.");
        r.findViewById(R.id.rd_acepto_terminos).performClick();
        fill(r, name, "Mora", email, email, phone.substring(1));
        waitForToast("Ingresa un número de celular válido.");
        fill(r, name, "Mora", "ana@toka", "ana@toka", phone);
        waitForToast("Por favor introduce un correo válido.");
        fill(r, name, "Mora", taken, taken, phone);
        waitForToast("El Usuario ya se encuentra registrado.");
        fill(r, name, "Mora", email, email, takenPhone);
        waitForToast("El número celular ya se encuentra registrado por otro usuario.");
        assertEquals("only the last two reached createUser", 2,
                output().split(Pattern.quote("SOAP createUser(Nombre=" + name + ","), -1).length - 1);
    }

    @Test
    public void avisoFromRegistroShowsTheCachedNoticeThenTheServicesAndCachesIt() {
        SaveSharedPreference.setUserAviso(ctx, "Aviso guardado");
        Registro registro = Robolectric.buildActivity(Registro.class).setup().get();
        registro.findViewById(R.id.iv_aviso).performClick();
        Intent started = shadowOf(registro).getNextStartedActivity();
        assertEquals(Aviso.class.getName(), started.getComponent().getClassName());
        Aviso aviso = Robolectric.buildActivity(Aviso.class, started).create().get();
        TextView text = aviso.findViewById(R.id.tv_aviso);
        assertEquals("Aviso guardado", text.getText().toString());
        waitFor("the service's notice", () -> text.getText().toString().startsWith("AVISO DE PRIVACIDAD."));
        assertEquals(text.getText().toString(), SaveSharedPreference.getUserAviso(ctx));
    }

    @Test
    public void activarCuentaSendsTheSmsChecksTheCodeAndUpdatesTheChangedPhone() throws Exception {
        String email = newEmail(), phone = newPhone(), changed = newPhone();
        account(email, phone, "clave1", false);
        SaveSharedPreference.setUserEmail(ctx, email);
        SaveSharedPreference.setUserCel(ctx, phone);
        Activar_cuenta a = Robolectric.buildActivity(Activar_cuenta.class).setup().get();
        waitForToast(sentToast(phone));
        assertTrue(output().contains("SOAP sendSMS(celular=" + phone + ", correo=" + email + ") -> OK"));
        tap(a, R.id.btn_activar, "Ingresa el código de activación");
        ((EditText) a.findViewById(R.id.caja_codigo)).setText("12345");
        tap(a, R.id.btn_activar, "El código no es correcto.");
        EditText telefono = a.findViewById(R.id.caja_telefono);
        telefono.setText(changed.substring(1));
        tap(a, R.id.btn_reenviar, "Ingresa un teléfono válido");
        telefono.setText(changed);
        tap(a, R.id.btn_reenviar, sentToast(changed));
        String calls = output();
        int update = calls.indexOf("SOAP actualizaCelular(celular=" + changed + ", correo=" + email + ") -> CELULAR ACTUALIZADO");
        assertTrue(update >= 0 && update < calls.indexOf("SOAP sendSMS(celular=" + changed + ", correo=" + email + ") -> OK"));
        assertEquals(changed, SaveSharedPreference.getUserCel(ctx));
    }

    @Test
    public void activarCuentaTellsTheUserWhenTheServiceIsDownAndClosesEachDialog() throws Exception {
        SaveSharedPreference.setUserEmail(ctx, newEmail());
        SaveSharedPreference.setUserCel(ctx, newPhone());
        setDown(true);
        try {
            Activar_cuenta a = Robolectric.buildActivity(Activar_cuenta.class).setup().get();
            waitForToast("Ocurrió un error al solicitar el código");
            ((EditText) a.findViewById(R.id.caja_codigo)).setText("123456");
            tap(a, R.id.btn_activar, "Por el momento no es posible validar el código, intente de nuevo más tarde.");
            ((EditText) a.findViewById(R.id.caja_telefono)).setText(newPhone());
            tap(a, R.id.btn_reenviar, "Ocurrió un problema al actualizar...");
            assertEquals(3, ShadowDialog.getShownDialogs().size());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing());
            }
        } finally {
            setDown(false);
        }
    }

    @Test
    public void aFailingCallIsReportedThroughGuardarLog() {
        String email = newEmail();
        Registro r = Robolectric.buildActivity(Registro.class).setup().get();
        r.findViewById(R.id.rd_acepto_terminos).performClick();
        // A control character cannot be sent in XML: the service rejects the request.
        fill(r, "Ana", "Mora", email, email, newPhone(), "clave\u0001", "clave\u0001");
        waitForToast("Por el momento no es posible registrarse, intente de nuevo más tarde.");
        waitForOutput("LOG error from " + Pattern.quote(email) + ": \\S+");
    }
}
