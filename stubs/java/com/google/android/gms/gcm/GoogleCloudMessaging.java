/*
 * Stand-in for Google Cloud Messaging (Play services GCM): Play services is not served by any
 * registry reachable here, and no push service can be reached from here.
 * register() makes a new registration id on this device (a random UUID) for a non-empty sender
 * id, and throws IOException otherwise. It blocks nothing, but callers run it off the main thread
 * as with the real client.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("INVALID_PARAMETERS");
        for (String id : senderIds) if (id == null || id.isEmpty()) throw new IOException("INVALID_PARAMETERS");
        return UUID.randomUUID().toString();
    }
}
