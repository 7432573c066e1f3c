package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Replacement for a Firebase Realtime Database location. A listener is called once, on the main
 * looper, with the value at this path of the data file (null where the path holds nothing); with
 * no data file it is never called.
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final String file = System.getProperty(FirebaseDatabase.DATA_FILE_PROPERTY);
        if (file == null || file.isEmpty()) {
            return listener;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonElement value;
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    value = new JsonParser().parse(reader);
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(file + ": " + e.getMessage()));
                    return;
                }
                for (String name : path.split("/")) {
                    value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(name) : null;
                }
                listener.onDataChange(new DataSnapshot(value));
            }
        });
        return listener;
    }
}
