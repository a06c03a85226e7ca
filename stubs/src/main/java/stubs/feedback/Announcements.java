/*
 * The feedback server stand-in's announcements, read from stubs/src/main/resources/stubs/feedback/surveys.json
 * and kept in memory. GET /announcements hands them out, each asset's path made an address on this
 * server (the one the request came to); GET /assets/{name} serves a PNG asset from
 * stubs/src/main/resources/stubs/feedback (the announcement's placeholder picture, one solid
 * disc); POST /announcements/responses keeps each response (the events of a showing, the answers)
 * under its announcement's id.
 */
package stubs.feedback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Announcements {
    private final Map<Long, JsonObject> announcements = new ConcurrentHashMap<>();
    private final Map<Long, List<JsonObject>> responses = new ConcurrentHashMap<>();

    Announcements() {
        Surveys.load().getAsJsonArray("announcements")
            .forEach(a -> announcements.put(a.getAsJsonObject().get("id").getAsLong(), a.getAsJsonObject()));
    }

    FeedbackServer.Reply list(FeedbackServer.Call call) {
        if (!Surveys.hasToken(call.query.get("application_token"))) {
            return FeedbackServer.Reply.error(401, "application_token is required");
        }
        String base = "http://" + call.headers.getFirst("Host") + FeedbackServer.API_PATH;
        JsonArray out = new JsonArray();
        for (JsonObject announcement : announcements.values()) {
            JsonObject copy = announcement.deepCopy();
            for (JsonElement item : copy.getAsJsonArray("items")) {
                for (JsonElement asset : item.getAsJsonObject().getAsJsonArray("assets")) {
                    JsonObject a = asset.getAsJsonObject();
                    a.addProperty("url", base + a.get("url").getAsString());
                }
            }
            out.add(copy);
        }
        return new FeedbackServer.Reply(200, Collections.singletonMap("announcements", out));
    }

    FeedbackServer.Reply asset(FeedbackServer.Call call) throws IOException {
        String name = call.path.get("name");
        if (!name.matches("[\\w-]+\\.png")) {
            return FeedbackServer.Reply.error(404, "no such asset");
        }
        try (InputStream in = Announcements.class.getResourceAsStream("/stubs/feedback/" + name)) {
            if (in == null) {
                return FeedbackServer.Reply.error(404, "no such asset");
            }
            return new FeedbackServer.Reply(200, in.readAllBytes()).header("Content-Type", "image/png");
        }
    }

    FeedbackServer.Reply respond(FeedbackServer.Call call) {
        JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
        if (!body.has("application_token") || !Surveys.hasToken(body.get("application_token").getAsString())) {
            return FeedbackServer.Reply.error(401, "application_token is required");
        }
        long id = body.get("announcement_id").getAsLong();
        if (!announcements.containsKey(id) || !body.has("events")) {
            return FeedbackServer.Reply.error(400, "a response names a known announcement and its events");
        }
        responses.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>())).add(body);
        return new FeedbackServer.Reply(200, Collections.singletonMap("announcement_id", id));
    }

    /** Each response kept for the announcement, oldest first. */
    public List<JsonObject> responses(long id) {
        List<JsonObject> kept = responses.getOrDefault(id, Collections.emptyList());
        synchronized (kept) {
            return new ArrayList<>(kept);
        }
    }
}
