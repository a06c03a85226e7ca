package feature.requests.model;

import java.util.ArrayList;

/**
 * A feature request users vote on: its title, description and status (with the colour, #RRGGBB, its
 * badge is drawn in), whether this user voted for it, the vote count, the vote change still to be
 * sent, and its timeline.
 */
public class FeatureRequest {
    public enum VoteAction {
        USER_VOTED_UP,
        USER_UN_VOTED
    }

    private long id;
    private String title;
    private String description;
    private String status;
    private String statusColor;
    private final ArrayList<TimelineItem> timeline = new ArrayList<>();
    private boolean voted;
    private int votesCount;
    private VoteAction voteAction;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    /** Its comments and status changes, oldest first. */
    public ArrayList<TimelineItem> getTimeline() {
        return timeline;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public void setVotesCount(int votesCount) {
        this.votesCount = votesCount;
    }

    public void setVoteAction(VoteAction voteAction) {
        this.voteAction = voteAction;
    }

    /** The vote change still to be sent, or null. */
    public VoteAction getVoteAction() {
        return voteAction;
    }
}
