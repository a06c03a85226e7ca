package pellerex.transportapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

public final class FunctionalExtensions {

  //region Delegates

  public interface Action {
    void invoke();
  }

  public interface BiFunction<X, Y, Z> {
    Z apply(X x, Y y);
  }

  public interface Effect<T> {
    void invoke(T value);
  }

  public interface Folder<A, B> {
    A apply(A state, B value);
  }

  public interface Predicate<T> {
    boolean apply(@Nullable T value);
  }

  //endregion

  //region Types

  public static class Unit {

    /**
     * One shared instance, so every Unit returned here is the same object.
     */
    public static final Unit unit = new Unit();

    public static <T> Unit ignore(T value) {
      return unit;
    }

    public static Unit returning() {
      return unit;
    }
  }

  /**
   * Runs at most one side effect for a value: the first doOn whose type and predicate both match,
   * or else orDo. Instances never change, and a matching doOn returns a new instance marked as
   * invoked. The chain must therefore continue from each returned value.
   */
  public static class EffectfulMatch<TValue> {

    @NonNull
    public final TValue value;

    public final boolean invoked;

    private EffectfulMatch(@NonNull TValue value, boolean invoked) {
      this.value = value;
      this.invoked = invoked;
    }

    public boolean hasBeenInvoked() {
      return invoked;
    }

    @NonNull
    public <TValue2 extends TValue> EffectfulMatch<TValue> doOn(Class<TValue2> klass,
        @NonNull Effect<TValue2> callback) {
      // Once a branch has run, later branches are skipped even if they match. isInstance is false
      // for null, so a null value never matches a type branch.
      if (!invoked && klass.isInstance(value)) {
        callback.invoke((TValue2)value);
        return new EffectfulMatch<>(value, true);
      }

      return this;
    }

    @NonNull
    public <TValue2 extends TValue> EffectfulMatch<TValue> doOn(Class<TValue2> klass,
        @NonNull Predicate<TValue2> predicate,
        @NonNull Effect<TValue2> callback) {
      // The predicate is evaluated only after the type check passes.
      if (!invoked && klass.isInstance(value) && predicate.apply((TValue2) value)) {
        callback.invoke((TValue2) value);
        return new EffectfulMatch<>(value, true);
      }

      return this;
    }

    @NonNull
    public EffectfulMatch<TValue> doOn(@NonNull Predicate<TValue> predicate,
        @NonNull Effect<TValue> callback) {
      if (!invoked && predicate.apply(value)) {
        callback.invoke(value);
        return new EffectfulMatch<>(value, true);
      }

      return this;
    }

    @NonNull
    public <TValue2 extends TValue> EffectfulMatch<TValue> doOn(Class<TValue2> klass,
        @NonNull Action callback) {
      // The Action overloads wrap the callback in an Effect that drops the value, then defer to
      // the matching Effect overload.
      return doOn(klass, ignore -> callback.invoke());
    }

    @NonNull
    public <TValue2 extends TValue> EffectfulMatch<TValue> doOn(Class<TValue2> klass,
        @NonNull Predicate<TValue2> predicate,
        @NonNull Action callback) {
      return doOn(klass, predicate, ignore -> callback.invoke());
    }

    @NonNull
    public EffectfulMatch<TValue> doOn(@NonNull Predicate<TValue> predicate,
        @NonNull Action callback) {
      return doOn(predicate, ignore -> callback.invoke());
    }

    /**
     * Runs only when no doOn branch matched. It returns nothing, so it ends the chain.
     */
    public void orDo(Effect<TValue> callback) {
      if (!invoked) {
        callback.invoke(value);
      }
    }

    public void orDo(Action callback) {
      orDo(ignore -> callback.invoke());
    }
  }

  /**
   * Yields a result from the first on branch that matches, and all later branches are skipped. The
   * result is held in a Guava Optional, so a branch function that returns null throws
   * NullPointerException.
   */
  public static class Match<TValue, TResult> {

    @NonNull
    public final TValue value;

    @NonNull
    public final Optional<TResult> result;

