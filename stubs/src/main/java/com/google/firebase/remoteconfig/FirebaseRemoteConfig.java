// Stand-in for Firebase Remote Config, which is not served here: the members RemoteConfigRepository
// calls. Defaults come from the app's XML resource (<defaultsMap><entry><key/><value/></entry>).
// "Remote" values stand in the system properties named "firebase.remoteconfig.<key>"; a run or a
// test sets them (-Dfirebase.remoteconfig.minimum_version_enforcement=0.13.0), and fetchAndActivate
// copies them over the defaults.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final String REMOTE_PREFIX = "firebase.remoteconfig.";
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static FirebaseRemoteConfig instance;
    private static Context context;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    /** FirebaseApp's part: the context the defaults resource is read from. */
    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (context == null) {
            // FirebaseApp starts itself from the process's application; so does this stand-in.
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) {
                    initialize(app);
                }
            } catch (ReflectiveOperationException ignored) {
                // setDefaultsAsync then fails its task
            }
        }
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Drops the instance and its values, as a new process would. */
    public static synchronized void reset() {
        instance = null;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        if (context == null) {
            return Tasks.forException(new IllegalStateException("FirebaseRemoteConfig has no context"));
        }
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            Map<String, String> read = new HashMap<>();
            String key = null;
            String value = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) {
                        key = parser.getText().trim();
                    } else if (tag.equals("value")) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("entry") && key != null) {
                        read.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            synchronized (this) {
                defaults.clear();
                defaults.putAll(read);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Copies the "remote" values over; the task's result says whether any active value changed. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(REMOTE_PREFIX)) {
                fetched.put(name.substring(REMOTE_PREFIX.length()), System.getProperty(name));
            }
        }
        synchronized (this) {
            boolean changed = !active.equals(fetched);
            active.clear();
            active.putAll(fetched);
            return Tasks.forResult(changed);
        }
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? DEFAULT_VALUE_FOR_STRING : value;
    }

    /** As Firebase reads booleans: 1/true/t/yes/y/on are true, anything else false. */
    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        switch (value) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return DEFAULT_VALUE_FOR_BOOLEAN;
        }
    }
}
