// Stand-in for the Instabug survey SDK's resource ids (not served here): its texts are app
// resources (values/*_reports.xml, values/strings_surveys.xml, drawable/ic_instabug_logo.xml, and
// *_sdk.xml files in values, layout, drawable and anim), so its ids are the app's.
package com.instabug.survey;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int instabug_str_error_survey_without_answer = com.pellerex.algoa.R.string.instabug_str_error_survey_without_answer;
        public static final int instabug_store_rating_survey_thanks_title =
            com.pellerex.algoa.R.string.instabug_store_rating_survey_thanks_title;
        public static final int instabug_store_rating_survey_thanks_subtitle =
            com.pellerex.algoa.R.string.instabug_store_rating_survey_thanks_subtitle;
        public static final int instabug_str_survey_submit = com.pellerex.algoa.R.string.instabug_str_survey_submit;

        private string() {
        }
    }

    public static final class id {
        public static final int instabug_fragment_container = com.pellerex.algoa.R.id.instabug_fragment_container;
        public static final int survey_shadow = com.pellerex.algoa.R.id.survey_shadow;
        public static final int survey_partial_close_btn = com.pellerex.algoa.R.id.survey_partial_close_btn;
        public static final int instabug_text_view_question = com.pellerex.algoa.R.id.instabug_text_view_question;
        public static final int instabug_survey_dialog_container = com.pellerex.algoa.R.id.instabug_survey_dialog_container;
        public static final int instabug_survey_mcq_grid_view = com.pellerex.algoa.R.id.instabug_survey_mcq_grid_view;
        public static final int mcq_item = com.pellerex.algoa.R.id.mcq_item;
        public static final int survey_optional_answer_textview = com.pellerex.algoa.R.id.survey_optional_answer_textview;
        public static final int selector_img = com.pellerex.algoa.R.id.selector_img;
        public static final int instabug_img_thanks = com.pellerex.algoa.R.id.instabug_img_thanks;
        public static final int txt_thanks_title = com.pellerex.algoa.R.id.txt_thanks_title;
        public static final int txtSubTitle = com.pellerex.algoa.R.id.txtSubTitle;
        public static final int instabug_pbi_container = com.pellerex.algoa.R.id.instabug_pbi_container;
        public static final int text_view_pb = com.pellerex.algoa.R.id.text_view_pb;
        public static final int image_instabug_logo = com.pellerex.algoa.R.id.image_instabug_logo;
        public static final int instabug_announcement_image = com.pellerex.algoa.R.id.instabug_announcement_image;
        public static final int instabug_announcement_title = com.pellerex.algoa.R.id.instabug_announcement_title;
        public static final int instabug_announcement_description = com.pellerex.algoa.R.id.instabug_announcement_description;
        public static final int instabug_announcement_action = com.pellerex.algoa.R.id.instabug_announcement_action;
        public static final int instabug_announcement_dismiss = com.pellerex.algoa.R.id.instabug_announcement_dismiss;

        private id() {
        }
    }

    public static final class drawable {
        public static final int ic_mcq_selected = com.pellerex.algoa.R.drawable.ic_mcq_selected_sdk;
        public static final int ic_mcq_unselected = com.pellerex.algoa.R.drawable.ic_mcq_unselected_sdk;
        public static final int ic_thanks_background = com.pellerex.algoa.R.drawable.ic_thanks_background_sdk;
        public static final int ic_instabug_logo = com.pellerex.algoa.R.drawable.ic_instabug_logo;

        private drawable() {
        }
    }

    public static final class color {
        public static final int instabug_survey_pbi_color = com.pellerex.algoa.R.color.instabug_survey_pbi_color;

        private color() {
        }
    }

    public static final class layout {
        public static final int instabug_dialog_mcq_survey = com.pellerex.algoa.R.layout.instabug_dialog_mcq_survey_sdk;
        public static final int instabug_survey_mcq_item = com.pellerex.algoa.R.layout.instabug_survey_mcq_item_sdk;
        public static final int instabug_survey_fragment_thanks_dialog = com.pellerex.algoa.R.layout.instabug_survey_fragment_thanks_dialog_sdk;
        public static final int instabug_announcement_page = com.pellerex.algoa.R.layout.instabug_announcement_page_sdk;

        private layout() {
        }
    }

    public static final class anim {
        public static final int instabug_anim_flyin_from_bottom = com.pellerex.algoa.R.anim.instabug_anim_flyin_from_bottom_sdk;
        public static final int instabug_anim_flyout_to_bottom = com.pellerex.algoa.R.anim.instabug_anim_flyout_to_bottom_sdk;
        public static final int ib_srv_anim_fly_in = com.pellerex.algoa.R.anim.ib_srv_anim_fly_in_sdk;
        public static final int ib_srv_anim_fade_in_scale = com.pellerex.algoa.R.anim.ib_srv_anim_fade_in_scale_sdk;

        private anim() {
        }
    }

    public static final class attr {
        public static final int instabug_survey_mcq_text_color = com.pellerex.algoa.R.attr.instabug_survey_mcq_text_color;
        public static final int instabug_survey_mcq_text_color_selected = com.pellerex.algoa.R.attr.instabug_survey_mcq_text_color_selected;
        public static final int instabug_survey_mcq_unselected_bg = com.pellerex.algoa.R.attr.instabug_survey_mcq_unselected_bg;
        public static final int instabug_survey_mcq_radio_icon_color = com.pellerex.algoa.R.attr.instabug_survey_mcq_radio_icon_color;

        private attr() {
        }
    }
}