    private Match(@NonNull TValue value, @NonNull Optional<TResult> result) {
      this.value = value;
      this.result = result;
    }

    @NonNull
    public static <TValue, TResult> Match<TValue, TResult> of(TValue value, TResult result) {
      return new Match<>(value, Optional.of(result));
    }

    @NonNull
    public <TValue2 extends TValue> Match<TValue, TResult> on(@NonNull Class<TValue2> klass,
        @NonNull Function<TValue2, TResult> function) {
      // Once a result is stored, neither the type check nor the function is evaluated again.
      if (result.isPresent()) return this;

      return klass.isInstance(value) ? of(value, function.apply((TValue2) value)) : this;
    }

    @NonNull
    public <TValue2 extends TValue> Match<TValue, TResult> on(Class<TValue2> klass,
        @NonNull Predicate<TValue2> predicate, @NonNull Function<TValue2, TResult> function) {
      if (result.isPresent()) return this;

      // The predicate sees the value only after the type check passes.
      return klass.isInstance(value) && predicate.apply((TValue2) value)
          ? of(value, function.apply((TValue2) value)) : this;
    }

    @NonNull
    public Match<TValue, TResult> on(@NonNull Predicate<TValue> predicate,
        @NonNull Function<TValue, TResult> function) {
      if (result.isPresent()) return this;

      return !result.isPresent() && predicate.apply(value) ? of(value, function.apply(value)) : this;
    }

    @NonNull
    public TResult or(@NonNull TResult defaultValue) {
      // Guava's Optional.or rejects a null default with NullPointerException, even when a result
      // is present.
      return result.or(defaultValue);
    }

    @NonNull
    public TResult or(@NonNull Function<TValue, TResult> catchAll) {
      // The catch-all runs only when no branch matched. Its result is wrapped in Optional.of, so a
      // null return throws NullPointerException instead of being returned.
      return result.isPresent() ? result.get() : Optional.of(catchAll.apply(value)).get();
    }

    @NonNull
    public Optional<TResult> toOptional() {
      return result;
    }
  }



  /**
   * Pair with final fields. setX and setY return a new tuple and may change that component's type,
   * e.g. new Tuple<>(1, "a").setX(2.0) is a Tuple<Double, String>.
   */
  public static class Tuple<X, Y> {

    @NonNull
    public final X x;

    @NonNull
    public final Y y;


    public Tuple(@NonNull X x, @NonNull Y y) {
      this.x = x;
      this.y = y;
    }

    public <Z> Tuple<Z, Y> setX(Z x) {
      return new Tuple<>(x, y);
    }

    public <Z> Tuple<X, Z> setY(Z y) {
      return new Tuple<>(x, y);
    }
  }

  //endregion

  public static <T> boolean all(Iterable<T> xs, Predicate<T> predicate) {
    // Stops at the first element the predicate rejects. An empty iterable yields true.
    for (T item : xs) {
      if (!predicate.apply(item)) return false;
    }

    return true;
  }

  public static <T> boolean any(Iterable<T> xs, Predicate<T> predicate) {
    // Stops at the first match. An empty iterable yields false.
    for (T item : xs) {
      if (predicate.apply(item)) return true;
    }

    return false;
  }

  public static <X, Y, Z> Function<X, Function<Y, Z>> curry(BiFunction<X, Y, Z> f) {
    // Example: curry((a, b) -> a - b).apply(5).apply(3) returns 2. The first argument is fixed
    // when the outer function is applied.
    return x -> y -> f.apply(x, y);
  }

  public static <T> void doForEach(ImmutableList<T> xs, Effect<T> f) {
    // Runs in list order. An exception from the effect stops the loop at that element.
    for (T item : xs) {
      f.invoke(item);
    }
  }

  /**
   * Returns the first element of the list that matches the predicate.
   *
   * @param xs        The list to search.
   * @param predicate The predicate to match against.
   * @return The first element of the list that matches the predicate.
   * @throws IllegalArgumentException If no matching element can be found.
   */
  public static <T> T find(ImmutableList<T> xs, Predicate<T> predicate) {

    // Only the first match is returned, and later elements are never tested.
    Optional<T> value = tryFind(xs, predicate);
    Preconditions.checkArgument(value.isPresent(), "Expected there to be at least one matching value for this predicate");

    return value.get();
  }

