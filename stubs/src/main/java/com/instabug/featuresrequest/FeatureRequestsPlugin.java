// Stand-in for the Instabug SDK's feature-requests part (not served here): once the SDK is built, the
// prompt offers feature requests (option 5, third after the bug report and feedback options), which
// opens FeatureRequestsActivity.
package com.instabug.featuresrequest;

import android.content.Context;
import android.content.Intent;

import com.instabug.featuresrequest.ui.FeatureRequestsActivity;
import com.instabug.library.R;
import com.instabug.library.core.plugin.PluginPromptOption;
import com.instabug.library.invocation.InvocationManager;

public final class FeatureRequestsPlugin {
    private static final int PROMPT_OPTION = 5;
    /** The option's index among the prompt's options. */
    private static final int ORDER = 2;

    private FeatureRequestsPlugin() {
    }

    public static void register(Context context) {
        final Context app = context.getApplicationContext();
        InvocationManager.getInstance().addPromptOption(new PluginPromptOption(PROMPT_OPTION, ORDER,
                app.getString(R.string.feature_request_prompt_title),
                (attachment, titlePath) -> app.startActivity(
                        new Intent(app, FeatureRequestsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)))
            .setDescription(app.getString(R.string.feature_request_prompt_description)));
    }
}
