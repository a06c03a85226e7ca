/*
 * Builds an announcement in memory with three items and two recorded events, then checks the two
 * JSON arrays the request builder makes from it. Only answered items may appear in the responses,
 * and the events must keep the order in which they were recorded.
 */
package announcement.request;

import static org.junit.Assert.assertEquals;

import app.sdk.survey.announcement.Announcement;
import app.sdk.survey.announcement.AnnouncementAsset;
import app.sdk.survey.announcement.AnnouncementItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementRequestBuilderTest {

    @Test
    public void onlyAnsweredItemsAreSentAndEventsKeepTheirOrder() throws Exception {
        AnnouncementItem unanswered = new AnnouncementItem(1, new ArrayList<AnnouncementAsset>());
        AnnouncementItem answered = new AnnouncementItem(2, new ArrayList<AnnouncementAsset>());
        // An empty string still counts as an answer. Only the item whose value was never set is
        // dropped, so two of the three items are sent.
        answered.setValue("");
        AnnouncementItem chosen = new AnnouncementItem(3, new ArrayList<AnnouncementAsset>());
        chosen.setValue("yes");
        Announcement announcement = new Announcement(7, 101,
                new ArrayList<>(Arrays.asList(unanswered, answered, chosen)), "en");
        // A show followed by markCompleted records two events, which are expected as show first
        // and then submit.
        announcement.addShowEvent();
        announcement.markCompleted();

        JSONArray responses = AnnouncementRequestBuilder.toResponsesJson(announcement.getAnnouncementItems());
        assertEquals(2, responses.length());
        // The first response sent is item 2, so the items keep their order after item 1 is
        // dropped.
        assertEquals(2, responses.getJSONObject(0).getLong("announcement_item_id"));
        assertEquals("", responses.getJSONObject(0).getString("value"));
        assertEquals("yes", responses.getJSONObject(1).getString("value"));

        JSONArray events = AnnouncementRequestBuilder.toEventsJson(
                announcement.getAnnouncementState().getAnnouncementEvents());
        assertEquals(2, events.length());
        assertEquals("show", events.getJSONObject(0).getString("event_type"));
        assertEquals("submit", events.getJSONObject(1).getString("event_type"));
        // The submit event carries index 1, its place after the show event.
        assertEquals(1, events.getJSONObject(1).getInt("index"));
    }
}
