package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;

import org.joda.time.Duration;

/**
 * A change of vehicle: the stop to board at, the next line and the expected wait.
 */
public class Transfer extends IntermediateItineraryStep {

  @NonNull
  public final Duration estimatedWaitingTime;
  @NonNull
  public final Line line;
  @NonNull
  public final Stop stop;

  /**
   * stopToTransferTo is stored in the stop field. The optional index is passed up unchanged.
   */
  public Transfer(
      @NonNull final Optional<Integer> index,
      @NonNull final Stop stopToTransferTo,
      @NonNull final Line line,
      @NonNull final Duration estimatedWaitingTime) {

    super(index);
    this.stop = stopToTransferTo;
    this.estimatedWaitingTime = estimatedWaitingTime;
    this.line = line;
  }

  /** Gets the duration of time that you have to wait to board the next vehicle. */
  public @NonNull Duration getEstimatedWaitingTime() {
    return estimatedWaitingTime;
  }

  /** Gets the line of the next vehicle. */
  public @NonNull Line getLineToTransferTo() {
    return line;
  }

  /** Gets the stop where the transfer is required */
  public @NonNull Stop getStopToTransferTo() {
    return stop;
  }
}
