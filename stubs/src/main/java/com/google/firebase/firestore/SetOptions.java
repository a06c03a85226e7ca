// Stand-in for Firestore (not served here): how set() combines new data with a stored document.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions(true);

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** Fields given are written into the stored document (nested maps field by field); others stay. */
    public static SetOptions merge() {
        return MERGE;
    }
}
