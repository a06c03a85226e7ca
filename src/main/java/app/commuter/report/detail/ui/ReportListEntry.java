package app.commuter.report.detail.ui;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;
import com.google.common.base.Optional;

/**
 * Models a single entry inside the reports list.
 * An entry can either be a header, or an item.
 */
public final class ReportListEntry {
    /**
     * Present only on item entries and absent on headers.
     */
    @NonNull
    public final Optional<ReportDetailItem> item;
    /**
     * A possibly-absent string used to populate a header.
     */
    @NonNull
    public final Optional<String> header;
    /**
     * {@code true} if this entry is a header, {@code false} otherwise.
     */
    public boolean isHeader;

    /**
     * Nothing here ties the three arguments together. createItem and createHeader build the two
     * consistent combinations, and the adapter picks the view type from isHeader alone.
     */
    public ReportListEntry(@NonNull Optional<ReportDetailItem> item, @NonNull Optional<String> header, boolean isHeader) {
        this.item = item;
        this.header = header;
        this.isHeader = isHeader;
    }

    public static ReportListEntry createItem(@NonNull ReportDetailItem report) {
        Preconditions.checkNotNull(report);
        return new ReportListEntry(Optional.of(report), Optional.absent(), false);
    }

    @NonNull
    public Optional<ReportDetailItem> getItem() {
        return this.item;
    }

    /**
     * ReportListAdapter passes titles read from string resources.
     */
    public static ReportListEntry createHeader(@NonNull String headerTitle) {
        Preconditions.checkArgument(!TextUtils.isEmpty(headerTitle));
        return new ReportListEntry(Optional.absent(), Optional.of(headerTitle), true);
    }

    @NonNull
    public Optional<String> getHeader() {
        return this.header;
    }

    public boolean isHeader() {
        return this.isHeader;
    }
}