  /**
   * Folds the values into an accumulator, starting from the given initial value, using the
   * given folder.
   *
   * @param xs    The values to fold.
   * @param init  The initial value to pass to the first invokation of the folder.
   * @param folder    The function that accepts an accumulator value and each value from list.
   */
  public static <T, U> U fold(Iterable<T> xs, U init, Folder<U, T> folder) {
    for (T item : xs) {
      // Example: folding [1, 2, 3] from 0 with (s, v) -> s + v gives 6. An empty iterable returns
      // init unchanged.
      init = folder.apply(init, item);
    }

    return init;
  }

  public static <T, U> U cast(T value) {
    // This cast is unchecked, so a wrong target type fails with ClassCastException only where the
    // caller uses the result as that type.
    return (U) value;
  }

  public static <T> T identity(T value) {
    return value;
  }

  /**
   * Returns a new list whose elements were derived by applying given mapping function to a list.
   *
   * @param xs     The list of values to map.
   * @param mapper The function to apply.
   * @return A new list with same length as xs.
   */
  public static <U, T> ImmutableList<T> map(ImmutableList<U> xs, Function<U, T> mapper) {

    // ImmutableList.Builder rejects null, so a mapper that returns null throws
    // NullPointerException.
    ImmutableList.Builder<T> result = ImmutableList.builder();

    for (U item : xs) {
      result.add(mapper.apply(item));
    }

    return result.build();
  }

  /**
   * Returns a new list with value modified by the mapping function if the predicate matches.
   *
   * @param xs        The list of values to map.
   * @param predicate The predicate to test the values against.
   * @param mapper    The mapping function to apply to matches.
   * @return A new list containing mapped or unchanged values, or the same list if
   * none of the elements change.
   */
  public static <T> ImmutableList<T> mapIf(
      ImmutableList<T> xs,
      Predicate<T> predicate,
      Function<T, T> mapper) {

    ImmutableList.Builder<T> result = ImmutableList.builder();
    boolean changed = false;

    for (T item : xs) {

      if (predicate.apply(item)) {
        T newItem = mapper.apply(item);

        // Changes are detected by reference, not equals, so a mapper returning an equal but new
        // object counts as a change. If every mapped item is the same instance, the built copy is
        // dropped and xs itself is returned. For example, mapIf([a, b], p, x -> x) returns xs.
        changed = changed || newItem != item;

        result.add(newItem);
      } else {
        result.add(item);
      }
    }

    return changed ? result.build() : xs;
  }

  public static <TValue, TResult> Match<TValue, TResult> match(TValue value) {
    // Starts with no result, so the first matching on branch fills it.
    return new Match<>(value, Optional.absent());
  }

  public static <TValue, TResult> Match<TValue, TResult> match(TValue value, Class<TResult> type) {
    // The type argument only fixes TResult for inference and is not used otherwise.
    return new Match<>(value, Optional.absent());
  }

  public static <TValue> EffectfulMatch<TValue> effectfulMatch(TValue value) {
    // Starts with invoked false so the first matching doOn can run.
    return new EffectfulMatch<>(value, false);
  }

  /**
   * Returns a list that contains all matching elements of the list.
   *
   * @param xs        The values to test.
   * @param predicate The predicate to test them against.
   */
  public static <T> ImmutableList<T> filter(ImmutableList<T> xs, Predicate<T> predicate) {

    ImmutableList.Builder<T> result = ImmutableList.builder();

    for (T item : xs) {
      if (predicate.apply(item)) {
        result.add(item);
      }
    }

    return result.build();
  }

  public static <TCollection, TItem extends TCollection> boolean all(Iterable<TCollection> xs, Class<TItem> klass) {
    for (TCollection item : xs) {
      // An empty iterable yields true.
      if (!klass.isInstance(item)) return false;
    }

    return true;
  }

