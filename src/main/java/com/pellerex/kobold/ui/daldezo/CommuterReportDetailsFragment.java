/*
 * Shows one commuter report with its comments and lets the user vote, comment, flag the report or
 * a comment, delete their own report and pick a commenting nickname. The screen is built in order:
 * onCreateView inflates the views and reads the report id argument, onFragmentReady obtains an
 * activity-scoped report view model and a fragment-scoped profile view model, and
 * onContextAvailable observes the report and the nickname. The report observer fills the adapter,
 * enables the composer and decides from the device id which menu items show; a load error or a
 * missing report shows a toast and navigates up. Votes, comments, deletes and flags are all passed
 * on to the report view model.
 */
package com.pellerex.kobold.ui.daldezo;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Preconditions;

import app.analytics.ButtonClickEventBuilder;
import app.feedback.Report2;
import app.feedback.ReportComment;
import app.feedback.ReportId;
import app.feature.daldezo.FlagInappropriateCallback;
import app.feature.daldezo.ReportCommentCallback;
import app.daldezo.composingflow.ComposingViewModel;
import app.commuter.report.detail.ui.ReportDetailAdapter;
import app.location2.BaseLocationFragment;
import app.reports.viewmodel.CommuterReportViewModel;
import app.map.KeyboardUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Optional;
import com.pellerex.kobold.R;
import com.pellerex.kobold.liveData.SimpleTaskWrapper;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.Either;

public final class CommuterReportDetailsFragment extends BaseLocationFragment {

    public static final String TAG = CommuterReportDetailsFragment.class.getSimpleName();
    public Toolbar toolbar;

    /**
     * Bundle key under which createArguments stores the report id and onCreateView reads it back.
     */
    public static final String EXTRA_COMMUTER_REPORT_ID = "extra_commuterReportId";

    /**
     * Nickname length limit of 20 characters, checked live in the dialog and again when OK is
     * pressed.
     */
    public static final int MAX_NICKNAME_LENGTH = 20;

    /**
     * Fragment-scoped view model that holds the nickname shown in the "commenting as" line.
     */
    public ComposingViewModel profileViewModel;

    public ReportDetailAdapter adapter;
    public RecyclerView recyclerView;
    public EditText replyComposer;
    public TextView replyAsView;
    public ImageButton sendButton;
    /**
     * Obtained from the activity, so the same instance is shared with other fragments of that
     * activity.
     */
    public CommuterReportViewModel reportViewModel;

    public ReportId reportId;
    /**
     * Null until the first report arrives in the observer; the send button checks it before adding
     * a comment.
     */
    public Report2 selectedReport;

    /**
     * Builds the arguments this fragment expects; reportId goes in as a Parcelable under
     * EXTRA_COMMUTER_REPORT_ID.
     */
    public static Bundle createArguments(@NonNull ReportId reportId) {
        final Bundle bundle = new Bundle();

        bundle.putParcelable(EXTRA_COMMUTER_REPORT_ID, reportId);

        return bundle;
    }

    public CommuterReportDetailsFragment() {
        super();
    }

