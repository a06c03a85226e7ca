package app.map;

import android.os.Handler;
import android.os.Looper;

import b.b.h0;
import b.b.i0;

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

/**
 * Caches results and fans them out to listeners waiting on the same query or coordinate.
 */
public abstract class GeocodingProvider {

  public static final class ForwardResult {

    public final String query;
    @h0
    public final Optional<ImmutableList<Place>> results;
    public final boolean success;

    public ForwardResult(@h0 String query, @h0 ImmutableList<Place> results, boolean success) {
      this.query = query;
      // An empty list is stored as absent, so callers test getResults().isPresent() rather than
      // size.
      if (results.size() == 0) {
        this.results = Optional.absent();
      } else {
        this.results = Optional.of(results);
      }
      this.success = success;
    }

    @h0
    public Optional<ImmutableList<Place>> getResults() {
      return results;
    }

    @h0
    public String getQuery() {
      return query;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  public static final class ReverseResult {

    @h0
    public final Optional<ImmutableList<Place>> results;
    @h0
    public final Coordinate location;
    public final boolean success;

    public ReverseResult(@h0 Coordinate location, @h0 ImmutableList<Place> results, boolean success) {
      this.location = location;
      if (results.size() == 0) {
        this.results = Optional.absent();
      } else {
        this.results = Optional.of(results);
      }
      this.success = success;
    }

    @h0
    public Optional<ImmutableList<Place>> getResults() {
      return results;
    }

    @h0
    public Coordinate getLocation() {
      return location;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  public interface ForwardListener {

    void onForwardResult(@h0 ForwardResult result);
  }

  public interface ReverseListener {

    void onReverseResult(@h0 ReverseResult result);
  }

  public abstract void geocode(
      @h0 String query,
      @h0 Optional<Coordinate> near,
      @h0 Optional<Integer> radius,
      @h0 Optional<String[]> countries,
      int maxResults,
      @h0 ForwardListener listener);

  public abstract void reverseGeocode(@h0 Coordinate location, int maxResults, @h0 ReverseListener listener);

  /**
   * Coordinate keys depend on Coordinate's equals and hashCode. Strings match only exactly, with
   * case and spaces kept.
   */
  public final Map<Coordinate, ReverseResult> reverseResults = new HashMap<>();
  public final Map<String, ForwardResult> forwardResults = new HashMap<>();
  /**
   * Listeners are held weakly, so a registration alone does not keep a listener alive.
   */
  public final Map<Coordinate, Set<WeakReference<ReverseListener>>> reverseListeners = new HashMap<>();
  public final Map<String, Set<WeakReference<ForwardListener>>> forwardListeners = new HashMap<>();

  /**
   * One worker thread, so lookups run one at a time in submission order.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final Handler handler = new Handler(Looper.getMainLooper());

  @i0
  public ForwardResult getForwardResult(@h0 String searchTerm) {
    return forwardResults.get(searchTerm);
  }

  public boolean hasForwardResult(@h0 String searchTerm) {
    return getForwardResult(searchTerm) != null;
  }

  @i0
  public ReverseResult getReverseResult(@h0 Coordinate location) {
    return reverseResults.get(location);
  }

  public boolean hasReverseResult(@h0 Coordinate location) {
    return getReverseResult(location) != null;
  }

  /**
   * Duplicate registration of the same listener adds a second entry, because each WeakReference is
   * a new object.
   */
  public void addForwardListener(@h0 String search, @h0 ForwardListener listener) {
    Set<WeakReference<ForwardListener>> listeners = forwardListeners.get(search);
    if (listeners == null) {
      listeners = new HashSet<>();
      forwardListeners.put(search, listeners);
    }

    listeners.add(new WeakReference<>(listener));
  }

  public void addReverseListener(@h0 Coordinate location, @h0 ReverseListener listener) {
    Set<WeakReference<ReverseListener>> listeners = reverseListeners.get(location);
    if (listeners == null) {
      listeners = new HashSet<>();
      reverseListeners.put(location, listeners);
    }

    listeners.add(new WeakReference<>(listener));
  }

  /**
   * Runs on the main thread. The cache write and listener fan-out happen there, not on the worker.
   */
  public void notifyForwardResult(@h0 ForwardResult result, boolean storeToCache) {
    handler.post(() -> {
      // Cache is written before listeners run, so one calling hasForwardResult sees the result.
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
        ForwardListener l = listener.get();
        // Each live listener is called once and then removed. Entries whose listener was collected
        // stay in the set.
        if (l != null) {
          // The call is posted again, so it runs after the loop and cannot change the set
          // mid-iteration.
          handler.post(() -> l.onForwardResult(result));
          iterator.remove();
        }
      }
    });
  }

  public void notifyReverseResult(@h0 ReverseResult result, boolean storeToCache) {
    handler.post(() -> {
      if (storeToCache) {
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
          // Same single-shot rule as for forward results: called once, then removed.
          handler.post(() -> l.onReverseResult(result));
          iterator.remove();
        }
      }
    });
  }
}
