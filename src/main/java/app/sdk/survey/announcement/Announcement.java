package app.sdk.survey.announcement;

/**
 * An in-app announcement shown to the user.
 */
public class Announcement {
}