  public static <TCollection, TItem extends TCollection> boolean any(Iterable<TCollection> xs, Class<TItem> klass) {
    for (TCollection item : xs) {
      if (klass.isInstance(item)) return true;
    }

    return false;
  }

  public static <TCollection, TItem extends TCollection> boolean all(Iterable<TCollection> xs, Class<TItem> klass,
      Predicate<TItem> predicate) {
    for (TCollection item : xs) {
      // The predicate is reached only for instances of klass. An element of another type makes the
      // result false, and an empty iterable yields true.
      if (!klass.isInstance(item)) return false;
      if (!predicate.apply((TItem) item)) return false;
    }

    return true;
  }

  public static <TCollection, TItem extends TCollection> boolean any(Iterable<TCollection> xs, Class<TItem> klass,
      Predicate<TItem> predicate) {
    for (TCollection item : xs) {
      // Elements of other types are skipped rather than failing the test.
      if (klass.isInstance(item) && predicate.apply((TItem) item)) return true;
    }

    return false;
  }

  /**
   * Returns the first element of the list that is an instance of type U.
   *
   * @param xs   The list to search.
   * @param clazz The type to look for.
   * @return The first element of the list that is an instance of U.
   * @throws IllegalArgumentException If no matching element can be found.
   */
  public static <T, U> U find(ImmutableList<T> xs, Class<U> clazz) {
    // Subclass instances also count, and IllegalArgumentException is thrown when none is found.
    Optional<U> value = tryFind(xs, clazz);
    Preconditions.checkArgument(value.isPresent(), "Expected there to be at least one matching value for this predicate");

    return value.get();
  }

  /**
   * Returns the first instance of clazz that passes the predicate, and throws
   * IllegalArgumentException if there is none.
   */
  public static <T, U> U find(ImmutableList<T> xs, Class<U> clazz, Predicate<U> predicate) {

    Optional<U> value = tryFind(xs, clazz, predicate);
    Preconditions.checkArgument(value.isPresent(), "Expected there to be at least one matching value for this predicate");

    return value.get();
  }

  /**
   * Returns a list that contains all elements of type U.
   *
   * @param xs        The values to test.
   * @param type The type of the elements to keep.
   */
  public static <TCollection, TItem extends TCollection> ImmutableList<TItem> filter(Iterable<TCollection> xs,
      Class<TItem> type) {

    ImmutableList.Builder<TItem> result = ImmutableList.builder();

    for (TCollection item : xs) {
      // isInstance also keeps subclass instances, and order is preserved.
      if (type.isInstance(item)) {
        result.add((TItem) item);
      }
    }

    return result.build();
  }

  /**
   * Returns a list that contains all elements of type U that match the predicate.
   *
   * @param xs        The values to test.
   * @param type The type of the elements to keep.
   * @param predicate The predicate to test them against.
   */
  public static <TCollection, TItem extends TCollection> ImmutableList<TItem> filter(ImmutableList<TCollection> xs,
      Class<TItem> type, Predicate<TItem> predicate) {

    ImmutableList.Builder<TItem> result = ImmutableList.builder();

    for (TCollection item : xs) {
      if (type.isInstance(item) && predicate.apply((TItem) item)) {
        result.add((TItem) item);
      }
    }

    return result.build();
  }

  public static <TCollection, TItem extends TCollection> ImmutableList<TCollection> mapIf(
      ImmutableList<TCollection> xs,
      Class<TItem> type,
      Function<TItem, TItem> mapper) {

    ImmutableList.Builder<TCollection> result = ImmutableList.builder();
    boolean changed = false;

    for (TCollection item : xs) {

      if (type.isInstance(item)) {

        // Only instances of type reach the mapper, and other elements are copied through
        // unchanged. The same reference comparison decides whether xs itself is returned.
        TItem newItem = mapper.apply((TItem) item);

        changed = changed || newItem != item;

        result.add(newItem);
      } else {
        result.add(item);
      }
    }

    return changed ? result.build() : xs;
  }

