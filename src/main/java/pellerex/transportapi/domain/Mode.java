package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Transport modes, each carrying its text form. fromString maps text back to a mode, and toString
 * returns the stored text.
 */
public enum Mode implements Serializable {
    LightRail("LightRail"),
    Subway("Subway"),
    Rail("Rail"),
    Bus("Bus"),
    Ferry("Ferry"),
    Coach("Coach"),
    ShareTaxi("ShareTaxi"),
    Unknown("Unknown");

    @NonNull
    public final String name;

    Mode(@NonNull final String name) {
        this.name = name;
    }


    /**
     * Matching is exact and case-sensitive, so "bus" or any unrecognised text gives Unknown. A
     * null name throws NullPointerException, because a switch on a null String does.
     */
    public static Mode fromString(final String name) {

        switch (name) {
            case "LightRail":
                return LightRail;

            case "Subway":
                return Subway;

            case "Rail":
                return Rail;

            case "Bus":
                return Bus;

            case "Ferry":
                return Ferry;

            case "Coach":
                return Coach;

            case "ShareTaxi":
                return ShareTaxi;

            case "Unknown":
            default:
                return Unknown;
        }
    }

    @Override public @NonNull String toString() {
        return this.name;
    }
}
