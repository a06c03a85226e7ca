/*
 * Drives a RecyclerView that lists reports in a happening-now group and an ongoing group, each
 * preceded by a header row. setReports sorts a copy of the reports, wraps each in a
 * ReportDetailItem, inserts the headers into the shared entries list and refreshes the list. The
 * view type of each position is the layout resource of its row kind, which onCreateViewHolder
 * inflates directly. Row taps and vote taps go to abstract callbacks that a subclass implements.
 */
package app.commuter.report.detail.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.feedback.Report2;
import app.map.TimeFormatter;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.pellerex.algoa.R;
import com.pellerex.kobold.views.ReactionPickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pellerex.transportapi.DeviceId;

public abstract class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ReportListViewHolder> {
    /**
     * Holds headers and report items in display order. setReports rebuilds it from scratch, and
     * everything else reads it by position.
     */
    public final List<ReportListEntry> entries = new ArrayList<>();

    /**
     * Collections.sort relies on Report2's natural ordering to decide the row order, and the
     * caller's list itself is left untouched.
     */
    public void setReports(@NonNull Context context, @NonNull List<Report2> reports, @NonNull DeviceId deviceId) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(reports);
        Preconditions.checkNotNull(deviceId);

        // Sort a copy of the reports by their natural order.
        List<Report2> sortedReports = new ArrayList<>(reports);
        Collections.sort(sortedReports);

        entries.clear();

        // These counts decide whether each header is added and where the ongoing header goes.
        int promotedCount = 0;
        int ongoingCount = 0;

        // Firstly construct the data source for the View.
        for (Report2 report : sortedReports) {
            if (report.isPromoted()) {
                promotedCount++;
            } else {
                ongoingCount++;
            }

            entries.add(ReportListEntry.createItem(new ReportDetailItem(report, deviceId)));
        }

        // If there were any "Promoted" reports, their header goes at the front of the list.
        int indexToInsertHeader = 0;
        // With two promoted and three ongoing reports, the items first fill indexes 0 to 4. The
        // promoted header goes to 0, shifting the items to 1 to 5. The ongoing header then goes to
        // 1 + 2 = 3, giving header, two items, header, three items.
        if (promotedCount > 0) {
            entries.add(indexToInsertHeader, ReportListEntry.createHeader(context.getString(R.string.daldeZoList_headerTitle_happeningNow)));
            indexToInsertHeader += 1;
        }

        // The "Ongoing" header goes after the "Promoted" header and the "Promoted" reports.
        if (ongoingCount > 0) {
            // This index only falls between the two groups if the natural order places every
            // promoted report before every ongoing one. With no promoted reports it is index 0.
            entries.add(indexToInsertHeader + promotedCount, ReportListEntry.createHeader(context.getString(R.string.daldeZoList_headerTitle_ongoing)));
        }

