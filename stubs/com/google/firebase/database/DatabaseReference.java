/*
 * Stand-in for a Firebase Realtime Database reference (see FirebaseDatabase.java in this folder).
 * The value is read from the JSON file when a listener is added, and handed to the listener on the
 * main thread, as Firebase does; a file that can't be read cancels the listener.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {

    private final String file;
    private final String key;

    DatabaseReference(String file, String key) {
        this.file = file;
        this.key = key;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            DataSnapshot snapshot = new DataSnapshot(root.opt(key));
            handler.post(() -> listener.onDataChange(snapshot));
        } catch (Exception e) {
            DatabaseError error = new DatabaseError();
            handler.post(() -> listener.onCancelled(error));
        }
    }
}
