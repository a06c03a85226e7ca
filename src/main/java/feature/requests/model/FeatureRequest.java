package feature.requests.model;

/**
 * A feature request users vote on: whether this user voted for it, the vote count, and the vote
 * change still to be sent.
 */
public class FeatureRequest {
    public enum VoteAction {
        USER_VOTED_UP,
        USER_UN_VOTED
    }

    private long id;
    private boolean voted;
    private int votesCount;
    private VoteAction voteAction;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
