package com.welderix.toka;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Gets the GCM registration id of this install. An id stored before is handed back as it is;
 * otherwise a new one is asked for off the main thread and stored. The handler is called on the
 * main thread in both cases.
 */
public class GCMClientManager {

    static final String PREF_GCM_REG_ID = "gcmRegistrationId";

    private Activity activity;
    private String senderId;

    public GCMClientManager(Activity activity, String senderId) {
        this.activity = activity;
        this.senderId = senderId;
    }

    public void registerIfNeeded(final RegistrationCompletedHandler handler) {
        final SharedPreferences prefs = SaveSharedPreference.getSharedPreferences(activity.getApplicationContext());
        String stored = prefs.getString(PREF_GCM_REG_ID, "");
        if (!stored.isEmpty()) {
            handler.onSuccess(stored, false);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String registrationId = GoogleCloudMessaging.getInstance(activity.getApplicationContext()).register(senderId);
                    prefs.edit().putString(PREF_GCM_REG_ID, registrationId).commit();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            handler.onSuccess(registrationId, true);
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            handler.onFailure(e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    public static abstract class RegistrationCompletedHandler {

        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
        }
    }
}
