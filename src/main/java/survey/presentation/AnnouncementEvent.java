package survey.presentation;

import java.io.Serializable;

/**
 * One event of an announcement's showing: its type, when it happened and its place in the list.
 */
public class AnnouncementEvent implements Serializable {
    public static final String SHOW = "show";
    public static final String DISMISS = "dismiss";
    public static final String SUBMIT = "submit";

    private final String eventType;
    private final long timestamp;
    private final int index;

    public AnnouncementEvent(String eventType, long timestamp, int index) {
        this.eventType = eventType;
        this.timestamp = timestamp;
        this.index = index;
    }

    public String getEventType() {
        return eventType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }
}
