/*
 * Backs a list of dialog items with recycled row views. getView inflates a row only when no
 * recycled view is passed in and caches its child views in a ViewHolder stored as the view tag.
 * bindItem then fills the title, description and icon from the item at that position. The list is
 * replaced as a whole through setItems, and positions index it directly.
 */
package app.invocation.dialog;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.instabug.library.Instabug;
import com.instabug.library.R;
import com.instabug.library.invocation.invocationdialog.InstabugDialogItem;

import java.util.ArrayList;

public class DialogAdapter extends BaseAdapter {
    /**
     * setItems assigns the caller's list by reference rather than copying it, so getCount and
     * getItemAt always read whichever list was set last.
     */
    public ArrayList<InstabugDialogItem> items = new ArrayList<>();

    /**
     * Margins change only when the view's layout params support them; otherwise the call does
     * nothing. requestLayout makes the new margins take effect on the next layout pass.
     */
    public static void setViewMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its position rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing false for attachToRoot lets the list attach the row itself. The holder is
            // stored as the tag so a recycled row skips the findViewById lookups.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ib_dialog_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        InstabugDialogItem item = getItemAt(position);
        bindItem(viewHolder, item);

        return convertView;
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    public InstabugDialogItem getItemAt(int position) {
        return items.get(position);
    }

    private void bindItem(ViewHolder viewHolder, InstabugDialogItem item) {
        viewHolder.title.setText(item.getTitle());
        // A null or empty description hides the view so its space collapses. VISIBLE is set again
        // in the other branch because a recycled row may have been hidden before.
        if (TextUtils.isEmpty(item.getDescription())) {
            viewHolder.description.setVisibility(View.GONE);
        } else {
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(item.getDescription());
        }

        // A drawable id of 0 means the item has no icon. The icon is tinted with the Instabug
        // primary color using SRC_IN, which keeps the drawable's shape but replaces its colors.
        if (item.getResDrawable() != 0) {
            viewHolder.icon.setImageResource(item.getResDrawable());
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.getDrawable().setColorFilter(Instabug.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
            // Without an icon, the text margins are set in pixels: 0 all round for the title, and
            // 4 on top for the description.
            setViewMargins(viewHolder.title, 0, 0, 0, 0);
            setViewMargins(viewHolder.description, 0, 4, 0, 0);
        }
    }

    public void setItems(ArrayList<InstabugDialogItem> items) {
        this.items = items;
    }

    /**
     * Caches a row's child views so the lookups run once per inflated row.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView icon;

        public ViewHolder(View root) {
            icon = (ImageView) root.findViewById(R.id.instabug_prompt_option_icon);
            title = (TextView) root.findViewById(R.id.instabug_prompt_option_title);
            description = (TextView) root.findViewById(R.id.instabug_prompt_option_description);
        }
    }
}