    @Override
    public int getSoftInputMode() {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the reply composer stays
        // visible above it.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_commuter_report_details, container, false);

        toolbar = root.findViewById(R.id.commuterReportDetails_toolbar);

        // Apply tinting to the navigate up icon
        setNavigationIconTinted(
                toolbar,
                R.drawable.ic_baseline_arrow_back_24px,
                R.color.onPrimaryColorPrimary
                               );

        // set up navigate up button click listener
        toolbar.setNavigationOnClickListener(
                view -> {

                    track(ButtonClickEventBuilder
                            .create(view.getContext())
                            .named("App Bar Up Navigation")
                            .onResource(R.string.nav_label_report_details));

                    // The keyboard is hidden before leaving, while the composer view still exists.
                    KeyboardUtils.hideSoftInput(replyComposer, 0);

                    NavController navController = Navigation.findNavController(root);
                    navController.navigateUp();
                }
                                            );

        // All items are inflated here; the report observer later sets which of them are visible.
        toolbar.inflateMenu(R.menu.menu_user_commuter_report_details);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.menu_action_edit_nickname){
                showNicknameDialog();
                return true;
            }
            if (menuItem.getItemId() == R.id.menu_action_delete_commuter_report) {
                // The delete is handed to the view model and the screen is left at once, without
                // waiting for its outcome.
                reportViewModel.deleteReport(selectedReport);
                Navigation.findNavController(root).navigateUp();
                return true;
            }
            if (menuItem.getItemId() == R.id.menu_action_report_commuter_report) {
                confirmFlagReport(selectedReport);
                return true;
            }
            return false;
        });

        recyclerView = root.findViewById(R.id.commuterReportDetails_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(manager);
        // Anonymous adapter subclass so that taps inside list items are handled by this fragment's
        // view models and dialogs.
        adapter = new ReportDetailAdapter() {
            @Override
            public void onDownVoteClicked(@NonNull Report2 report, boolean isDeviceUserOwned) {

                track(ButtonClickEventBuilder
                        .create(requireContext())
                        .named("Downvote")
                        .onResource(R.string.nav_label_report_details));

                // The ownership flag comes from the adapter, which got the device id through
                // setReport; own reports get a toast instead of a vote.
                if (isDeviceUserOwned) {
                    Toast.makeText(getContext(), getString(R.string.daldeZo_generic_cantDownvoteOwn), Toast.LENGTH_LONG).show();
                } else {
                    reportViewModel.downvote(report);
                }
            }

            @Override
            public void onUpVoteClicked(@NonNull Report2 report, boolean isDeviceUserOwned) {

                track(ButtonClickEventBuilder
                        .create(requireContext())
                        .named("Upvote")
                        .onResource(R.string.nav_label_report_details));

                if (isDeviceUserOwned) {
                    Toast.makeText(getContext(), getString(R.string.daldeZo_generic_cantUpvoteOwn), Toast.LENGTH_LONG).show();
                } else {
                    reportViewModel.upvote(report);
                }
            }

            @Override
            public void onCommentClicked(@NonNull Report2 report) {
                // Commenting focuses the composer and scrolls to position 0, the top of the list.
                KeyboardUtils.showSoftInput(replyComposer, 0);
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onReplyClicked(@NonNull Report2 report, @NonNull ReportComment comment) {
                // This callback opens the confirmation for flagging the comment as inappropriate.
                confirmFlagComment(report, comment);
            }
        };

        recyclerView.setAdapter(adapter);

        replyComposer = root.findViewById(R.id.commuterReportDetails_replyComposer);
        // Whenever the composer gains focus the list is scrolled back to the top.
        replyComposer.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                recyclerView.scrollToPosition(0);
            }
        });
        replyComposer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send is enabled for any non-empty text, so a single space enables it too.
                if (editable != null && editable.length() > 0){
                    sendButton.setEnabled(true);
                }
                else{
                    sendButton.setEnabled(false);
                }
            }
        });
        // Stays disabled until the observer has a loaded report and enables it.
        replyComposer.setEnabled(false);
        replyAsView = root.findViewById(R.id.commuterReportDetails_replyAs);
        replyAsView.setOnClickListener(view -> {
            KeyboardUtils.showSoftInput(replyComposer, 0);
            recyclerView.scrollToPosition(0);
        });
        sendButton = root.findViewById(R.id.commuterReportDetails_sendButton);
        sendButton.setOnClickListener(view -> {

            track(ButtonClickEventBuilder
                    .create(requireContext())
                    .named("Publish New Comment")
                    .onResource(R.string.nav_label_report_details));

            CharSequence text = replyComposer.getText();
            // Guards the send: empty text or no loaded report does nothing.
            if (!TextUtils.isEmpty(text) && selectedReport != null) {
                reportViewModel.addComment(selectedReport, text.toString());
                // Clearing the text also fires afterTextChanged, which disables the send button
                // again.
                replyComposer.setText("");
                KeyboardUtils.hideSoftInput(replyComposer, 0);
            }
        });
        // Starts disabled because the composer starts empty.
        sendButton.setEnabled(false);

        // requireArguments throws if the fragment was created without arguments, so it must be
        // opened with createArguments.
        reportId = requireArguments().getParcelable(EXTRA_COMMUTER_REPORT_ID);
        return root;
    }

    @Override
    public void onFragmentReady(@NonNull FragmentActivity activity, @Nullable Bundle savedInstanceState) {

        // ViewModelProviders.of(activity) shares the report view model across the activity, while
        // of(this) keeps the nickname model per fragment.
        reportViewModel = ViewModelProviders.of(activity).get(CommuterReportViewModel.class);
        profileViewModel = ViewModelProviders.of(this).get(ComposingViewModel.class);
    }

    @Override
    public void onContextAvailable(@NonNull Context context, @NonNull LifecycleOwner lifecycleOwner) {

        // Relies on reportViewModel being set in onFragmentReady. The left side of the Either
        // holds a load error; the right side holds the report, which may be absent.
        reportViewModel.getReport(reportId).observe(
                lifecycleOwner,
                liveResource -> {

                    Either<Exception, Optional<Report2>> either = liveResource.getOther();
                    DeviceId currentDeviceId = liveResource.getDeviceId();

                    // Error path: hide the keyboard, show the could-not-load toast and leave the
                    // screen.
                    if (either.isLeft()) {

                        KeyboardUtils.hideSoftInput(replyComposer, 0);

                        Toast
                                .makeText(getContext(), R.string.feedback_error_daldeZo_could_not_load, Toast.LENGTH_SHORT)
                                .show();

                        Navigation.findNavController(requireView()).navigateUp();
                    } else if (either.isRight()) {

                        // If the optional is set, set the selected report
                        if (either.getRightUnsafe().isPresent()) {

                            selectedReport = either.getRightUnsafe().get();
                            replyComposer.setEnabled(true);
                            // Ownership is the author id equal to the current device id; an owner
                            // sees Delete and not Report, anyone else sees Report and not Delete,
                            // and Edit Nickname is always shown.
                            boolean isDeviceUserOwned = selectedReport.getAuthorId().equals(currentDeviceId);
                            toolbar.getMenu().findItem(R.id.menu_action_delete_commuter_report).setVisible(isDeviceUserOwned);
                            toolbar.getMenu().findItem(R.id.menu_action_report_commuter_report).setVisible(!isDeviceUserOwned);
                            toolbar.getMenu().findItem(R.id.menu_action_edit_nickname).setVisible(true);
                        } else {

                            // An absent report is treated like a load error and also leaves the
                            // screen.
                            KeyboardUtils.hideSoftInput(replyComposer, 0);

                            Toast
                                    .makeText(getContext(), R.string.feedback_error_daldeZo_could_not_load, Toast.LENGTH_SHORT)
                                    .show();

                            Navigation.findNavController(requireView()).navigateUp();
                        }

                        // Reached for both a present and an absent report, so the adapter always
                        // gets the latest value together with the device id used for its ownership
                        // flags.
                        adapter.setReport(either.getRightUnsafe(), currentDeviceId);
                    }
                }
                                                                 );

        profileViewModel.getNickname().observe(lifecycleOwner,
                                         optionalName -> {
                                             // With no nickname, the generic anonymous label is
                                             // inserted into the same "commenting as" format
                                             // string.
                                             if (optionalName.isPresent()) {
                                                 replyAsView.setText(getString(R.string.daldeZoDetails_commentingAsNickname, optionalName.get()));
                                             } else {
                                                 replyAsView.setText(getString(R.string.daldeZoDetails_commentingAsNickname, getString(R.string.daldeZo_generic_anonymous)));
                                             }
                                         });
    }

    /**
     * Show the change nickname dialog.
     */
    private void showNicknameDialog() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final ViewGroup view = (ViewGroup) getView();
        // Inflated against the fragment's root for layout parameters but not attached, because the
        // dialog hosts the view.
        final View dialogRoot = inflater.inflate(R.layout.choose_nickname_dialog, view, false);

        final TextInputLayout inputLayout = dialogRoot.findViewById(R.id.commuterReportNickname_inputLayout);
        final EditText editText = dialogRoot.findViewById(R.id.commuterReportNickname_inputEditText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Live feedback: more than 20 characters shows the too-long error; otherwise,
                // blank or not, the error is cleared.
                if (editable.toString().length() > MAX_NICKNAME_LENGTH) {
                    inputLayout.setError(getString(R.string.daldeZoDetails_validation_chooseNickname_tooLong));
                    inputLayout.setErrorEnabled(true);
                } else {
                    if (TextUtils.isEmpty(editable.toString().trim())) {
                        inputLayout.setErrorEnabled(false);
                    } else {
                        inputLayout.setErrorEnabled(false);
                    }
                }
            }
        });

        Optional<String> name;
        // Prefills the field with the current nickname when one is set, placing the cursor at the
        // end.
        if (profileViewModel.getNickname().getValue() != null &&
            (name = profileViewModel.getNickname().getValue()).isPresent()) {
            //noinspection ConstantConditions
            editText.setText(name.get());

            //noinspection ConstantConditions
            editText.setSelection(editText.getText() != null ? editText.getText().length() : 0);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());

        dialogBuilder.setTitle(R.string.daldeZoDetails_editNicknameDialog_title);

        dialogBuilder.setView(dialogRoot);

        dialogBuilder.setPositiveButton(android.R.string.ok,
                         (dialogInterface, i) -> {
                             CharSequence chosenNickname = editText.getText();
                             // The OK handler trims before the blank test but checks length on the
                             // untrimmed text, so 18 letters plus 3 spaces (21) fails even though
                             // the trimmed name has 18; blank input clears the nickname to
                             // anonymous.
                             if (chosenNickname != null && !TextUtils.isEmpty(chosenNickname.toString().trim())) {
                                 if (chosenNickname.length() <= MAX_NICKNAME_LENGTH) {
                                     profileViewModel.setNickname(Optional.of(chosenNickname.toString().trim()));
                                     Toast.makeText(getContext(), R.string.daldeZoDetails_chooseNickname_success, Toast.LENGTH_LONG).show();
                                 } else {
                                     Toast.makeText(getContext(), R.string.daldeZoDetails_chooseNickname_fail, Toast.LENGTH_LONG).show();
                                 }
                             } else {
                                 profileViewModel.setNickname(Optional.absent());
                                 Toast.makeText(getContext(), R.string.daldeZoDetails_chooseNickname_anonamised, Toast.LENGTH_LONG).show();
                             }
                         });

        // A null listener means Cancel only dismisses the dialog.
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);

        dialogBuilder.setCancelable(true);

        dialogBuilder.show();
    }

    /**
     * Asks for confirmation before flagging the report; on OK, the view model's report task is
     * wrapped with this fragment's lifecycle and its result goes to a FlagInappropriateCallback.
     */
    private void confirmFlagReport(@NonNull Report2 selectedReport) {
        Preconditions.checkNotNull(selectedReport);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());

        dialogBuilder.setTitle(R.string.feedback_error_daldeZo_flagInappropriate_title);
        // The message is a format string that quotes the OK button's label.
        dialogBuilder.setMessage(getString(R.string.feedback_error_daldeZo_flagInappropriate_message, getString(android.R.string.ok)));
        dialogBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> new SimpleTaskWrapper<>(reportViewModel.report(selectedReport), getLifecycle()).addListener(new FlagInappropriateCallback(this)));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }

    /**
     * Same confirmation flow for one comment; on OK, the reportComment task is wrapped with the
     * lifecycle and its result goes to a ReportCommentCallback.
     */
    private void confirmFlagComment(@NonNull Report2 selectedReport, @NonNull ReportComment comment) {
        Preconditions.checkNotNull(selectedReport);
        Preconditions.checkNotNull(comment);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());

        dialogBuilder.setTitle(R.string.feedback_error_daldeZo_flagCommentAsInappropriate_title);
        dialogBuilder.setMessage(getString(R.string.feedback_error_daldeZo_flagCommentAsInappropriate_message, getString(android.R.string.ok)));
        dialogBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> new SimpleTaskWrapper<>(reportViewModel.reportComment(selectedReport, comment), getLifecycle()).addListener(new ReportCommentCallback(this)));
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }
}
