package survey.ui.question;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import b.o.a.i_2;
import b.o.a.n_2;

import java.util.List;

public class QuestionPagerAdapter extends n_2 {

    public List<BaseQuestionFragment> questions;


    public QuestionPagerAdapter(@NonNull i_2 fm, @NonNull List<BaseQuestionFragment> questions) {
        super(fm);
        this.questions = questions;
    }

    @Override
    public int a() {
        return questions.size();
    }

    @Override
    public Fragment c(int position) {
        return getQuestion(position);
    }

    /**
     * Positions index straight into the list given to the constructor; a position outside it
     * throws IndexOutOfBoundsException.
     */
    public BaseQuestionFragment getQuestion(int position) {
        return questions.get(position);
    }
}
