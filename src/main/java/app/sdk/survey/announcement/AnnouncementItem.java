/*
 * The data behind one announcement page, kept Serializable so it can travel in fragment arguments
 * and intent extras. Its id, texts and asset list are fixed at construction; only value changes,
 * once setValue records the answer.
 */
package app.sdk.survey.announcement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One item of an announcement: its title, text, the word on its button, its assets (images) and
 * the user's answer, null until answered.
 */
public class AnnouncementItem implements Serializable {
    private final long id;
    private final String title;
    private final String description;
    private final String button;
    private final ArrayList<AnnouncementAsset> assets;
    private String value;

    /**
     * Leaves title, description and button null, so a page built from this item shows no text and
     * its button has no label.
     */
    public AnnouncementItem(long id, ArrayList<AnnouncementAsset> assets) {
        this(id, null, null, null, assets);
    }

    public AnnouncementItem(long id, String title, String description, String button,
                            ArrayList<AnnouncementAsset> assets) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.button = button;
        // The list passed in is kept as is, and getAssets returns that same list.
        this.assets = assets;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButton() {
        return button;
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
