package app.sdk.survey.announcement;

import java.io.Serializable;

/**
 * An asset (an image) of an announcement item, fetched from its URL; an empty URL means none.
 */
public class AnnouncementAsset implements Serializable {
    private final String id;
    private final String url;

    public AnnouncementAsset(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
