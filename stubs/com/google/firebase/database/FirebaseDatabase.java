/*
 * Stand-in for the Firebase Realtime Database (not served; Google's servers can't be reached here).
 * The root keys are read from a JSON file of key/values: the system property "firebase.database"
 * names it, default stubs/firebase-database.json.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(System.getProperty("firebase.database", "stubs/firebase-database.json"), path);
    }
}
