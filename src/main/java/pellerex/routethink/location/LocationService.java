/*
 * Turns callbacks from a compound location provider into RxJava Observables. One internal listener
 * receives every fix and pushes it to a passive stream and to each active stream in a shared list.
 * Subscribing to an active stream starts provider updates, and cancelling the last one stops them.
 * The passive stream never starts updates itself, so it sees new fixes only while some active
 * stream keeps updates running. Without a supported provider the streams can still be subscribed
 * but emit nothing.
 */
package pellerex.routethink.location;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;
import androidx.annotation.RestrictTo;

import com.google.common.base.Optional;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pellerex.routethink.location.providers.CompoundLocationProvider;
import pellerex.routethink.location.providers.ILocationListener;
import pellerex.routethink.location.providers.ILocationProvider;
import pellerex.routethink.location.providers.ProviderUnsupportedException;
import pellerex.routethink.utils.Asserts;

/**
 * A service which is responsible for providing <code>Location</code>s.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LocationService {

   @RequiresPermission(allOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
   public LocationService(@NonNull final Context context) {
      mContext = context;
      CompoundLocationProvider provider = null;
      try {
         // If construction throws ProviderUnsupportedException, mLocationProvider stays absent and
         // every provider call below is skipped.
         provider = new CompoundLocationProvider(context);
      } catch (ProviderUnsupportedException ex) {
         // No provider available, the service runs without one
      }
      mLocationProvider = Optional.fromNullable(provider);

      // Forwards every location to the passive and all active observables
      mInternalListener = new ILocationListener() {
         @Override
         public void onLocationChanged(@NonNull Location location) {
            LocationService.this.mPassiveLocationObservable.emit(location);
            // Iterating over a copy lets a subscriber dispose during emit, which removes its
            // container from mActiveLocationObservables, without breaking this loop.
            for (Iterator<ObservableContainer<Location>> iterator = new LinkedList<>(LocationService.this.mActiveLocationObservables).iterator(); iterator.hasNext();) {
               ObservableContainer<Location> container = iterator.next();
               container.emit(location);
            }
         }

         @Override
         public void onProviderStatusChanged(int status) {
            // Nothing to do
         }
      };

      // Its onCancel does nothing, so passive subscribers never change the active list or stop
      // updates.
      mPassiveLocationObservable = new ObservableContainer<Location>() {
         @Override
         public void onStart() {
            // On subscription the passive stream replays the provider's last known location, if
            // there is one, without starting updates.
            if (mLocationProvider.isPresent()) {
               Optional<Location> location = mLocationProvider.get().getLastKnownLocation();
               if (location.isPresent())
                  emit(location.get());
               }
         }

         @Override
         public void onCancel() {
            // Nothing to do
         }
      };
   }

   private void checkPermission(@NonNull String permissionName)
   {
      Asserts.checkHasPermission(mContext, permissionName);
   }

   public abstract class ObservableContainer<T>{

      public ObservableContainer() {
         // Each subscription replaces mEmitter, so emit reaches only the most recent subscriber
         // and returns false before the first one.
         mObserver = Observable.create(emitter -> {
                                       mEmitter = Optional.of(emitter);
            // Disposing the subscription calls onCancel, which for active streams removes the
            // container and may stop provider updates.
            emitter.setCancellable(LocationService.ObservableContainer.this::onCancel);
            onStart();
         });
      }
      public boolean emit(@NonNull T n) {
         if ( mEmitter.isPresent() ) {
            mEmitter.get().onNext(n);
            return true;
         }
         return false;
      }

      @NonNull
      public Observable<T> getObserver() {
         return mObserver;
      }

      public abstract void onCancel();
      public abstract void onStart();
      @NonNull public Optional< ObservableEmitter<T> > mEmitter = Optional.absent();
      @NonNull public final Observable<T>   mObserver;
   }

   private void onObserverCancelled(@NonNull ObservableContainer observable) {
      mActiveLocationObservables.remove(observable);
      // Provider updates end only when the last active container is gone.
      if (mActiveLocationObservables.isEmpty() && mLocationProvider.isPresent()) {
         Log.i(LOG_TAG, "endLocationUpdates");
         mLocationProvider.get().endLocationUpdates();
      }
   }

   @NonNull
   @RequiresPermission(allOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
   public Observable<Location> createNewActiveLocationObservable() {
      final ObservableContainer<Location> activeLocationObservable = new ObservableContainer<Location>() {

         @Override
         public void onCancel() {
            onObserverCancelled(this);
         }

         @Override
         public void onStart() {
            checkPermission("android.permission.ACCESS_FINE_LOCATION");
            checkPermission("android.permission.ACCESS_COARSE_LOCATION");
            // The container is already added at creation. This re-adds it when a new subscription
            // follows a cancellation that removed it.
            if (!mActiveLocationObservables.contains(this))
               mActiveLocationObservables.add(this);
            try {
               if (mLocationProvider.isPresent()) {
                  // Every subscription passes the same internal listener, then replays the last
                  // known location to this stream only.
                  mLocationProvider.get().startLocationUpdates(mInternalListener);
                  Log.i(LOG_TAG, "startLocationUpdates");

                  Optional<Location> location = mLocationProvider.get().getLastKnownLocation();
                  if (location.isPresent())
                     this.emit(location.get());
               }
            } catch (ProviderUnsupportedException ex) {
               // Nothing can be done at this point
            }
         }
      };

      // Adding here, before any subscription, keeps the list non-empty while this stream exists.
      // So cancelling other streams will not end updates even if this one was never subscribed.
      mActiveLocationObservables.add(activeLocationObservable);
      return activeLocationObservable.getObserver();
   }

   public Observable<Location> getPassiveLocations() {
      return mPassiveLocationObservable.getObserver();
   }

   // region Fields

   public static final String                             LOG_TAG = "LocationService";
   @NonNull public final Context                          mContext;
   @NonNull public final Optional<ILocationProvider>      mLocationProvider;
   @NonNull public final ILocationListener                mInternalListener;
   @NonNull public final ObservableContainer<Location>    mPassiveLocationObservable;
   @NonNull public final List<ObservableContainer<Location>> mActiveLocationObservables = new LinkedList<>();

   // endregion
}
