/*
 * The feedback server stand-in's feature requests, read from
 * stubs/src/main/resources/stubs/feedback/feature-requests.json and kept in memory. GET /feature_reqs
 * lists them; GET /feature_reqs/{id} gives one with its timeline (comments, admin comments and status
 * changes, by date in milliseconds), or 404; POST /feature_reqs/{id}/vote with {"uuid", "vote": "up"
 * or "none"} adds or takes back that user's vote. A count is the data file's votes plus those of the
 * users who voted here; "voted" tells whether the user named by the uuid query parameter did.
 */
package stubs.feedback;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FeatureRequests {
    private static final class Data {
        List<Request> featureRequests = new ArrayList<>();
    }

    private static final class Request {
        long id;
        String title;
        String description;
        String status;
        String color;
        int votes;
        List<Entry> timeline = new ArrayList<>();
        transient Set<String> voters = ConcurrentHashMap.newKeySet();
    }

    /** A comment (type "comment", by an admin or not) or a status change (type "status_change"). */
    private static final class Entry {
        String type;
        String date;
        boolean admin;
        String user;
        String body;
        String status;
        String color;
    }

    private final List<Request> requests;

    FeatureRequests() {
        try (Reader reader = new InputStreamReader(
                FeatureRequests.class.getResourceAsStream("/stubs/feedback/feature-requests.json"), StandardCharsets.UTF_8)) {
            requests = new Gson().fromJson(reader, Data.class).featureRequests;
        } catch (Exception e) {
            throw new IllegalStateException("feature requests not readable", e);
        }
    }

    FeedbackServer.Reply list(FeedbackServer.Call call) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Request request : requests) {
            items.add(summary(request, call.query.get("uuid")));
        }
        return new FeedbackServer.Reply(200, Collections.singletonMap("feature_requests", items));
    }

    FeedbackServer.Reply get(FeedbackServer.Call call) {
        Request request = find(call.path.get("id"));
        if (request == null) {
            return FeedbackServer.Reply.error(404, "no such feature request");
        }
        Map<String, Object> body = summary(request, call.query.get("uuid"));
        List<Map<String, Object>> timeline = new ArrayList<>();
        for (Entry entry : request.timeline) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", entry.type);
            item.put("date", Instant.parse(entry.date).toEpochMilli());
            if ("status_change".equals(entry.type)) {
                item.put("new_status", entry.status);
                item.put("color", entry.color);
            } else {
                item.put("admin", entry.admin);
                item.put("user_name", entry.user);
                item.put("body", entry.body);
            }
            timeline.add(item);
        }
        body.put("timeline", timeline);
        return new FeedbackServer.Reply(200, body);
    }

    FeedbackServer.Reply vote(FeedbackServer.Call call) {
        Request request = find(call.path.get("id"));
        if (request == null) {
            return FeedbackServer.Reply.error(404, "no such feature request");
        }
        Map<?, ?> body = new Gson().fromJson(call.body, Map.class);
        Object uuid = body == null ? null : body.get("uuid");
        Object vote = body == null ? null : body.get("vote");
        if (uuid == null) {
            return FeedbackServer.Reply.error(400, "uuid is required");
        }
        if ("up".equals(vote)) {
            request.voters.add(uuid.toString());
        } else if ("none".equals(vote)) {
            request.voters.remove(uuid.toString());
        } else {
            return FeedbackServer.Reply.error(400, "vote is up or none");
        }
        return new FeedbackServer.Reply(200, summary(request, uuid.toString()));
    }

    /** The count of votes for the request with this id. */
    public int votesCount(long id) {
        Request request = find(String.valueOf(id));
        return request.votes + request.voters.size();
    }

    private Request find(String id) {
        for (Request request : requests) {
            if (String.valueOf(request.id).equals(id)) {
                return request;
            }
        }
        return null;
    }

    private static Map<String, Object> summary(Request request, String uuid) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", request.id);
        item.put("title", request.title);
        item.put("description", request.description);
        item.put("status", request.status);
        item.put("color", request.color);
        item.put("votes_count", request.votes + request.voters.size());
        item.put("voted", uuid != null && request.voters.contains(uuid));
        return item;
    }
}
