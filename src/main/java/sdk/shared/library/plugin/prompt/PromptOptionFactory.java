package sdk.shared.library.plugin.prompt;

import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InvocationManager;

/**
 * Finds the available prompt option with an identifier.
 */
public class PromptOptionFactory {

    /**
     * @param silent whether the option is wanted for an invocation the user did not start; the
     *               same option is found either way
     * @return the option, or null when none with that identifier is available
     */
    public static PluginPromptOption getPromptOption(@PluginPromptOption.PromptOptionIdentifier int identifier,
                                                     boolean silent) {
        for (PluginPromptOption option : InvocationManager.getInstance().getAvailablePromptOptions()) {
            if (option.getPromptOptionIdentifier() == identifier) {
                return option;
            }
        }
        return null;
    }
}
