/*
 * Mutable record of one user step: a timestamp, a name, a StepType and optional screen, target and
 * details strings. setTimestamp, setName and setType return this so they can be chained.
 * setScreen, setTarget and setDetails return void and must be called as separate statements.
 */
package app.storage.model;

public class UserStep {
    public long timestamp;

    public String name;
    public String screen;
    public String target;
    public String details;

    /**
     * Kinds of step, covering activity and fragment lifecycle callbacks, touch gestures such as
     * tap, fling and pinch, app background and foreground changes, and editing or enable state
     * changes.
     */
    public enum StepType {
        UNKNOWN,
        APPLICATION_CREATED,
        ACTIVITY_CREATED,
        ACTIVITY_STARTED,
        ACTIVITY_RESUMED,
        ACTIVITY_PAUSED,
        ACTIVITY_STOPPED,
        ACTIVITY_DESTROYED,
        OPEN_DIALOG,
        FRAGMENT_ATTACHED,
        FRAGMENT_VIEW_CREATED,
        FRAGMENT_STARTED,
        FRAGMENT_RESUMED,
        FRAGMENT_PAUSED,
        FRAGMENT_STOPPED,
        FRAGMENT_DETACHED,
        FRAGMENT_VISIBILITY_CHANGED,
        SHAKE,
        TAP,
        DOUBLE_TAP,
        LONG_PRESS,
        FLING,
        SCROLL,
        SWIPE,
        PINCH,
        APPLICATION_BACKGROUND,
        APPLICATION_FOREGROUND,
        ENABLE,
        DISABLE,
        START_EDITING,
        END_EDITING,
        MOVE;
    }

    /**
     * Stays null until setType is called, so readers of getType must allow for a missing type.
     */
    public StepType type;

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public StepType getType() {
        return type;
    }

    public String getScreen() {
        return screen;
    }

    public String getTarget() {
        return target;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Returns this so a step can be built in one chain, for example new
     * UserStep().setTimestamp(t).setName(n).setType(StepType.TAP).
     */
    public UserStep setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public UserStep setName(String name) {
        this.name = name;
        return this;
    }

    public UserStep setType(StepType type) {
        this.type = type;
        return this;
    }
}
