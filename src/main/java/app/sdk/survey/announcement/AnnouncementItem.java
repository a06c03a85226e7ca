package app.sdk.survey.announcement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One item of an announcement: its assets (images) and the user's answer, null until answered.
 */
public class AnnouncementItem implements Serializable {
    private final long id;
    private final ArrayList<AnnouncementAsset> assets;
    private String value;

    public AnnouncementItem(long id, ArrayList<AnnouncementAsset> assets) {
        this.id = id;
        this.assets = assets;
    }

    public long getId() {
        return id;
    }

    public ArrayList<AnnouncementAsset> getAssets() {
        return assets;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