  public static <TCollection, TItem extends TCollection> ImmutableList<TCollection> mapIf(
      ImmutableList<TCollection> xs,
      Class<TItem> type,
      Predicate<TItem> predicate,
      Function<TItem, TItem> mapper) {

    ImmutableList.Builder<TCollection> result = ImmutableList.builder();
    boolean changed = false;

    for (TCollection item : xs) {

      // The predicate is tested only on instances of type, and the result is again compared by
      // reference.
      if (type.isInstance(item) && predicate.apply((TItem) item)) {

        TItem newItem = mapper.apply((TItem) item);

        changed = changed || newItem != item;

        result.add(newItem);
      } else {
        result.add(item);
      }
    }

    return changed ? result.build() : xs;
  }

  /**
   * Returns Optional.present if the list of elements contains an element assignable to U, Optional.absent otherwise.
   *
   * @param xs The list to search.
   * @return Optional.present of first found matching element
   */
  @NonNull
  public static <TCollection, TItem> Optional<TItem> tryFind(
      @NonNull ImmutableList<TCollection> xs, Class<TItem> klass) {
    // TItem is not tied to TCollection, so any class can be searched for, and only the first
    // instance is returned.
    for (TCollection item : xs) {
      if (klass.isInstance(item)) {
        return Optional.<TItem>of((TItem) item);
      }
    }

    return Optional.absent();
  }

  /**
   * Returns Optional.present if the list of elements contains an element assignable to type U
   * that also matches the predicate, Optional.absent otherwise.
   *
   * @param xs        The list to search.
   * @param predicate A predicate that should return true if a value matches.
   * @return Optional.present of first found matching element
   */
  @NonNull
  public static <TCollection, TItem> Optional<TItem> tryFind(
      @NonNull ImmutableList<TCollection> xs,
      Class<TItem> klass,
      @NonNull Predicate<TItem> predicate) {

    for (TCollection item : xs) {

      if (klass.isInstance(item)) {
        // The search stops at the first instance of klass that passes the predicate.
        if (predicate.apply((TItem) item)) {
          return Optional.<TItem>of((TItem) item);
        }
      }
    }

    return Optional.absent();
  }

  /**
   * Returns Optional.present if the list of elements contains matching elements, Optional.absent otherwise.
   *
   * @param xs The list to search.
   * @return Optional.present of first found matching element
   */
  @NonNull
  public static <T> Optional<T> tryFind(@NonNull ImmutableList<T> xs, @NonNull Predicate<T> predicate) {
    for (T item : xs) {
      if (predicate.apply(item)) {
        return Optional.of(item);
      }
    }

    return Optional.absent();
  }

  /**
   * Returns Optional.present if the list of elements contains an item at a given index.
   *
   * @param xs The list to search.
   * @param index The index to retrieve.
   * @return Optional.present of value.
   */
  public static <T> Optional<T> tryGet(@NonNull ImmutableList<T> xs, int index) {
    // Out-of-range indexes, negative ones included, give absent instead of throwing. For a list of
    // size 3, index 3 or -1 is absent and index 2 is present.
    return (index >= 0 && index < xs.size()) ? Optional.of(xs.get(index)) : Optional.absent();
  }

  /**
   * Zips together 2 lists.
   *
   * @param xs The first list to zip.
   * @param ys The second list to zip.
   * @return A list of tuples.
   */
  public static <T, U> ImmutableList<Tuple<T, U>> zip(ImmutableList<T> xs, ImmutableList<U> ys) {

    // Unequal lengths throw IllegalArgumentException before anything is built. For example,
    // zip([1, 2], ["a", "b"]) gives [(1, "a"), (2, "b")].
    Preconditions.checkArgument(xs.size() == ys.size(), "List must be of same length");

    ImmutableList.Builder<Tuple<T, U>> result = ImmutableList.builder();

    for (int i = 0; i < xs.size(); ++i) {
      result.add(new Tuple<>(xs.get(i), ys.get(i)));
    }

    return result.build();
  }
}
