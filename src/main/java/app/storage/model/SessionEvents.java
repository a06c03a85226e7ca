package app.storage.model;

/**
 * The events of an SDK session.
 */
public class SessionEvents {
    /** A session starts when the app comes to the foreground and finishes when it leaves it. */
    public enum SessionPhase {
        START,
        FINISH
    }
}
