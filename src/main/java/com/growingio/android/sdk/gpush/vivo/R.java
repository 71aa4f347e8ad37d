package com.growingio.android.sdk.gpush.vivo;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }
        public static final int gtouch_btn_dialog_error = 0x7f0802ff;
        public static final int gtouch_btn_dialog_error_upload = 0x7f080300;
        public static final int gtouch_close = 0x7f080301;
        public static final int gtouch_preview_error = 0x7f080302;
        public static final int gtouch_register_error = 0x7f080303;
    }

    public static final class id {
        private id() {
        }
        public static final int gtouch_btn_dialog_copy = 0x7f0903cf;
        public static final int gtouch_btn_dialog_error_info = 0x7f0903d0;
        public static final int gtouch_btn_dialog_upload = 0x7f0903d1;
        public static final int gtouch_iv_dialog_close = 0x7f0903d2;
        public static final int gtouch_iv_dialog_error_img = 0x7f0903d3;
        public static final int gtouch_ll_dialog_error_log = 0x7f0903d4;
        public static final int gtouch_ll_dialog_error_msg = 0x7f0903d5;
        public static final int gtouch_tv_dialog_error_log = 0x7f0903d6;
        public static final int gtouch_tv_dialog_error_message = 0x7f0903d7;
        public static final int gtouch_tv_dialog_title = 0x7f0903d8;
    }

    public static final class layout {
        private layout() {
        }
        public static final int dialog_register_error = 0x7f0c017b;
    }

    public static final class string {
        private string() {
        }

        public static final int gtouch_btn_scan_dialog_copy = 0x7f110172;
        public static final int gtouch_btn_scan_dialog_log = 0x7f110173;
        public static final int gtouch_btn_scan_dialog_upload = 0x7f110174;
        public static final int gtouch_tv_scan_dialog_default = 0x7f110175;
    }

    public static final class style {
        private style() {
        }
        public static final int GTouch_Dialog_Transparent = 0x7f1200f2;
    }
}
