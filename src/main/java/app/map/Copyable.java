/*
 * Serializable models that can duplicate themselves, check their own state, and build a changed
 * copy through a mutator.
 */
package app.map;

import androidx.annotation.NonNull;

import java.io.Serializable;

public interface Copyable<T extends Copyable<T>> extends Serializable {

  interface Mutator<T> {

    void mutate(@NonNull T copy);

  }

  void validate();

  @NonNull
  T copyWith(@NonNull Mutator<T> mutator);

  @NonNull
  T copy();
}
