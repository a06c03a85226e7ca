// Stand-in for the Instabug feature-requests SDK's resource ids (not served here): its layouts,
// texts and avatar are app resources (*_sdk.xml), so its ids are the app's.
package com.instabug.featuresrequest;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int ib_fr_item_comment = com.pellerex.algoa.R.layout.ib_fr_item_comment_sdk;
        public static final int ib_fr_item_admin_comment = com.pellerex.algoa.R.layout.ib_fr_item_admin_comment_sdk;
        public static final int ib_fr_item_status_change = com.pellerex.algoa.R.layout.ib_fr_item_status_change_sdk;

        private layout() {
        }
    }

    public static final class id {
        public static final int instabug_feature_requests_comment_avatar =
            com.pellerex.algoa.R.id.instabug_feature_requests_comment_avatar;
        public static final int instabug_feature_requests_comment_username =
            com.pellerex.algoa.R.id.instabug_feature_requests_comment_username;
        public static final int instabug_feature_requests_comment_date =
            com.pellerex.algoa.R.id.instabug_feature_requests_comment_date;
        public static final int instabug_feature_feature_details_comment =
            com.pellerex.algoa.R.id.instabug_feature_feature_details_comment;
        public static final int instabug_feature_request_admin_comment_layout =
            com.pellerex.algoa.R.id.instabug_feature_request_admin_comment_layout;
        public static final int instabug_feature_request_new_status =
            com.pellerex.algoa.R.id.instabug_feature_request_new_status;
        public static final int instabug_feature_request_new_status_date =
            com.pellerex.algoa.R.id.instabug_feature_request_new_status_date;

        private id() {
        }
    }

    public static final class string {
        public static final int feature_request_owner_anonymous_word =
            com.pellerex.algoa.R.string.feature_request_owner_anonymous_word;
        public static final int feature_request_str_more = com.pellerex.algoa.R.string.feature_request_str_more;
        public static final int feature_request_str_less = com.pellerex.algoa.R.string.feature_request_str_less;

        private string() {
        }
    }

    public static final class drawable {
        public static final int instabug_ic_avatar = com.pellerex.algoa.R.drawable.instabug_ic_avatar_sdk;

        private drawable() {
        }
    }
}
