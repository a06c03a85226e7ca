/*
 * Lists a multiple-choice question's options and tracks a single selected index, where -1 means
 * nothing is selected. The index starts from an exact match against the question's stored answer
 * and can later be set by a case-insensitive match in setSelectedAnswer. Each row's label and icon
 * get a click listener that updates the index, redraws the list and reports the option text to the
 * OptionSelectListener. getView styles the selected row with the primary color at low alpha and
 * the rest with theme attributes, reusing rows through ViewHolder tags.
 */
package survey.ui.question;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import lib.feedback.survey.model.SurveyQuestion;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.util.AttrResolver;
import com.instabug.library.util.DrawableUtils;
import com.instabug.survey.R;

/**
 * Adapter class that handles displaying the MCQ options along with remembering which is selected.
 */
public class McqOptionAdapter extends BaseAdapter {

	/**
	 * -1 means no selection; otherwise an index into the question's option list.
	 */
	public int selectedIndex = -1;
	public Context context;
	public final LayoutInflater inflater;
	public OptionSelectListener listener;
	public SurveyQuestion question;


	/**
	 * The question and its option list must be non-null here because initSelection reads them
	 * during construction.
	 */
	public McqOptionAdapter(final Activity activity, SurveyQuestion question, OptionSelectListener listener) {
		this.context = activity;
		this.inflater = LayoutInflater.from(activity);
		this.question = question;
		initSelection(question);
		this.listener = listener;
	}

	private void setSelected(int position) {
		selectedIndex = position;
		// notifyDataSetChanged will ensure that the view is redrawn according to selected/unselected state
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null question or null option list shows an empty list instead of failing.
		if (question == null || question.getOptions() == null) {
			return 0;
		}
		return question.getOptions().size();
	}

	@Override
	public Object getItem(int position) {
		return getOption(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids because options carry no ids of their own.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row is inflated and its three views cached in a ViewHolder on its tag; a recycled
		// row reuses that holder, so every style below is set in both branches to clear the
		// previous row's state.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.instabug_survey_mcq_item, null);
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.mcq_item);
			viewHolder.text = (TextView) convertView.findViewById(R.id.survey_optional_answer_textview);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.selector_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// bind the text for the option
		viewHolder.text.setText(question.getOptions().get(position));

		// handle state
		if (position == selectedIndex) {
			// selected option
			if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
				// lighter shade for the light theme
				DrawableUtils.setColor(viewHolder.container, ColorUtils.setAlphaComponent(Instabug.getPrimaryColor(), 25));
			} else {
				// less lighter shade for the dark theme
				DrawableUtils.setColor(viewHolder.container, ColorUtils.setAlphaComponent(Instabug.getPrimaryColor(), 50));
			}
			viewHolder.text.setTextColor(AttrResolver.resolveAttributeColor(context, R.attr.instabug_survey_mcq_text_color_selected));
			viewHolder.icon.setColorFilter(Instabug.getPrimaryColor());
			viewHolder.icon.setImageResource(R.drawable.ic_mcq_selected);
		} else {
			// non-selected option
			DrawableUtils.setColor(viewHolder.container, AttrResolver.resolveAttributeColor(context, R.attr.instabug_survey_mcq_unselected_bg));
			viewHolder.text.setTextColor(AttrResolver.resolveAttributeColor(context, R.attr.instabug_survey_mcq_text_color));
			viewHolder.icon.setColorFilter(AttrResolver.resolveAttributeColor(context, R.attr.instabug_survey_mcq_radio_icon_color));
			viewHolder.icon.setImageResource(R.drawable.ic_mcq_unselected);
		}

		// handle click listeners
		if (listener != null) {
			// Both the label and the icon select the row; without a listener rows show their state
			// but cannot be tapped.
			viewHolder.text.setOnClickListener(createClickListener(question.getOptions().get(position), position));
			viewHolder.icon.setOnClickListener(createClickListener(question.getOptions().get(position), position));
		}

		return convertView;
	}

	private void initSelection(SurveyQuestion question) {
		// Exact, case-sensitive match; the first equal option wins and a null answer keeps -1.
		// With options ["No", "Yes"] and answer "Yes" the index becomes 1.
		for (int i = 0; i < question.getOptions().size(); i++) {
			if (question.getAnswer() != null && question.getAnswer().equals(question.getOptions().get(i))) {
				selectedIndex = i;
				break;
			}
		}
	}

	public String getOption(int position) {
		return question.getOptions().get(position);
	}

	private View.OnClickListener createClickListener(final String answer, final int position) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is updated and the list redrawn before the listener runs, so a
				// listener calling getSelectedAnswer already sees the new option.
				setSelected(position);
				listener.onOptionSelected(v, answer);
			}
		};
	}

	public String getSelectedAnswer() {
		// Null means unanswered; McqQuestionFragment then shows an error toast.
		if (selectedIndex == -1) {
			return null;
		} else {
			return getOption(selectedIndex);
		}
	}

	public void setSelectedAnswer(String answer) {
		// Null or empty answers keep the current index; otherwise the first option equal ignoring
		// case wins, so "yes" matches "Yes", and no match also keeps the index.
		if (answer != null && !answer.isEmpty()) {
			for (int i = 0; i < getCount(); i++) {
				if (getOption(i).equalsIgnoreCase(answer)) {
					selectedIndex = i;
					break;
				}
			}
		}
	}

    public interface OptionSelectListener {

        void onOptionSelected(View view, String answer);
    }

    /**
     * Child views of one row, stored as that row's tag.
     */
    public static class ViewHolder {

        public LinearLayout container;
        public TextView text;
        public ImageView icon;
    }
}
