/*
 * Stand-in for a Firebase Realtime Database snapshot (see FirebaseDatabase.java in this folder).
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return null;
        }
        return type.cast(type == String.class ? String.valueOf(value) : value);
    }
}
