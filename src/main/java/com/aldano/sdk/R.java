package com.aldano.sdk;

public final class R {

    public static final class color {
        public static final int nj_download_color_c1 = 0x7f060018;
    }

    public static final class dimen {
        public static final int nj_download_margin_10dip = 0x7f070011;
        public static final int nj_download_margin_15dip = 0x7f070012;
        public static final int nj_download_margin_20dip = 0x7f070013;
        public static final int nj_download_margin_5dip = 0x7f070014;
        public static final int nj_download_width_15dip = 0x7f070015;
    }

    public static final class drawable {
        public static final int nj_bg_upgrade_white = 0x7f020007;
        public static final int nj_ic_nav_back = 0x7f020021;
        public static final int nj_icon_upgrade_downloading = 0x7f020022;
        public static final int nj_icon_upgrade_prompt = 0x7f020023;
        public static final int nj_upgrade_btn_cancel = 0x7f020046;
        public static final int nj_upgrade_btn_confirm = 0x7f020047;
        public static final int nj_upgrade_progressbar = 0x7f020048;
    }

    public static final class id {
        public static final int nj_btn_cancel = 0x7f09000a;
        public static final int nj_btn_confirm = 0x7f09000b;
        public static final int nj_dialog_download_file_size = 0x7f090008;
        public static final int nj_dialog_download_layer_bottom = 0x7f090009;
        public static final int nj_dialog_download_layer_middle = 0x7f090005;
        public static final int nj_dialog_download_layer_top = 0x7f090003;
        public static final int nj_dialog_download_percent = 0x7f090007;
        public static final int nj_dialog_download_view_desc = 0x7f090004;
        public static final int nj_dialog_download_view_progressbar = 0x7f090006;
    }

    public static final class layout {
        public static final int nj_dialog_download_view = 0x7f030002;

    }

    public static final class string {
        public static final int nj_download_cancel = 0x7f080015;
        public static final int nj_download_confirm = 0x7f080016;
        public static final int nj_download_file_error = 0x7f080017;
        public static final int nj_download_finish = 0x7f080018;
        public static final int nj_download_percent_hint = 0x7f080019;
        public static final int nj_download_precess_hint = 0x7f08001a;
        public static final int nj_download_processing = 0x7f08001b;
        public static final int nj_download_prompts = 0x7f08001c;

    }
}
