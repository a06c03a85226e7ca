package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

/** Wraps and validates a string as containing a valid identifier issued by the API. */
public class TransportApiIdentifier<T extends TransportApiIdentifier<T>> extends Identifier<String, T> {

  /** Constructs an identifier.
   *
   * @throws IllegalArgumentException if the value is empty.
   */
  public TransportApiIdentifier(@NonNull final String value) {
    super(value);

    // Runs after super, so Identifier receives the value first. An empty string throws
    // IllegalArgumentException, and null throws NullPointerException from isEmpty.
    Preconditions.checkArgument(!value.isEmpty(), "A non empty string is required, please see https://developer.api-docs.example/documentation#identifiers for valid identifiers.");
  }
}
