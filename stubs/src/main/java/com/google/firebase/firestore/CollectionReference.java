// Stand-in for Firestore (not served here): a collection of the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Collections.emptyList(), Collections.emptyList());
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        // Any slash is rejected here, though Firestore accepts a slash-separated path to a nested
        // document.
        if (documentPath.isEmpty() || documentPath.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + documentPath);
        }
        return new DocumentReference(firestore, path, documentPath);
    }
}
