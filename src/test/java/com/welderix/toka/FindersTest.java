/*
 * Drives menu rows 1 and 2 of Main: the Easyvale grid with its establishment map, branch list and
 * branch map, and the Easygas station map with its search list and station map. The tests cover
 * back buttons, empty and unmatched searches, and a service set down. open() stores the started
 * Main in the field main, which every helper reads. Map content is read back from GoogleMap log
 * lines, so each tap clears the log first and map() sees only what the last action drew. Checks go
 * through expect, which re-reads the screen until it matches.
 */
package com.welderix.toka;

import static com.welderix.toka.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welderix.toka.fragment.*;
import com.welderix.toka.model.ItemGridEasyvale;
import com.welderix.toka.model.ItemListaEasygas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Easyvale (menu row 1) and Easygas (menu row 2). */
@RunWith(RobolectricTestRunner.class)
public class FindersTest {

    private static final String EMPTY = "Asegurate de llenar el campo de busqueda.";
    private static final String DOWN = "Por el momento no es posible consultar el servicio, intente de nuevo más tarde.";
    /**
     * Marker lines of all six stations, in the order the full map adds them; the list comparison
     * is order-sensitive.
     */
    private static final List<String> STATIONS = asList(
            marker("Easygas Insurgentes Sur", "19.3712,-99.1797"), marker("Easygas Satélite", "19.5087,-99.2366"),
            marker("Easygas Valle Oriente", "25.6489,-100.3361"), marker("Easygas López Mateos", "20.6721,-103.418"),
            marker("Easygas Angelópolis", "19.032,-98.233"), marker("Easygas Juriquilla", "20.7079,-100.4467"));
    private static final List<String> ALL_VALES = asList(
            "Farmacia San Rafael", "Súper La Cosecha", "Restaurante El Portal", "Ferretería El Tornillo");
    /**
     * Markers of Súper La Cosecha's two branches, followed by the same branches as list rows of
     * name and place.
     */
    private static final List<String> COSECHA = asList(
            marker("La Cosecha Cumbres", "25.7306,-100.3928"), marker("La Cosecha Centro", "25.4232,-101.0053"));
    private static final List<String> COSECHA_ROWS = asList(
            "La Cosecha Cumbres / Monterrey, Nuevo León", "La Cosecha Centro / Saltillo, Coahuila");

    private Main main;

    @Test
    public void easyvaleGridSearchMapsListAndBackButtons() throws Exception {
        open(1, false);
        shown(fragment_easyvale.class);
        expect(ALL_VALES, this::grid);
        // The lower-case term still finds Súper La Cosecha, and the grid keeps only that one.
        search(R.id.et_easyvale_buscar, R.id.iv_easyvale_buscar, "cosecha");
        expect(asList("Súper La Cosecha"), this::grid);

        // The row is built fresh from the grid's adapter and its logo clicked, which opens that
        // establishment's branch map.
        tapRow(R.id.gv_easyvale_establecimientos, 0, R.id.iv_easyvale_logo);
        shown(fragment_easyvale_map_estable.class);
        expect(COSECHA, this::map);
        click(R.id.iv_easyvale_vertodas);
        shown(fragment_easyvale_lst.class);
        expect(COSECHA_ROWS, () -> rows(R.id.lv_easyvale, R.id.tv_easyvale_nombre_row, R.id.tv_easyvale_ciudad_row));
        tapRow(R.id.lv_easyvale, 1, R.id.iv_easyvale_vermapa);
        shown(fragment_easyvale_map_suc.class);
        // A branch's map first moves the camera to its coordinates at zoom 13, then adds only that
        // branch's marker.
        expect(asList("camera 25.4232,-101.0053 zoom 13.0", COSECHA.get(1)), this::map);

        // Back: branch map → that establishment's list → its map → the grid, all unfiltered again.
        click(R.id.btn_easyvale_map_suc_back);
        shown(fragment_easyvale_lst.class);
        expect(COSECHA_ROWS, () -> rows(R.id.lv_easyvale, R.id.tv_easyvale_nombre_row, R.id.tv_easyvale_ciudad_row));
        click(R.id.btn_easyvale_lst_back);
        shown(fragment_easyvale_map_estable.class);
        expect(COSECHA, this::map);
        click(R.id.btn_easyvale_map_back);
        shown(fragment_easyvale.class);
        // Back at the grid all four names show again, not the earlier cosecha result.
        expect(ALL_VALES, this::grid);
        search(R.id.et_easyvale_buscar, R.id.iv_easyvale_buscar, "zzz");
        expect(asList(), this::grid);
        assertEquals("No se encontraron sucursales.", text(R.id.tv_easyvale_text));
    }

