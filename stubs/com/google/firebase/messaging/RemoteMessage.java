// Stand-in for Firebase Messaging's RemoteMessage: the data payload of one push message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> read = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Unlike the real RemoteMessage, a message_type key is kept in the data here.
                Object value = bundle.get(key);
                // Keys of the transport itself are not part of the message's data.
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("collapse_key")) {
                    read.put(key, (String) value);
                }
            }
        }
        this.data = Collections.unmodifiableMap(read);
    }

    public Map<String, String> getData() {
        return data;
    }
}
