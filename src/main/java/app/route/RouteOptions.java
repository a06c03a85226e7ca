package app.route;

import androidx.annotation.NonNull;
import androidx.annotation.Px;

import app.location.Coordinate;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Built by RouteOptionsBuilder. One target uses a zoom and no padding. Several targets
 * use padding and no zoom.
 */
public final class RouteOptions {
	public final float zoom;
	public final boolean zoomSet;
	@NonNull
	public final ImmutableList<Coordinate> targets;
	public final boolean userGesture;
	public final boolean animated;
	public final boolean silent;
	public final int animationDuration;

	@Px
	public final int paddingTop;
	@Px
	public final int paddingBottom;
	@Px
	public final int paddingLeft;
	@Px
	public final int paddingRight;

	public RouteOptions(@NonNull Coordinate target, float zoom, boolean zoomSet, boolean userGesture,
	             boolean animated, int animationDuration, boolean silent) {
		// ImmutableList.of rejects a null target.
		this.targets = ImmutableList.of(target);

		this.paddingTop = 0;
		this.paddingBottom = 0;
		this.paddingLeft = 0;
		this.paddingRight = 0;

		this.animationDuration = animationDuration;
		this.zoom = zoom;
		this.zoomSet = zoomSet;

		this.userGesture = userGesture;
		this.animated = animated;
		this.silent = silent;
	}

	public RouteOptions(@NonNull List<Coordinate> targets, @Px int left, @Px int top,
	             @Px int right, @Px int bottom, boolean userGesture,
	             boolean animated, int animationDuration, boolean silent) {
		this.animationDuration = animationDuration;
		this.targets = ImmutableList.copyOf(targets);

		this.paddingTop = top;
		this.paddingLeft = left;
		this.paddingBottom = bottom;
		this.paddingRight = right;

		// A zoom does not apply to several targets, so the default is stored and left
		// unset.
		this.zoom = RouteOptionsBuilder.DEFAULT_ZOOM;
		this.zoomSet = false;

		this.userGesture = userGesture;
		this.animated = animated;
		this.silent = silent;
	}

	public boolean isUserGesture() {
		return userGesture;
	}

	public int getAnimationDuration() {
		return animationDuration;
	}

	@Px
	public int getPaddingBottom() {
		return paddingBottom;
	}

	@NonNull
	public ImmutableList<Coordinate> getTargets() {
		return targets;
	}

	public float getZoom() {
		return zoom;
	}

	@Px
	public int getPaddingLeft() {
		return paddingLeft;
	}

	@NonNull
	public Coordinate getFirstTarget() {
		// Throws if the target list is empty.
		return targets.get(0);
	}

	@Px
	public int getPaddingRight() {
		return paddingRight;
	}

	@Px
	public int getPaddingTop() {
		return paddingTop;
	}

	public boolean isZoomSet() {
		// The zoom applies only with exactly one target, whatever flag was stored.
		return zoomSet && targets.size() == 1;
	}

	public boolean isAnimated() {
		return animated;
	}

	public boolean isSilent() {
		return silent;
	}
}
