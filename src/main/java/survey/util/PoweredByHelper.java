/*
 * Shows or hides the branding strip inside a survey layout and colours its logo and text for the
 * current theme.
 */
package survey.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.util.AttrResolver;
import com.instabug.survey.R;

public class PoweredByHelper {

    public static void setupPoweredBy(@NonNull Context context, View view) {

        // A null view is ignored; the layout must contain the container, text and logo ids, or
        // findViewById returns null and the calls below throw.
        if (view != null) {

            view.findViewById(R.id.instabug_pbi_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.instabug_pbi_container).setBackgroundColor(
                    AttrResolver.getBackgroundColor(context));
            TextView powered = view.findViewById(R.id.text_view_pb);
            ImageView poweredLogo = view.findViewById(R.id.image_instabug_logo);
            poweredLogo.setImageResource(R.drawable.ic_instabug_logo);
            // The dark theme tints logo and text white; every other theme uses the survey branding
            // colour resource.
            if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeDark) {
                poweredLogo.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                powered.setTextColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.white));
            } else {
                poweredLogo.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.instabug_survey_pbi_color), PorterDuff.Mode.SRC_ATOP);
                powered.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.instabug_survey_pbi_color));

            }
        }
    }

    public static void hidePoweredBy(View view) {
        if(view != null){
            // GONE rather than INVISIBLE, so the strip stops taking layout space.
            view.findViewById(R.id.instabug_pbi_container).setVisibility(View.GONE);
        }
    }
}