    @Test
    public void easyvaleServiceDownEmptySearchAndNoMatch() throws Exception {
        // The service is down from the first request, so the grid shows the down message instead
        // of names.
        open(1, true);
        try {
            shown(fragment_easyvale.class);
            expect(DOWN, () -> text(R.id.tv_easyvale_text));
        } finally {
            // Set back up before searching, so the searches that follow get real answers.
            setDown(false);
        }
        click(R.id.iv_easyvale_buscar);
        waitForToast(EMPTY);
        search(R.id.et_easyvale_buscar, R.id.iv_easyvale_buscar, "zzz");
        expect("No se encontraron sucursales.", () -> text(R.id.tv_easyvale_text));
        search(R.id.et_easyvale_buscar, R.id.iv_easyvale_buscar, "farmacia");
        expect(asList("Farmacia San Rafael"), this::grid);

        // With the service down again, the establishment map shows a toast and the branch list
        // writes the message into its text view. Even a list left at once through leaveAtOnce must
        // still end in the toast.
        setDown(true);
        try {
            tapRow(R.id.gv_easyvale_establecimientos, 0, R.id.iv_easyvale_logo);
            shown(fragment_easyvale_map_estable.class);
            waitForToast(DOWN);
            click(R.id.iv_easyvale_vertodas);
            shown(fragment_easyvale_lst.class);
            // tv_Easyvale_Text is the list's own text view, a different id from the grid's
            // tv_easyvale_text.
            expect(DOWN, () -> text(R.id.tv_Easyvale_Text));
            click(R.id.btn_easyvale_lst_back);
            leaveAtOnce();
            waitForToast(DOWN);
        } finally {
            setDown(false);
        }
    }

    @Test
    public void easygasMapSearchListStationMapAndBack() throws Exception {
        open(2, false);
        shown(fragment_easygas.class);
        // Opening row 2 draws every station, and no camera move is logged.
        expect(STATIONS, this::map);

        // A search typed on the map opens the list with the term carried into the list's own box;
        // ri matches Valle Oriente and Juriquilla.
        search(R.id.et_easygas_buscar, R.id.iv_easygas_buscar, "ri");
        List<String> ri = asList("Easygas Valle Oriente / San Pedro Garza García, Nuevo León",
                "Easygas Juriquilla / Santiago de Querétaro, Querétaro");
        expectList("ri", ri);
        tapRow(R.id.lv_easygas, 1, R.id.iv_easygas_vermapa);
        shown(fragment_easygas_map.class);
        // The station map's title is the name, a line break, then city and state.
        assertEquals("Easygas Juriquilla\nSantiago de Querétaro, Querétaro", text(R.id.tv_easygas_nombre));
        expect(asList("camera 20.7079,-100.4467 zoom 13.0", STATIONS.get(5)), this::map);
        click(R.id.btn_easygas_map_back);
        // Back from a station map returns to the same list, with the same term and rows, not to
        // the full map.
        expectList("ri", ri);

        // A search typed in the list is the one its station map goes back to.
        List<String> sat = asList("Easygas Satélite / Naucalpan de Juárez, Estado de México");
        search(R.id.et_easygas_buscar_lst, R.id.iv_easygas_buscar_lst, "sat");
        expectList("sat", sat);
        tapRow(R.id.lv_easygas, 0, R.id.iv_easygas_vermapa);
        shown(fragment_easygas_map.class);
        expect(asList("camera 19.5087,-99.2366 zoom 13.0", STATIONS.get(1)), this::map);
        click(R.id.btn_easygas_map_back);
        expectList("sat", sat);

        tapRow(R.id.lv_easygas, 0, R.id.iv_easygas_vermapa);
        shown(fragment_easygas_map.class);
        // iv_estaciones_cerca leads from the station map back to the full map of six stations.
        click(R.id.iv_estaciones_cerca);
        shown(fragment_easygas.class);
        expect(STATIONS, this::map);

        // A station without coordinates gets its map with no camera move and no marker.
        ItemListaEasygas station = new ItemListaEasygas();
        station.setNombre_easygas("Easygas Centro");
        station.setCiudad("Puebla");
        station.setEdo("Puebla");
        // With empty coordinates the map must add no marker and move no camera; only the title is
        // filled.
        station.setLat("");
        station.setLng("");
        Bundle args = new Bundle();
        args.putSerializable("sucursal", station);
        fragment_easygas_map map = new fragment_easygas_map();
        map.setArguments(args);
        // Cleared here because this map is opened directly, not through click or tapRow.
        ShadowLog.clear();
        main.changueFragment(map);
        shown(fragment_easygas_map.class);
        assertEquals("Easygas Centro\nPuebla, Puebla", text(R.id.tv_easygas_nombre));
        assertEquals(asList(), map());
    }

