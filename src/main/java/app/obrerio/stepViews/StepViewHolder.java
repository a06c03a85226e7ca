/*
 * Shared base for the itinerary step cards. It turns a navigation state and a position into a
 * typed ItineraryStepState, forwards clicks to a replaceable listener, and colours the dot
 * indicator. Subclasses pass their layout through the constructor and implement the typed bind,
 * while the adapter calls the final bind with a position.
 */
package app.obreRio.stepViews;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obreRio.navigation.ItineraryNavigationState;
import app.obreRio.navigation.ItineraryStepState;
import app.ui.touch.TouchDelegateHolder;

import com.pellerex.algoa.R;
import com.pellerex.kobold.views.DotIndicatorView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pellerex.transportapi.domain.ItineraryStep;

public abstract class StepViewHolder<T extends ItineraryStep> extends TouchDelegateHolder
        implements View.OnClickListener {

    /**
     * Marks ints that hold one of the VIEW_TYPE constants below, such as the result of the
     * adapter's getItemViewType.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ViewType {
    }

    /**
     * Each step card has its own value, and ItineraryAdapter maps every one of them to a holder
     * class. A new type therefore needs a case there and must not reuse a number.
     */
    public static final int VIEW_TYPE_TRANSIT_LEG = 0;
    public static final int VIEW_TYPE_TRANSFER = 1;
    public static final int VIEW_TYPE_WAIT = 2;
    public static final int VIEW_TYPE_WALK_BEFORE_TRANSIT = 3;
    public static final int VIEW_TYPE_WALK_BETWEEN_TRANSITS = 4;
    public static final int VIEW_TYPE_WALK_AFTER_TRANSIT = 5;
    public static final int VIEW_TYPE_WALK_ALONE = 6;
    public static final int VIEW_TYPE_HAIL = 7;
    public static final int VIEW_TYPE_SHARE_TAXI = 8;

    /**
     * When this is null, clicks are dropped; the adapter replaces it on each bind.
     */
    @Nullable public View.OnClickListener clickListener;

    public StepViewHolder(final @NonNull ViewGroup parent, final int layout) {
        super(parent, layout);
    }

    /**
     * The step at stepIndex is taken to be of type T. That holds because the adapter picks the
     * holder class from the step's class before binding.
     */
    public final void bind(final @NonNull ItineraryNavigationState itinerary, final int stepIndex, final boolean rerouting) {
        this.bind(new ItineraryStepState<T>(itinerary.getOptional(), itinerary.get(),
                itinerary.getNavigationState(), stepIndex), rerouting);
    }

    @Override
    public void onClick(final @NonNull View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setClickListener(final @Nullable View.OnClickListener listener) {
        clickListener = listener;
    }

    public void bindDotIndicator(final @NonNull DotIndicatorView dotIndicator, final boolean isCurrent,
                                 final int index, final int stepCount) {
        final Resources resources = dotIndicator.getResources();
        // The current step's dot uses the primary colour and every other step uses the secondary
        // one; index and stepCount also fill the indicator's spoken step count.
        if (isCurrent) {
            dotIndicator.setBackgroundColor(resources.getColor(R.color.primaryColour));
        } else {
            dotIndicator.setBackgroundColor(resources.getColor(R.color.onWindowBackgroundColourSecondary));
        }

        dotIndicator.setIndicator(index, stepCount,
                resources.getString(R.string.obreRio_dotIndicatorView_numberOfSteps, index, stepCount));
    }

    public abstract void bind(final @NonNull ItineraryStepState<T> stepState, final boolean rerouting);
}
