// Stand-in for the Instabug SDK (not served here): its announcement cache, kept in memory: the
// announcements by id, and the local files of their downloaded assets by item and asset id.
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

    private AnnouncementCacheManager() {
    }

    /** Stores the announcement, replacing the one with its id. */
    public static synchronized void updateAnnouncement(Announcement announcement) {
        ANNOUNCEMENTS.put(announcement.getId(), announcement);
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
}
