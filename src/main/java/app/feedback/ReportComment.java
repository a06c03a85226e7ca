/*
 * Holds one comment on a report, identified only by its LocationId: equals and hashCode use
 * nothing else. Both constructors validate their input. The reactions set is the only mutable
 * collection, and getReactions() exposes it as an immutable copy. addReaction() returns a changed,
 * validated copy instead of modifying this comment.
 */
package app.feedback;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import androidx.annotation.NonNull;

import app.map.Copyable;
import app.map.ModelCopier;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Objects;

import org.joda.time.Instant;

import pellerex.transportapi.DeviceId;

/**
 * Defines a freeform comment of text that can be attached to a {@link Report2}.
 */
public final class ReportComment implements Copyable<ReportComment> {
	/**
	 * Maximum length of the text in characters. The nickname has no length bound here.
	 */
	public static final int MAX_TEXT_LENGTH = 256;

	/**
	 * Location of the report that this comment is part of.
	 */
	@NonNull
	public final LocationId locationId;

	/**
	 * When was this comment created?
	 */
	@NonNull
	public final Instant timestamp;

	/**
	 * Who is the comment author?
	 */
	@NonNull
	public final DeviceId authorId;

	/**
	 * The comment body text.
	 */
	@NonNull
	public final String text;

	/**
	 * The comment author's nickname field.
	 */
	@NonNull
	public final Optional<String> nickname;

	/**
	 * Reactions that users have added to this comment. Each user can have
	 * one reaction to a comment.
	 */
	@NonNull
	public final HashSet<Flag> reactions;

	public ReportComment(
		@NonNull LocationId locationId,
		@NonNull DeviceId authorId,
		@NonNull Optional<String> nickname,
		@NonNull String text,
		@NonNull Instant timestamp,
		@NonNull HashSet<Flag> reactions
	) {

		this.authorId = authorId;
		this.text = text;
		this.nickname = nickname;
		this.locationId = locationId;
		this.timestamp = timestamp;
		this.reactions = reactions;
		// All fields are assigned first, because validate() reads every one of them.
		validate();
	}

	public ReportComment(
		@NonNull LocationId locationId,
		@NonNull DeviceId authorId,
		@NonNull Optional<String> nickname,
		@NonNull String text,
		@NonNull Instant timestamp,
		@NonNull ImmutableSet<Flag> reactions
	) {
		// Copies the immutable set into a HashSet, so that addReaction() on copies can modify it.
		this(locationId, authorId, nickname, text, timestamp, new HashSet<>(reactions));
		validate();
	}

	@NonNull
	public LocationId getLocationId() {
		return locationId;
	}

	@NonNull
	public Instant getTimestamp() {
		return timestamp;
	}

	@NonNull
	public DeviceId getAuthorId() {
		return authorId;
	}

	@NonNull
	public ImmutableSet<Flag> getReactions() {
		return ImmutableSet.copyOf(reactions);
	}

	@NonNull
	public String getText() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ReportComment that = (ReportComment) o;
		// Two comments with the same LocationId are equal even if their text or author differ.
		// Report2 relies on this to locate a comment.
		return locationId.equals(that.locationId);
	}

	@NonNull
	public Optional<String> getNickname() {
		return nickname;
	}

	@Override
	public int hashCode() {
		return Objects.hash(locationId);
	}

	@Override
	public void validate() {
		checkNotNull(authorId);
		checkNotNull(text);
		// The text must be 1 to 256 characters, and a present nickname must be non-empty.
		checkArgument(text.length() <= MAX_TEXT_LENGTH);
		checkArgument(!text.isEmpty());
		checkNotNull(nickname);
		checkArgument(!nickname.isPresent() || !nickname.get().isEmpty());
		checkNotNull(locationId);
		checkNotNull(timestamp);
		checkNotNull(reactions);
	}

	@NonNull
	public ReportComment addReaction(@NonNull Flag reaction) {
		checkNotNull(reaction);
		// The comment's own author cannot react to it; the check compares device IDs.
		checkArgument(!reaction.getDeviceId().equals(authorId));
		return copyWith(copy -> {
			// An equal reaction already in the set is swapped for the new instance, because add
			// alone would keep the old one.
			if (!copy.reactions.add(reaction)) {
				copy.reactions.remove(reaction);
				copy.reactions.add(reaction);
			}
		});
	}

	@NonNull
	@Override
	public ReportComment copy() {
		// A fresh HashSet keeps mutations made in copyWith from affecting this comment.
		return new ReportComment(locationId, authorId, nickname, text, timestamp, new HashSet<>(reactions));
	}

	/**
	 * The copy is mutated, then validated.
	 */
	@NonNull
	@Override
	public ReportComment copyWith(@NonNull Mutator<ReportComment> mutator) {
		return (ReportComment) ModelCopier.copyWith(this, mutator);
	}
}
