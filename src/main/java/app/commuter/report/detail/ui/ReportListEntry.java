package app.commuter.report.detail.ui;

import android.text.TextUtils;

import b.b.h0;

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
    @h0
    public final Optional<ReportDetailItem> item;
    /**
     * A possibly-absent string used to populate a header.
     */
    @h0
    public final Optional<String> header;
    /**
     * {@code true} if this entry is a header, {@code false} otherwise.
     */
    public boolean isHeader;

    /**
     * Nothing here ties the three arguments together. createItem and createHeader build the two
     * consistent combinations, and the adapter picks the view type from isHeader alone.
     */
    public ReportListEntry(@h0 Optional<ReportDetailItem> item, @h0 Optional<String> header, boolean isHeader) {
        this.item = item;
        this.header = header;
        this.isHeader = isHeader;
    }

    public static ReportListEntry createItem(@h0 ReportDetailItem report) {
        Preconditions.a(report);
        return new ReportListEntry(Optional.of(report), Optional.absent(), false);
    }

    @h0
    public Optional<ReportDetailItem> getItem() {
        return this.item;
    }

    /**
     * ReportListAdapter passes titles read from string resources.
     */
    public static ReportListEntry createHeader(@h0 String headerTitle) {
        Preconditions.a(!TextUtils.isEmpty(headerTitle));
        return new ReportListEntry(Optional.absent(), Optional.of(headerTitle), true);
    }

    @h0
    public Optional<String> getHeader() {
        return this.header;
    }

    public boolean isHeader() {
        return this.isHeader;
    }
}
