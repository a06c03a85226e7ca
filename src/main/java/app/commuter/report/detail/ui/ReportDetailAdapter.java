/*
 * Drives a RecyclerView that shows one report in detail: a main item, a divider, then either the
 * report's comments or a single placeholder when none remain. setReport stores the report, wrapped
 * with the viewer's device ID, plus a filtered copy of its comments, and then refreshes the whole
 * list. getItemCount and getItemViewType derive the row layout from those two fields, and each
 * view holder's bind reads them by position. Taps on the vote, comment and reply controls go to
 * abstract callbacks that a subclass implements. Static helpers enable, disable and tint the vote
 * icons.
 */
package app.commuter.report.detail.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.feedback.Report2;
import app.feedback.ReportComment;
import app.map.TimeFormatter;
import app.ui.menu.DropdownMenu;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.pellerex.algoa.R;

import java.util.ArrayList;
import java.util.List;

import pellerex.transportapi.DeviceId;

public abstract class ReportDetailAdapter extends RecyclerView.Adapter<ReportDetailAdapter.ReportDetailViewHolder> {
    /**
     * Absent means no report is shown and the list has zero rows; comments only matters while a
     * report is present.
     */
    public Optional<ReportDetailItem> selectedReport = Optional.absent();
    public List<ReportComment> comments = new ArrayList<>();

    /**
     * Replaces both fields and calls notifyDataSetChanged, so every row is rebound. Building
     * ReportDetailItem throws IllegalArgumentException if the report's votes break its rules. In
     * that case selectedReport and comments keep their previous contents and no refresh happens.
     */
    public void setReport(@NonNull Optional<Report2> report, @NonNull DeviceId deviceId) {
        Preconditions.checkNotNull(report);
        Preconditions.checkNotNull(deviceId);

        if (report.isPresent()) {
            selectedReport = Optional.of(new ReportDetailItem(report.get(), deviceId));
            // Clearing before refilling keeps comments of a previously shown report from mixing
            // into the new list.
            comments.clear();

            for (ReportComment comment : report.get().getComments()) {
                // Only comments with fewer than five reactions are shown.
                if (comment.getReactions().size() >= 5) {
                    continue;
                }

                comments.add(comment);
            }
        } else {
            selectedReport = Optional.absent();
            comments.clear();
        }

        this.notifyDataSetChanged();
    }

