// Stand-in for the Instabug SDK (not served here): one of the options offered when the reporter
// is invoked (report a bug, send feedback, ask a question, ...), with the line that describes it and
// whether it needs the screenshot taken before the prompt. Invoking it runs its action with the
// screenshot taken (or null) and the titles of the menu entries chosen under it.
package com.instabug.library.core.plugin;

import android.net.Uri;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PluginPromptOption {
    /** Identifiers: 0 bug, 1 feedback, 2 chats, 3 question, 5 feature requests. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PromptOptionIdentifier {
    }

    public interface Action {
        void run(Uri attachment, String[] titlePath);
    }

    private final int promptOptionIdentifier;
    private final int order;
    private final String title;
    private final Action action;
    private String description;
    private boolean initialScreenshotRequired;

    /**
     * @param order the option's place in the menu; -1 for one invoked without an attachment
     */
    public PluginPromptOption(@PromptOptionIdentifier int promptOptionIdentifier, int order, String title, Action action) {
        this.promptOptionIdentifier = promptOptionIdentifier;
        this.order = order;
        this.title = title;
        this.action = action;
    }

    @PromptOptionIdentifier
    public int getPromptOptionIdentifier() {
        return promptOptionIdentifier;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public PluginPromptOption setDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean isInitialScreenshotRequired() {
        return initialScreenshotRequired;
    }

    public PluginPromptOption setInitialScreenshotRequired(boolean required) {
        initialScreenshotRequired = required;
        return this;
    }

    public void invoke() {
        invoke(null, new String[0]);
    }

    public void invoke(Uri attachment) {
        invoke(attachment, new String[0]);
    }

    public void invoke(Uri attachment, String[] titlePath) {
        action.run(attachment, titlePath);
    }
}
