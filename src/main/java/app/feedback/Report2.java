/*
 * Represents a report whose identity is its ReportId alone. equals and hashCode ignore every other
 * field, and compareTo puts promoted reports first and newer ones before older ones. The comment
 * list and the vote and reaction sets are final references to mutable collections. addComment,
 * addVote, addReaction and addReactionToComment return a changed copy built from fresh
 * collections, rather than altering this instance. Getters hand out immutable copies of those
 * collections. Both constructors end in validate(), so a report with empty required text, an
 * overlong description or an empty present nickname cannot be constructed.
 */
package app.feedback;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import androidx.annotation.NonNull;

import app.map.Copyable;
import app.map.Memoizer;
import app.map.ModelCopier;
import app.location.Coordinate;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;
import pellerex.transportapi.FunctionalExtensions;

/**
 * Defines a report object that can be sent to Firebase.
 */
public final class Report2 implements Copyable<Report2>, Comparable<Report2> {
	/**
	 * Upper bound, in characters, on the description only. Title and summary have no length limit
	 * here.
	 */
	public static final int MAX_TEXT_LENGTH = 256;

	@NonNull
	public final ReportId reportId;
	@NonNull
	public final String title;
	/**
	 * Where is the report located?
	 */
	@NonNull
	public final Coordinate origin;

	/**
	 * When was the report created?
	 */
	@NonNull
	public final Instant timestamp;

	/**
	 * What is the summary of the report?
	 */
	@NonNull
	public final String summary;

	/**
	 * What is the body of the report?
	 */
	@NonNull
	public final String description;

	/**
	 * What is the author ID of the report?
	 */
	@NonNull
	public final DeviceId authorId;

	/**
	 * The nickname of the report author
	 */
	@NonNull
	public final Optional<String> nickname;

	/**
	 * Comments published on this report.
	 */
	@NonNull
	public final ArrayList<ReportComment> comments;

	/**
	 * Users that have voted on this report. Each user can have one vote.
	 */
	@NonNull
	public final HashSet<Vote> votes;

	/**
	 * Reactions that users have added to this report. Each user can have
	 * one reaction to a report.
	 */
	@NonNull
	public final HashSet<Flag> reactions;

	/**
	 * The vote tallies are wrapped by Memoizer.memoize and evaluated through invoke() in the
	 * getters. Each lambda reads this.votes, so it counts this instance's own set.
	 */
	@NonNull
	public Memoizer.Computation<Integer> downvoteCount;

	@NonNull
	public Memoizer.Computation<Integer> upvoteCount;

	public final boolean isPromoted;

	public Report2(
		@NonNull ReportId reportId,
		@NonNull String title,
		@NonNull String description,
		@NonNull Optional<String> nickname,
		@NonNull Coordinate origin,
		@NonNull DeviceId authorId,
		@NonNull String summary,
		@NonNull Instant timestamp,
		@NonNull ArrayList<ReportComment> comments,
		@NonNull HashSet<Vote> votes,
		@NonNull HashSet<Flag> reactions,
		boolean isPromoted
	) {
		this.reportId = reportId;
		this.title = title;
		this.origin = origin;
		this.timestamp = timestamp;
		this.summary = summary;
		this.description = description;
		this.nickname = nickname;
		this.authorId = authorId;
		this.comments = comments;
		this.votes = votes;
		this.reactions = reactions;
		this.isPromoted = isPromoted;
		// Counts Down votes by folding over the set from 0. For example, votes Up, Down, Down give
		// 2 here and 1 for upvoteCount.
		this.downvoteCount = Memoizer.memoize(() -> FunctionalExtensions.fold(this.votes, 0, (integer, vote) ->
			vote.getDirection() == Vote.Direction.Down ? integer + 1 : integer
		));
		this.upvoteCount = Memoizer.memoize(() -> FunctionalExtensions.fold(this.votes, 0, (integer, vote) ->
			vote.getDirection() == Vote.Direction.Up ? integer + 1 : integer
		));
		// Runs after every field, including both counters, is assigned, because validate() checks
		// all of them.
		validate();
	}

	@NonNull
	public Instant getTimestamp() {
		return timestamp;
	}

	@NonNull
	public DeviceId getAuthorId() {
		return authorId;
	}

	public int getDownvoteCount() {
		return downvoteCount.invoke();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Report2 report = (Report2) o;
		// Two reports with the same ID but different text or votes are equal, and hashCode agrees
		// with this.
		return Objects.equals(reportId, report.reportId);
	}

	@NonNull
	public ImmutableSet<Flag> getReactions() {
		// Returns a snapshot, so later changes to the internal set do not show in it.
		return ImmutableSet.copyOf(reactions);
	}

	@NonNull
	public ReportId getReportId() {
		return reportId;
	}

	@NonNull
	public Coordinate getOrigin() {
		return origin;
	}

	@Override
	public int hashCode() {
		return Objects.hash(reportId);
	}

	@NonNull
	public String getDescription() {
		return description;
	}

	@NonNull
	public String getSummary() {
		return summary;
	}

	@NonNull
	public ImmutableList<ReportComment> getComments() {
		return ImmutableList.copyOf(comments);
	}

	public int getUpvoteCount() {
		return upvoteCount.invoke();
	}

	@NonNull
	public Optional<String> getNickname() {
		return nickname;
	}

	@NonNull
	public ImmutableSet<Vote> getVotes() {
		return ImmutableSet.copyOf(votes);
	}

	public boolean isPromoted() {
		return isPromoted;
	}