    @Override
    @NonNull
    public ReportDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type maps to its own layout and holder. Inflating with attachToRoot false lets
        // RecyclerView attach the view itself while still using the parent's layout params.
        if (viewType == MainItemViewHolder.VIEW_TYPE_MAIN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(MainItemViewHolder.LAYOUT_MAIN, parent, false);
            return new MainItemViewHolder(view);
        } else if (viewType == CommentViewHolder.VIEW_TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(CommentViewHolder.LAYOUT_COMMENT, parent, false);
            return new CommentViewHolder(view);
        } else if (viewType == DividerViewHolder.VIEW_TYPE_DIVIDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(DividerViewHolder.LAYOUT_DIVIDER, parent, false);
            return new DividerViewHolder(view);
        } else if (viewType == PlaceholderViewHolder.VIEW_TYPE_PLACEHOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(PlaceholderViewHolder.LAYOUT_PLACEHOLDER, parent, false);
            return new PlaceholderViewHolder(view);
        } else {
            // getItemViewType only ever produces the four constants 0 to 3, so any other value is
            // a programming error.
            throw new IllegalArgumentException("Encountered unknown View Type!");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ReportDetailViewHolder holder, int position) {
        // Binding is skipped when no report is set. Every holder receives the same item and
        // comment list and picks what it needs by position.
        if (selectedReport.isPresent()) {
            holder.bind(selectedReport.get(), comments, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are the main item at 0 and the divider at 1. From 2 on there is either one
        // placeholder (no comments) or one row per comment. With three comments, positions 2, 3
        // and 4 are comments and getItemCount is 5.
        if (position == 0) {
            return MainItemViewHolder.VIEW_TYPE_MAIN;
        } else if (position == 1) {
            return DividerViewHolder.VIEW_TYPE_DIVIDER;
        } else if (position == 2 && selectedReport.isPresent() && comments.size() == 0) {
            return PlaceholderViewHolder.VIEW_TYPE_PLACEHOLDER;
        } else if (position >= 2 && selectedReport.isPresent() && comments.size() > 0) {
            return CommentViewHolder.VIEW_TYPE_COMMENT;
        }
        // Reached for position 2 or more with no report set, or for a position above 2 with no
        // comments; the counts from getItemCount keep RecyclerView from asking for either.
        throw new IllegalStateException("Attempted to determine Item View Type without any data present!");
    }

    @Override
    public int getItemCount() {
        // The count is main plus divider plus the comments, or plus one placeholder when the
        // filtered list is empty: zero comments give 3, four comments give 6.
        if (!selectedReport.isPresent()) {
            return 0;
        }

        int count = comments.size();
        if (count > 0) {
            return 2 + count;
        }
        return 3;
    }

    /**
     * didAuthor receives isOwnReport, that is, whether the viewing device wrote the report.
     */
    public abstract void onUpVoteClicked(@NonNull Report2 report, boolean didAuthor);

    public abstract void onDownVoteClicked(@NonNull Report2 report, boolean didAuthor);

    public abstract void onCommentClicked(@NonNull Report2 report);

    public abstract void onReplyClicked(@NonNull Report2 report, @NonNull ReportComment parentComment);

    /**
     * These button and tint wrappers delegate to the view-level helpers below.
     */
    public static void disableButton(ImageView button) {
        disableView(button);
    }

    public static void enableButton(ImageView button) {
        enableView(button);
    }

    public static void tintEmphasisButton(ImageView button) {
        applyEmphasisTint(button);
    }

    public static void tintTertiaryButton(ImageView button) {
        applyTertiaryTint(button);
    }

    public static void disableView(@NonNull ImageView button) {
        button.setEnabled(false);
    }

    public static void enableView(@NonNull ImageView button) {
        button.setEnabled(true);
    }

    /**
     * SRC_IN keeps the icon's shape (its alpha) but replaces its colour with the resolved colour
     * resource. This lets one drawable show either the emphasis or the tertiary state.
     */
    public static void applyEmphasisTint(@NonNull ImageView button) {
        button.setColorFilter(androidx.core.content.ContextCompat.getColor(button.getContext(), R.color.onWindowBackgroundVariantColourEmphasis), PorterDuff.Mode.SRC_IN);
    }

    public static void applyTertiaryTint(@NonNull ImageView button) {
        button.setColorFilter(androidx.core.content.ContextCompat.getColor(button.getContext(), R.color.onWindowBackgroundColourTertiary), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Common base so onBindViewHolder can call bind on any row kind. As an inner class, each
     * subclass can invoke the adapter's abstract callbacks.
     */
    public abstract class ReportDetailViewHolder extends RecyclerView.ViewHolder {
        public ReportDetailViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(@NonNull ReportDetailItem reportDetail, @NonNull List<ReportComment> comments, int position);
    }

    public final class MainItemViewHolder extends ReportDetailViewHolder {
        /**
         * The view type constants 0 to 3 must stay distinct, since onCreateViewHolder and
         * getItemViewType compare them directly.
         */
        public static final int VIEW_TYPE_MAIN = 0;

        @LayoutRes
        public static final int LAYOUT_MAIN = R.layout.commuter_report_detail_main_item_view;

        public TextView transienceIndicator;
        public TextView userNicknameTitle;
        public TextView dateTimeSubtitle;
        public TextView reactionIcon;
        public TextView messageBody;
        public ImageView upVoteButton;
        public ImageView downVoteButton;
        public TextView upVotes;
        public TextView downVotes;
        public TextView numComments;
        public ImageView commentButton;

        /**
         * Child views are looked up once here, so bind only sets their contents.
         */
        public MainItemViewHolder(@NonNull View itemView) {
            super(itemView);

            transienceIndicator = itemView.findViewById(R.id.commuterReportMainDetailItem_transienceIndicator);
            userNicknameTitle = itemView.findViewById(R.id.commuterReportMainDetailItem_userNicknameTitle);
            dateTimeSubtitle = itemView.findViewById(R.id.commuterReportMainDetailItem_dateTimeSubtitle);
            reactionIcon = itemView.findViewById(R.id.commuterReportMainDetailItem_reactionIcon);
            messageBody = itemView.findViewById(R.id.commuterReportMainDetailItem_messageBody);

            upVoteButton = itemView.findViewById(R.id.commuterReportMainDetailItem_upVote);
            downVoteButton = itemView.findViewById(R.id.commuterReportMainDetailItem_downVote);
            commentButton = itemView.findViewById(R.id.commuterReportMainDetailItem_comment);

            upVotes = itemView.findViewById(R.id.commuterReportMainDetailItem_upVotes);
            downVotes = itemView.findViewById(R.id.commuterReportMainDetailItem_downVotes);
            numComments = itemView.findViewById(R.id.commuterReportMainDetailItem_numComments);
        }

        @Override
        public void bind(@NonNull ReportDetailItem item, @NonNull List<ReportComment> comments, int position) {
            // The application context is used for time formatting, while string resources come
            // from the view.
            Context context = userNicknameTitle.getContext().getApplicationContext();
            Resources resources = userNicknameTitle.getResources();

            // Promoted reports are labelled as happening now; all others are labelled as ongoing.
            String transience = item.getReport().isPromoted() ? resources.getString(R.string.daldeZoDetails_messageTransience_happeningNow) : resources.getString(R.string.daldeZoDetails_messageTransience_ongoing);
            transienceIndicator.setText(transience);

            // A report without a nickname shows the generic anonymous label.
            String nickname = item.getReport().getNickname().isPresent() ? item.getReport().getNickname().get() : resources.getString(R.string.daldeZo_generic_anonymous);
            userNicknameTitle.setText(nickname);

            dateTimeSubtitle.setText(TimeFormatter.formatAbsoluteTime(context, item.getReport().getTimestamp()));

            reactionIcon.setText(item.getReport().getSummary());
            messageBody.setText(item.getReport().getDescription());

            downVotes.setText(String.valueOf(item.getDownVoteCount()));
            upVotes.setText(String.valueOf(item.getUpVoteCount()));
            // The comment count comes from ReportDetailItem, which counts every comment on the
            // report, including those this adapter hides for having five or more reactions.
            numComments.setText(String.valueOf(item.getCommentCount()));

            // Listeners are set on every bind, replacing those left from a previous report when
            // the holder is recycled.
            upVoteButton.setOnClickListener(view -> onUpVoteClicked(item.getReport(), item.isOwnReport()));
            downVoteButton.setOnClickListener(view -> onDownVoteClicked(item.getReport(), item.isOwnReport()));
            commentButton.setOnClickListener(view -> onCommentClicked(item.getReport()));

            // On the viewer's own report, both vote buttons are disabled and given the tertiary
            // tint.
            if (item.isOwnReport()) {
                disableButton(upVoteButton);
                disableButton(downVoteButton);

                tintTertiaryButton(upVoteButton);
                tintTertiaryButton(downVoteButton);
            } else {
                // Buttons are re-enabled here because a recycled holder may still be disabled from
                // showing an own report.
                enableButton(upVoteButton);
                enableButton(downVoteButton);

                // At most one flag is true, since ReportDetailItem rejects a device that voted
                // both ways. Each button gets the emphasis tint only for the vote this device
                // cast, and the tertiary tint otherwise.
                if (item.isDownVoted()) {
                    tintEmphasisButton(downVoteButton);
                } else {
                    tintTertiaryButton(downVoteButton);
                }

                if (item.isUpVoted()) {
                    tintEmphasisButton(upVoteButton);
                } else {
                    tintTertiaryButton(upVoteButton);
                }
            }
        }
    }

    public final class CommentViewHolder extends ReportDetailViewHolder {
        public static final int VIEW_TYPE_COMMENT = 1;

        @LayoutRes
        public static final int LAYOUT_COMMENT = R.layout.commuter_report_detail_comment_item_view;
        public final String replyLabel;
        public View commentView;
        public TextView bodyText;
        public TextView dateTimeText;
        public TextView commenterNameText;
        public ImageView moreOptionsButton;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            commentView = itemView;

            bodyText = itemView.findViewById(R.id.commuterReportCommentItem_commentBody);
            dateTimeText = itemView.findViewById(R.id.commuterReportCommentItem_commentDateTime);
            commenterNameText = itemView.findViewById(R.id.commuterReportCommentItem_commenterName);
            moreOptionsButton = itemView.findViewById(R.id.commuterReportCommentItem_moreOptionsView);

            // The reply label is resolved once per holder rather than on every bind.
            replyLabel = moreOptionsButton.getResources().getString(R.string.menuItem_reportCommuterReportReply);
        }

        @Override
        public void bind(@NonNull ReportDetailItem item, @NonNull List<ReportComment> comments, int position) {
            // Comment rows start after the main item and divider, so position 2 reads comments[0]
            // and position 4 reads comments[2].
            int commentPosition = position - 2;
            ReportComment comment = comments.get(commentPosition);

            bodyText.setText(comment.getText());
            dateTimeText.setText(TimeFormatter.formatRelativeTime(dateTimeText.getContext(), comment.getTimestamp()));
            commenterNameText.setText(comment.getNickname().or(commenterNameText.getResources().getString(R.string.daldeZo_generic_anonymous)));

            // Create a Menu Item for the current comment
            DropdownMenu.MenuItem replyMenuItem = new DropdownMenu.MenuItem() {
                @Override
                public String getTitle() {
                    return replyLabel;
                }

                @Override
                public Runnable getAction() {
                    // The action captures this bind's report and comment, so the reply targets the
                    // comment that was shown when the menu was built.
                    return () -> onReplyClicked(item.getReport(), comment);
                }
            };

            List<DropdownMenu.MenuItem> menuItems = new ArrayList<>();
            menuItems.add(replyMenuItem);

            // A new menu holding the single reply entry is built on each bind, so a recycled
            // holder never offers a reply to its previous comment.
            DropdownMenu contextMenu = new DropdownMenu(commentView, menuItems);
            moreOptionsButton.setOnClickListener(view -> contextMenu.show(moreOptionsButton));
            // The options button, and with it the reply menu, is hidden on comments written by
            // this device and shown otherwise. Setting both states also resets recycled holders.
            moreOptionsButton.setVisibility(item.getDeviceId().equals(comment.getAuthorId()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shown at position 2 when the report has no visible comments; it has no data to bind.
     */
    public final class PlaceholderViewHolder extends ReportDetailViewHolder {
        public static final int VIEW_TYPE_PLACEHOLDER = 2;

        @LayoutRes
        public static final int LAYOUT_PLACEHOLDER = R.layout.commuter_report_detail_comments_placeholder_item_view;

        public PlaceholderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(@NonNull ReportDetailItem item, @NonNull List<ReportComment> comments, int position) {
            // no-op, the placeholder view has nothing to bind
        }
    }

    /**
     * Always occupies position 1, between the main item and the comments or placeholder.
     */
    public final class DividerViewHolder extends ReportDetailViewHolder {
        public static final int VIEW_TYPE_DIVIDER = 3;

        @LayoutRes
        public static final int LAYOUT_DIVIDER = R.layout.commuter_report_detail_comments_divider;

        public DividerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(@NonNull ReportDetailItem item, @NonNull List<ReportComment> comments, int position) {
            // Divider does nothing.
        }
    }
}
