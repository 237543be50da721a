/*
 * Tests Main after sign-in: drawer navigation, the user's name and photo in the banner and the
 * menu, the notification badge, the product detail screens, the social tabs, push messages, and
 * smoke tests that build every fragment class and every manifest activity. The helpers feed one
 * another: main() signs in and builds Main, shown() runs the main looper so pending fragment
 * transactions are applied before it reads the content container, and open and click act and then
 * return the fragment now shown. Badge values are polled with waitFor instead of being read once.
 */
package com.welderix.toka;

import static com.welderix.toka.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welderix.toka.fragment.*;
import com.welderix.toka.model.ItemGridEasyvale;
import com.welderix.toka.model.ItemListaEasygas;
import com.welderix.toka.model.ItemListaEasyvale;
import com.welderix.toka.model.ItemListaTarjetas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Signs in before building Main, so Main starts with a stored user.
     */
    private static Main main() throws Exception {
        signIn("clave1");
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static Fragment shown(Main m) {
        // Fragment commits are queued on the main looper. Without this idle, findFragmentById
        // could still return the fragment that was shown before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        return m.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static Fragment open(Main m, int row) {
        tapMenuRow(m, row);
        return shown(m);
    }

    private static Fragment click(Main m, int id) {
        m.findViewById(id).performClick();
        return shown(m);
    }

    /**
     * Polls until the badge text equals n exactly, so "3" does not match "13".
     */
    private static void badge(Main m, String n) {
        TextView badge = m.findViewById(R.id.tv_badges);
        waitFor("badge " + n, () -> badge.getText().toString().equals(n));
    }

    /**
     * Reads the last URL loaded into the WebView with this id, as the Robolectric shadow recorded
     * it.
     */
    private static String url(Main m, int id) {
        return shadowOf((WebView) m.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        Main m = main();
        // The array is in drawer order, so row i must show screens[i]. Row 3, promociones, also
        // checks the URL of its WebView.
        Class<?>[] screens = {fragment_tarjetas.class, fragment_easyvale.class, fragment_easygas.class,
                fragment_promociones.class, fragment_productos.class, fragment_nostros.class, fragment_redes.class,
                fragment_contacto.class, fragment_notificaciones.class, fragment_configuracion.class};
        // Checking the adapter's count of 10 ties the loop bound to the real number of menu rows.
        assertEquals(10, ((ListView) m.findViewById(R.id.listViewMenu)).getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(screens[i], open(m, i).getClass());
            if (i == 3) assertEquals("http://www.portal.example/app/promocionesApp", url(m, R.id.web_promos));
        }
    }

    @Test
    public void showsNameAndPhotoInBannerAndMenuAndRetryRestartsMain() throws Exception {
        signIn("clave1");
        // Writes an 8 by 6 JPEG and stores its path before Main is built. The width check of 8 on
        // both image views then shows that this file is what is drawn.
        File photo = File.createTempFile("foto", ".jpg");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SaveSharedPreference.setUserFoto(RuntimeEnvironment.getApplication(), photo.getPath());
        Main m = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("Ana", ((TextView) m.findViewById(R.id.tv_banner_nombre)).getText().toString());
        // The banner shows only the first name, while the menu shows first and last name.
        assertEquals("Ana Prueba", ((TextView) m.findViewById(R.id.tv_menu_nombre)).getText().toString());
        for (int id : new int[] {R.id.profile_image_banner, R.id.profile_image_menu}) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) m.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(8, shown.getWidth());
        }
        // The retry button finishes this Main and starts a new one.
        m.findViewById(R.id.btn_main_re).performClick();
        assertTrue(m.isFinishing());
        nextActivity(Main.class);
    }

    @Test
    public void badgeShowsTheServiceCountAndZeroOnceNotificationsOpen() throws Exception {
        Main m = main();
        // The account starts with a count of 3. Tapping the badge opens notifications, the badge
        // drops to "0", and the output shows setBadgeZero was sent with this user's stored token,
        // quoted for the regex.
        badge(m, "3");
        assertTrue(click(m, R.id.tv_badges) instanceof fragment_notificaciones);
        badge(m, "0");
        waitForOutput("SOAP setBadgeZero\\(Token=" + Pattern.quote(SaveSharedPreference.getUserToken(m)) + "\\) -> OK");
    }

    @Test
    public void productosOpensEachDetailAndBack() throws Exception {
        Main m = main();
        assertTrue(open(m, 4) instanceof fragment_productos);
        // The three arrays are parallel, so index i pairs a card image, its detail fragment and
        // that detail's back button. Each back click must return to productos before the next card
        // is clicked.
        Class<?>[] details = {fragment_det_tarjeta1.class, fragment_det_tarjeta2.class, fragment_det_tarjeta4.class,
                fragment_det_tarjeta5.class, fragment_det_tarjeta6.class};
        int[] cards = {R.id.iv_tarjeta1, R.id.iv_tarjeta2, R.id.iv_tarjeta4, R.id.iv_tarjeta5, R.id.iv_tarjeta6};
        int[] backs = {R.id.btn_tarjeta1_back, R.id.btn_tarjeta2_back, R.id.btn_tarjeta4_back,
                R.id.btn_tarjeta5_back, R.id.btn_tarjeta6_back};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(details[i], click(m, cards[i]).getClass());
            assertEquals(fragment_productos.class, click(m, backs[i]).getClass());
        }
    }

    @Test
    public void redesTabsLoadTheirPagesWithOneIconActive() throws Exception {
        Main m = main();
        // Row 6 opens the social screen with the first tab's page already loaded.
        open(m, 6);
        assertEquals("https://m.facebook.com/ExampleCo", url(m, R.id.web_redes));
        int[] tabs = {R.id.iv_fb, R.id.iv_tw, R.id.iv_in, R.id.iv_yt};
        int[] act = {R.mipmap.android_redes_fb_act, R.mipmap.android_redes_tw_act,
                R.mipmap.android_redes_in_act, R.mipmap.android_redes_yt_act};
        int[] off = {R.mipmap.android_redes_fb_off, R.mipmap.android_redes_tw_off,
                R.mipmap.android_redes_in_off, R.mipmap.android_redes_yt_off};
        String[] pages = {"https://m.facebook.com/ExampleCo", "https://twitter.com/example_co",
                "https://www.linkedin.com/company/example-company", "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"};
        for (int i = 3; i >= 0; i--) { // Facebook last: the layout already shows it active
            click(m, tabs[i]);
            assertEquals(pages[i], url(m, R.id.web_redes));
            for (int j = 0; j < 4; j++) {
                ImageView icon = m.findViewById(tabs[j]);
                // getCreatedFromResId tells which drawable resource each icon holds. Only the
                // clicked tab, where j equals i, may be the active one, and the message i/j names
                // the tab and icon when a check fails.
                assertEquals(i + "/" + j, i == j ? act[j] : off[j], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void pushMessagePostsANotificationThatOpensMainAndRaisesTheBadge() throws Exception {
        Main m = main();
        badge(m, "3");
        Bundle data = new Bundle();
        data.putString("message", "Tienes un movimiento");
        // Calls onMessageReceived directly on a created service instance, with a bundle holding
        // only the message text.
        Robolectric.buildService(GcmMessageHandler.class).create().get().onMessageReceived("from", data);
        NotificationManager nm = (NotificationManager) m.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification and checks that its text is the message and that its
        // content intent opens Main. The badge then rises from 3 to 4.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Tienes un movimiento", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        badge(m, "4");
    }

    /** Each fragment class of the app opens in Main with the arguments its callers give. */
    @Test
    public void everyFragmentClassOpensInMain() throws Exception {
        Main m = main();
        // Lists the compiled class files of the fragment package, relative to the working
        // directory, and skips names with '$', which are nested or anonymous classes. The lower
        // bound of 26 makes a wrong directory that lists few or no files fail instead of looping
        // zero times.
        String[] names = new File("target/classes/com/welderix/toka/fragment").list((d, n) -> !n.contains("$"));
        assertTrue(names.length >= 26);
        Map<String, View> views = new HashMap<>();
        for (String file : names) {
            String name = file.replace(".class", "");
            // newInstance needs a public no-argument constructor, which each fragment class must
            // have.
            Fragment f = (Fragment) Class.forName("com.welderix.toka.fragment." + name).newInstance();
            // Every fragment gets the same bundle and reads only the keys it uses.
            f.setArguments(args(name));
            m.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, f).commit();
            // Checks three things about each fragment: it is the one now shown, it has a view, and
            // that view is the first child of the content container.
            assertSame(name, f, shown(m));
            assertNotNull(name, f.getView());
            assertSame(name, f.getView(), ((ViewGroup) m.findViewById(R.id.main_content)).getChildAt(0));
            views.put(name, f.getView());
        }
        // The views kept in the map let a few fragments be checked after the loop, such as the URL
        // the anticipos WebView loaded.
        assertEquals("https://services.example/webview/SolicitarAnticipo.aspx",
                shadowOf((WebView) views.get("fragment_anticipos").findViewById(R.id.wbAnticipos)).getLastLoadedUrl());
        assertNotNull(views.get("fragment_det_tarjeta3").findViewById(R.id.btn_tarjeta3_back));
        assertNotNull(views.get("clase_fragment_tarjetas"));
    }

    /**
     * Builds serializable model objects for each key a fragment may read. "sucursal" holds the gas
     * station for class names containing "easygas", for example fragment_easygas..., and the
     * establishment branch for all other names. The branch is linked to the same establishment
     * stored under "establecimiento".
     */
    private static Bundle args(String name) {
        ItemGridEasyvale vale = new ItemGridEasyvale();
        vale.setIdEstablecimiento("1");
        vale.setNombreEstablecimiento("Farmacia San Rafael");
        vale.setImagen("http://admin.example/logos/1.png");
        ItemListaEasyvale branch = new ItemListaEasyvale();
        branch.setNombre_easyvale_sucursal("San Rafael Centro");
        branch.setCiudad("Ciudad de México");
        branch.setEdo("Ciudad de México");
        branch.setLat("19.4326");
        branch.setLng("-99.1332");
        branch.setEstablecimiento(vale);
        ItemListaEasygas station = new ItemListaEasygas();
        station.setNombre_easygas("Easygas Satélite");
        station.setCiudad("Naucalpan de Juárez");
        station.setEdo("Estado de México");
        station.setLat("19.5087");
        station.setLng("-99.2366");
        station.setBusqueda("Sat");
        ItemListaTarjetas card = new ItemListaTarjetas();
        card.setAlias("Despensa");
        card.setNumero("4111111111111111");
        Bundle b = new Bundle();
        b.putSerializable("establecimiento", vale);
        b.putSerializable("sucursal", name.contains("easygas") ? station : branch);
        b.putString("busqueda", "Sat");
        b.putSerializable("tarjeta", card);
        return b;
    }

    @Test
    public void everyManifestActivityLaunches() throws Exception {
        signIn("clave1");
        Application app = RuntimeEnvironment.getApplication();
        // Reads the activities declared in the manifest through PackageManager. The count of 9
        // fails the test when one is added or removed without this test changing.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        assertEquals(9, activities.length);
        for (ActivityInfo info : activities) {
            // info.name is the fully qualified class name, so Class.forName can load it. Signing
            // in first means each activity starts with a stored user, and a non-empty content view
            // shows its layout was set.
            Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
            assertTrue(info.name, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }
}
