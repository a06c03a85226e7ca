package app.map;

import b.b.h0;

import java.io.Serializable;

/**
 * T is the implementing type itself, so copy() and copyWith() return that type without casts.
 */
public interface Copyable<T extends Copyable<T>> extends Serializable {

  interface Mutator<T> {

    void mutate(@h0 T copy);

  }

  void validate();

  @h0
  T copyWith(@h0 Mutator<T> mutator);

  @h0
  T copy();
}
