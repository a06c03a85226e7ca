/*
 * Shared single instance of announcement values: count and ordinal live only in this object's
 * fields, while the other values are read from and written to PreferenceStore.
 */
package app.storage;

/**
 * Holds cached announcement values, delegating the persisted ones
 * to the PreferenceStore.
 */
public class CacheStore {

    public static CacheStore instance = null;
    /**
     * Both stay at -1 until their setters are called, since nothing else in this class assigns
     * them.
     */
    public int count = -1;
    public int ordinal = -1;

    /**
     * Created lazily on the first call. Because instance is a public field, anything that assigns
     * it directly changes what later calls return.
     */
    public static CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore();
        }
        return instance;
    }

    public long getTimestamp() {
        long timestamp = PreferenceStore.getInstance().getTimestamp();
        return timestamp;
    }

    public void setTimestamp(long timeStamp) {
        PreferenceStore.getInstance().setTimestamp(timeStamp);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public static String getSessionToken() {
        return PreferenceStore.getInstance().getSessionToken();
    }

    public static void setSessionToken(String token) {
        PreferenceStore.getInstance().setSessionToken(token);
    }

    public static void setLocale(String locale) {
        PreferenceStore.getInstance().setLocale(locale);
    }

    public static void setLastSeen(long timestamp) {
        PreferenceStore.getInstance().setLastSeen(timestamp);
    }
}
