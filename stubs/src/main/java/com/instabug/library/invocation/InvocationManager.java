// Stand-in for the Instabug SDK (not served here): which invocation events are on (as set through
// BugReporting) and the project's triggers that serve them (FloatingButtonManager, ShakeTrigger,
// TwoFingerSwipeTrigger, ScreenshotTrigger), all telling the one InvocationPrompter; which trigger
// last invoked the reporter; the options offered when it is invoked, in their order, and where the
// floating button is placed.
package com.instabug.library.invocation;

import android.content.Context;
import android.view.MotionEvent;

import app.invocation.triggers.FloatingButtonManager;
import app.invocation.triggers.FloatingController;
import app.invocation.triggers.ScreenshotTrigger;
import app.invocation.triggers.ShakeTrigger;
import app.invocation.triggers.TwoFingerSwipeTrigger;

import com.instabug.bug.BugReporting;
import com.instabug.library.Instabug;
import com.instabug.library.core.plugin.PluginPromptOption;

import invocation.prompt.InvocationPrompter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InvocationManager {
    private static InvocationManager instance;

    private Object lastUsedInvoker;
    private final InvocationSettings currentInvocationSettings = new InvocationSettings();
    private final List<PluginPromptOption> promptOptions = new ArrayList<>();
    private final InvocationPrompter prompter = new InvocationPrompter();
    private final Map<InstabugInvocationEvent, FloatingController<?>> triggers = new EnumMap<>(InstabugInvocationEvent.class);

    public static synchronized InvocationManager getInstance() {
        if (instance == null) {
            instance = new InvocationManager();
        }
        return instance;
    }

    public Set<InstabugInvocationEvent> getCurrentInstabugInvocationEvents() {
        return BugReporting.getInvocationEvents();
    }

    public InvocationSettings getCurrentInvocationSettings() {
        return currentInvocationSettings;
    }

    /** Invokes the reporter as the triggers do, through the prompter. */
    public void invoke() {
        prompter.invoke();
    }

    /** Starts a trigger for each event turned on that has none, and stops those of the others. */
    public synchronized void setInvocationEvents(Set<InstabugInvocationEvent> events) {
        triggers.entrySet().removeIf(trigger -> {
            if (events.contains(trigger.getKey())) {
                return false;
            }
            trigger.getValue().stop();
            return true;
        });
        for (InstabugInvocationEvent event : events) {
            if (!triggers.containsKey(event)) {
                FloatingController<?> trigger = createTrigger(event, Instabug.getApplicationContext());
                triggers.put(event, trigger);
                trigger.start();
            }
        }
    }

    private FloatingController<?> createTrigger(InstabugInvocationEvent event, Context context) {
        switch (event) {
            case FLOATING_BUTTON:
                return new FloatingButtonManager(prompter);
            case SHAKE:
                return new ShakeTrigger(context, prompter);
            case TWO_FINGER_SWIPE_LEFT:
                return new TwoFingerSwipeTrigger(context, prompter);
            default:
                return new ScreenshotTrigger(prompter);
        }
    }

    /** Puts the floating button, when it is on, on the current activity. */
    public synchronized void refreshFloatingButton() {
        FloatingController<?> button = triggers.get(InstabugInvocationEvent.FLOATING_BUTTON);
        if (button != null) {
            ((FloatingButtonManager) button).refresh();
        }
    }

    /** Offers an option when the reporter is invoked, in place of any with its identifier. */
    public synchronized void addPromptOption(PluginPromptOption option) {
        removePromptOption(option.getPromptOptionIdentifier());
        promptOptions.add(option);
        promptOptions.sort(Comparator.comparingInt(PluginPromptOption::getOrder));
    }

    public synchronized void removePromptOption(@PluginPromptOption.PromptOptionIdentifier int identifier) {
        promptOptions.removeIf(option -> option.getPromptOptionIdentifier() == identifier);
    }

    /** The options offered, by their order. */
    public synchronized List<PluginPromptOption> getAvailablePromptOptions() {
        return new ArrayList<>(promptOptions);
    }

    public synchronized Object getLastUsedInvoker() {
        return lastUsedInvoker;
    }

    public synchronized void setLastUsedInvoker(Object invoker) {
        lastUsedInvoker = invoker;
    }

    /** Hands a touch on to the two-finger swipe trigger when that event is on. */
    public synchronized void handle(MotionEvent event) {
        FloatingController<?> swipe = triggers.get(InstabugInvocationEvent.TWO_FINGER_SWIPE_LEFT);
        if (swipe != null) {
            ((TwoFingerSwipeTrigger) swipe).onTouchEvent(event);
        }
    }
}
