// Stand-in for Google's RemoteMessage, which does not resolve here: the data map that a push carries.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getMessageId() {
        return data.get("google.message_id");
    }

    public Map<String, String> getData() {
        return data;
    }
}
