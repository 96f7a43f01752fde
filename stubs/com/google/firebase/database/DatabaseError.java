// Stand-in for the Firebase Realtime Database client (a per-process in-memory tree): the reason a
// listener was cancelled. The in-memory tree never cancels one.
package com.google.firebase.database;

public class DatabaseError {
    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException(details, null);
    }
}
