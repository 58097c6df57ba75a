/*
 * Stand-in for a Firebase Realtime Database error (see FirebaseDatabase.java in this folder).
 */
package com.google.firebase.database;

public class DatabaseError {
}
