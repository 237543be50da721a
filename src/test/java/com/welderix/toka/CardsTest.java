/*
 * Drives Main under Robolectric through the cards screens. It covers the web page that fills in a
 * sign-in form, the add form with one toast per service outcome, editing and deleting from a card
 * row, and the row formatting of both movement adapters. Most tests sign in, start Main, wait
 * until the wanted fragment sits in main_content, act on its views, then wait for a toast and
 * check the logged service calls. Requests can be held, so a screen can be left before its answer
 * arrives.
 */
package com.welderix.toka;

import static com.welderix.toka.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welderix.toka.adapter.ListaMovimientosAdapter;
import com.welderix.toka.adapter.ListaMovimientosAdapterCarnet;
import com.welderix.toka.adapter.ListaTarjetasAdapter;
import com.welderix.toka.fragment.fragment_add_tarjeta;
import com.welderix.toka.fragment.fragment_edit_tarjeta;
import com.welderix.toka.fragment.fragment_inicio_add_tarjetas;
import com.welderix.toka.fragment.fragment_tarjetas;
import com.welderix.toka.model.ItemListaMovimientos;
import com.welderix.toka.model.ItemListaTarjetas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

/** The cards screens and ListaTarjetasAdapter, and the movement adapters. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own card number.
     */
    private final String num = newCard();

    @Test
    public void cardsScreenSignsInOnlyOnHttpsPagesOfItsHost() throws Exception {
        // The password holds a double quote, an apostrophe and a backslash, so the escaping of the
        // injected script can be checked.
        String email = signIn("a\"b'c\\d");
        Main main = main();
        tapMenuRow(main, 0);
        WebView web = shown(main, fragment_tarjetas.class).getView().findViewById(R.id.wbNuevoMisTarjetas);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://sistemas.example/webview", shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();
        // A plain-http page, a host that only begins with the expected name, and a null URL must
        // all be ignored, so no script is evaluated for any of them.
        for (String url : new String[] {"http://sistemas.example/webview", "https://sistemas.example.otro.example/", null}) {
            client.onPageFinished(web, url);
        }
        assertNull(shadow.getLastEvaluatedJavascript());
        client.onPageFinished(web, "https://sistemas.example/login");
        // The values sit inside double quotes in the script, so the double quote and the backslash
        // each gain a backslash and the apostrophe is left alone: a"b'c\d becomes a\"b'c\\d.
        assertEquals("javascript:document.getElementById('txtUsuarioCorreo').value = \"" + email
                + "\";document.getElementById('txtPassword').value = \"a\\\"b'c\\\\d\";document.getElementById('btnAceptar').click()",
                shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void addsACardFromTheGreetingWithOneToastPerOutcome() throws Exception {
        String email = signIn("clave1");
        Main main = main();
        View form = addForm(main);
        // A second user owns the card others, so adding that number for the signed-in user gives
        // ERROR EXISTE VALIDADA.
        String other = newEmail(), others = newCard();
        soap("addCard", "Tarjeta", num, "Mes", "12", "Anio", "99", "Etiqueta", "Mia", "Email", email);
        soap("createUser", "Nombre", "Eva", "Apellidos", "Otra", "Celular", newPhone(), "Password", "x",
                "Email", other, "Origen", "AppAndroid");
        soap("addCard", "Tarjeta", others, "Mes", "12", "Anio", "99", "Etiqueta", "Suya", "Email", other);
        String wrong = "Los datos son incorrectos verifica los 16 dígitos de la tarjeta y la fecha de vigencia.";
        String call = "No es posible agregar la tarjeta, por favor comunícate al 01 (55) 5550 0199 Código:";
        String twoDigits = "Los campos de mes y año deben contener dos digitos.";
        String added = newCard();
        // The first three rows fail on the phone (empty alias, one-digit month, one-digit year),
        // so no addCard line may exist for their numbers. The rest reach the service: a number one
        // digit short, month 13, expiry 01/20, a card already owned, one owned by the other user,
        // an e-mail with no account, and a success.
        String[][] cases = { // alias, number, month, year, stored e-mail, addCard outcome (null: not sent), toast
                {"", newCard(), "05", "99", email, null, "Por favor llena todos los campos."},
                {"Mia", newCard(), "5", "99", email, null, twoDigits},
                {"Mia", newCard(), "05", "9", email, null, twoDigits},
                {"Mia", newCard().substring(1), "05", "99", email, "-1", wrong},
                {"Mia", newCard(), "13", "99", email, "0", wrong},
                {"Mia", newCard(), "01", "20", email, "ERROR VIGENCIA", wrong},
                {"Mia", num, "05", "99", email, "ERROR EXISTE", "La tarjeta ya se encuentra registrada"},
                {"Mia", others, "05", "99", email, "ERROR EXISTE VALIDADA", call + "510"},
                {"Mia", newCard(), "05", "99", newEmail(), "ERROR NO SE ENCONTRO ID CLIENTE", call + "530"},
                {"Mia", added, "05", "99", email, "SUCCESS", "La tarjeta se agregó correctamente."},
        };
        for (String[] c : cases) {
            // Each case sets its own stored e-mail, so the row built with newEmail() sends an
            // address that has no account.
            SaveSharedPreference.setUserEmail(main, c[4]);
            fill(form, c);
            // The count is taken before the click because several cases share a toast text;
            // waiting on the latest toast's text alone would pass at once on the previous case's
            // toast.
            int toasts = ShadowToast.shownToastCount();
            form.findViewById(R.id.btn_anadir_tarjeta).performClick();
            waitFor(c[6], () -> ShadowToast.shownToastCount() > toasts);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
            // A sent case must have its last line for that number end with the typed alias, the
            // stored e-mail and the expected outcome.
            String line = addCardLine(c[1]);
            if (c[5] == null) {
                assertNull(line);
            } else {
                assertTrue(line, line.endsWith(", Etiqueta=Mia, Email=" + c[4] + ") -> " + c[5]));
            }
        }
        // The month typed as 05 is sent as 5, while the year 99 goes out as typed.
        assertTrue(addCardLine(added).contains(", Mes=5, Anio=99,"));
        shown(main, fragment_tarjetas.class);
        // After SUCCESS the form gives way to the cards list and the stored has-cards flag gets
        // set; a freshly started Main then also lands on the cards list.
        waitFor("has cards stored", () -> SaveSharedPreference.getUserTieneTarjetas(main));
        shown(main(), fragment_tarjetas.class);
    }

    @Test
    public void addFormLeftWhileTheServiceFailsStillSaysSo() throws Exception {
        signIn("clave1");
        Main main = main();
        View form = addForm(main);
        fill(form, "Mia", newCard(), "05", "99");
        // The service is set down before the click, and requests are held, so the form is gone
        // before the failure answer is released by held.close().
        setDown(true);
        try (AutoCloseable held = holdRequests(new ArrayList<>())) {
            form.findViewById(R.id.btn_anadir_tarjeta).performClick();
            // The dialog the click opened is backed out of, and the form is left, while the
            // request is still held.
            ShadowDialog.getLatestDialog().onBackPressed();
            form.findViewById(R.id.btn_login_back).performClick();
            shown(main, fragment_tarjetas.class);
            held.close();
            waitForToast("Por el momento no es posible agregar la tarjeta, intente de nuevo más tarde.");
        } finally {
            setDown(false);
        }
    }

    @Test
    public void editLeftWhileSavingStillConfirms() throws Exception {
        signIn("clave1");
        Main main = main();
        cardRow(main).findViewById(R.id.iv_editar_tarjeta).performClick();
        View edit = shown(main, fragment_edit_tarjeta.class).getView();
        ((EditText) edit.findViewById(R.id.etEditAliasTarjeta)).setText("Viajes");
        try (AutoCloseable held = holdRequests(new ArrayList<>())) {
            edit.findViewById(R.id.btn_edit_tarjeta).performClick();
            // The save is held while the dialog is dismissed and the form left; the success toast
            // must still come once held is closed at the end of the try block.
            ShadowDialog.getLatestDialog().onBackPressed();
            edit.findViewById(R.id.btn_edit_back).performClick();
            shown(main, fragment_tarjetas.class);
        }
        waitForToast("Modificación Exitosa.");
        // The request carries the full card number and the new alias, though the form showed only
        // a masked number.
        assertTrue(output().contains("SOAP editCard(Tarjeta=" + num + ", Etiqueta=Viajes, IdUsuario="));
    }

    @Test
    public void editAnsweredWhileTheAppIsInTheBackgroundStillShowsTheCards() throws Exception {
        signIn("clave1");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        cardRow(main).findViewById(R.id.iv_editar_tarjeta).performClick();
        View edit = shown(main, fragment_edit_tarjeta.class).getView();
        try (AutoCloseable held = holdRequests(new ArrayList<>())) {
            edit.findViewById(R.id.btn_edit_tarjeta).performClick();
            // The activity is paused and stopped while the request is held, so the answer arrives
            // with Main in the background; after start and resume the cards list must be the
            // screen shown.
            controller.pause().stop();
        }
        waitForToast("Modificación Exitosa.");
        controller.start().resume();
        shown(main, fragment_tarjetas.class);
    }

    @Test
    public void editsACardsAliasFromItsRow() throws Exception {
        signIn("clave1");
        Main main = main();
        cardRow(main).findViewById(R.id.iv_editar_tarjeta).performClick();
        View edit = shown(main, fragment_edit_tarjeta.class).getView();
        assertEquals("Nomina", text(edit, R.id.etEditAliasTarjeta));
        // Twelve asterisks followed by the number from its thirteenth character on, the same
        // masking as the card row.
        assertEquals("************" + num.substring(12), text(edit, R.id.etEditNumeroTarjeta));
        ((EditText) edit.findViewById(R.id.etEditAliasTarjeta)).setText("Viajes");
        edit.findViewById(R.id.btn_edit_tarjeta).performClick();
        waitForToast("Modificación Exitosa.");
        shown(main, fragment_tarjetas.class);
        assertTrue(output().contains("SOAP editCard(Tarjeta=" + num + ", Etiqueta=Viajes, IdUsuario="
                + SaveSharedPreference.getUserId(main) + ") -> SUCCESS"));
    }

    @Test
    public void deletesACardFromItsRowAfterConfirming() throws Exception {
        signIn("clave1");
        Main main = main();
        cardRow(main).findViewById(R.id.iv_tarjeta_borrar).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Realmente desea eliminar esta tarjeta?", shadowOf(confirm).getMessage().toString());
        // The positive button sends the delete; after the toast, Main is expected to start again.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Eliminacion Exitosa.");
        nextActivity(Main.class);
        // Editing the deleted card now answers with ERROR, which shows the card is gone from the
        // user.
        assertTrue(soap("editCard", "Tarjeta", num, "Etiqueta", "x", "IdUsuario", SaveSharedPreference.getUserId(main)).contains("ERROR"));
    }

    @Test
    public void movementRowsShowUsDollarsOnAlternatingStripes() {
        ArrayList<ItemListaMovimientos> rows = new ArrayList<>();
        // Three pairs of first and second amounts: a decimal, a whole number, and a non-numeric
        // text next to a fraction.
        for (String[] amounts : new String[][] {{"1234.5", ""}, {"", "20"}, {"n/d", "0.5"}}) {
            ItemListaMovimientos m = new ItemListaMovimientos();
            m.setFecha("02/01/2024");
            m.setConcepto("OXXO");
            m.setConsumo(amounts[0]);
            m.setAbono(amounts[1]);
            rows.add(m);
        }
        Context ctx = RuntimeEnvironment.getApplication();
        checkRows(new ListaMovimientosAdapter(ctx, rows), R.id.lv_mov_row, R.id.tv_lst_fecha, R.id.tv_lst_consumo, R.id.tv_lst_abono);
        checkRows(new ListaMovimientosAdapterCarnet(ctx, rows), R.id.lv_mov_row_carnet, R.id.tv_lst_fecha_carnet,
                R.id.tv_lst_consumo_carnet, R.id.tv_lst_abono_carnet);
    }

    /** Rows 0 and 2 white with dark text, row 1 dark with white text; each row after the first reuses the last view. */
    private static void checkRows(BaseAdapter adapter, int layout, int fecha, int consumo, int abono) {
        Context ctx = RuntimeEnvironment.getApplication();
        // Amounts that parse show as dollars with a thousands comma and two decimals, so 1234.5
        // becomes $1,234.50; empty and n/d text show unchanged.
        String[][] shown = {{"$1,234.50", ""}, {"", "$20.00"}, {"n/d", "$0.50"}};
        View row = null;
        for (int i = 0; i < 3; i++) {
            // Passing the previous row back as convertView makes the adapter reuse it. Colours set
            // for one row must therefore be overwritten for the next, or row 2 would keep row 1's
            // dark stripe.
            row = adapter.getView(i, row, null);
            assertEquals(ctx.getColor(i == 1 ? R.color.mov_par : R.color.blanco),
                    ((ColorDrawable) row.findViewById(layout).getBackground()).getColor());
            assertEquals(ctx.getColor(i == 1 ? R.color.blanco : R.color.mov_par), ((TextView) row.findViewById(fecha)).getCurrentTextColor());
            assertEquals("02/01/2024", text(row, fecha));
            assertEquals(shown[i][0], text(row, consumo));
            assertEquals(shown[i][1], text(row, abono));
        }
    }

    /** The stand-in's card {@link #num} of the signed-in user, shown by ListaTarjetasAdapter with Main as its Context. */
    private View cardRow(Main main) throws Exception {
        // Registers num for the signed-in user under the alias Nomina, so edit and delete act on a
        // card the service knows.
        soap("addCard", "Tarjeta", num, "Mes", "12", "Anio", "99", "Etiqueta", "Nomina", "Email", SaveSharedPreference.getUserEmail(main));
        ItemListaTarjetas card = new ItemListaTarjetas();
        card.setAlias("Nomina");
        card.setNumero(num);
        ArrayList<ItemListaTarjetas> cards = new ArrayList<>();
        cards.add(card);
        View row = new ListaTarjetasAdapter(main, cards).getView(0, null, null);
        assertEquals("Nomina", text(row, R.id.tv_tarjeta_alias_row));
        assertEquals("************" + num.substring(12), text(row, R.id.tv_tarjeta_numero_row));
        return row;
    }

    /** Opens the add form from the greeting's button. */
    private static View addForm(Main main) {
        // The greeting's add button must replace the greeting with the add form before the form's
        // views are returned.
        shown(main, fragment_inicio_add_tarjetas.class).getView().findViewById(R.id.btn_add_tarjeta).performClick();
        return shown(main, fragment_add_tarjeta.class).getView();
    }

    /** Types alias, number, month and year (the first four values) into the add form. */
    private static void fill(View form, String... values) {
        // Only the first four values are used, so a whole row of the cases table can be passed in.
        int[] fields = {R.id.etAliasTarjeta, R.id.etNumeroTarjeta, R.id.etMesTarjeta, R.id.etAnioTarjeta};
        for (int i = 0; i < 4; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
    }

    private static Main main() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static <T extends Fragment> T shown(Main main, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_content)));
        return type.cast(main.getSupportFragmentManager().findFragmentById(R.id.main_content));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String newCard() {
        return "411111" + newPhone();
    }

    /** The stand-in's last addCard line for that number, or null. */
    private static String addCardLine(String number) {
        String found = null;
        // The last matching line wins, so a later attempt with the same number replaces an earlier
        // one. The comma after the number stops a shorter number from matching a longer one that
        // starts with it.
        for (String line : output().split("\n")) {
            if (line.contains("SOAP addCard(Tarjeta=" + number + ",")) {
                found = line;
            }
        }
        return found;
    }
}
