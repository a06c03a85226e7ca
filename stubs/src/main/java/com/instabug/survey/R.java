// Stand-in for the Instabug survey SDK's resource ids (not served here): its texts are app
// resources (values/*_reports.xml, drawable/ic_instabug_logo.xml), so its ids are the app's.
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

    public static final class id {
        public static final int instabug_pbi_container = com.pellerex.algoa.R.id.instabug_pbi_container;
        public static final int text_view_pb = com.pellerex.algoa.R.id.text_view_pb;
        public static final int image_instabug_logo = com.pellerex.algoa.R.id.image_instabug_logo;

        private id() {
        }
    }

    public static final class drawable {
        public static final int ic_instabug_logo = com.pellerex.algoa.R.drawable.ic_instabug_logo;

        private drawable() {
        }
    }

    public static final class color {
        public static final int instabug_survey_pbi_color = com.pellerex.algoa.R.color.instabug_survey_pbi_color;

        private color() {
        }
    }
}