    @Test
    public void easygasEmptySearchNoMatchAndServiceDown() throws Exception {
        open(2, false);
        shown(fragment_easygas.class);
        expect(STATIONS, this::map);
        click(R.id.iv_easygas_buscar);
        waitForToast(EMPTY);
        assertTrue(current() instanceof fragment_easygas);
        search(R.id.et_easygas_buscar, R.id.iv_easygas_buscar, "zzz");
        // An unmatched search made from the map still opens the list, with the no-results header.
        shown(fragment_easygas_lst.class);
        expect("No se encontraron resultados.", () -> text(R.id.tv_Easygas_HeaderText));
        search(R.id.et_easygas_buscar_lst, R.id.iv_easygas_buscar_lst, "sat");
        expectList("sat", asList("Easygas Satélite / Naucalpan de Juárez, Estado de México"));
        search(R.id.et_easygas_buscar_lst, R.id.iv_easygas_buscar_lst, "zzz");
        expectList("zzz", asList());
        assertEquals("No se encontraron resultados.", text(R.id.tv_Easygas_HeaderText));

        setDown(true);
        try {
            search(R.id.et_easygas_buscar_lst, R.id.iv_easygas_buscar_lst, "ri");
            expect(DOWN, () -> text(R.id.tv_Easygas_HeaderText));
            // Going back with the service down shows a toast on the map and draws no markers;
            // reopening row 2 and leaving at once must still end in the same toast.
            click(R.id.btn_easygas_lst_back);
            shown(fragment_easygas.class);
            waitForToast(DOWN);
            assertEquals(asList(), map());
            tapMenuRow(main, 2);
            leaveAtOnce();
            waitForToast(DOWN);
        } finally {
            setDown(false);
        }
    }

    /** Signs in, starts Main and taps the menu row (with the service down, if asked). */
    private void open(int row, boolean down) throws Exception {
        signIn("clave1");
        main = Robolectric.buildActivity(Main.class).setup().get();
        // The service state is set after Main starts but before the tap, so the screen's first
        // request already sees it; the log is cleared so map() sees only that screen.
        setDown(down);
        ShadowLog.clear();
        tapMenuRow(main, row);
    }

    /** Lets the screen just opened send its request, then leaves it for Nosotros before the answer is read. */
    private void leaveAtOnce() {
        // Clearing toasts first means a later waitForToast can pass only on a toast made after
        // this point.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idle();
        tapMenuRow(main, 5);
        // Executing pending transactions makes the swap to Nosotros happen now, before the answer
        // can be handled.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private Object current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private void shown(Class<?> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(current()));
    }

    private void click(int id) {
        ShadowLog.clear();
        main.findViewById(id).performClick();
    }

    private void search(int box, int button, String term) {
        ((EditText) main.findViewById(box)).setText(term);
        click(button);
    }

    private void tapRow(int listId, int position, int viewId) {
        AdapterView<?> list = main.findViewById(listId);
        ShadowLog.clear();
        // A new view for that position is built with no recycled view, and the click goes to the
        // view inside it, not through the list's item click.
        list.getAdapter().getView(position, null, list).findViewById(viewId).performClick();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The easygas list with this term in its box and these rows. */
    private void expectList(String term, List<String> rows) {
        shown(fragment_easygas_lst.class);
        assertEquals(term, text(R.id.et_easygas_buscar_lst));
        expect(rows, () -> rows(R.id.lv_easygas, R.id.tv_easygas_nombre_row, R.id.tv_easygas_ciudad_row));
    }

    private List<String> rows(int listId, int nameId, int placeId) {
        ListView list = main.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row reads as name, a slash, then place, for example "Easygas Satélite /
            // Naucalpan de Juárez, Estado de México".
            rows.add(((TextView) row.findViewById(nameId)).getText() + " / " + ((TextView) row.findViewById(placeId)).getText());
        }
        return rows;
    }

    private List<String> grid() {
        AdapterView<?> grid = main.findViewById(R.id.gv_easyvale_establecimientos);
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Names come from the adapter's items rather than from drawn views, so rows off screen
            // count too.
            names.add(((ItemGridEasyvale) grid.getAdapter().getItem(i)).getNombreEstablecimiento());
        }
        return names;
    }

    /** Markers and camera moves since the last tap, each once. */
    private List<String> map() {
        // myLocation lines are dropped, and distinct keeps the first of any repeated line, so
        // drawing the same marker again does not change the result.
        return ShadowLog.getLogsForTag("GoogleMap").stream().map(l -> l.msg)
                .filter(m -> !m.startsWith("myLocation")).distinct().collect(Collectors.toList());
    }

    private static String marker(String title, String latLng) {
        return "addMarker title=" + title + " position=" + latLng;
    }

    private static void expect(Object expected, Supplier<Object> actual) {
        try {
            // On a timeout the AssertionError is caught; assertEquals then reports both values,
            // and if they already match, the original error is rethrown.
            waitFor(String.valueOf(expected), () -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(expected, actual.get());
            throw e;
        }
    }
}
