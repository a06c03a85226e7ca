/*
 * Downloads the image assets of an announcement's first item and records the outcome on the
 * announcement. Each of the item's assets with a non-empty URL becomes an observable built on
 * AssetEntityObservable. These observables are merged and subscribed to, and each one emits once
 * after its file has been cached. When all of them complete, the assets status is set to 1; on the
 * first error it is set to 2. In both cases the announcement is then saved through
 * AnnouncementCacheManager on an IO task.
 */
package announcement.assets;

import app.sdk.survey.announcement.Announcement;
import app.sdk.survey.announcement.AnnouncementAsset;
import app.sdk.survey.announcement.AnnouncementItem;

import com.instabug.library.model.AssetEntity;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.threading.PoolProvider;
import com.instabug.survey.announcements.cache.AnnouncementCacheManager;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementAssetDownloader {

    /**
     * Only the item at index 0 is read, so the announcement must hold at least one item. If that
     * item has no downloadable assets, the merged stream completes at once with no emissions and
     * the status still becomes 1.
     */
    public static void downloadAssets(final Announcement announcement) {
        InstabugSDKLogger.d("INSTABUG", "downloading announcement assets for: " + announcement.getId());
        Observable.merge(createAssetObservables(announcement.getAnnouncementItems().get(0)))
                .subscribe(new DisposableObserver<AssetEntity>() {
                    @Override
                    public void onNext(AssetEntity assetEntity) {
                        // Runs once per asset, after AssetDownloadCallback has already stored that
                        // asset's file path.
                        InstabugSDKLogger.d(this, "downloading announcement " + announcement.getId() + " asset started");
                    }

                    @Override
                    public void onComplete() {
                        InstabugSDKLogger.d(this, "downloading announcement " + announcement.getId() + " assets completed");
                        announcement.setAssetsStatus(1);
                        // The status is set before the IO task is posted, so the saved
                        // announcement carries the new value.
                        PoolProvider.postIOTask(new Runnable() {
                            @Override
                            public void run() {
                                AnnouncementCacheManager.updateAnnouncement(announcement);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        InstabugSDKLogger.d(this, "downloading announcement " + announcement.getId() + " assets failed");
                        announcement.setAssetsStatus(2);
                        PoolProvider.postIOTask(new Runnable() {
                            @Override
                            public void run() {
                                AnnouncementCacheManager.updateAnnouncement(announcement);
                            }
                        });
                    }
                });
    }

    public static List<Observable<AssetEntity>> createAssetObservables(AnnouncementItem announcementItem) {
        List<Observable<AssetEntity>> observableList = new ArrayList<>(announcementItem.getAssets().size());
        for (int i = 0; i < announcementItem.getAssets().size(); ++i) {
            AnnouncementAsset announcementAsset = announcementItem.getAssets().get(i);
            // Assets whose URL is the empty string are skipped, so three assets with one blank URL
            // yield two observables; getUrl must not return null here.
            if (!announcementAsset.getUrl().equals(""))
                observableList.add(createAssetObservable(announcementItem.getId(), announcementAsset));
        }
        return observableList;
    }

    public static Observable<AssetEntity> createAssetObservable(long announcementItemId, AnnouncementAsset asset) {
        return Observable.create(new AssetEntityObservable(asset, announcementItemId));
    }

}
