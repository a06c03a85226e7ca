/*
 * Serves as the base for the itinerary row holders: it stores an optional listener and declares
 * the bind contract each subclass fills in. onClick forwards to onLegClicked only when a listener
 * is set and getLeg returns a leg; getLeg returns null unless a subclass overrides it, and then a
 * click does nothing. Two static helpers turn seconds and metres into short localized strings for
 * the subclasses.
 */
package app.itinerary.holders;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import journey.list.Row;
import app.itinerary.legs.ItineraryItem;

import com.pellerex.algoa.R;

import java.text.DecimalFormat;

import pellerex.transportapi.domain.Stop;
import pellerex.transportapi.domain.TransitLeg;

public abstract class ItemViewHolder<T extends ItineraryItem> extends RecyclerView.ViewHolder implements View.OnClickListener {
    @Nullable
    public ItineraryLegListener listener;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setListener(@Nullable ItineraryLegListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Copying the field into a local means the null check and the call use the same reference.
        ItineraryLegListener listener = this.listener;
        TransitLeg leg = getLeg();
        if (listener != null && leg != null) {
            listener.onLegClicked(leg);
        }
    }

    /**
     * For example, 5400 seconds becomes 5,400,000 milliseconds, which is 1 hour with 1,800,000
     * left over, or 30 minutes. Leftover seconds are dropped, and any duration under 60 seconds
     * returns an empty string.
     */
    public static String formatDuration(@NonNull Resources resources, long durationSeconds) {
        String elapsedDuration = "";
        long durationMilliseconds = durationSeconds * 1000;
        if (durationMilliseconds >= 3600000L) {
            // the duration is at least one hour long, so we need to
            // show the duration in hours and minutes using shorthand
            long hours = durationMilliseconds / 3600000L;
            long timeRemainder = durationMilliseconds % 3600000L;
            long minutes = timeRemainder / 60000L;
            elapsedDuration = resources.getString(R.string.itineraryDetailsView_itineraryItemView_hoursAndMinutesShort, hours, minutes);
        } else if (durationMilliseconds >= 60000L) {
            // the duration is only in minutes, hence we just show minutes
            long minutes = durationMilliseconds / 60000L;
            elapsedDuration = resources.getString(R.string.itineraryDetailsView_itineraryItemView_minutesShort, minutes);
        }
        return elapsedDuration;
    }

    /**
     * Negative distances are shown as 0 metres, and anything under 1000 is shown as whole metres.
     * From 1000 up, the value is given in kilometres with at most one decimal: 1500 gives "1.5"
     * and 2000 gives "2". The "#.#" pattern uses the default locale's decimal separator.
     */
    public static String formatDistance(@NonNull Resources resources, int distanceMeters) {
        if (distanceMeters < 0) {
            distanceMeters = 0;
        }
        String distance;
        if (distanceMeters < 1000) {
            distance = resources.getString(R.string.itineraryDetailsView_itineraryItemView_distanceMetresShort, String.valueOf(distanceMeters));
        } else {
            DecimalFormat formatter = new DecimalFormat("#.#");
            double distanceKilometres = distanceMeters / 1000d;
            String distanceKilometresFormatted = formatter.format(distanceKilometres);
            distance = resources.getString(R.string.itineraryDetailsView_itineraryItemView_distanceKilometresShort, distanceKilometresFormatted);
        }
        return distance;
    }

    /**
     * Subclasses must set every view they own on each call, because holders are reused for
     * different rows.
     */
    public abstract void bind(@NonNull Row<T> row, boolean isSelected);

    @Nullable
    public TransitLeg getLeg() { return null; }

    /**
     * The base class only ever calls onLegClicked; onStopClicked is not invoked here.
     */
    public interface ItineraryLegListener {
        void onStopClicked(@NonNull Stop stop);

        void onLegClicked(@NonNull TransitLeg leg);
    }
}
