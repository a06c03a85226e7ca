/*
 * Shows the legal screen: two buttons that each log an analytics event and then open the terms of
 * service or privacy policy page through a generic ACTION_VIEW intent, and a tinted toolbar
 * up-arrow that logs its own event before navigating back. Both page addresses are fixed public
 * constants, so nothing about the target depends on user input.
 */
package com.pellerex.kobold.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.kobold.BaseFragment;
import app.analytics.ButtonClickEventBuilder;

import com.google.android.material.button.MaterialButton;
import com.pellerex.kobold.R;

import java.util.Objects;

public class LegalFragment extends BaseFragment {

    /**
     * Public page addresses opened by openTermsOfService and openPrivacyPolicy.
     */
    public static final String termsUrl = "https://www.transitapp.example/terms-conditions/";
    public static final String privacyUrl = "https://www.transitapp.example/privacy-policy/";

    public LegalFragment() {
        super();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_legal, container, false);

        final MaterialButton termsOfServiceButton = root.findViewById(R.id.legal_terms_of_service);
        final MaterialButton privacyPolicyButton = root.findViewById(R.id.legal_privacy_policy);
        final Toolbar toolbar = root.findViewById(R.id.legal_toolbar);

        // Apply tinting to the navigate up icon
        setNavigationIconTinted(
                toolbar,
                R.drawable.ic_baseline_arrow_back_24px,
                R.color.onPrimaryColorPrimary
                               );

        // set up navigate up button click listener
        toolbar.setNavigationOnClickListener(
                view -> {

                    // Logged under the legal screen's label so up-taps here are told apart from
                    // other screens.
                    track(ButtonClickEventBuilder
                            .create(view.getContext())
                            .named("App Bar Up Navigation")
                            .onResource(R.string.nav_label_legal));

                    // Finds the controller from this fragment's root view and pops back to the
                    // previous destination.
                    NavController navController = Navigation.findNavController(root);
                    navController.navigateUp();
                }
                                            );

        termsOfServiceButton.setOnClickListener(view -> {
            // requireNonNull throws if the fragment has been detached by the time of the tap,
            // since getContext is then null.
            track(ButtonClickEventBuilder.create(Objects.requireNonNull(getContext()))
                                     .named("Terms of Service")
                                     .onResource(R.string.nav_label_legal));
            // The event is tracked before the page opens, so it is recorded even though the
            // browser then takes the foreground.
            openTermsOfService();
        });

        privacyPolicyButton.setOnClickListener(view -> {
            track(ButtonClickEventBuilder.create(Objects.requireNonNull(getContext()))
                                     .named("Privacy Policy")
                                     .onResource(R.string.nav_label_legal));
            openPrivacyPolicy();
        });

        return root;
    }

    private void openPrivacyPolicy() {
        // ACTION_VIEW with an https URI lets whichever app handles web links show the page; the
        // fragment's own startActivity needs it to be attached to a host.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(privacyUrl));
        startActivity(browserIntent);
    }

    private void openTermsOfService() {
        // Same pattern as openPrivacyPolicy with the terms address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(termsUrl));
        startActivity(browserIntent);
    }
}
