/*
 * Shows the terms that apply before a commuter creates a report. The text is read from a bundled
 * asset, rendered as HTML, and its links are made clickable. If the asset cannot be read, the
 * error is logged to Crashlytics, a toast is shown and the screen pops back. The location
 * lifecycle hooks have nothing to do here.
 */
package com.pellerex.kobold.ui.daldezo.composingflow;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import app.analytics.ButtonClickEventBuilder;
import app.location2.BaseLocationFragment;

import com.crashlytics.android.Crashlytics;
import com.pellerex.kobold.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * Displays legal information to the commuter before they create a report.
 */
public final class CommuterReportCreationTerms extends BaseLocationFragment {

    /**
     * Reads the asset as UTF-8, one line at a time, appending a newline after each line. The
     * result therefore ends with a newline, and the reader is closed even if reading throws.
     * Throws NullPointerException when the fragment has no activity.
     */
    public String readTermsText () throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(Objects.requireNonNull(getActivity()).getAssets()
                                                                                                               .open("commuter_reports_terms_and_conditions.txt"),
                                                                          StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        }
        return text.toString();
    }

    /**
     * Nothing here is observed, so this hook is empty.
     */
    @Override public void onContextAvailable (@NonNull Context context,
                                               @NonNull LifecycleOwner owner) {
    }

    /**
     * No view models are needed, so this hook is empty.
     */
    @Override public void onFragmentReady (@NonNull FragmentActivity activity,
                                              @Nullable Bundle savedInstanceState) {
    }

    @Override public View onCreateView (@NonNull LayoutInflater inflater,
                                        @Nullable ViewGroup container,
                                        @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_commuter_report_creation_legal, container, false);

        Toolbar toolbar = view.findViewById(R.id.commuterReportCreate_termsOfService_toolbar);
        setNavigationIconTinted(toolbar, R.drawable.ic_baseline_arrow_back_24px, R.color.onPrimaryColorPrimary);
        toolbar.setNavigationOnClickListener((button) -> {
            track(ButtonClickEventBuilder.create(button.getContext())
                                         .named("App Bar Up Navigation")
                                         .onResource(R.string.nav_label_report_creation));
            Navigation.findNavController(view).popBackStack();
        });

        TextView text = view.findViewById(R.id.commuterReportCreate_termsOfService_bodyText);

        try {
            // HTML rendering treats the newlines as whitespace, so line breaks come only from
            // markup in the asset.
            text.setText(Html.fromHtml(readTermsText()));
            // Without a movement method, links in the rendered text would not respond to taps.
            text.setMovementMethod(new LinkMovementMethod());
        }
        catch (IOException e) {
            // A read failure leaves nothing to show: it is logged, the user is told, and the
            // screen is popped.
            Crashlytics.logException(e);
            Toast.makeText(getContext(), R.string.feedback_error_genericUnrecoverable_tryAgainLater, Toast.LENGTH_LONG)
                 .show();
            androidx.navigation.fragment.NavHostFragment.findNavController(this).popBackStack();
        }

        return view;
    }
}
