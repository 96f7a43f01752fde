// Stand-in for the Firebase Realtime Database client (a per-process in-memory tree): thrown when
// a value cannot be stored or read back as the asked type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
