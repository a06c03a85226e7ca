/*
 * Forwards the result of one asset download to the emitter of that asset's observable. On success
 * it records the file path, then emits the entity and completes; on failure it passes the error
 * on.
 */
package announcement.assets;

import com.instabug.library.internal.storage.cache.AssetsCacheManager;
import com.instabug.library.model.AssetEntity;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;

import io.reactivex.ObservableEmitter;

public class AssetDownloadCallback implements AssetsCacheManager.OnDownloadFinished {
    public final AssetEntityObservable observable;
    public final ObservableEmitter emitter;

    public AssetDownloadCallback(AssetEntityObservable observable, ObservableEmitter emitter) {
        this.observable = observable;
        this.emitter = emitter;
    }

    @Override
    public void onFailed(Throwable throwable) {
        emitter.onError(throwable);
    }

    @Override
    public void onSuccess(AssetEntity assetEntity) {
        // The path is stored before emitting, so it is saved by the time the merged stream sees
        // this asset.
        AnnouncementCacheManager.insertAnnouncementAsset(observable.itemId, observable.asset.getId(), assetEntity.getFile().getPath());
        emitter.onNext(assetEntity);
        emitter.onComplete();
    }
}
