// Stand-in for the Instabug SDK's resource ids (not served here): its layouts are app resources
// (layout/ib_dialog_list_item.xml, *_sdk.xml), so its ids are the app's.
package com.instabug.library;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int ib_dialog_list_item = com.pellerex.algoa.R.layout.ib_dialog_list_item;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int instabug_ic_floating_btn = com.pellerex.algoa.R.drawable.instabug_ic_floating_btn_sdk;

        private drawable() {
        }
    }

    public static final class id {
        public static final int instabug_floating_button = com.pellerex.algoa.R.id.instabug_floating_button;
        public static final int instabug_prompt_option_icon = com.pellerex.algoa.R.id.instabug_prompt_option_icon;
        public static final int instabug_prompt_option_title = com.pellerex.algoa.R.id.instabug_prompt_option_title;
        public static final int instabug_prompt_option_description =
            com.pellerex.algoa.R.id.instabug_prompt_option_description;

        private id() {
        }
    }
}
