/*
 * Part of the replacement for the old Firebase client (see Firebase): told about the children of
 * a location, on the Android main thread. previousChildName is the key of the child before this
 * one in key order, or null for the first.
 */
package com.firebase.client;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    /** Not called by the replacement: children are kept in key order, which never changes. */
    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** The server refused the location (an HTTP error); the listener gets nothing more. */
    void onCancelled(FirebaseError error);
}
