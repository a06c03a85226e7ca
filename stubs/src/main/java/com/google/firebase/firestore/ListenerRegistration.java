// Stand-in for Firestore (not served here): the handle a snapshot listener is detached with.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
