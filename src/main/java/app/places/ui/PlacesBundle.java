/*
 * Carries two lists, report places and stops, between components as a Parcelable. It copies them
 * into its own lists and hands them back as Optionals that are absent when a list is empty. The
 * parcel constructor rebuilds the lists in the same order that writeToParcel writes them.
 */
package app.places.ui;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import app.location.Place;
import app.location.Stop2;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public final class PlacesBundle implements Parcelable {
    public static final Parcelable.Creator<PlacesBundle> CREATOR = new Creator<PlacesBundle>() {
        @Override
        public PlacesBundle createFromParcel(Parcel source) {
            return new PlacesBundle(source);
        }

        @Override
        public PlacesBundle[] newArray(int size) {
            return new PlacesBundle[size];
        }
    };
    public final List<Place> reports;
    public final List<Stop2> places;

    /**
     * Takes copies of the given lists. An absent Optional leaves the matching list empty, and a
     * null Optional makes checkNotNull throw.
     */
    public PlacesBundle(@NonNull Optional<List<Place>> reports, @NonNull Optional<List<Stop2>> places) {
        this.reports = new ArrayList<>();
        this.places = new ArrayList<>();

        Preconditions.checkNotNull(reports);
        Preconditions.checkNotNull(places);

        if (reports.isPresent()) {
            this.reports.addAll(reports.get());
        }

        if (places.isPresent()) {
            this.places.addAll(places.get());
        }
    }

    @NonNull
    public Optional<List<Place>> getReports() {
        // An empty list is reported as absent, so a bundle built from Optional.of(emptyList) reads
        // back the same as one built from absent.
        if (reports.isEmpty()) {
            return Optional.absent();
        }

        return Optional.of(reports);
    }

    @NonNull
    public Optional<List<Stop2>> getPlaces() {
        if (places.isEmpty()) {
            return Optional.absent();
        }

        return Optional.of(places);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // written with writeList so that readList in the parcel constructor can read it back
        dest.writeList(reports);
        dest.writeList(places);
    }

    public PlacesBundle(@NonNull Parcel in) {
        reports = new ArrayList<>();
        places = new ArrayList<>();

        // Reads must follow the write order in writeToParcel: reports first, then places.
        in.readList(this.reports, Place.class.getClassLoader());
        in.readList(this.places, Place.class.getClassLoader());
    }
}
