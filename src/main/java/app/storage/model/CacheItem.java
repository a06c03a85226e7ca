/*
 * Plain holder for one cache entry: a key, an integer version and a long timestamp, all set once
 * by the constructor and readable through public fields or getters.
 */
package app.storage.model;

public class CacheItem {
    public String key;
    public int version;
    public long timestamp;

    public String getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CacheItem(String key, int version, long timestamp)
    {
        this.key = key;
        this.version = version;
        this.timestamp = timestamp;
    }
}
