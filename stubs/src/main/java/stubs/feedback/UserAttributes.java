/*
 * The feedback server stand-in's user attributes (GET /users/attributes): the attributes each sync
 * sends (every query parameter but the application token: the user's uuid and email), kept in
 * memory in the order received. The answer is 200 with them, the time in seconds the SDK may keep
 * them and their hash in the "If-Match" header, where the SDK's syncer reads it; or 304 with no body
 * when the request's If-Match already names that hash.
 */
package stubs.feedback;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class UserAttributes {
    private static final long TTL_SECONDS = 3600;

    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    FeedbackServer.Reply answer(FeedbackServer.Call call) {
        Map<String, String> attributes = new TreeMap<>(call.query);
        String token = attributes.remove("application_token");
        if (token == null || token.isEmpty()) {
            return FeedbackServer.Reply.error(401, "application_token is required");
        }
        if (attributes.get("uuid") == null) {
            return FeedbackServer.Reply.error(400, "uuid is required");
        }
        received.add(attributes);
        String hash = hash(attributes);
        if (hash.equals(call.headers.getFirst("If-Match"))) {
            return new FeedbackServer.Reply(304, null);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ttl", TTL_SECONDS);
        body.put("user_attributes", attributes);
        return new FeedbackServer.Reply(200, body).header("If-Match", hash);
    }

    /** Each attribute set received, oldest first. */
    public List<Map<String, String>> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static String hash(Map<String, String> attributes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                .digest(new Gson().toJson(attributes).getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
