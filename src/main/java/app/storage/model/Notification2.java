package app.storage.model;

/**
 * Every field is final, so changes go through toBuilder() into a new instance.
 */
public class Notification2 {
    public final String type;
    public final String description;
    public final String message;
    public final boolean enabled;
    public final int priority;

    /**
     * Only type and description are required; unless set, message stays null, priority 0 and
     * enabled false.
     */
    public static class Builder {
        public final String type;
        public final String description;
        public String message;
        public int priority;
        public boolean enabled;

        public Builder(String type, String description) {
            this.type = type;
            this.description = description;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * create a new immutable instance of {@link Notification2}
         * @return a new instance of Notification2
         */
        public Notification2 build() {
            return new Notification2(type, description, message, enabled, priority);
        }
    }

    /**
     * Public, so instances can be made without the builder; no argument is checked.
     */
    public Notification2(String type, String description, String message, boolean enabled, int priority) {
        this.type = type;
        this.description = description;
        this.message = message;
        this.enabled = enabled;
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the message assigned to this notification
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the description of this notification
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return whether the notification is enabled or not
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return the priority of this notification
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return an instance of the builder so you can copy all the current field values into a new instance while overriding some of them
     */
    public Builder toBuilder() {
        // Copies all five fields. Type and description are final in the builder, so only message,
        // priority and enabled can be overridden.
        return new Builder(type, description)
                .setMessage(message)
                .setPriority(priority)
                .setEnabled(enabled);
    }
}
