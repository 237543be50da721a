/*
 * Tests the path into the app under Robolectric: where the splash screen leads, the start screen's
 * two buttons, what the Login form stores or refuses, and password recovery by e-mail. Each test
 * creates accounts through the TestSupport helpers, fills fields and clicks views by id, and then
 * checks one of four things: the next started activity, a toast, a line of service output, or a
 * value read back through SaveSharedPreference. The phone field is shared with the account helper
 * and always holds the phone of the most recent account.
 */
package com.welderix.toka;

import static com.welderix.toka.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The application context that every SaveSharedPreference read and write in this class uses,
     * so the values the activities store are the values the assertions read.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Overwritten by each account() call, so the check against it in the login test must run
     * before that test creates its second account.
     */
    private String phone;

    /** An account in the stand-in with the password "clave1", validated or not; gives the e-mail. */
    private String account(boolean validated) throws Exception {
        // Each call draws a fresh e-mail and phone, so two accounts in one test do not share
        // either value.
        String email = newEmail();
        phone = newPhone();
        TestSupport.account(email, phone, "clave1", validated);
        return email;
    }

    /**
     * Both fields are filled before the click so the button's handler reads these values; an empty
     * string is passed to test the empty-field check.
     */
    private static void submit(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.etLoginCorreo)).setText(email);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btn_iniciar).performClick();
    }

    /**
     * Builds and starts Splash, then checks that nothing has started yet, so the start is delayed
     * and not immediate, and then relies on opens for the delayed start.
     */
    private static void splashOpens(Class<? extends Activity> next) {
        Robolectric.buildActivity(Splash.class).setup();
        // peek does not consume the queue, so null here means no activity has been started at all
        // yet.
        assertNull("nothing before the 2 s", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        opens(next);
    }

    private static void opens(Class<? extends Activity> next) {
        nextActivity(next);
        // Empties the queue of started activities so a later check does not pick up an extra start
        // left behind by this one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // Main asks for permissions
    }

    @Test
    public void splashOpensMainOnlyForAValidatedLogin() throws Exception {
        // With no stored login the splash sends the user to Inicio. After a correct sign-in it
        // sends them to Main. Setting the validated flag back to "0" sends them to Inicio again,
        // so Main needs both a login and a validated account.
        splashOpens(Inicio.class);
        signIn("clave1");
        splashOpens(Main.class);
        SaveSharedPreference.setUserValidado(ctx, "0");
        splashOpens(Inicio.class);
    }

    @Test
    public void inicioOpensLoginAndRegistro() {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        inicio.findViewById(R.id.btn_login).performClick();
        nextActivity(Login.class);
        inicio.findViewById(R.id.btn_registro).performClick();
        nextActivity(Registro.class);
    }

    @Test
    public void loginStoresTheUserAndOpensMainOrActivation() throws Exception {
        String email = account(true);
        // A validated account with the right password leads to Main and stores all six user
        // values, including the password as typed and the validated flag "1".
        submit(Robolectric.buildActivity(Login.class).setup().get(), email, "clave1");
        opens(Main.class);
        assertEquals(email, SaveSharedPreference.getUserEmail(ctx));
        assertEquals("clave1", SaveSharedPreference.getUserPass(ctx));
        assertEquals(phone, SaveSharedPreference.getUserCel(ctx));
        assertEquals("Ana", SaveSharedPreference.getUserNombre(ctx));
        assertEquals("1", SaveSharedPreference.getUserValidado(ctx));
        assertTrue(SaveSharedPreference.getUserStatusLogin(ctx));

        String other = account(false);
        // An unvalidated account still gets its e-mail stored, but the flag is "0" and
        // Activar_cuenta opens instead of Main.
        submit(Robolectric.buildActivity(Login.class).setup().get(), other, "clave1");
        nextActivity(Activar_cuenta.class);
        assertEquals(other, SaveSharedPreference.getUserEmail(ctx));
        assertEquals("0", SaveSharedPreference.getUserValidado(ctx));
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndADeadService() throws Exception {
        String email = account(true);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The three refusals run in order on the same Login screen: an empty password, then a
        // wrong one, then the right one while the service is set down.
        submit(login, email, "");
        waitForToast("Por favor llena todos los campos.");
        submit(login, email, "clave2");
        waitForToast("Haz introducido un correo o un password incorrecto, por favor, intenta nuevamente.");
        // The finally block sets the service back up even when the toast wait fails, so tests that
        // run later are not left with it down.
        setDown(true);
        try {
            submit(login, email, "clave1");
            waitForToast("Por el momento no es posible iniciar sesión, intente de nuevo más tarde.");
        } finally {
            setDown(false);
        }
        // None of the three attempts stored a user, so the stored e-mail is still the empty
        // default.
        assertEquals("", SaveSharedPreference.getUserEmail(ctx));
    }

    @Test
    public void recuperarFromLoginMailsThePassword() throws Exception {
        String email = account(false);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.iv_btn_olvido).performClick();
        recuperar screen = nextActivity(recuperar.class);
        EditText field = screen.findViewById(R.id.etRecuperarCorreo);
        // The first click goes with the field still empty, to get the fill-all-fields toast.
        screen.findViewById(R.id.bt_solicita_pass).performClick();
        waitForToast("Por favor llena todos los campos.");
        // Adding a prefix gives an address with no account behind it; the screen must show the
        // error and stay open.
        field.setText("nadie" + email);
        screen.findViewById(R.id.bt_solicita_pass).performClick();
        waitForToast("Haz introducido un correo incorrecto, por favor, intenta de nuevo.");
        assertFalse(screen.isFinishing());
        field.setText(email);
        screen.findViewById(R.id.bt_solicita_pass).performClick();
        waitForToast("Se te ha enviado un coreo con tu contraseña.");
        // The e-mail is quoted so its dots match literally. The mail must carry the account's
        // stored first name and password.
        waitForOutput("MAIL password to " + Pattern.quote(email) + ": Ana, tu contrasena es clave1");
        // Polled because recuperar only starts finishing after the successful request.
        waitFor("recuperar to close", screen::isFinishing);
    }
}
