/*
 * Stand-in for Google Cloud Messaging (Play services GCM): Play services is not served by any
 * registry reachable here, and no push service can be reached from here.
 * A Service that receives push messages through onMessageReceived (nothing delivers any here
 * unless a test calls it); not bindable.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
