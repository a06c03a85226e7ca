package app.user;

import com.instabug.library.Instabug;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The user as identified to the in-app feedback SDK: identified once a name or an email is set,
 * with a uuid derived from the email, or the name when there is none (the app names the user by
 * the device id).
 */
public final class UserIdentity {
    private UserIdentity() {
    }

    public static boolean isIdentified() {
        return Instabug.getUserName() != null || getEmail() != null;
    }

    public static String getEmail() {
        return Instabug.getUserEmail();
    }

    public static String getUuid() {
        String id = getEmail() != null ? getEmail() : Instabug.getUserName();
        return id == null ? null : UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
