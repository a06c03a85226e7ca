/*
 * Wraps a report together with the viewing device's ID. In one pass over the votes it precomputes
 * the up and down totals, whether this device voted each way, and whether it wrote the report.
 * Both adapters build one item per report and read these values when binding rows.
 */
package app.commuter.report.detail.ui;

import androidx.annotation.NonNull;

import app.feedback.Report2;
import app.feedback.Vote;

import com.google.common.base.Preconditions;

import pellerex.transportapi.DeviceId;

public final class ReportDetailItem {
    @NonNull
    public final Report2 report;
    @NonNull
    public final DeviceId deviceId;
    public final int upCount;
    public final int downCount;
    public final boolean isUpVoted;
    public final boolean isDownVoted;
    public final boolean isOwnReport;

    public ReportDetailItem(@NonNull Report2 report, @NonNull DeviceId deviceId) {
        Preconditions.checkNotNull(report);
        Preconditions.checkNotNull(deviceId);

        this.deviceId = deviceId;

        // Determine the count of each kind of vote.
        int upVotes = 0;
        int downVotes = 0;
        boolean isUpVoted = false;
        boolean isDownVoted = false;
        // Each vote is counted by direction and checked against the viewer. For example, votes Up
        // by one device, Up by another and Down by the viewer give upCount 2, downCount 1 and
        // isDownVoted true.
        for (Vote vote : report.getVotes()) {
            switch (vote.getDirection()) {
                case Up:
                    upVotes += 1;
                    if (vote.getDeviceId().equals(deviceId)) {
                        isUpVoted = true;
                    }
                    break;
                case Down:
                    downVotes += 1;
                    if (vote.getDeviceId().equals(deviceId)) {
                        isDownVoted = true;
                    }
                    break;
            }
        }

        // The device can not have voted both up and down on the same report.
        Preconditions.checkArgument((!isDownVoted && !isUpVoted) || isDownVoted != isUpVoted);


        this.report = report;

        this.upCount = upVotes;
        this.downCount = downVotes;

        this.isUpVoted = isUpVoted;
        this.isDownVoted = isDownVoted;

        // The report counts as the viewer's own when its author ID equals this device. The check
        // that follows throws IllegalArgumentException if the author also has a vote of its own on
        // the report.
        this.isOwnReport = report.getAuthorId().equals(deviceId);
        // If the User has reported, then they should not have voted.
        Preconditions.checkArgument(!isOwnReport || (!isDownVoted && !isUpVoted));
    }

    public boolean isDownVoted() {
        return isDownVoted;
    }

    public boolean isUpVoted() {
        return isUpVoted;
    }

    @NonNull
    public Report2 getReport() {
        return report;
    }

    @NonNull
    public DeviceId getDeviceId() {
        return deviceId;
    }

    /**
     * Counted from the report's full comment list at call time, not from any filtered subset.
     */
    public int getCommentCount() {
        return report.getComments().size();
    }

    public int getDownVoteCount() {
        return downCount;
    }

    public int getUpVoteCount() {
        return upCount;
    }

    public boolean isOwnReport() {
        return isOwnReport;
    }
}
