package sdk.shared.library.plugin.prompt;

import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InvocationManager;

import java.util.ArrayList;

/**
 * The prompt options an invocation offers: every option available, in order.
 */
public class PromptOptions {

    public static ArrayList<PluginPromptOption> getInvokingOptions() {
        return new ArrayList<>(InvocationManager.getInstance().getAvailablePromptOptions());
    }
}
