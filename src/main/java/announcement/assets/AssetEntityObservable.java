/*
 * Supplies one announcement asset to an Rx stream. On each subscription it builds an empty image
 * AssetEntity from the asset's URL and hands it to AssetsCacheManager.getAssetEntity, with an
 * AssetDownloadCallback bound to that subscription's emitter.
 */
package announcement.assets;

import app.sdk.survey.announcement.AnnouncementAsset;

import com.instabug.library.Instabug;
import com.instabug.library.internal.storage.cache.AssetsCacheManager;
import com.instabug.library.model.AssetEntity;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class AssetEntityObservable implements ObservableOnSubscribe<AssetEntity> {
    public final AnnouncementAsset asset;
    public final long itemId;

    public AssetEntityObservable(AnnouncementAsset asset, long itemId) {
        this.asset = asset;
        this.itemId = itemId;

    }


    @Override
    public void subscribe(final ObservableEmitter<AssetEntity> assetObservableEmitter) {
        AssetEntity assetEntity = AssetsCacheManager.createEmptyEntity(Instabug.getApplicationContext(),
                asset.getUrl(),
                AssetEntity.AssetType.IMAGE);
        // Passing this lets the callback read itemId and the asset id when it stores the
        // downloaded file path.
        AssetsCacheManager.getAssetEntity(Instabug.getApplicationContext(), assetEntity, new AssetDownloadCallback(this, assetObservableEmitter));
    }

}
