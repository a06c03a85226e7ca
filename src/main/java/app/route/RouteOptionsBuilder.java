package app.route;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

import app.location.Coordinate;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable builder. build() picks the RouteOptions constructor from the number of targets.
 * Defaults are zoom 15, animation duration 1000, animated on and silent off.
 */
public final class RouteOptionsBuilder {
	public static final float DEFAULT_ZOOM = 15.0f;
	public static final int DEFAULT_ANIMATION_DURATION = 1000;

	@Px
	public int paddingTop;
	@Px
	public int paddingBottom;
	@Px
	public int paddingLeft;
	@Px
	public int paddingRight;

	public float zoom;
	public boolean zoomSet;
	public final List<Coordinate> targets = new ArrayList<>();
	public boolean userGesture;
	public boolean animated;
	public boolean silent;
	public int animationDuration;

	// Dealing with a single target

	public RouteOptionsBuilder(@NonNull Coordinate target, boolean userGesture) {
		Preconditions.checkNotNull(target, "Expects non-null destination parameter!");

		targets.add(target);
		paddingTop = 0;
		paddingBottom = 0;
		paddingLeft = 0;
		paddingRight = 0;

		this.userGesture = userGesture;
		zoom = DEFAULT_ZOOM;
		animationDuration = DEFAULT_ANIMATION_DURATION;
		zoomSet = false;

		animated = true;
		silent = false;
	}

	public static RouteOptionsBuilder toTarget(@NonNull Coordinate target) {
		return new RouteOptionsBuilder(target, false);
	}

	public static RouteOptionsBuilder userGestureToTarget(@NonNull Coordinate target) {
		return new RouteOptionsBuilder(target, true);
	}

	// The names the map screens use for the builders and setters here: a camera move to one
	// coordinate, its zoom and its animation time (which the map view
	// reads as milliseconds).
	public static RouteOptionsBuilder fromLocation(@NonNull Coordinate target) {
		return toTarget(target);
	}

	public static RouteOptionsBuilder fromCoordinate(@NonNull Coordinate target) {
		return toTarget(target);
	}

	public static RouteOptionsBuilder centeredOn(@NonNull Coordinate target) {
		return toTarget(target);
	}

	public RouteOptionsBuilder zoom(float zoom) {
		return setZoom(zoom);
	}

	public RouteOptionsBuilder animationDuration(int duration) {
		return setAnimationDuration(duration);
	}

	// A move without animation (the map view moves at once when animated is off) and the
	// camera's padding, as the live directions screen names them.
	public RouteOptionsBuilder withoutAnimation() {
		return disableAnimation();
	}

	public RouteOptionsBuilder paddingLeft(@Px int paddingLeft) {
		return setPaddingLeft(paddingLeft);
	}

	public RouteOptionsBuilder paddingTop(@Px int paddingTop) {
		return setPaddingTop(paddingTop);
	}

	public RouteOptionsBuilder paddingRight(@Px int paddingRight) {
		return setPaddingRight(paddingRight);
	}

	public RouteOptionsBuilder paddingBottom(@Px int paddingBottom) {
		return setPaddingBottom(paddingBottom);
	}

	/**
	 * A copy of this builder, so a shared one can be finished without changing it.
	 */
	public RouteOptionsBuilder buildUpon() {
		RouteOptionsBuilder copy = new RouteOptionsBuilder(new ArrayList<>(targets), userGesture);
		copy.paddingTop = paddingTop;
		copy.paddingBottom = paddingBottom;
		copy.paddingLeft = paddingLeft;
		copy.paddingRight = paddingRight;
		copy.zoom = zoom;
		copy.zoomSet = zoomSet;
		copy.animated = animated;
		copy.silent = silent;
		copy.animationDuration = animationDuration;
		return copy;
	}

	public static RouteOptionsBuilder empty() {
		// Starts with no targets. build requires at least one, so add some first.
		return new RouteOptionsBuilder(new ArrayList<Coordinate>(), false);
	}

	public RouteOptionsBuilder setZoom(float zoom) {
		this.zoom = zoom;
		// Setting a zoom also marks it set, though it only takes effect with a single target.
		zoomSet = true;
		return this;
	}

	public RouteOptionsBuilder setPaddingBottom(@Px int paddingBottom) {
		this.paddingBottom = paddingBottom;
		return this;
	}

	public RouteOptionsBuilder setPaddingTop(@Px int paddingTop) {
		this.paddingTop = paddingTop;
		return this;
	}

	public RouteOptionsBuilder setAnimationDuration(int animationDuration) {
		com.google.android.gms.common.internal.Preconditions.checkArgument(animationDuration > 0);
		this.animationDuration = animationDuration;
		return this;
	}

	// Dealing with multiple targets

	public static RouteOptionsBuilder toTargets(@NonNull List<Coordinate> targets) {
		return new RouteOptionsBuilder(targets, false);
	}

	public static RouteOptionsBuilder userGestureToTargets(@NonNull List<Coordinate> targets) {
		return new RouteOptionsBuilder(targets, true);
	}

	public RouteOptionsBuilder(@NonNull List<Coordinate> targets, boolean userGesture) {
		Preconditions.checkNotNull(targets, "Expects non-null bounds parameter!");

		// The caller's entries are copied into this builder's own list, so later changes to that
		// list are not seen.
		this.targets.addAll(targets);
		paddingTop = 0;
		paddingBottom = 0;
		paddingLeft = 0;
		paddingRight = 0;

		this.userGesture = userGesture;
		zoom = DEFAULT_ZOOM;
		animationDuration = DEFAULT_ANIMATION_DURATION;
		zoomSet = false;

		animated = true;
		silent = false;
	}

	public RouteOptionsBuilder setPaddingRight(@Px int paddingRight) {
		this.paddingRight = paddingRight;
		return this;
	}

	public RouteOptionsBuilder addTarget(@NonNull Coordinate target) {
		// There is no null check here. A null entry is rejected by ImmutableList when build()
		// runs.
		this.targets.add(target);
		return this;
	}

	public RouteOptionsBuilder disableAnimation() {
		this.animated = false;
		return this;
	}

	public RouteOptionsBuilder silent() {
		this.silent = true;
		return this;
	}

	public RouteOptionsBuilder addTargets(@NonNull List<Coordinate> targets) {
		this.targets.addAll(targets);
		return this;
	}

	public RouteOptionsBuilder setPadding(@Px int padding) {
		this.paddingTop = padding;
		this.paddingBottom = padding;
		this.paddingLeft = padding;
		this.paddingRight = padding;
		return this;
	}

	public RouteOptionsBuilder setPaddingLeft(@Px int paddingLeft) {
		this.paddingLeft = paddingLeft;
		return this;
	}

	public RouteOptions build() {
		com.google.android.gms.common.internal.Preconditions.checkArgument(targets.size() > 0, "Expects non-empty bounds list!");

		// With one target the padding is dropped. With several, zoom and zoomSet are
		// dropped. For example, two targets plus setZoom(50) give zoom 15, not set.
		return targets.size() == 1
				// Single target
				? new RouteOptions(targets.get(0), zoom, zoomSet, userGesture, animated, animationDuration, silent)
				// More than one target
				: new RouteOptions(targets, paddingLeft, paddingTop, paddingRight, paddingBottom, userGesture, animated, animationDuration, silent);
	}
}
