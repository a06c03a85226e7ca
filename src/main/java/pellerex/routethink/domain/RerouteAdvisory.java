/*
 * Carries why a reroute is advised, as a Reason enum value, plus optional free text. Each Reason
 * maps to and from a fixed string: toString gives the string stored with the constant, and
 * fromString maps that string back.
 */
package pellerex.routethink.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;

public class RerouteAdvisory extends Advisory
{
    public enum Reason {
      /**
       * Each constant's string equals its name, which is exactly what fromString matches against.
       */
      None("None"),                 // Nothing to report
      OffRoute("OffRoute"),             // Off scheduled route
      TimeConstraint("TimeConstraint"),
      TimeWarning("TimeWarning"),
      ServiceAlert("ServiceAlert"),
      TimeDefiniteConstraint("TimeDefiniteConstraint"),
      TimeDefiniteWarning("TimeDefiniteWarning"),
      UnableToMatchTrip("UnableToMatchTrip"),
      Other("Other");                // Unidentified reason

      public @NonNull final String value;

      Reason(@NonNull String value) {
         this.value = value;
      }

      /**
       * Matching is exact and case sensitive, and any unlisted string falls through to Other,
       * including "Other" itself. So each constant survives a round trip through toString and
       * fromString. A null argument makes the string switch throw NullPointerException.
       */
      static public @NonNull Reason fromString (@NonNull String reason) {
         switch (reason)
         {
            case "None"                   : return None;
            case "OffRoute"               : return OffRoute;
            case "TimeConstraint"         : return TimeConstraint;
            case "TimeWarning"            : return TimeWarning;
            case "ServiceAlert"           : return ServiceAlert;
            case "TimeDefiniteConstraint" : return TimeDefiniteConstraint;
            case "TimeDefiniteWarning"    : return TimeDefiniteWarning;
            case "UnableToMatchTrip"      : return UnableToMatchTrip;
         }
         return Reason.Other;
      }

      @Override
      public @NonNull String toString() {
         return value;
      }
   };


   public final @NonNull Reason reason;
   public @NonNull final Optional<String> additionalInformation;

   public RerouteAdvisory(@NonNull Reason reason, @NonNull Optional<String> additionalInformation) {
      this.reason = reason;
      this.additionalInformation = additionalInformation;
   }


   /**
    * This can be any additional advisory text that you want to send.
    */
   public @Nullable Optional<String> getAdditionalInformation() {
      return additionalInformation;
   }

   public Reason getReason()
   {
      return reason;
   }
}
