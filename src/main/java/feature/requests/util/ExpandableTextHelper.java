package feature.requests.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a long text cut to MAX_COLLAPSED characters with a "more" link, or in full with a "less"
 * link. A click on the link runs the toggle, which flips the state and has the text shown again.
 */
public class ExpandableTextHelper {
    public static final int MAX_COLLAPSED = 150;

    public static void setup(TextView view, String text, String moreLabel, String lessLabel,
                             boolean expanded, final Runnable toggle) {
        if (text == null) {
            text = "";
        }
        if (text.length() <= MAX_COLLAPSED) {
            view.setText(text);
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder(
                expanded ? text + " " : text.substring(0, MAX_COLLAPSED) + "… ");
        int start = shown.length();
        shown.append(expanded ? lessLabel : moreLabel);
        shown.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toggle.run();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setUnderlineText(false);
                paint.setFakeBoldText(true);
            }
        }, start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(shown);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
