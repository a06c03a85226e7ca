/*
 * Builds the about screen: it inflates the layout, shows the build's version name and wires the
 * toolbar up-arrow, a spinning logo, and the rate, share, feedback and legal buttons, tracking the
 * up, logo and legal taps as analytics events. The rate, share and feedback actions are public
 * static helpers that take an Activity, so the click listeners call them with the host activity.
 * For feedback, the fragment passes itself as the InstabugHooks, which decides between the in-app
 * reporter and a plain email. The legal button moves to the legal screen through the navigation
 * graph.
 */
package com.pellerex.kobold.ui.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.kobold.BaseFragment;
import app.kobold.BuildConfig;
import app.analytics.ButtonClickEventBuilder;
import app.instabug.InstabugHooks;

import com.pellerex.kobold.R;

public final class AboutFragment extends BaseFragment {

    /**
     * Web listing prefix; the app's package name is appended to it, both as the fallback when no
     * app handles the market link and as the default share link.
     */
    public static final String playStoreUrl = "http://play.google.com/store/apps/details?id=";
    /**
     * Recipient of the mailto link built in sendFeedbackEmail.
     */
    public static final String supportEmail = "support@transitapp.example";

    /**
     * Kept as a field so startLogoAnimation can reach it; it is only assigned in onCreateView, so
     * the animation needs the view to exist.
     */
    public ImageView logoImageView;

    public AboutFragment() {
        super();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View root = inflater.inflate(R.layout.fragment_about, container, false);

        final TextView versionTextView = root.findViewById(R.id.about_version_text_view);
        final ConstraintLayout rateAppButton = root.findViewById(R.id.about_rate_app_button);
        final ConstraintLayout legalButton = root.findViewById(R.id.about_legal_button);
        final ConstraintLayout shareAppButton = root.findViewById(R.id.about_share_button);
        final ConstraintLayout sendFeedbackButton = root.findViewById(R.id.about_feedback_button);
        final Toolbar toolbar = root.findViewById(R.id.about_toolbar);
        logoImageView = root.findViewById(R.id.about_app_logo);

        // Apply tinting to the navigate up icon
        setNavigationIconTinted(
                toolbar,
                R.drawable.ic_baseline_arrow_back_24px,
                R.color.onPrimaryColorPrimary
                               );

        // set up navigate up button click listener
        toolbar.setNavigationOnClickListener(
                view -> {

                    // The tap is tracked before navigating, while the fragment is still on screen.
                    track(ButtonClickEventBuilder
                            .create(view.getContext())
                            .named("App Bar Up Navigation")
                            .onResource(R.string.nav_label_about));

                    // The controller is found by walking up from this fragment's root view to its
                    // navigation host.
                    NavController navController = Navigation.findNavController(root);
                    navController.navigateUp();
                }
                                            );

        logoImageView.setOnClickListener(view -> {
            startLogoAnimation();
            track(ButtonClickEventBuilder.create(view.getContext())
                                     .named("Logo About Screen")
                                     .onResource(R.string.nav_label_about));
        });

        // The version name comes from the generated BuildConfig, so it always matches the
        // installed build.
        versionTextView.setText(String.format("Version: %s", BuildConfig.VERSION_NAME));

        rateAppButton.setOnClickListener(view -> {
            openPlayStoreListing(requireActivity());
        });

        shareAppButton.setOnClickListener(view -> {
            shareApp(requireActivity());
        });

        sendFeedbackButton.setOnClickListener(view -> {
            // The fragment is passed as the InstabugHooks; sendFeedbackOrPromptReview then picks
            // the in-app reporter or the email path.
            sendFeedbackOrPromptReview(requireActivity(), this);
        });

        legalButton.setOnClickListener(view -> {
            track(ButtonClickEventBuilder.create(requireContext())
                                     .named("Legal About Screen")
                                     .onResource(R.string.nav_label_about));
            NavController controller = Navigation.findNavController(root);
            // Moves through the graph action to the legal screen with no arguments.
            controller.navigate(R.id.nav_toLegalFragment, null);
        });

        return root;
    }

    private void startLogoAnimation() {
        // Pivots at 0.5 of the view's own width and height, so the logo spins about its centre;
        // 100 ms per turn with 5 repeats gives 6 full turns over 600 ms.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                                                     Animation.RELATIVE_TO_SELF, 0.5f,
                                                     Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(100);
        rotate.setRepeatCount(5);
        logoImageView.startAnimation(rotate);
    }

    public static void openPlayStoreListing(@NonNull Activity context) {
        // The market: scheme is tried first so a store app opens the listing directly.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent playStore = new Intent(Intent.ACTION_VIEW, uri);
        // From Lollipop on, the store opens as its own document in a separate task and is kept off
        // the history stack; older versions get a new, cleared task instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            playStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(playStore);
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity handles the market: link; the fallback opens the web
            // listing built from the same package name, without the flags above.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                             Uri.parse(playStoreUrl + context.getPackageName())));
        }
    }

    public static void shareApp(@NonNull Activity context) {
        String shareAppUrl = context.getString(R.string.branded_aboutView_shareApp_url);

        // An empty branded share URL means no custom link is set, so the web store listing is
        // shared instead.
        if (TextUtils.isEmpty(shareAppUrl)) {
            shareAppUrl = playStoreUrl + context.getPackageName();
        }

        Intent sendIntent = new android.content.Intent();
        sendIntent.setAction(android.content.Intent.ACTION_SEND);
        // The share text is a formatted string resource with the chosen URL filled in as its
        // argument.
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.branded_aboutView_shareApp_message, shareAppUrl));
        sendIntent.setType("text/plain");

        // The send intent is started directly, so the system shows its own share sheet for plain
        // text.
        context.startActivity(sendIntent);
    }

    public static void sendFeedbackEmail(@NonNull Activity activity) {
        // The subject line is a format string with the branded app name inserted.
        String subject = activity.getString(R.string.about_sendFeedback_emailClientSubjectLine_appNameFeedback, activity.getResources().getString(R.string.branded_appName));
        String chooserTitle = activity.getString(R.string.about_sendFeedback_systemChooser_title);

        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps; the subject travels
        // as an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Routes feedback: when the hooks report they are enabled, the in-app reporter is activated;
     * otherwise the feedback email is composed.
     */
    public static void sendFeedbackOrPromptReview(@NonNull Activity activity, @NonNull InstabugHooks instabugHooks) {
        if (instabugHooks.isEnabled()) {
            instabugHooks.activate();
        } else {
            sendFeedbackEmail(activity);
        }
    }
}
