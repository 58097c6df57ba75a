/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served). It is built from the extras
 * of a messaging Intent; its data are the String extras other than the transport's own keys
 * ("from", "collapse_key", "message_type", "google.*", "gcm.*").
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !isTransportKey(key)) {
                data.put(key, (String) value);
            }
        }
    }

    private static boolean isTransportKey(String key) {
        return key.equals("from") || key.equals("collapse_key") || key.equals("message_type")
                || key.startsWith("google.") || key.startsWith("gcm.");
    }

    /**
     * The message's key/value data; empty when it carried none.
     */
    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
