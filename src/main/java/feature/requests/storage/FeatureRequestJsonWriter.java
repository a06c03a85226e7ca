package feature.requests.storage;

import feature.requests.model.FeatureRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps feature requests as JSON, by id, so a vote change survives until it is sent: id, voted,
 * votes_count and vote_action (absent when there is none).
 */
public class FeatureRequestJsonWriter {
    private static final Map<Long, String> STORE = new LinkedHashMap<>();

    public static void write(FeatureRequest featureRequest) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", featureRequest.getId());
        json.put("voted", featureRequest.isVoted());
        json.put("votes_count", featureRequest.getVotesCount());
        if (featureRequest.getVoteAction() != null) {
            json.put("vote_action", featureRequest.getVoteAction().name());
        }
        synchronized (STORE) {
            STORE.put(featureRequest.getId(), json.toString());
        }
    }

    /** The stored feature request with this id, or null. */
    public static FeatureRequest read(long id) throws JSONException {
        String json;
        synchronized (STORE) {
            json = STORE.get(id);
        }
        return json == null ? null : fromJson(new JSONObject(json));
    }

    /** Every stored feature request, in the order first written. */
    public static List<FeatureRequest> readAll() throws JSONException {
        List<String> all;
        synchronized (STORE) {
            all = new ArrayList<>(STORE.values());
        }
        List<FeatureRequest> requests = new ArrayList<>();
        for (String json : all) {
            requests.add(fromJson(new JSONObject(json)));
        }
        return requests;
    }

    private static FeatureRequest fromJson(JSONObject json) throws JSONException {
        FeatureRequest featureRequest = new FeatureRequest();
        featureRequest.setId(json.getLong("id"));
        featureRequest.setVoted(json.getBoolean("voted"));
        featureRequest.setVotesCount(json.getInt("votes_count"));
        if (json.has("vote_action")) {
            featureRequest.setVoteAction(FeatureRequest.VoteAction.valueOf(json.getString("vote_action")));
        }
        return featureRequest;
    }
}
