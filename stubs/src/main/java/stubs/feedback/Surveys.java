/*
 * The feedback server stand-in's surveys, read from stubs/src/main/resources/stubs/feedback/surveys.json
 * and kept in memory. GET /surveys hands out those not withdrawn; POST /surveys/responses keeps a
 * set of answers under the survey whose questions they answer, in order, each answer one of its
 * question's options; GET /store/apps/details?id= answers the SDK's check that an app is live in
 * the store: 200 for the apps the data file lists, 404 for any other.
 */
package stubs.feedback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Surveys {
    private final List<JsonObject> surveys = new ArrayList<>();
    private final Set<String> liveApps = ConcurrentHashMap.newKeySet();
    private final Set<Long> withdrawn = ConcurrentHashMap.newKeySet();
    private final Map<Long, List<List<String>>> answers = new ConcurrentHashMap<>();

    Surveys() {
        JsonObject data = load();
        data.getAsJsonArray("surveys").forEach(s -> surveys.add(s.getAsJsonObject()));
        data.getAsJsonArray("live_apps").forEach(a -> liveApps.add(a.getAsString()));
    }

    /** The data set of surveys, announcements and live apps. */
    static JsonObject load() {
        try (Reader reader = new InputStreamReader(
                Surveys.class.getResourceAsStream("/stubs/feedback/surveys.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("survey data set not readable", e);
        }
    }

    static boolean hasToken(String token) {
        return token != null && !token.isEmpty();
    }

    FeedbackServer.Reply list(FeedbackServer.Call call) {
        if (!hasToken(call.query.get("application_token"))) {
            return FeedbackServer.Reply.error(401, "application_token is required");
        }
        JsonArray out = new JsonArray();
        for (JsonObject survey : surveys) {
            if (!withdrawn.contains(survey.get("id").getAsLong())) {
                out.add(survey);
            }
        }
        return new FeedbackServer.Reply(200, Collections.singletonMap("surveys", out));
    }

    FeedbackServer.Reply respond(FeedbackServer.Call call) {
        JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
        if (!body.has("application_token") || !hasToken(body.get("application_token").getAsString())) {
            return FeedbackServer.Reply.error(401, "application_token is required");
        }
        JsonArray sent = body.getAsJsonArray("answers");
        for (JsonObject survey : surveys) {
            List<String> given = answersTo(survey, sent);
            if (given != null) {
                long id = survey.get("id").getAsLong();
                answers.computeIfAbsent(id, k -> Collections.synchronizedList(new ArrayList<>())).add(given);
                return new FeedbackServer.Reply(200, Collections.singletonMap("survey_id", id));
            }
        }
        return FeedbackServer.Reply.error(400, "the answers match no survey's questions and options");
    }

    FeedbackServer.Reply storePage(FeedbackServer.Call call) {
        String app = call.query.get("id");
        return liveApps.contains(app) ? new FeedbackServer.Reply(200, Collections.singletonMap("id", app))
            : FeedbackServer.Reply.error(404, "no such app in the store");
    }

    /** The answers, in question order, when they answer each of the survey's questions with one of its options. */
    private static List<String> answersTo(JsonObject survey, JsonArray sent) {
        JsonArray questions = survey.getAsJsonArray("questions");
        if (sent == null || sent.size() != questions.size()) {
            return null;
        }
        List<String> given = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            JsonObject question = questions.get(i).getAsJsonObject();
            JsonObject answer = sent.get(i).getAsJsonObject();
            JsonElement value = answer.get("answer");
            if (!question.get("title").equals(answer.get("title")) || value == null || value.isJsonNull()
                    || !question.getAsJsonArray("options").contains(value)) {
                return null;
            }
            given.add(value.getAsString());
        }
        return given;
    }

    /** Takes a survey off the list handed out, as its owner stops it. */
    public void withdraw(long id) {
        withdrawn.add(id);
    }

    /** Each set of answers kept for the survey, oldest first. */
    public List<List<String>> answers(long id) {
        List<List<String>> kept = answers.getOrDefault(id, Collections.emptyList());
        synchronized (kept) {
            return new ArrayList<>(kept);
        }
    }
}
