package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Alert identifier. It extends Identifier directly, so no non-empty check applies.
 */
public final class ServiceAlertId extends Identifier<String, ServiceAlertId> implements Serializable {

  /** Constructs a {@link ServiceAlertId} holding the {@code value}. */
  public ServiceAlertId(@NonNull String value) {
    super(value);
  }

}
