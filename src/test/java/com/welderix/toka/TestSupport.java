package com.welderix.toka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared by the tests: waits on the app's own threads, reads toasts and started activities, reads
 * the service stand-in's output, and makes accounts in the stand-in for tests that start past
 * sign-up. Each account gets its own e-mail and phone, since the stand-in keeps them for the run.
 */
public final class TestSupport {

    private static final AtomicLong next = new AtomicLong(System.nanoTime() % 90000000L);

    private TestSupport() {}

    /** Runs the main looper until the condition holds; the app's calls run on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForToast(String text) {
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next started activity, asserts its class and starts it. */
    public static <T extends Activity> T nextActivity(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** What the service stand-in has written so far. */
    public static String output() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("standin.out"))), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Waits until the stand-in's output holds a line matching the pattern; returns its group 1. */
    public static String waitForOutput(String regex) {
        Pattern pattern = Pattern.compile(regex);
        String[] found = new String[1];
        waitFor("stand-in output " + regex, () -> {
            Matcher m = pattern.matcher(output());
            while (m.find()) {
                found[0] = m.groupCount() > 0 ? m.group(1) : m.group();
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static String smsCode(String correo) {
        return waitForOutput("SMS to \\S+ \\(correo " + Pattern.quote(correo) + "\\): codigo (\\d{6})");
    }

    public static String newEmail() {
        return "u" + next.incrementAndGet() + "@toka.mx";
    }

    public static String newPhone() {
        return String.valueOf(5500000000L + next.incrementAndGet() % 100000000L);
    }

    /** Calls the stand-in the way the app does and gives the result's text. */
    public static String soap(String method, String... namesAndValues) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        Element header = new Element().createElement("http://tempuri.org/", "AuthHeader");
        for (String name : new String[] {"Username", "Password"}) {
            Element e = new Element().createElement("http://tempuri.org/", name);
            e.addChild(Node.TEXT, "test");
            header.addChild(Node.ELEMENT, e);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.headerOut = new Element[] {header};
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE("https://ws.example/wsApp/Service.asmx", 10000).call("http://tempuri.org/" + method, envelope);
        return String.valueOf(envelope.getResponse());
    }

    /** Makes the account "Ana Prueba" in the stand-in as Registro does and, if asked, validates its phone by SMS. */
    public static void account(String email, String phone, String password, boolean validated) throws Exception {
        soap("createUser", "Nombre", "Ana", "Apellidos", "Prueba", "Celular", phone,
                "Password", password, "Email", email, "Origen", "AppAndroid");
        if (validated) {
            soap("sendSMS", "celular", phone, "correo", email);
            soap("validarCodigoSMS", "codigo", smsCode(email), "correo", email);
        }
    }

    /**
     * Makes a validated account in the stand-in and stores it as Login does, so a test can start
     * in Main. Gives the e-mail.
     */
    public static String signIn(String password) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String email = newEmail();
        String phone = newPhone();
        account(email, phone, password, true);
        Matcher id = Pattern.compile("id=(\\d+)").matcher(soap("getUser", "Email", email, "Password", password));
        id.find();
        SaveSharedPreference.setUserClave(ctx, id.group(1));
        SaveSharedPreference.setUserNombre(ctx, "Ana");
        SaveSharedPreference.setUserApellido(ctx, "Prueba");
        SaveSharedPreference.setUserEmail(ctx, email);
        SaveSharedPreference.setUserPass(ctx, password);
        SaveSharedPreference.setUserCel(ctx, phone);
        SaveSharedPreference.setUserStatusLogin(ctx, true);
        SaveSharedPreference.setUserValidado(ctx, "1");
        return email;
    }

    /** Taps a row of Main's drawer menu. */
    public static void tapMenuRow(Main main, int row) {
        ListView menu = main.findViewById(R.id.listViewMenu);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
    }

    /** Makes the stand-in answer 503 to every call (a dead service), or ends that. */
    public static void setDown(boolean down) throws Exception {
        Path file = Paths.get(System.getProperty("standin.down"));
        if (down) {
            Files.write(file, new byte[0]);
        } else {
            Files.deleteIfExists(file);
        }
    }

    /**
     * A slow network, for leaving a screen while its request runs: each HTTP request waits at its
     * start until the returned AutoCloseable is closed, and its URI is added to seen.
     */
    public static AutoCloseable holdRequests(List<URI> seen) {
        CountDownLatch open = new CountDownLatch(1);
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                seen.add(uri);
                try {
                    open.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return Collections.emptyMap();
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) {}
        });
        return () -> {
            CookieHandler.setDefault(null);
            open.countDown();
        };
    }
}
