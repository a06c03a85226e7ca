/*
 * Feeds a fixed list of ready-made question fragments to a pager: the count is the list size and
 * each position returns the fragment at that index, so a position outside the list throws.
 */
package survey.ui.question;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class QuestionPagerAdapter extends FragmentPagerAdapter {

    public List<BaseQuestionFragment> questions;


    public QuestionPagerAdapter(@NonNull FragmentManager fm, @NonNull List<BaseQuestionFragment> questions) {
        super(fm);
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getQuestion(position);
    }

    public BaseQuestionFragment getQuestion(int position) {
        return questions.get(position);
    }
}
