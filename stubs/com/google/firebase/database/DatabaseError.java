package com.google.firebase.database;

/**
 * Replacement for the Firebase Realtime Database error: the data file could not be read.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        return new Exception(message);
    }
}
