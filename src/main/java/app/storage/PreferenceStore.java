package app.storage;

/**
 * The SDK's session values for this process: the last sync time, the session token, the locale,
 * and when the user was last seen and last shown an announcement.
 */
public final class PreferenceStore {
    private static PreferenceStore instance;

    private long timestamp;
    private String sessionToken;
    private String locale;
    private long lastSeen;
    private long lastAnnouncementTime;

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public synchronized long getTimestamp() {
        return timestamp;
    }

    public synchronized void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public synchronized String getSessionToken() {
        return sessionToken;
    }

    public synchronized void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public synchronized void setLocale(String locale) {
        this.locale = locale;
    }

    public synchronized void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public synchronized void setLastAnnouncementTime(long lastAnnouncementTime) {
        this.lastAnnouncementTime = lastAnnouncementTime;
    }
}
