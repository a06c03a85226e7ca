package feature.requests.model;

/**
 * A change of a feature request's status, with the colour (#RRGGBB) its badge is drawn in.
 */
public class StatusChange extends TimelineItem {
    private final String newStatus;
    private final String statusColor;

    public StatusChange(long date, String newStatus, String statusColor) {
        super(date);
        this.newStatus = newStatus;
        this.statusColor = statusColor;
    }

    public String getNewStatus() {
        return newStatus;
    }

    public String getStatusColor() {
        return statusColor;
    }
}
