/*
 * Stop identifier; construction rejects an empty string through TransportApiIdentifier.
 */
package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

public final class StopId extends TransportApiIdentifier<StopId> {
  public StopId(@NonNull final String value) {
    super(value);
  }
}
