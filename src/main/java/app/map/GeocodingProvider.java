/*
 * Holds the cache and listener bookkeeping shared by geocoding implementations. Subclasses
 * register a listener with addForwardListener or addReverseListener, check the cache, and pass
 * finished results to the notify methods. Those methods hop to the main thread, optionally cache
 * the result keyed by query or coordinate, then hand it to each still-reachable listener for that
 * key and drop that listener. Listeners are held weakly, so a caller must keep its own reference
 * until the result arrives.
 */
package app.map;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import app.location.Coordinate;
import app.location.Place;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GeocodingProvider {

  public static final class ForwardResult {

    public final String query;
    @NonNull
    public final Optional<ImmutableList<Place>> results;
    public final boolean success;

    public ForwardResult(@NonNull String query, @NonNull ImmutableList<Place> results, boolean success) {
      this.query = query;
      // An empty list is stored as absent, so callers see absent both for a failed lookup and for
      // one with no matches, and must tell them apart by success.
      if (results.size() == 0) {
        this.results = Optional.absent();
      } else {
        this.results = Optional.of(results);
      }
      this.success = success;
    }

    @NonNull
    public Optional<ImmutableList<Place>> getResults() {
      return results;
    }

    @NonNull
    public String getQuery() {
      return query;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  /**
   * This has the same shape as ForwardResult, keyed by the coordinate that was looked up.
   */
  public static final class ReverseResult {

    @NonNull
    public final Optional<ImmutableList<Place>> results;
    @NonNull
    public final Coordinate location;
    public final boolean success;

    public ReverseResult(@NonNull Coordinate location, @NonNull ImmutableList<Place> results, boolean success) {
      this.location = location;
      if (results.size() == 0) {
        this.results = Optional.absent();
      } else {
        this.results = Optional.of(results);
      }
      this.success = success;
    }

    @NonNull
    public Optional<ImmutableList<Place>> getResults() {
      return results;
    }

    @NonNull
    public Coordinate getLocation() {
      return location;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  public interface ForwardListener {

    void onForwardResult(@NonNull ForwardResult result);
  }

  public interface ReverseListener {

    void onReverseResult(@NonNull ReverseResult result);
  }

  public abstract void geocode(
      @NonNull String query,
      @NonNull Optional<Coordinate> near,
      @NonNull Optional<Integer> radius,
      @NonNull Optional<String[]> countries,
      int maxResults,
      @NonNull ForwardListener listener);

  public abstract void reverseGeocode(@NonNull Coordinate location, int maxResults, @NonNull ReverseListener listener);

  /**
   * The maps are plain HashMaps: the notify methods change them on the main thread, while the add
   * methods run on whatever thread calls them. Coordinate keys rely on Coordinate's equals and
   * hashCode.
   */
  public final Map<Coordinate, ReverseResult> reverseResults = new HashMap<>();
  public final Map<String, ForwardResult> forwardResults = new HashMap<>();
  public final Map<Coordinate, Set<WeakReference<ReverseListener>>> reverseListeners = new HashMap<>();
  public final Map<String, Set<WeakReference<ForwardListener>>> forwardListeners = new HashMap<>();

  /**
   * There is one worker thread, so subclass lookups run one at a time in submission order.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final Handler handler = new Handler(Looper.getMainLooper());

  @Nullable
  public ForwardResult getForwardResult(@NonNull String searchTerm) {
    return forwardResults.get(searchTerm);
  }

  public boolean hasForwardResult(@NonNull String searchTerm) {
    return getForwardResult(searchTerm) != null;
  }

  @Nullable
  public ReverseResult getReverseResult(@NonNull Coordinate location) {
    return reverseResults.get(location);
  }

  public boolean hasReverseResult(@NonNull Coordinate location) {
    return getReverseResult(location) != null;
  }

  public void addForwardListener(@NonNull String search, @NonNull ForwardListener listener) {
    Set<WeakReference<ForwardListener>> listeners = forwardListeners.get(search);
    if (listeners == null) {
      listeners = new HashSet<>();
      forwardListeners.put(search, listeners);
    }

    // WeakReference uses identity equality, so adding the same listener twice gives two entries
    // and two callbacks.
    listeners.add(new WeakReference<>(listener));
  }

  public void addReverseListener(@NonNull Coordinate location, @NonNull ReverseListener listener) {
    Set<WeakReference<ReverseListener>> listeners = reverseListeners.get(location);
    if (listeners == null) {
      listeners = new HashSet<>();
      reverseListeners.put(location, listeners);
    }

    listeners.add(new WeakReference<>(listener));
  }

  public void notifyForwardResult(@NonNull ForwardResult result, boolean storeToCache) {
    handler.post(() -> {
      if (storeToCache) {
        forwardResults.put(result.getQuery(), result);
      }

      Set<WeakReference<ForwardListener>> listeners =
              forwardListeners.get(result.getQuery());

      if (listeners == null) {
        return;
      }

      Iterator<WeakReference<ForwardListener>> iterator = listeners.iterator();
      while (iterator.hasNext()) {
        WeakReference<ForwardListener> listener = iterator.next();
        // A null here means the listener was collected; it is skipped.
        ForwardListener l = listener.get();
        if (l != null) {
          // Each callback is posted again rather than called inline, so it runs after this loop
          // has finished changing the set. For example, two live listeners for one query each get
          // one call and are both removed from the set.
          handler.post(() -> l.onForwardResult(result));
          iterator.remove();
        }
      }
    });
  }

  public void notifyReverseResult(@NonNull ReverseResult result, boolean storeToCache) {
    handler.post(() -> {
      if (storeToCache) {
        // Only results passed with storeToCache true are cached, and a later entry for the same
        // coordinate replaces the earlier one.
        reverseResults.put(result.getLocation(), result);
      }

      Set<WeakReference<ReverseListener>> listeners =
              reverseListeners.get(result.getLocation());

      if (listeners == null) {
        return;
      }

      Iterator<WeakReference<ReverseListener>> iterator = listeners.iterator();
      while (iterator.hasNext()) {
        WeakReference<ReverseListener> listener = iterator.next();
        ReverseListener l = listener.get();
        if (l != null) {
          handler.post(() -> l.onReverseResult(result));
          iterator.remove();
        }
      }
    });
  }
}