        // Let the View know that it should refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource ID doubles as the view type, so onCreateViewHolder can inflate it
        // without a lookup table.
        return entries.get(position).isHeader() ? HeaderViewHolder.LAYOUT_HEADER : ReportRowViewHolder.LAYOUT_ROW;
    }

    @Override
    @NonNull
    public ReportListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout to inflate.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType, parent, false);

        // Any view type other than the header layout is treated as a report row.
        if (viewType == HeaderViewHolder.LAYOUT_HEADER) {
            return new HeaderViewHolder(view);
        }

        return new ReportRowViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Populate the row at {@code position} with some data.
     */
    @Override
    public void onBindViewHolder(@NonNull ReportListViewHolder viewHolder, int position) {
        // Both binds are called for every entry. Each holder ignores the one that does not apply
        // to it and checks that its own half of the entry is present.
        ReportListEntry entry = entries.get(position);
        viewHolder.bindHeader(entry.getHeader());
        viewHolder.bind(entry.getItem());
    }

    public abstract void onReportClicked(@NonNull Report2 report);

    public abstract void onUpVoteClicked(@NonNull Report2 report, boolean didAuthor);

    public abstract void onDownVoteClicked(@NonNull Report2 report, boolean didAuthor);

    /**
     * Wrappers over the tint helpers below. SRC_IN recolours the icon with the resolved colour
     * resource while keeping its shape.
     */
    public static void tintTertiaryIcon(ImageView icon) {
        applyTertiaryTint(icon);
    }

    public static void tintEmphasisIcon(ImageView icon) {
        applyEmphasisTint(icon);
    }

    public static void applyEmphasisTint(@NonNull ImageView button) {
        button.setColorFilter(androidx.core.content.ContextCompat.getColor(button.getContext(), R.color.onWindowBackgroundVariantColourEmphasis), PorterDuff.Mode.SRC_IN);
    }

    public static void applyTertiaryTint(@NonNull ImageView button) {
        button.setColorFilter(androidx.core.content.ContextCompat.getColor(button.getContext(), R.color.onWindowBackgroundColourTertiary), PorterDuff.Mode.SRC_IN);
    }

    public abstract class ReportListViewHolder extends RecyclerView.ViewHolder {
        public ReportListViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(@NonNull Optional<ReportDetailItem> report);

        public abstract void bindHeader(@NonNull Optional<String> header);
    }

    /**
     * A {@link RecyclerView.ViewHolder} for a single report row.
     */
    public final class ReportRowViewHolder extends ReportListViewHolder {
        /**
         * Layout ID that this {@link ReportRowViewHolder} should inflate for.
         */
        @LayoutRes
        public static final int LAYOUT_ROW = R.layout.commuter_report_item_view;

        public ConstraintLayout rowLayout;
        public TextView reactionIcon;
        public TextView dateTimeTitle;
        public TextView messageBody;
        public ImageView moreButton;
        public ImageView upVoteButton;
        public ImageView downVoteButton;
        public TextView upVotes;
        public TextView downVotes;
        public TextView numComments;
        public ImageView commentButton;

        public ReportRowViewHolder(@NonNull View itemView) {
            super(itemView);

            rowLayout = itemView.findViewById(R.id.commuterReportRow_layout);
            reactionIcon = itemView.findViewById(R.id.commuterReportRow_reactionIcon);
            // The reaction text size is applied once when the holder is created, not on every
            // bind.
            ReactionPickerView.applyTextSize(reactionIcon, reactionIcon.getResources());
            dateTimeTitle = itemView.findViewById(R.id.commuterReportRow_dateTimeTitle);
            messageBody = itemView.findViewById(R.id.commuterReportRow_messageBody);
            moreButton = itemView.findViewById(R.id.commuterReportRow_moreButton);

            upVoteButton = itemView.findViewById(R.id.commuterReportRow_upVote);
            downVoteButton = itemView.findViewById(R.id.commuterReportRow_downVote);

            commentButton = itemView.findViewById(R.id.commuterReportRow_comment);

            upVotes = itemView.findViewById(R.id.commuterReportRow_upVotes);
            downVotes = itemView.findViewById(R.id.commuterReportRow_downVotes);
            numComments = itemView.findViewById(R.id.commuterReportRow_numComments);
        }

        @Override
        public void bind(@NonNull Optional<ReportDetailItem> reportOptional) {
            // A row always holds a report.
            Preconditions.checkArgument(reportOptional.isPresent());
            ReportDetailItem report = reportOptional.get();
            Context context = dateTimeTitle.getContext().getApplicationContext();

            // Listeners.
            View.OnClickListener viewListener = view -> onReportClicked(report.getReport());
            dateTimeTitle.setText(TimeFormatter.formatAbsoluteTime(context, report.getReport().getTimestamp()));
            messageBody.setText(report.getReport().getDescription());
            // Tapping the row, the more button or the comment button all open the same report
            // through onReportClicked.
            rowLayout.setOnClickListener(viewListener);
            moreButton.setOnClickListener(viewListener);
            commentButton.setOnClickListener(viewListener);
            // Vote taps pass whether this device wrote the report. The buttons stay enabled here,
            // so handling a vote on an own report is left to the subclass.
            upVoteButton.setOnClickListener((l) -> onUpVoteClicked(report.getReport(), report.isOwnReport()));
            downVoteButton.setOnClickListener((l) -> onDownVoteClicked(report.getReport(), report.isOwnReport()));
            reactionIcon.setText(report.getReport().getSummary());

            // Tally up the number of comments and votes.
            downVotes.setText(String.valueOf(report.getDownVoteCount()));
            upVotes.setText(String.valueOf(report.getUpVoteCount()));
            numComments.setText(String.valueOf(report.getCommentCount()));

            // Own reports show both vote icons in the tertiary tint. Otherwise each icon gets the
            // emphasis tint only for the vote this device cast. Both branches set a tint, so
            // recycled rows lose stale colours.
            if (report.isOwnReport()) {
                tintTertiaryIcon(upVoteButton);
                tintTertiaryIcon(downVoteButton);
            } else {
                if (report.isDownVoted()) {
                    tintEmphasisIcon(downVoteButton);
                } else {
                    tintTertiaryIcon(downVoteButton);
                }

                if (report.isUpVoted()) {
                    tintEmphasisIcon(upVoteButton);
                } else {
                    tintTertiaryIcon(upVoteButton);
                }
            }
        }

        @Override
        public void bindHeader(@NonNull Optional<String> header) {
            // no-op since this ViewHolder does not contain a header
        }
    }

    public final class HeaderViewHolder extends ReportListViewHolder {
        @LayoutRes
        public static final int LAYOUT_HEADER = R.layout.commuter_report_header_item_view;
        public TextView headerTitle;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.commuterReportHeader_headerTitle);
        }

        @Override
        public void bindHeader(@NonNull Optional<String> header) {
            // A header entry always carries a title, since createHeader rejects empty strings.
            Preconditions.checkArgument(header.isPresent());
            headerTitle.setText(header.get());
        }

        @Override
        public void bind(@NonNull Optional<ReportDetailItem> report) {
            // no-op since this ViewHolder does not contain a report
        }
    }
}
