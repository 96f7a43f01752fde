// Stand-in for the Firebase Realtime Database client (a per-process in-memory tree): answered once
// with a node's value.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
