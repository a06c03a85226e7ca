/*
 * Entry point that wires the attribute sync chain together and gates it on two checks. sync
 * returns an error Completable, without building a request, when the user is not identified or the
 * BE_USER_ATTRIBUTES experimental feature is unavailable. Otherwise it reads the app token and the
 * user's uuid and email and hands them to the repository.
 */
package app.network.attributes;

import android.content.Context;

import androidx.annotation.VisibleForTesting;

import app.data.prefs.KeyValueStore;
import app.network.RequestExecutor;
import app.user.UserIdentity;

import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.network.NetworkManager;

import io.reactivex.Completable;

public class UserAttributesSyncManager {
    public final UserAttributesRepository repository;

    public UserAttributesSyncManager(UserAttributesRepository repository) {
        this.repository = repository;
    }

    public static UserAttributesSyncManager create(Context context) {
        // Each call builds a fresh chain, so sync state carries over between instances only
        // through the store named "instabug".
        RequestExecutor executor = new NetworkManager();
        KeyValueStore store = new KeyValueStore(context, "instabug");
        UserAttributeSyncer syncer = new UserAttributeSyncer(executor, store);
        UserAttributeCacheWriter writer = new UserAttributeCacheWriter();
        UserAttributesRepository repository = new UserAttributesRepository(syncer, writer);
        return new UserAttributesSyncManager(repository);
    }

    @VisibleForTesting
    public boolean isUserIdentified() {
        return UserIdentity.isIdentified();
    }

    @VisibleForTesting
    public boolean isSyncFeatureAvailable() {
        return InstabugCore
                .isExperimentalFeatureAvailable(Feature.BE_USER_ATTRIBUTES);
    }

    public Completable sync() {
        if (!isUserIdentified()) {
            UnsupportedOperationException e =
                    new UnsupportedOperationException("current user is not identified");
            // Not thrown here. The exception is passed to Completable.error and returned.
            return Completable.error(e);
        }

        // Checked after identity, so an unidentified user gets the identity error even when the
        // feature is also unavailable.
        if (!isSyncFeatureAvailable()) {
            UnsupportedOperationException e =
                    new UnsupportedOperationException("sync feature is not available");
            return Completable.error(e);
        }

        // These values are read when sync is called, not when the returned Completable is
        // subscribed.
        final String appToken = Instabug.getAppToken();
        final String uuid = UserIdentity.getUuid();
        final String email = UserIdentity.getEmail();
        return repository.syncAndCache(appToken, uuid, email);
    }
}
