// Stand-in for Firebase messaging (served only in AndroidX versions, whose resources clash with
// the support library's): a delivered message, its data payload taken from the intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    public String getMessageId() {
        return extras.getString("google.message_id");
    }

    /** Only data messages are delivered here, so there is no notification part. */
    public Object getNotification() {
        // Firebase returns a RemoteMessage.Notification when the message carries one; this stub
        // returns null for every message.
        return null;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && !key.startsWith("google.")) data.put(key, value.toString());
        }
        return data;
    }
}
