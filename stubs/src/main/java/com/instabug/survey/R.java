// Stand-in for the Instabug survey SDK's resource ids (not served here): its texts are app
// resources (values/strings_reports.xml), so its ids are the app's.
package com.instabug.survey;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int instabug_store_rating_survey_thanks_title =
            com.pellerex.algoa.R.string.instabug_store_rating_survey_thanks_title;
        public static final int instabug_store_rating_survey_thanks_subtitle =
            com.pellerex.algoa.R.string.instabug_store_rating_survey_thanks_subtitle;

        private string() {
        }
    }
}
