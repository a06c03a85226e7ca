package announcement.request;

import app.sdk.survey.announcement.Announcement;
import app.sdk.survey.announcement.AnnouncementItem;
import survey.presentation.AnnouncementEvent;

import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.network.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A builder for the Announcement request
 *
 * Holds on all the logic that constructs an
 * announcement request
 */
public class AnnouncementRequestBuilder {

    /**
     * Build the given request object with the given sdk version
     * and the given announcement
     */
    public static void fillRequest(Request request, String sdkVersion, Announcement announcement) throws JSONException {
        // Items with no value are dropped. For example, two items, one answered, give one entry,
        // and if none are answered the "responses" parameter is left out.
        JSONArray responsesJson = toResponsesJson(announcement.getAnnouncementItems());

        // fill responses if found
        if (responsesJson.length() > 0)
            request.addParameter("responses", responsesJson);

        request.addParameter("announcement_id", announcement.getId());
        // Name and email are always added, whether or not the user has been identified.
        request.addParameter("name", InstabugCore.getIdentifiedUsername());
        request.addParameter("email", Instabug.getUserEmail());
        request.addParameter("responded_at", announcement.getRespondedAt());
        request.addParameter("app_version", sdkVersion);
        // "events" is always sent, as an empty array when there are no events.
        request.addParameter("events", toEventsJson(announcement.getAnnouncementState().getAnnouncementEvents()));
        request.addParameter("current_locale", announcement.getLocalization().getCurrentLocale());
    }

    /**
     *
     * Convert the list of announcementEvent to json array ready to be included in the request
     */
    public static JSONArray toEventsJson(ArrayList<AnnouncementEvent> events) throws JSONException {
        JSONArray eventsJsonArray = new JSONArray();

        // Events keep their list order. Each becomes {"event_type", "timestamp", "index"}.
        for (AnnouncementEvent event : events) {
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_type", event.getEventType());
            eventJson.put("timestamp", event.getTimestamp());
            eventJson.put("index", event.getIndex());
            eventsJsonArray.put(eventJson);
        }

        return eventsJsonArray;
    }

    /**
     * Convert the given list of announcement items to json array containing the responses
     * ready to be included in the request
     */
    public static JSONArray toResponsesJson(ArrayList<AnnouncementItem> annItems) throws JSONException {
        JSONArray resultJson = new JSONArray();

        for (AnnouncementItem answeredItem : annItems) {
            // A null value means the item was not answered. An empty string is still sent.
            if (answeredItem.getValue() == null)
                continue;

            JSONObject itemJson = new JSONObject();

            itemJson.put("value", answeredItem.getValue());
            itemJson.put("announcement_item_id", answeredItem.getId());

            resultJson.put(itemJson);
        }

        return resultJson;
    }
}
