package app.sdk.core.events;

import app.storage.model.UserStep;

import java.util.Locale;

/**
 * Names a user step for the step log, e.g. "fragment resumed in MainFragment" or "tap on Send in
 * ReplyComposer (long text)".
 */
public final class EventFactory {
    private EventFactory() {
    }

    public static String createEvent(UserStep.StepType type, String screen) {
        return describe(type) + " in " + screen;
    }

    public static String createEvent(UserStep.StepType type, String screen, String component, String details) {
        StringBuilder event = new StringBuilder(describe(type));
        if (component != null) {
            event.append(" on ").append(component);
        }
        event.append(" in ").append(screen);
        if (details != null) {
            event.append(" (").append(details).append(')');
        }
        return event.toString();
    }

    private static String describe(UserStep.StepType type) {
        return type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }
}