	@Override
	public void validate() {
		// The description must be 1 to 256 characters. Title and summary only need to be
		// non-empty, and a present nickname must not be empty.
		checkNotNull(description);
		checkArgument(!description.isEmpty());
		checkArgument(description.length() <= MAX_TEXT_LENGTH);
		checkNotNull(nickname);
		checkNotNull(authorId);
		checkNotNull(title);
		checkArgument(!title.isEmpty());
		checkNotNull(origin);
		checkNotNull(summary);
		checkArgument(!summary.isEmpty());
		checkArgument(!nickname.isPresent() || !nickname.get().isEmpty());
		checkNotNull(timestamp);
		checkNotNull(comments);
		checkNotNull(votes);
		checkNotNull(reactions);
		checkNotNull(reportId);
		checkNotNull(downvoteCount);
		checkNotNull(upvoteCount);
	}

	@NonNull
	@Override
	public Report2 copy() {
		// Fresh collections let a mutator change the copy without touching this instance. The
		// remaining fields are shared by reference.
		return new Report2(
			reportId,
			title,
			description,
			nickname,
			origin,
			authorId,
			summary,
			timestamp,
			new ArrayList<>(comments),
			new HashSet<>(votes),
			new HashSet<>(reactions),
			isPromoted
		);
	}

	/**
	 * The copy is mutated, then validated.
	 */
	@NonNull
	@Override
	public Report2 copyWith(@NonNull Mutator<Report2> mutator) {
		return (Report2) ModelCopier.copyWith(this, mutator);
	}

	@NonNull
	public Report2 addComment(@NonNull ReportComment comment) {
		checkNotNull(comment);
		// Appends without any duplicate check, so an equal comment can end up in the list twice.
		return copyWith(copy -> copy.comments.add(comment));
	}

	@NonNull
	public String getTitle() {
		return title;
	}

	@NonNull
	public Report2 addVote(@NonNull Vote vote) {
		checkNotNull(vote);
		// An author may not vote on their own report; the check compares device IDs.
		checkArgument(!vote.getDeviceId().equals(authorId));
		return copyWith(copy -> {
			// If an equal vote is already present, add returns false and keeps the old element.
			// The old one is therefore removed and the new one added in its place.
			if (!copy.votes.add(vote)) {
				copy.votes.remove(vote);
				copy.votes.add(vote);
			}
		});
	}

	@NonNull
	public Report2 addReaction(@NonNull Flag reaction) {
		checkNotNull(reaction);
		// Uses the same self-reaction rule and replace-on-equal logic as addVote().
		checkArgument(!reaction.getDeviceId().equals(authorId));
		return copyWith(copy -> {
			if (!copy.reactions.add(reaction)) {
				copy.reactions.remove(reaction);
				copy.reactions.add(reaction);
			}
		});
	}

	public Report2(
		@NonNull ReportId reportId,
		@NonNull String title,
		@NonNull String description,
		@NonNull Optional<String> nickname,
		@NonNull Coordinate origin,
		@NonNull DeviceId authorId,
		@NonNull String summary,
		@NonNull Instant timestamp,
		@NonNull ImmutableList<ReportComment> comments,
		@NonNull ImmutableSet<Vote> votes,
		@NonNull ImmutableSet<Flag> reactions,
		boolean isPromoted
	) {
		// Copies the immutable inputs into the mutable collections that the other constructor
		// stores.
		this(
			reportId,
			title,
			description,
			nickname,
			origin,
			authorId,
			summary,
			timestamp,
			new ArrayList<>(comments),
			new HashSet<>(votes),
			new HashSet<>(reactions),
			isPromoted
		);
		validate();
	}

	@NonNull
	public Report2 addReactionToComment(@NonNull ReportComment comment, @NonNull Flag reaction) {
		checkNotNull(reaction);

		// Finds the stored comment equal to the given one, which ReportComment decides by
		// LocationId. If none matches, checkNotNull throws NullPointerException.
		var reported = comments.stream()
			.filter(c -> c.equals(comment))
			.findFirst()
			.orElse(null);
		checkNotNull(reported);

		var reportedUpdated = reported.addReaction(reaction);

		// Replace the reacted-to comment with its updated copy.
		var newComments = new ArrayList<>(comments);
		// indexOf also uses equals and returns the first equal element, which is the same comment
		// the stream found above.
		newComments.set(newComments.indexOf(reported), reportedUpdated);

		// Builds the result directly instead of through copyWith. The list constructor stores
		// newComments as the new report's list.
		return new Report2(
			reportId,
			title,
			description,
			nickname,
			origin,
			authorId,
			summary,
			timestamp,
			newComments,
			new HashSet<>(votes),
			new HashSet<>(reactions),
			isPromoted
		);
	}

	@Override
	public int compareTo(@NonNull Report2 report) {
		// For example, non-promoted A from yesterday against non-promoted B from today: the
		// timestamp comparison is negative and is negated to positive, so A sorts after B. If only
		// A is promoted, the result is -1 whatever the dates. Equal timestamps give 0.
		var compare = 0;
		// Promoted items come before non-promoted ones.
		// Otherwise compare by date. I.e. Newest items come first.
		if (isPromoted() && report.isPromoted()) {
			compare = getTimestamp().compareTo(report.getTimestamp());
		} else if (isPromoted()) {
			return -1;
		} else if (report.isPromoted()) {
			return 1;
		} else {
			compare = getTimestamp().compareTo(report.getTimestamp());
		}
		return -compare; // Notice the minus sign here. It swaps the sort order.
	}
}
