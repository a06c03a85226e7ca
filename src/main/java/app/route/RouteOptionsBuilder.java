package app.route;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

import app.location.Coordinate;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable builder. build() picks the RouteOptions constructor from the number of destinations.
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
	public final List<Coordinate> destinations = new ArrayList<>();
	public boolean userGesture;
	public boolean animated;
	public boolean silent;
	public int animationDuration;

	// Dealing with a single destination

	public RouteOptionsBuilder(@NonNull Coordinate destination, boolean userGesture) {
		Preconditions.checkNotNull(destination, "Expects non-null destination parameter!");

		destinations.add(destination);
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

	public static RouteOptionsBuilder toTarget(@NonNull Coordinate destination) {
		return new RouteOptionsBuilder(destination, false);
	}

	public static RouteOptionsBuilder userGestureToTarget(@NonNull Coordinate destination) {
		return new RouteOptionsBuilder(destination, true);
	}

	// The names the map screens use for the builders and setters here: a camera move to one
	// coordinate, its zoom and its animation time (which the map view
	// reads as milliseconds).
	public static RouteOptionsBuilder fromLocation(@NonNull Coordinate destination) {
		return toTarget(destination);
	}

	public static RouteOptionsBuilder fromCoordinate(@NonNull Coordinate destination) {
		return toTarget(destination);
	}

	public static RouteOptionsBuilder centeredOn(@NonNull Coordinate destination) {
		return toTarget(destination);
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
		RouteOptionsBuilder copy = new RouteOptionsBuilder(new ArrayList<>(destinations), userGesture);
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
		// Starts with no destinations. build requires at least one, so add some first.
		return new RouteOptionsBuilder(new ArrayList<Coordinate>(), false);
	}

	public RouteOptionsBuilder setZoom(float zoom) {
		this.zoom = zoom;
		// Setting a zoom also marks it set, though it only takes effect with a single destination.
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

	// Dealing with multiple destinations

	public static RouteOptionsBuilder toTargets(@NonNull List<Coordinate> destinations) {
		return new RouteOptionsBuilder(destinations, false);
	}

	public static RouteOptionsBuilder userGestureToTargets(@NonNull List<Coordinate> destinations) {
		return new RouteOptionsBuilder(destinations, true);
	}

	public RouteOptionsBuilder(@NonNull List<Coordinate> destinations, boolean userGesture) {
		Preconditions.checkNotNull(destinations, "Expects non-null bounds parameter!");

		// The caller's entries are copied into this builder's own list, so later changes to that
		// list are not seen.
		this.destinations.addAll(destinations);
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

	public RouteOptionsBuilder addDestination(@NonNull Coordinate destination) {
		// There is no null check here. A null entry is rejected by ImmutableList when build()
		// runs.
		this.destinations.add(destination);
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

	public RouteOptionsBuilder addDestinations(@NonNull List<Coordinate> destinations) {
		this.destinations.addAll(destinations);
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
		com.google.android.gms.common.internal.Preconditions.checkArgument(destinations.size() > 0, "Expects non-empty bounds list!");

		// With one destination the padding is dropped. With several, zoom and zoomSet are
		// dropped. For example, two destinations plus setZoom(50) give zoom 15, not set.
		return destinations.size() == 1
				// Single destination
				? new RouteOptions(destinations.get(0), zoom, zoomSet, userGesture, animated, animationDuration, silent)
				// More than one destination
				: new RouteOptions(destinations, paddingLeft, paddingTop, paddingRight, paddingBottom, userGesture, animated, animationDuration, silent);
	}
}
