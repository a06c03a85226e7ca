package feature.requests.model;

/**
 * An entry of a feature request's timeline: a comment or a status change, shown by date.
 */
public abstract class TimelineItem {
    private final long date;

    protected TimelineItem(long date) {
        this.date = date;
    }

    /** When it happened, in milliseconds since the epoch. */
    public long getDate() {
        return date;
    }
}
