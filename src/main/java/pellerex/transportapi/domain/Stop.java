package pellerex.transportapi.domain;

import androidx.annotation.NonNull;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;

/**
 * Stop record, with every field stored exactly as given. Serialising a Stop also serialises its
 * agency, geometry, modes and any chain of parent stops.
 */
public final class Stop implements Serializable {

  @NonNull
  public final Agency agency;
  @NonNull
  public final Optional<String> code;
  @NonNull
  public final String href;
  @NonNull
  public final StopId id;
  @NonNull
  public final Optional<Stop> parentStop;
  @NonNull
  public final Point geometry;
  @NonNull
  public final String name;
  @NonNull
  public final ImmutableList<Mode> modes;

  /**
   * No argument is checked here. Missing code or parent must be Optional.absent(), never null.
   */
  public Stop(
      @NonNull final StopId id,
      @NonNull final String href,
      @NonNull final Agency agency,
      @NonNull final String name,
      @NonNull final Optional<String> code,
      @NonNull final Point geometry,
      @NonNull final ImmutableList<Mode> modes,
      @NonNull final Optional<Stop> parentStop) {

    this.id = id;
    this.href = href;
    this.agency = agency;
    this.name = name;
    this.code = code;
    this.geometry = geometry;
    this.modes = modes;
    // The parent is itself a Stop and may have its own parent, so a chain can run several levels
    // deep.
    this.parentStop = parentStop;
  }

  /** Gets the agency this stop belongs to. */
  public @NonNull Agency getAgency() {
    return agency;
  }

  /** Gets the public facing code of the stop. */
  public @NonNull Optional<String> getCode() {
    return code;
  }

  /** Gets the geometry of this stop. */
  public @NonNull Point getGeometry() {
    return geometry;
  }

  /** Gets the href for the detailed stop view. */
  public @NonNull String getHref() {
    return href;
  }

  /** Gets the {@link StopId} of this stop. This is an unique identifier. */
  public @NonNull StopId getId() {
    return id;
  }

  /** Gets a collection of modes used at this stop. */
  public @NonNull ImmutableList<Mode> getModes() {
    return modes;
  }

  /** Gets the name of the Stop. */
  public @NonNull String getName() {
    return name;
  }

  /** Gets the parent stop if this stop has one. */
  public @NonNull Optional<Stop> getParentStop() {
    return parentStop;
  }
}
