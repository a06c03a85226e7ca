package app.storage.model;

/**
 * One user step as it goes into a bug report: its name, time, type and where it happened.
 */
public class Report2 {
    public String name;
    public long timestamp;
    public UserStep.StepType type;
    public ReportDetails details;

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public UserStep.StepType getType() {
        return type;
    }

    public void setType(UserStep.StepType type) {
        this.type = type;
    }

    public void setDetails(ReportDetails details) {
        this.details = details;
    }

    /**
     * The step's type, the view it targeted, extra details and the screen it was on.
     */
    public static class ReportDetails {
        public final UserStep.StepType type;
        public final String target;
        public final String details;
        public final String screen;

        public ReportDetails(UserStep.StepType type, String target, String details, String screen) {
            this.type = type;
            this.target = target;
            this.details = details;
            this.screen = screen;
        }
    }
}
