/*
 * Reads and writes the signed-in user's profile and flags in the app's default SharedPreferences,
 * so every screen shares one store keyed by the constants below. Each setter opens its own editor,
 * writes one key and commits synchronously, blocking the caller until the write ends and ignoring
 * commit's result. A getter returns a fixed default when its key is missing: an empty string for
 * text, false for the booleans, and "0" for the validated flag. Registro fills the profile after
 * sign-up and RegistroExito sets the validated flag. Splash reads the login and validated values
 * to choose the first screen.
 */
package com.welderix.toka;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SaveSharedPreference {
    /**
     * Key names under which values are stored; renaming one means values saved under the old name
     * are no longer found.
     */
    static final String PREF_USER_NOMBRE= "userNombre";
    static final String PREF_USER_APELLIDO= "userApellido";
    static final String PREF_USER_EMAIL= "userEmail";
    static final String PREF_USER_SATATUS_LOGIN= "userStatusLogin";
    static final String PREF_USER_TIENE_TARJETAS= "userTieneTarjetas";
    static final String PREF_USER_PASS= "userPass";
    static final String PREF_USER_FOTO= "userFoto";
    static final String PREF_USER_TOKEN= "userToken";
    static final String PREF_USER_CUENTA_VALIDADA= "userValidado";
    static final String PREF_USER_ID= "userId";
    static final String PREF_USER_AVISO= "userAviso";
    static final String PREF_USER_CEL= "userCel";
    static final String PREF_USER_FECHA_REG= "userFechaReg";

    /**
     * Every call uses the default preference file of the context's package, so any Context from
     * this app reaches the same values.
     */
    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setUserValidado(Context ctx, String userValidado) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_CUENTA_VALIDADA, userValidado);
        // commit writes to disk before returning; Registro calls these setters from its worker
        // thread, RegistroExito from the UI thread.
        editor.commit();
    }

    /**
     * Stores the value under the userId key, which getUserId reads back.
     */
    public static void setUserClave(Context ctx, String userClave) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_ID, userClave);
        editor.commit();
    }

    public static void setUserNombre(Context ctx, String userNombre) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_NOMBRE, userNombre);
        editor.commit();
    }

    public static void setUserApellido(Context ctx, String userApellido) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_APELLIDO, userApellido);
        editor.commit();
    }

    public static void setUserEmail(Context ctx, String userEmail) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_EMAIL, userEmail);
        editor.commit();
    }

    public static void setUserStatusLogin(Context ctx, Boolean userStatusLogin) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(PREF_USER_SATATUS_LOGIN, userStatusLogin);
        editor.commit();
    }

    public static void setUserTieneTarjetas(Context ctx, Boolean userTieneTarjetas) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putBoolean(PREF_USER_TIENE_TARJETAS, userTieneTarjetas);
        editor.commit();
    }


    public static void setUserPass(Context ctx, String userPass) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_PASS, userPass);
        editor.commit();
    }

    /**
     * A null value removes the key rather than storing null, so getUserFoto then returns the
     * empty-string default.
     */
    public static void setUserFoto(Context ctx, String userFoto) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_FOTO, userFoto);
        editor.commit();
    }

    public static void setUserToken(Context ctx, String userToken) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_TOKEN, userToken);
        editor.commit();
    }

    public static void setUserAviso(Context ctx, String avisoPrivacidad) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_AVISO, avisoPrivacidad);
        editor.commit();
    }

    public static void setUserCel(Context ctx, String userCel) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_CEL, userCel);
        editor.commit();
    }

    public static void setUserFechaReg(Context ctx, String userFechaReg) {
        SharedPreferences.Editor editor = getSharedPreferences(ctx).edit();
        editor.putString(PREF_USER_FECHA_REG, userFechaReg);
        editor.commit();
    }

    /******************** GETTERS **************************/
    public static String getUserId(Context ctx) {
        // A missing key yields an empty string, as with the other text getters except
        // getUserValidado.
        return getSharedPreferences(ctx).getString(PREF_USER_ID, "");
    }

    public static String getUserValidado(Context ctx) {
        // The default "0" means not validated; Splash opens Main only when this returns exactly
        // "1", which RegistroExito writes.
        return getSharedPreferences(ctx).getString(PREF_USER_CUENTA_VALIDADA, "0");
    }

    public static String getUserNombre(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_NOMBRE, "");
    }

    public static String getUserApellido(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_APELLIDO, "");
    }

    public static String getUserEmail(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_EMAIL, "");
    }

    public static Boolean getUserStatusLogin(Context ctx) {
        // False when never set, so a fresh install is treated as logged out.
        return getSharedPreferences(ctx).getBoolean(PREF_USER_SATATUS_LOGIN, false);
    }

    public static Boolean getUserTieneTarjetas(Context ctx) {
        return getSharedPreferences(ctx).getBoolean(PREF_USER_TIENE_TARJETAS, false);
    }

    public static String getUserPass(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_PASS, "");
    }

    public static String getUserFoto(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_FOTO, "");
    }

    public static String getUserToken(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_TOKEN, "");
    }

    public static String getUserAviso(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_AVISO, "");
    }

    public static String getUserCel(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_CEL, "");
    }

    public static String getUserFechaReg(Context ctx) {
        return getSharedPreferences(ctx).getString(PREF_USER_FECHA_REG, "");
    }
}
