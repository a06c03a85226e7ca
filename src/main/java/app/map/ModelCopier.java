package app.map;

import b.b.h0;

/**
 * The copy is mutated and then validated. The model passed in is never handed to the mutator.
 */
public final class ModelCopier {

  @h0
  public static Copyable copyWith(Copyable model, Copyable.Mutator mutator) {
    Copyable copy = model.copy();
    mutator.mutate(copy);
    // Validation runs after mutation, so an invalid change fails here instead of returning.
    copy.validate();
    return copy;
  }
}
