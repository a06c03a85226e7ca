package app.user;

import com.instabug.library.Instabug;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The user as identified to the in-app feedback SDK: identified once an email is set, with a uuid
 * derived from that email.
 */
public final class UserIdentity {
    private UserIdentity() {
    }

    public static boolean isIdentified() {
        return getEmail() != null;
    }

    public static String getEmail() {
        return Instabug.getUserEmail();
    }

    public static String getUuid() {
        String email = getEmail();
        return email == null ? null : UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
