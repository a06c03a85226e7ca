/*
 * Copies a model, lets the mutator change the copy, then validates and returns it.
 */
package app.map;

import androidx.annotation.NonNull;

public final class ModelCopier {

  @NonNull
  public static Copyable copyWith(Copyable model, Copyable.Mutator mutator) {
    Copyable copy = model.copy();
    mutator.mutate(copy);
    copy.validate();
    return copy;
  }
}
