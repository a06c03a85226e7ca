// Stand-in for the Instabug SDK (not served here): its announcement cache, kept in memory: the
// announcements by id, the local files of their downloaded assets by item and asset id, and how
// many of each announcement's events were sent to the SDK's server.
package com.instabug.survey.announcements.cache;

import app.sdk.survey.announcement.Announcement;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AnnouncementCacheManager {
    private static final Map<Long, Announcement> ANNOUNCEMENTS = new LinkedHashMap<>();
    private static final Map<String, String> ASSET_PATHS = new LinkedHashMap<>();
    private static final Map<Long, Integer> SENT_EVENTS = new LinkedHashMap<>();

    private AnnouncementCacheManager() {
    }

    /** Stores the announcement, replacing the one with its id. */
    public static synchronized void updateAnnouncement(Announcement announcement) {
        ANNOUNCEMENTS.put(announcement.getId(), announcement);
        AnnouncementCacheManager.class.notifyAll();
    }

    /** Waits until the cached announcement's assets are downloaded or failed, up to the time given. */
    public static synchronized void awaitAssets(long id, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        for (long left = timeoutMillis; left > 0 && ANNOUNCEMENTS.containsKey(id)
                && ANNOUNCEMENTS.get(id).getAssetsStatus() == Announcement.ASSETS_NOT_DOWNLOADED;
                left = end - System.currentTimeMillis()) {
            AnnouncementCacheManager.class.wait(left);
        }
    }

    public static synchronized int getSentEvents(long id) {
        return SENT_EVENTS.getOrDefault(id, 0);
    }

    public static synchronized void setSentEvents(long id, int count) {
        SENT_EVENTS.put(id, count);
    }

    /** The cached announcement with this id, or null. */
    public static synchronized Announcement getAnnouncement(long id) {
        return ANNOUNCEMENTS.get(id);
    }

    public static synchronized List<Announcement> getAnnouncements() {
        return new ArrayList<>(ANNOUNCEMENTS.values());
    }

    /** Records where an item's asset was saved. */
    public static synchronized void insertAnnouncementAsset(long itemId, String assetId, String path) {
        ASSET_PATHS.put(itemId + "/" + assetId, path);
    }

    /** The local file of an item's asset, or null when it was not downloaded. */
    public static synchronized String getAnnouncementAssetPath(long itemId, String assetId) {
        return ASSET_PATHS.get(itemId + "/" + assetId);
    }

    /** Deletes every downloaded asset file and forgets them. */
    public static synchronized void deleteAnnouncementAssets() {
        for (String path : ASSET_PATHS.values()) {
            new File(path).delete();
        }
        ASSET_PATHS.clear();
    }

    public static synchronized void clear() {
        ANNOUNCEMENTS.clear();
        ASSET_PATHS.clear();
        SENT_EVENTS.clear();
    }
}
