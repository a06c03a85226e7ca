package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.joda.time.Duration;
import org.joda.time.Instant;

/**
 * Bearer token holding an absolute expiry instant rather than a lifetime.
 */
public final class Token implements Serializable {

  @NonNull
  public final Instant expiryTime;
  @NonNull
  public final String tokenType;
  @NonNull
  public final String accessToken;

  public Token(
      @NonNull final String accessToken,
      @NonNull final Duration expiryDuration,
      @NonNull final String tokenType,
      @NonNull final Instant timestamp) {
    // Turns a relative lifetime into an absolute expiry. A timestamp of 10:00:00 plus a
    // 3600-second duration expires at 11:00:00.
    this(accessToken, timestamp.plus(expiryDuration), tokenType);
  }

  public Token(
      @NonNull final String accessToken,
      @NonNull final Instant expiryTime,
      @NonNull final String tokenType) {
    // The check ignores case, so "bearer" is accepted and stored as written. Any other type throws
    // IllegalArgumentException.
    Preconditions.checkArgument(tokenType.equalsIgnoreCase("Bearer"), "Only Bearer token type is supported");

    this.expiryTime = expiryTime;
    this.tokenType = tokenType;
    this.accessToken = accessToken;
  }

  /** Get the access token. */
  public @NonNull String getAccessToken() {
    return accessToken;
  }

  /** Gets the time when this token expires. */
  public @NonNull Instant getExpiryTime() {
    return expiryTime;
  }

  /** Gets the type of token. */
  public @NonNull String getTokenType() {
    return tokenType;
  }

  /**
   * Determines if the token is still valid at the given instant. A token is not valid if the expiry time is equal to the instant.
   */
  public boolean isStillValid(@NonNull final Instant instant) {
    return this.expiryTime.isAfter(instant);
  }
}
