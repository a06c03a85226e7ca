package app.sdk.survey.announcement;

import java.io.Serializable;
import java.util.ArrayList;

import survey.presentation.AnnouncementEvent;

/**
 * An in-app announcement shown to the user: its items, the events of its showing and its answer.
 * Type 100 is an announcement page with assets, 101 one shown as a survey page. Times are in
 * milliseconds since the epoch; 0 means never.
 */
public class Announcement implements Serializable {

    /** Asset download states: 0 not yet, 1 downloaded, 2 failed. */
    public static final int ASSETS_NOT_DOWNLOADED = 0;

    private final long id;
    private final int type;
    private final ArrayList<AnnouncementItem> items;
    private final AnnouncementState announcementState = new AnnouncementState();
    private final Localization localization;
    private int assetsStatus = ASSETS_NOT_DOWNLOADED;
    private long respondedAt;
    private long dismissedAt;
    private boolean answered;

    public Announcement(long id, int type, ArrayList<AnnouncementItem> items, String locale) {
        this.id = id;
        this.type = type;
        this.items = items;
        this.localization = new Localization(locale);
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public ArrayList<AnnouncementItem> getItems() {
        return items;
    }

    public ArrayList<AnnouncementItem> getAnnouncementItems() {
        return items;
    }

    public AnnouncementState getAnnouncementState() {
        return announcementState;
    }

    public Localization getLocalization() {
        return localization;
    }

    public int getAssetsStatus() {
        return assetsStatus;
    }

    public void setAssetsStatus(int assetsStatus) {
        this.assetsStatus = assetsStatus;
    }

    public long getRespondedAt() {
        return respondedAt;
    }

    public long getDismissedAt() {
        return dismissedAt;
    }

    public boolean isAnswered() {
        return answered;
    }

    /** The announcement is being shown now. */
    public void addShowEvent() {
        announcementState.addEvent(AnnouncementEvent.SHOW);
        dismissedAt = 0;
    }

    /** The user closed the announcement without answering it. */
    public void markDismissed() {
        dismissedAt = System.currentTimeMillis();
        announcementState.addEvent(AnnouncementEvent.DISMISS);
    }

    /** The user answered the announcement. */
    public void markCompleted() {
        answered = true;
        respondedAt = System.currentTimeMillis();
        dismissedAt = 0;
        announcementState.addEvent(AnnouncementEvent.SUBMIT);
    }

    /** The events of the announcement's showing, in the order they happened. */
    public static class AnnouncementState implements Serializable {
        private final ArrayList<AnnouncementEvent> announcementEvents = new ArrayList<>();

        public ArrayList<AnnouncementEvent> getAnnouncementEvents() {
            return announcementEvents;
        }

        void addEvent(String eventType) {
            announcementEvents.add(new AnnouncementEvent(eventType, System.currentTimeMillis(),
                    announcementEvents.size()));
        }
    }

    /** The locale the announcement's texts are in. */
    public static class Localization implements Serializable {
        private final String currentLocale;

        public Localization(String currentLocale) {
            this.currentLocale = currentLocale;
        }

        public String getCurrentLocale() {
            return currentLocale;
        }
    }
}
