package com.google.firebase.database;

/**
 * Replacement for the Firebase Realtime Database client. The database is a JSON tree read from the
 * file that the system property firebase.database.file names; with no file set the database is out
 * of reach, as for a client that is offline.
 */
public class FirebaseDatabase {
    public static final String DATA_FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
