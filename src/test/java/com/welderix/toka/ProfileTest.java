/*
 * Tests three screens opened from Main's drawer: Contacto is row 7, Notificaciones row 8 and
 * Configuración row 9. Each test begins with open(), which on its first call signs in, builds one
 * Main, keeps it and the e-mail in fields and waits for Main's startup. The other helpers (click,
 * type, text and rows) all work on that Main, and click idles the main looper so click handlers
 * and fragment changes run before the next step. Several tests leave a screen inside a
 * holdRequests block and then check, after the block, that the screen's result still shows up.
 */
package com.welderix.toka;

import static com.welderix.toka.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welderix.toka.fragment.fragment_configuracion;
import com.welderix.toka.fragment.fragment_contacto;
import com.welderix.toka.fragment.fragment_inicio_add_tarjetas;
import com.welderix.toka.fragment.fragment_notificaciones;
import com.welderix.toka.fragment.fragment_tarjetas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** Contacto, Notificaciones and Configuración, opened from Main's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The password used to sign in. It is the value the local current-password check accepts and
     * the one expected unchanged in editUser output.
     */
    private static final String PASS = "clave1";
    /**
     * Null until the first open(), so each test calls open before any other helper.
     */
    private Main main;
    private String email;

    @Test
    public void contactoDialButtonsOpenTheDialerWithTheirNumbers() throws Exception {
        open(7, fragment_contacto.class);
        int[] buttons = {R.id.iv_tel1, R.id.iv_tel2, R.id.iv_tel3};
        String[] numbers = {"018000000001", "015500000002", "013300000003"};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity consumes the queued intent, so each iteration reads the
            // intent its own button started: ACTION_DIAL with that button's tel: number.
            click(buttons[i]);
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + numbers[i], dial.getDataString());
        }
    }

    @Test
    public void contactoFormChecksThenSendMailForm() throws Exception {
        open(7, fragment_contacto.class);
        String correo = newEmail();
        String mensaje = "Hola desde " + correo;
        // The name is left empty on the first send, so the missing-fields toast appears. Then the
        // name is filled but the '@' is removed, so the invalid-address toast appears. Both are
        // read straight away, with no wait, since these checks run on the click itself.
        type(R.id.et_tel, "5512345678");
        type(R.id.et_correo, correo);
        type(R.id.et_mensaje, mensaje);
        click(R.id.iv_enviar);
        assertEquals("Cerciórate de haber llenado Nombre, teléfono, correo y mensaje.", ShadowToast.getTextOfLatestToast());
        type(R.id.et_nombre, "Rosa");
        type(R.id.et_correo, correo.replace("@", ""));
        click(R.id.iv_enviar);
        assertEquals("Por favor, introduce un correo válido.", ShadowToast.getTextOfLatestToast());

        type(R.id.et_correo, correo);
        click(R.id.iv_enviar);
        // Only the third send is valid. Its mail line must join name, address, phone and message
        // as "name <address> tel phone: message".
        waitForToast("Tu mensaje se ha enviado correctamente.");
        assertEquals("Rosa <" + correo + "> tel 5512345678: " + mensaje,
                waitForOutput("MAIL contacto from (.*" + Pattern.quote(mensaje) + ")"));
        // Only the valid form reached the service.
        assertEquals(1, output().split(Pattern.quote("Mensaje=" + mensaje + ")"), -1).length - 1);
        // The form is cleared after a successful send.
        assertEquals("", text(R.id.et_nombre));
    }

    @Test
    public void contactoLeftWhileSendingStillConfirmsTheSend() throws Exception {
        open(7, fragment_contacto.class);
        type(R.id.et_nombre, "Rosa");
        type(R.id.et_tel, "5512345678");
        type(R.id.et_correo, newEmail());
        type(R.id.et_mensaje, "Hola");
        // The test does not inspect the URIs here, so it passes an empty list. Inside the block it
        // sends, dismisses the progress dialog with back and switches to the cards screen. The
        // toast after the block shows the send still completes.
        try (AutoCloseable held = holdRequests(new ArrayList<>())) {
            click(R.id.iv_enviar);
            ShadowDialog.getLatestDialog().onBackPressed();
            open(0, fragment_tarjetas.class);
        }
        waitForToast("Tu mensaje se ha enviado correctamente.");
    }

    @Test
    public void notificacionesAsksForItsListOverHttps() throws Exception {
        open(7, fragment_contacto.class);
        // A thread-safe list, since the waitFor lambda streams it while requests may still be
        // added.
        List<URI> seen = new CopyOnWriteArrayList<>();
        try (AutoCloseable held = holdRequests(seen)) {
            open(8, fragment_notificaciones.class);
            waitFor("the list's request", () -> seen.stream().anyMatch(u -> u.getPath().startsWith("/api/notificaciones/")));
        }
        // Every recorded request to the notifications path must use https.
        for (URI u : seen) {
            if (u.getPath().startsWith("/api/notificaciones/")) {
                assertEquals("https", u.getScheme());
            }
        }
    }

    @Test
    public void notificacionesLeftBeforeAnEmptyListArrivesKeepsRunning() throws Exception {
        // Contacto opens first so Main exists and a user id is stored. Notifications 1 to 3 are
        // then deleted through the JSON endpoint, so the list the screen asks for comes back
        // empty.
        open(7, fragment_contacto.class);
        for (int id = 1; id <= 3; id++) { // the user has deleted every notification
            new URL("https://admin.portal.example/api/noti_delete/format/json?id_user="
                    + SaveSharedPreference.getUserId(main) + "&id=" + id).openStream().close();
        }
        TextView header;
        try (AutoCloseable held = holdRequests(new ArrayList<>())) {
            open(8, fragment_notificaciones.class);
            // The header view is captured while Notificaciones is shown. After the screen is left,
            // that same view must still receive the empty-list text.
            header = main.findViewById(R.id.tv_Noti_HeaderText);
            open(0, fragment_tarjetas.class);
        }
        waitFor("the empty list's text", () -> "No se encontraron Notificaciones.".equals(header.getText().toString()));
    }

    @Test
    public void notificacionesResetsTheBadgeListsAndDeletesARow() throws Exception {
        // The expected rows come from the data file: every line starting with "noti", taking its
        // fourth '|' field trimmed, so a line a|b|c|d gives "d".
        List<String> notices = Files.readAllLines(Paths.get("stubs/service/standin-data.txt")).stream()
                .filter(l -> l.startsWith("noti"))
                .map(l -> l.split("\\|")[3].trim())
                .collect(Collectors.toList());
        open(8, fragment_notificaciones.class);
        // Opening the screen drops the badge to "0" and sends setBadgeZero with this user's token,
        // and then the rows must match the data file in order.
        waitFor("badge 0", () -> "0".equals(text(R.id.tv_badges)));
        waitForOutput("SOAP setBadgeZero\\(Token=" + Pattern.quote(SaveSharedPreference.getUserToken(main)) + "\\) -> OK");
        waitFor("the notifications", () -> rows().equals(notices));

        ListView list = main.findViewById(R.id.lv_notificacione);
        // getView with a null convertView builds a new row for position 0, and its delete button
        // is clicked. The list must then show the remaining rows, and the service must log
        // noti_delete for id 1 with success.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_noti_delete).performClick();
        waitFor("the list without the first row", () -> rows().equals(notices.subList(1, notices.size())));
        waitForOutput("JSON noti_delete\\(id_user=" + SaveSharedPreference.getUserId(main) + ", id=1\\) -> \\{\"exito\":1");
    }

    @Test
    public void configuracionProfileFormChecksThenEditUser() throws Exception {
        open(9, fragment_configuracion.class);
        // The e-mail field is filled from the signed-in account. Clearing the first name must be
        // refused before any request is sent.
        assertEquals(email, text(R.id.etConCorreo));
        type(R.id.etConNombres, "");
        click(R.id.btn_guardar_ajustes);
        assertEquals("Cerciórate de haber llenado todos los campos.", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(R.id.etConNombres, "Beto");
        type(R.id.etConApellidos, "Luna");
        type(R.id.etConCelular, phone);
        // A valid save shows the toast, finishes this Main and starts a new one. The output must
        // carry the new values with the password and e-mail unchanged, and never the refused
        // attempt with an empty name. The new Main's preferences and banner then show the new
        // values, and after an idle it shows fragment_inicio_add_tarjetas.
        click(R.id.btn_guardar_ajustes);
        waitForToast("Datos actualizados.");
        Main again = nextActivity(Main.class);
        assertTrue(main.isFinishing());
        waitForOutput("SOAP editUser\\(Nombre=Beto, Apellidos=Luna, Password=" + PASS + ", Email=" + Pattern.quote(email)
                + ", Celular=" + phone + ", Token=[^)]+\\) -> OK");
        assertFalse(output().contains("editUser(Nombre=, Apellidos=Prueba, Password=" + PASS + ", Email=" + email));
        assertEquals("Beto", SaveSharedPreference.getUserNombre(again));
        assertEquals("Luna", SaveSharedPreference.getUserApellido(again));
        assertEquals(phone, SaveSharedPreference.getUserCel(again));
        assertEquals("Beto", ((TextView) again.findViewById(R.id.tv_banner_nombre)).getText().toString());
        idle();
        assertTrue(shown(again) instanceof fragment_inicio_add_tarjetas);
    }

    @Test
    public void configuracionLeftWhileSavingStillSavesAndRestartsMain() throws Exception {
        open(9, fragment_configuracion.class);
        type(R.id.etConNombres, "Beto");
        try (AutoCloseable held = holdRequests(new ArrayList<>())) {
            // The save is started, its dialog dismissed and the screen left, all while requests
            // are held. The new name is still stored and Main still restarts.
            click(R.id.btn_guardar_ajustes);
            ShadowDialog.getLatestDialog().onBackPressed();
            open(0, fragment_tarjetas.class);
        }
        waitForToast("Datos actualizados.");
        nextActivity(Main.class);
        assertEquals("Beto", SaveSharedPreference.getUserNombre(main));
    }

    @Test
    public void configuracionPasswordChangeChecksTheCurrentOneLocally() throws Exception {
        open(9, fragment_configuracion.class);
        // The password frame opens. A wrong current password shows an error and keeps the
        // new-password field disabled. PASS hides the frame, enables the field and leaves it
        // empty. All of this is checked with no wait, since the comparison runs locally.
        click(R.id.btn_pass_cambiar);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_pass_act).getVisibility());
        type(R.id.et_passw_actual, "otra");
        click(R.id.btn_pass_aceptar);
        assertEquals("Password incorrecto, por favor, ingresalo nuevamente.", text(R.id.tv_pass_1));
        assertFalse(main.findViewById(R.id.etConPassword).isEnabled());

        type(R.id.et_passw_actual, PASS);
        click(R.id.btn_pass_aceptar);
        assertEquals(View.GONE, main.findViewById(R.id.fl_pass_act).getVisibility());
        assertTrue(main.findViewById(R.id.etConPassword).isEnabled());
        assertEquals("", text(R.id.etConPassword));
        type(R.id.etConPassword, "nueva2");
        type(R.id.etConConfirmarPassword, "nueva1");
        // A new password that differs from its confirmation is refused by toast. Once both match,
        // only the matching value reaches editUser and is stored.
        click(R.id.btn_guardar_ajustes);
        assertEquals("Verifica que tu password coincida con tu confirmación de password.", ShadowToast.getTextOfLatestToast());

        type(R.id.etConPassword, "nueva1");
        click(R.id.btn_guardar_ajustes);
        waitForToast("Datos actualizados.");
        nextActivity(Main.class);
        waitForOutput("SOAP editUser\\(Nombre=Ana, Apellidos=Prueba, Password=nueva1, Email=" + Pattern.quote(email) + ", .* -> OK");
        assertFalse(output().contains("Password=nueva2, Email=" + email));
        assertEquals("nueva1", SaveSharedPreference.getUserPass(main));
    }

    @Test
    public void configuracionPickedPhotoShowsHereAndInMainsBannerAndMenu() throws Exception {
        open(9, fragment_configuracion.class);
        File photo = File.createTempFile("perfil", ".jpg");
        photo.deleteOnExit();
        // Writes a real 7 by 5 JPEG with ImageIO so the app can decode it from its path.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        // The button starts ACTION_PICK on external images. The test makes the content resolver
        // answer a query on the picked Uri with one row whose DATA column holds the file path, and
        // then delivers RESULT_OK with that Uri.
        click(R.id.btn_cambiar_img);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.fromFile(photo);
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{photo.getPath()}});
        shadowOf(main.getContentResolver()).setCursor(picked, row);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals(photo.getPath(), SaveSharedPreference.getUserFoto(main));
        // The stored path and all three image views, on this screen, in the banner and in the
        // menu, must show the 7 by 5 image.
        for (int id : new int[] {R.id.profile_image, R.id.profile_image_banner, R.id.profile_image_menu}) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(7, shown.getWidth());
            assertEquals(5, shown.getHeight());
        }
    }

    @Test
    public void configuracionForgotCancelAndLogOutGoWhereCoded() throws Exception {
        open(9, fragment_configuracion.class);
        // The forgot link sits inside the password frame, so the frame is opened first.
        click(R.id.btn_pass_cambiar);
        click(R.id.btn_pass_olvido);
        nextActivity(recuperar.class);

        // Cancel returns to the cards screen. Logging out opens Inicio and clears the stored login
        // flag.
        click(R.id.btn_cancelar);
        waitFor("the cards screen", () -> shown(main) instanceof fragment_tarjetas);

        open(9, fragment_configuracion.class);
        click(R.id.btn_cerrar_sesion);
        nextActivity(Inicio.class);
        assertFalse(SaveSharedPreference.getUserStatusLogin(main));
    }

    /** Signs in, starts Main once (waiting for its push registration), then opens a drawer row. */
    private void open(int row, Class<? extends Fragment> screen) throws Exception {
        // Only the first call builds Main. It then waits until the badge no longer reads "0" and a
        // registration date is stored before any drawer row is tapped.
        if (main == null) {
            email = signIn(PASS);
            main = Robolectric.buildActivity(Main.class).setup().get();
            waitFor("Main's registration", () -> !"0".equals(text(R.id.tv_badges))
                    && !SaveSharedPreference.getUserFechaReg(main).isEmpty());
        }
        tapMenuRow(main, row);
        // Polls until a fragment of the requested class fills the container.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(shown(main)));
    }


    /**
     * Unlike click(), this reads the container without idling the looper, so callers poll it with
     * waitFor or idle first.
     */
    private static Fragment shown(Main host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private List<String> rows() {
        ListView list = main.findViewById(R.id.lv_notificacione);
        List<String> rows = new ArrayList<>();
        // A missing list or adapter gives an empty result, so rows() can be polled before the list
        // exists. Each row is built fresh with a null convertView.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_not_msj)).getText().toString());
        }
        return rows;
    }

    private void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Runs the queued main-looper work so the click's effects are visible to the next line.
        idle();
    }

    private void type(int id, String value) {
        ((TextView) main.findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
