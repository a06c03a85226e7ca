package app.mirobex;

/**
 * One reading of memory or storage in use, in bytes, with the total when known (-1 otherwise).
 */
public class MemorySample {
    private final long used;
    private final long total;

    public MemorySample(long used, long total) {
        this.used = used;
        this.total = total;
    }

    public MemorySample(long used) {
        this(used, -1);
    }
}
