/*
 * Serializable trip identifier that rejects an empty string through TransportApiIdentifier.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class TripId extends TransportApiIdentifier<TripId> implements Serializable {
  public TripId(@NonNull final String value) {
    super(value);
  }
}
