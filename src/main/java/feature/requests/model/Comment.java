package feature.requests.model;

/**
 * A comment on a feature request, by a user or by an admin. The avatar is fetched from its URL
 * into a local file once; the expanded flag says whether the full text is shown.
 */
public class Comment extends TimelineItem {
    private final boolean admin;
    private final String userName;
    private final String avatarUrl;
    private final String body;
    private String localAvatarPath;
    private boolean expanded;

    public Comment(long date, boolean admin, String userName, String avatarUrl, String body) {
        super(date);
        this.admin = admin;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.body = body;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getBody() {
        return body;
    }

    public String getLocalAvatarPath() {
        return localAvatarPath;
    }

    public void setLocalAvatarPath(String localAvatarPath) {
        this.localAvatarPath = localAvatarPath;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
