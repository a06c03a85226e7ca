/*
 * Backs an Android list with a timeline that mixes user comments, admin comments and status
 * changes, using one layout per kind. getView sorts each item into one of three view types,
 * inflates the matching layout only when no recycled view is given, caches its child views in a
 * holder stored as the view's tag, and hands the item to the bind method for its kind. Admin
 * comments are bound as plain comments first and then restyled. Missing avatars are downloaded in
 * the background, and notifyDataSetChanged rebinds the row once the local path is known. Expanding
 * a comment flips a flag on the model and asks the listener to refresh the list.
 */
package feature.requests.detail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import feature.requests.model.Comment;
import feature.requests.model.StatusChange;
import feature.requests.model.TimelineItem;
import feature.requests.util.ExpandableTextHelper;
import feature.requests.util.StatusBadgeStyler;
import feature.requests.util.TimeFormatter;
import feature.requests.util.ViewBackgroundUtils;

import com.instabug.featuresrequest.R;
import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.internal.storage.cache.AssetsCacheManager;
import com.instabug.library.model.AssetEntity;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {

    /**
     * Used only to call refreshList after a comment's expanded state is flipped.
     */
    public FeatureRequestDetailContract.FeatureRequestViewContract listener;
    /**
     * The list passed in is kept, not copied, so the owner's later changes appear after the next
     * notifyDataSetChanged.
     */
    public ArrayList<TimelineItem> items;

    public CommentsAdapter(ArrayList<TimelineItem> commentList, FeatureRequestDetailContract.FeatureRequestViewContract listener) {
        this.items = commentList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once items move.
        return position;
    }

    /**
     * Fills only the date and badge views, which exist just in the status change layout; in other
     * layouts they are null and nothing is set.
     */
    private void bindStatusChange(Context context, CommentViewHolder holder, StatusChange statusChange) {
        if(holder.newStatusView != null && holder.newStatusDateView != null){

            holder.newStatusDateView.setText(TimeFormatter.format(context, statusChange.getDate()));

            StatusBadgeStyler.applyStyle(statusChange.getNewStatus(), statusChange.getStatusColor(), holder.newStatusView, context);
            // Color.parseColor throws IllegalArgumentException if the status color string cannot
            // be parsed.
            holder.newStatusView.setTextColor(Color.parseColor(statusChange.getStatusColor()));
            //to add padding to the left of the text
            holder.newStatusView.setText(" "+holder.newStatusView.getText());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is a user comment, 1 an admin comment, and 2 any item that is not a Comment.
        if (items.get(position) instanceof Comment) {
            if (((Comment) items.get(position)).isAdmin()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns (0 to 2), so that a recycled
        // view always has the layout of its type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type){
                case 1:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_fr_item_admin_comment, parent, false);
                    break;
                case 2:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_fr_item_status_change, parent, false);
                    break;
                default:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_fr_item_comment, parent, false);
                    break;
            }
            // Views absent from the inflated layout are left null in the holder, which is why
            // every bind step checks for null.
            holder = new CommentViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        switch (type){
            case 1:
                bindAdminComment(convertView.getContext(),holder,(Comment) getItem(position));
                break;
            case 2:
                // Each item that is not a Comment is cast to StatusChange, so any other
                // TimelineItem type throws ClassCastException here.
                bindStatusChange(convertView.getContext(),holder,(StatusChange)getItem(position));
                break;
            default:
                bindComment(convertView.getContext(),holder,(Comment) getItem(position));
                break;

        }

        return convertView;
    }

    /**
     * Sets the bold username after bindComment has run, because bindComment resets the typeface to
     * normal.
     */
    private void bindAdminComment(final Context context, CommentViewHolder holder, final Comment comment) {
        bindComment(context, holder, comment);

        if (holder.usernameView != null) {
            holder.usernameView.setTypeface(null, Typeface.BOLD);
        }

        if (holder.adminCommentLayout != null) {
            holder.adminCommentLayout.getBackground().setAlpha(13); //5%
            if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
                // In the light theme the background takes the primary color with its alpha forced
                // to 255; in every other theme it is tinted white.
                ViewBackgroundUtils.tintBackground(holder.adminCommentLayout, ColorUtils.setAlphaComponent(Instabug.getPrimaryColor(), 255));
            } else {
                ViewBackgroundUtils.tintBackground(holder.adminCommentLayout, ContextCompat.getColor(context, android.R.color.white));
            }
        }
    }


    /**
     * A username that is null, the word "null" in any letter case, or blank after trimming (for
     * example "  ") is shown as the anonymous word.
     */
    public void bindComment(final Context context,
                            CommentViewHolder holder,
                            final Comment comment) {

        if (holder.usernameView != null) {
            holder.usernameView.setTypeface(null, Typeface.NORMAL);
            holder.usernameView.setText(comment.getUserName() != null && !comment.getUserName().equalsIgnoreCase("null") && !TextUtils.isEmpty(comment.getUserName().trim())
                    ? comment.getUserName()
                    : context.getString(R.string.feature_request_owner_anonymous_word));
        }

        if (holder.avatarView != null) {
            // With no local file yet, a download is started and the placeholder shows now. On
            // success the path is stored and the list rebinds, which takes the decode branch. A
            // missing file is logged and the placeholder shows.
            if (comment.getLocalAvatarPath() == null) {
                loadAvatar(context, comment, holder.avatarView);
                holder.avatarView.setImageResource(R.drawable.instabug_ic_avatar);
            } else {
                FileInputStream avatarStream = null;
                try {
                    avatarStream = new FileInputStream(new File(comment.getLocalAvatarPath()));
                    // A file that cannot be decoded gives a null bitmap, which leaves the view
                    // empty instead of showing the placeholder.
                    holder.avatarView.setImageBitmap(BitmapFactory.decodeStream(avatarStream));
                } catch (FileNotFoundException e) {
                    InstabugSDKLogger.e(this, "Can't set avatar image in feature detail comments", e);
                    holder.avatarView.setImageResource(R.drawable.instabug_ic_avatar);
                } finally {
                    // The stream is closed whether decoding succeeded or the file was missing, and
                    // a failure to close is ignored.
                    if (avatarStream != null) {
                        try {
                            avatarStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        if (holder.dateView != null) {
            holder.dateView.setText(TimeFormatter.format(context, comment.getDate()));
        }

        if (holder.detailsView != null) {
            // The expanded state lives on the Comment rather than on the recycled view, so it
            // survives rebinding when rows scroll.
            ExpandableTextHelper.setup(holder.detailsView,
                    comment.getBody(),
                    context.getString(R.string.feature_request_str_more),
                    context.getString(R.string.feature_request_str_less),
                    comment.isExpanded(),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Invert comment expanded state
                            comment.setExpanded(!comment.isExpanded());
                            listener.refreshList();
                        }
                    });
        }
    }

    /**
     * Builds an empty image entity for the avatar URL and asks the cache manager to supply it. On
     * success the absolute path is stored even when the file does not exist, so the rebind goes to
     * the file branch, logs the missing file and shows the placeholder. On failure the path stays
     * null, so every later bind of that comment starts another download.
     */
    private void loadAvatar(final Context context, final Comment comment, final ImageView avatar) {

        AssetEntity avatarEntity = AssetsCacheManager.createEmptyEntity(context, comment.getAvatarUrl(), AssetEntity.AssetType.IMAGE);
        AssetsCacheManager.getAssetEntity(context, avatarEntity, new AssetsCacheManager.OnDownloadFinished() {
            @Override
            public void onSuccess(AssetEntity entity) {
                InstabugSDKLogger.d(this, "Asset Entity downloaded: " + entity.getFile().getPath());
                comment.setLocalAvatarPath(entity.getFile().getAbsolutePath());
                if (!entity.getFile().exists()) {
                    InstabugSDKLogger.e(this, "Asset Entity downloading got FileNotFoundException error");
                }
                // Rebinds visible rows so that the stored path is used.
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(Throwable throwable) {
                InstabugSDKLogger.e(this, "Asset Entity downloading got error", throwable);
            }
        });
    }

    /**
     * findViewById returns null for IDs missing from the inflated layout, so each layout fills
     * only the fields it contains.
     */
    public static class CommentViewHolder {
        public final ImageView avatarView;
        public final TextView usernameView;
        public final TextView dateView;
        public final TextView detailsView;
        public final RelativeLayout adminCommentLayout;
        public final TextView newStatusView;
        public final TextView newStatusDateView;


        public CommentViewHolder(View view) {
            avatarView                              = (ImageView) view.findViewById(R.id.instabug_feature_requests_comment_avatar);
            usernameView                            = (TextView) view.findViewById(R.id.instabug_feature_requests_comment_username);
            dateView                                = (TextView) view.findViewById(R.id.instabug_feature_requests_comment_date);
            detailsView                             = (TextView) view.findViewById(R.id.instabug_feature_feature_details_comment);
            adminCommentLayout                      = (RelativeLayout) view.findViewById(R.id.instabug_feature_request_admin_comment_layout);
            newStatusView                           = (TextView) view.findViewById(R.id.instabug_feature_request_new_status);
            newStatusDateView                       = (TextView) view.findViewById(R.id.instabug_feature_request_new_status_date);
        }
    }

}
